/*
 * Wraps a Hibernate 5 type so that Hibernate 2 can call it. Each Hibernate 2 member forwards to
 * the Hibernate 5 member of the nearest meaning, sometimes under another name: isObjectType goes
 * to isAnyType, equals to isEqual, toString to toLoggableString, resolveIdentifier to resolve and
 * copy to replace. Arguments Hibernate 2 lacks are filled in. isModified gets a checkable mask,
 * and deepCopy and disassemble get null. Session and mapping arguments pass through getV5Session
 * and getV5SessionFactory, which throw IllegalStateException when no bridge is registered for the
 * factory. fromString and hasNiceEquals throw NotImplementedException.
 */
package com.atlassian.hibernate.adapter.adapters.type;

import com.atlassian.hibernate.adapter.HibernateBridge;
import com.atlassian.hibernate.adapter.adapters.HibernateExceptionAdapter;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.MappingException;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.engine.Mapping;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang3.NotImplementedException;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Presents a Hibernate 5 type as a Hibernate 2 type. Hibernate 2 sessions and factories are
 * turned into their Hibernate 5 counterparts through the HibernateBridge registered for the
 * factory, and a Hibernate 5 HibernateException is rethrown as a Hibernate 2 one.
 */
public class TypeV2Adapter implements Type
{
    /**
     * Not checked for null, so a null type fails on the first forwarded call.
     */
    private final org.hibernate.type.Type type;

    public TypeV2Adapter(final org.hibernate.type.Type type)
    {
        this.type = type;
    }

    /**
     * Looks the bridge up by the session's factory, so the first call for a Hibernate 2 session
     * opens a Hibernate 5 session on its connection, and later calls reuse that one.
     */
    private static SharedSessionContractImplementor getV5Session(final SessionImplementor session)
    {
        return (SharedSessionContractImplementor) HibernateBridge.get(session.getFactory()).getV5Session(session);
    }

    /**
     * A Mapping that is not a Hibernate 2 SessionFactory fails the cast with ClassCastException.
     */
    private static SessionFactoryImplementor getV5SessionFactory(final Mapping mapping)
    {
        // The adapters serve a running Hibernate 2 SessionFactory, which is the Mapping that its
        // callers hand in.
        return (SessionFactoryImplementor) HibernateBridge.get((SessionFactory) mapping).getV5SessionFactory();
    }

    @Override
    public boolean isAssociationType()
    {
        return type.isAssociationType();
    }

    @Override
    public boolean isPersistentCollectionType()
    {
        // What Hibernate 2 calls a persistent collection type, Hibernate 5 calls a collection
        // type.
        return type.isCollectionType();
    }

    @Override
    public boolean isComponentType()
    {
        return type.isComponentType();
    }

    @Override
    public boolean isEntityType()
    {
        return type.isEntityType();
    }

    @Override
    public boolean isObjectType()
    {
        // Hibernate 2's object type corresponds to Hibernate 5's any type.
        return type.isAnyType();
    }

    @Override
    public int[] sqlTypes(final Mapping mapping) throws MappingException
    {
        try
        {
            // Only MappingException is caught here, and adapt turns it into a Hibernate 2
            // MappingException, so the cast cannot fail; other runtime exceptions pass through
            // unchanged.
            return type.sqlTypes(getV5SessionFactory(mapping));
        }
        catch (final org.hibernate.MappingException ex)
        {
            throw (MappingException) HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public int getColumnSpan(final Mapping mapping) throws MappingException
    {
        try
        {
            return type.getColumnSpan(getV5SessionFactory(mapping));
        }
        catch (final org.hibernate.MappingException ex)
        {
            throw (MappingException) HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Class getReturnedClass()
    {
        return type.getReturnedClass();
    }

    @Override
    public boolean equals(final Object x, final Object y) throws HibernateException
    {
        try
        {
            // Hibernate 2's two-argument value comparison; it overloads Object.equals(Object)
            // rather than overriding it.
            return type.isEqual(x, y);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public boolean isDirty(final Object old, final Object current, final SessionImplementor session)
            throws HibernateException
    {
        try
        {
            return type.isDirty(old, current, getV5Session(session));
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public boolean isModified(final Object old, final Object current, final SessionImplementor session)
            throws HibernateException
    {
        try
        {
            final SharedSessionContractImplementor sessionV5 = getV5Session(session);
            // Hibernate 2 has no columns that are left out of the check, so every one is checked.
            final boolean[] checkable = new boolean[type.getColumnSpan(sessionV5.getFactory())];
            Arrays.fill(checkable, true);
            return type.isModified(old, current, checkable, sessionV5);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Object nullSafeGet(final ResultSet rs, final String[] names, final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException
    {
        try
        {
            // Both nullSafeGet forms, by a column array or by a single name, forward to the
            // matching Hibernate 5 overload with the same owner.
            return type.nullSafeGet(rs, names, getV5Session(session), owner);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Object nullSafeGet(final ResultSet rs, final String name, final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException
    {
        try
        {
            return type.nullSafeGet(rs, name, getV5Session(session), owner);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public void nullSafeSet(final PreparedStatement st, final Object value, final int index,
            final SessionImplementor session) throws HibernateException, SQLException
    {
        try
        {
            // The index is passed on unchanged, so it is the same JDBC parameter position
            // Hibernate 2 chose.
            type.nullSafeSet(st, value, index, getV5Session(session));
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public String toString(final Object value, final net.sf.hibernate.engine.SessionFactoryImplementor factory)
            throws HibernateException
    {
        try
        {
            // The Hibernate 2 factory is itself a Mapping, so it goes through the same bridge
            // lookup as sqlTypes.
            return type.toLoggableString(value, getV5SessionFactory(factory));
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Object fromString(final String xml)
    {
        // Parsing a value back from a string is not supported and always throws.
        throw new NotImplementedException("fromString not implemented");
    }

    @Override
    public String getName()
    {
        return type.getName();
    }

    @Override
    public Object deepCopy(final Object value) throws HibernateException
    {
        try
        {
            // Hibernate 2 hands no factory in here; the Hibernate 5 types that would read one only
            // pass it on to the types of their parts.
            return type.deepCopy(value, null);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public boolean isMutable()
    {
        return type.isMutable();
    }

    @Override
    public Serializable disassemble(final Object value, final SessionImplementor session) throws HibernateException
    {
        try
        {
            // Hibernate 2 hands in no owner.
            return type.disassemble(value, getV5Session(session), null);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Object assemble(final Serializable cached, final SessionImplementor session, final Object owner)
            throws HibernateException
    {
        try
        {
            // Unlike disassemble, assemble receives an owner from Hibernate 2 and passes it on.
            return type.assemble(cached, getV5Session(session), owner);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    @Deprecated
    public boolean hasNiceEquals()
    {
        // Throws on every call.
        throw new NotImplementedException("hasNiceEquals not implemented");
    }

    @Override
    public Object hydrate(final ResultSet rs, final String[] names, final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException
    {
        try
        {
            // Reads the raw column values through the bridged session; resolveIdentifier below
            // later turns them into the property value.
            return type.hydrate(rs, names, getV5Session(session), owner);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Object resolveIdentifier(final Object value, final SessionImplementor session, final Object owner)
            throws HibernateException
    {
        try
        {
            // Hibernate 2's resolveIdentifier corresponds to Hibernate 5's resolve, with the same
            // value and owner.
            return type.resolve(value, getV5Session(session), owner);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }

    @Override
    public Object copy(final Object original, final Object target, final SessionImplementor session,
            final Object owner, final Map copiedAlready) throws HibernateException
    {
        try
        {
            // Hibernate 2's copy corresponds to Hibernate 5's replace; the copiedAlready map is
            // passed on unchanged.
            return type.replace(original, target, getV5Session(session), owner, copiedAlready);
        }
        catch (final org.hibernate.HibernateException ex)
        {
            throw HibernateExceptionAdapter.adapt(ex);
        }
    }
}
