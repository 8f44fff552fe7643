/*
 * Each getter or setter looks up the named field once, makes it accessible, and returns a lambda
 * that reuses that Field on every call. Checked reflection exceptions leave as unchecked ones
 * through ThrowableUtil.propagateAll.
 */
package com.atlassian.hibernate.util.reflection;

import com.atlassian.hibernate.util.ThrowableUtil;

import java.lang.reflect.Field;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Reads and writes private fields through java.lang.reflect. Callers obtain the helper through
 * getInstance, which gives the faster UnsafeReflectionHelper where sun.misc.Unsafe may be used.
 */
public class ReflectionHelper
{
    /**
     * The choice of helper is made once, when the class initialises, and is shared by every
     * caller.
     */
    private static final ReflectionHelper INSTANCE = create();

    public static ReflectionHelper getInstance()
    {
        return INSTANCE;
    }

    private static ReflectionHelper create()
    {
        try
        {
            // Only SecurityException and LinkageError select the fallback. Any other exception
            // escapes the static initialiser and fails class loading.
            return new UnsafeReflectionHelper();
        }
        catch (final SecurityException | LinkageError ex)
        {
            // The Unsafe class or its singleton field may be missing or closed to this code.
            return new ReflectionHelper();
        }
    }

    public Function<Object, Object> getPrivateFieldGetter(final Class clazz, final String fieldName)
    {
        final Field field = getAccessibleField(clazz, fieldName);
        return obj ->
        {
            try
            {
                // obj must be an instance of clazz, or Field.get throws IllegalArgumentException.
                // For an instance field, a null obj gives NullPointerException.
                return field.get(obj);
            }
            catch (final IllegalAccessException ex)
            {
                throw ThrowableUtil.propagateAll(ex);
            }
        };
    }

    public BiConsumer<Object, Object> getPrivateFieldSetter(final Class clazz, final String fieldName)
    {
        final Field field = getAccessibleField(clazz, fieldName);
        return (obj, value) ->
        {
            try
            {
                field.set(obj, value);
            }
            catch (final IllegalAccessException ex)
            {
                throw ThrowableUtil.propagateAll(ex);
            }
        };
    }

    private static Field getAccessibleField(final Class clazz, final String fieldName)
    {
        try
        {
            // getDeclaredField searches clazz alone, so a field declared in a superclass gives
            // NoSuchFieldException, which is rethrown unchecked.
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        }
        catch (final NoSuchFieldException ex)
        {
            throw ThrowableUtil.propagateAll(ex);
        }
    }
}
