/*
 * Builds getter and setter functions for a named declared field by reading and writing instance
 * fields through sun.misc.Unsafe at a fixed offset. The constructor fetches the Unsafe singleton
 * once and every lookup reuses it. Static and volatile fields, and primitive types with no Unsafe
 * branch here, use the inherited ReflectionHelper methods.
 */
package com.atlassian.hibernate.util.reflection;

import com.atlassian.hibernate.util.ThrowableUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BiConsumer;
import java.util.function.Function;

import sun.misc.Unsafe;

/**
 * A reflection helper that uses {@link sun.misc.Unsafe} for all operations that are supported
 * using that class, falling back on the base reflection helper class otherwise
 * (especially if the Unsafe class is not available)
 * 
 */
class UnsafeReflectionHelper extends ReflectionHelper
{
    /**
     * Set only by the constructor; if it stays null, the checks below send every lookup down the
     * inherited path.
     */
    private Unsafe unsafe = null;

    public UnsafeReflectionHelper() throws SecurityException
    {
        try
        {
            // Unsafe.getUnsafe refuses callers outside the boot class loader, so read its singleton field
            final Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = (Unsafe) field.get(null);
        }
        catch (final NoSuchFieldException | IllegalAccessException ex)
        {
            // Both failures surface as SecurityException, which the constructor declares.
            throw new SecurityException(ex);
        }
    }

    @Override
    public Function<Object, Object> getPrivateFieldGetter(Class clazz, String fieldName)
    {
        try
        {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);

            // objectFieldOffset works only for instance fields, so static ones are routed away;
            // the plain Unsafe reads used below do not give volatile ordering.
            if (unsafe == null || Modifier.isStatic(field.getModifiers()) || Modifier.isVolatile(field.getModifiers()))
            {
                return super.getPrivateFieldGetter(clazz, fieldName);
            }
            else
            {
                // Copied into a local so the lambdas capture the Unsafe instance rather than this
                // helper.
                final Unsafe unsafe = this.unsafe;
                // Computed once; each lambda applies it to whatever object it gets, which must be
                // an instance of clazz or a subclass.
                final long fieldOffset = unsafe.objectFieldOffset(field);

                if (field.getType().equals(int.class))
                {
                    return obj -> unsafe.getInt(obj, fieldOffset);
                }
                else if (field.getType().equals(boolean.class))
                {
                    return obj -> unsafe.getBoolean(obj, fieldOffset);
                }
                else if (!field.getType().isPrimitive())
                {
                    return obj -> unsafe.getObject(obj, fieldOffset);
                }
                else
                {
                    // Other primitives, such as long or double, use the inherited getter.
                    return super.getPrivateFieldGetter(clazz, fieldName);
                }
            }
        }
        catch (NoSuchFieldException | SecurityException ex)
        {
            throw ThrowableUtil.propagateAll(ex);
        }
    }

    @Override
    public BiConsumer<Object, Object> getPrivateFieldSetter(Class clazz, String fieldName)
    {
        try
        {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);

            if (unsafe == null || Modifier.isStatic(field.getModifiers()) || Modifier.isVolatile(field.getModifiers()))
            {
                return super.getPrivateFieldSetter(clazz, fieldName);
            }
            else
            {
                final Unsafe unsafe = this.unsafe;
                final long fieldOffset = unsafe.objectFieldOffset(field);

                // Unlike the getter, the setter's only primitive branch is long; int and boolean
                // fields use the inherited setter.
                if (field.getType().equals(long.class))
                {
                    // The value must be a Long; an Integer fails the cast and null throws
                    // NullPointerException, both before any write.
                    return (obj, value) -> unsafe.putLong(obj, fieldOffset, ((Long) value).longValue());
                }
                else if (!field.getType().isPrimitive())
                {
                    // No type check: any object, or null, is stored as given.
                    return (obj, value) -> unsafe.putObject(obj, fieldOffset, value);
                }
                else
                {
                    return super.getPrivateFieldSetter(clazz, fieldName);
                }
            }
        }
        catch (NoSuchFieldException | SecurityException ex)
        {
            throw ThrowableUtil.propagateAll(ex);
        }
    }
}
