/*
 * Lets code written against the newer org.hibernate UserType contract drive a legacy
 * net.sf.hibernate UserType. Most calls are forwarded to the wrapped type through getV2UserType,
 * and a legacy HibernateException is turned into the newer kind by HibernateExceptionAdapter. The
 * wrapped type sits in a transient field, so after deserialization getV2UserType rebuilds it from
 * serializableTypeOrClassName. That field holds either the stored instance or its class.
 * hashCode(Object), disassemble, assemble and replace do not call matching legacy methods; they
 * are built from deepCopy or from the value itself.
 */
package com.atlassian.hibernate.adapter.adapters.type;

import com.atlassian.hibernate.adapter.adapters.HibernateExceptionAdapter;
import com.atlassian.hibernate.util.ThrowableUtil;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * UserType adapter to insulate Hibernate version peculiarities
 */
@Deprecated
public final class UserTypeV5Adapter implements UserType, Serializable
{
    /**
     * Null after deserialization, so always read it through getV2UserType, which refills it on
     * first use.
     */
    private transient net.sf.hibernate.UserType type;
    // Either the wrapped type itself (when serializable) or its class, used to recreate it after deserialization
    private final Object serializableTypeOrClassName;

    protected UserTypeV5Adapter(net.sf.hibernate.UserType type)
    {
        this.type = type;
        // A type that is not serializable keeps only its class. After deserialization a new
        // instance is built with the public no-arg constructor, so any state held by the original
        // instance is not carried over.
        this.serializableTypeOrClassName = (type instanceof Serializable) ? type : type.getClass();
    }

    public static org.hibernate.usertype.UserType adapt(net.sf.hibernate.UserType type)
    {
        if (type == null)
        {
            return null;
        }
        return new UserTypeV5Adapter(type);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two adapters are equal when their wrapped types are equal, which matches hashCode below.
        return this == obj
               || (obj instanceof UserTypeV5Adapter && getV2UserType().equals(((UserTypeV5Adapter) obj).getV2UserType()));
    }

    @Override
    public int hashCode()
    {
        return getV2UserType().hashCode();
    }

    public net.sf.hibernate.UserType getV2UserType()
    {
        if (type != null)
        {
            return type;
        }
        // Serializable case: the deserialized instance itself becomes the wrapped type again.
        if (serializableTypeOrClassName instanceof net.sf.hibernate.UserType)
        {
            type = (net.sf.hibernate.UserType) serializableTypeOrClassName;
        }
        else
        {
            try
            {
                // Needs a public no-arg constructor on the stored class; without one, a
                // ReflectiveOperationException is raised and handed to ThrowableUtil.propagateAll.
                type = ((Class<? extends net.sf.hibernate.UserType>) serializableTypeOrClassName).getConstructor().newInstance();
            }
            catch (final ReflectiveOperationException ex)
            {
                throw ThrowableUtil.propagateAll(ex);
            }
        }
        return type;
    }

    @Override
    public int[] sqlTypes()
    {
        return getV2UserType().sqlTypes();
    }

    @Override
    public Class returnedClass()
    {
        return getV2UserType().returnedClass();
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException
    {
        try
        {
            return getV2UserType().equals(x, y);
        }
        catch (final net.sf.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public int hashCode(Object x) throws HibernateException
    {
        // Hashes the value directly rather than asking the wrapped type; a null value gives 0.
        return x == null ? 0 : x.hashCode();
    }

    @Override
    public Object nullSafeGet(
        final ResultSet rs, final String[] names,
        final SharedSessionContractImplementor session,
        final Object owner) throws HibernateException, SQLException
    {
        try
        {
            // The session is dropped because the legacy nullSafeGet takes no session argument.
            return getV2UserType().nullSafeGet(rs, names, owner);
        }
        catch (final net.sf.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public void nullSafeSet(
        final PreparedStatement st, final Object value, final int index,
        final SharedSessionContractImplementor session) throws HibernateException, SQLException
    {
        // Strings that the wrapped type can't take are bound directly
        if (value instanceof String && !returnedClass().isInstance(value))
        {
            // For example, with returnedClass Integer the value "42" is bound with setString at
            // index and never reaches the wrapped type.
            st.setString(index, (String) value);
        }
        else
        {
            try
            {
                // Every other value, null included, goes to the wrapped type.
                getV2UserType().nullSafeSet(st, value, index);
            }
            catch (final net.sf.hibernate.HibernateException ex)
            {
                throw HibernateExceptionAdapter.adapt(ex);
            }
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException
    {
        try
        {
            return getV2UserType().deepCopy(value);
        }
        catch (final net.sf.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public boolean isMutable()
    {
        return getV2UserType().isMutable();
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException
    {
        // Null stays null; otherwise the deep copy is cast, so it must implement Serializable.
        return (value == null) ? null : (Serializable) deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException
    {
        // Copies again so the value handed back does not share the cached instance.
        return (cached == null) ? null : deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException
    {
        // The original is returned as is; target and owner are not used.
        return original;
    }
}
