/*
 * Tests that ReflectionHelper's getter and setter functions read and write private fields. It also
 * checks that getInstance gives an UnsafeReflectionHelper here, and that asking for an unknown
 * field fails with a NoSuchFieldException as the cause.
 */
package com.atlassian.hibernate.util.reflection;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ReflectionHelperTest
{
    static class Target
    {
        /**
         * Starting values differ from the written ones, so the reads can only pass if the setters
         * took effect.
         */
        private int count = 1;
        private String name = "before";
    }

    @Test
    void readsAndWritesPrivateFields()
    {
        final ReflectionHelper helper = ReflectionHelper.getInstance();
        final Target target = new Target();

        helper.getPrivateFieldSetter(Target.class, "count").accept(target, 2);
        helper.getPrivateFieldSetter(Target.class, "name").accept(target, "after");

        assertEquals(2, helper.getPrivateFieldGetter(Target.class, "count").apply(target));
        assertEquals("after", helper.getPrivateFieldGetter(Target.class, "name").apply(target));
        // A direct field read shows that the setter changed this object itself.
        assertEquals(2, target.count);
    }

    @Test
    void usesUnsafeWhenCalledFromApplicationCode()
    {
        assertInstanceOf(UnsafeReflectionHelper.class, ReflectionHelper.getInstance());
    }

    @Test
    void failsForAFieldThatDoesNotExist()
    {
        final RuntimeException ex = assertThrows(RuntimeException.class,
                () -> ReflectionHelper.getInstance().getPrivateFieldGetter(Target.class, "missing"));
        assertInstanceOf(NoSuchFieldException.class, ex.getCause());
    }
}
