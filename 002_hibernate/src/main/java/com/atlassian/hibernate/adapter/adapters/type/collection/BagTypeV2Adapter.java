/*
 * Presents a newer org.hibernate BagType to legacy net.sf.hibernate code as a net.sf.hibernate
 * BagType. Each overridden method forwards to a PersistentCollectionTypeV2Adapter wrapping the
 * same newer type, so the superclass, built from the role alone, contributes no behaviour to these
 * calls. The original newer type stays reachable through getV5Type for callers that test for
 * V5TypeSupplier. Nothing here is mutated after construction, so the adapter holds no state beyond
 * its two final fields.
 */
package com.atlassian.hibernate.adapter.adapters.type.collection;

import com.atlassian.hibernate.adapter.type.V5TypeSupplier;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.MappingException;
import net.sf.hibernate.collection.CollectionPersister;
import net.sf.hibernate.collection.PersistentCollection;
import net.sf.hibernate.engine.Mapping;
import net.sf.hibernate.engine.SessionFactoryImplementor;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.persister.Joinable;
import net.sf.hibernate.type.BagType;
import net.sf.hibernate.type.ForeignKeyDirection;

import org.hibernate.type.Type;

/**
 * AbstractCollectionType adapter to insulate Hibernate version peculiarities
 */
@Deprecated
class BagTypeV2Adapter extends BagType implements V5TypeSupplier
{
    /**
     * Given back unchanged by getV5Type and used for the role passed to the superclass.
     */
    private final org.hibernate.type.BagType type;
    /**
     * Delegate for every forwarded call; the array and identifier bag adapters use the same class.
     */
    private final PersistentCollectionTypeV2Adapter impl;

    protected BagTypeV2Adapter(org.hibernate.type.BagType type)
    {
        // The superclass receives only the role; overridden methods below never read superclass
        // state.
        super(type.getRole());
        this.type = type;
        // Wraps the same newer type, so impl and getV5Type always refer to one mapping.
        this.impl = new PersistentCollectionTypeV2Adapter(type);
    }

    public static BagType adapt(org.hibernate.type.BagType type)
    {
        // Null in gives null out, letting callers adapt optional types without checking first.
        if (type == null)
        {
            return null;
        }
        return new BagTypeV2Adapter(type);
    }

    @Override
    public Type getV5Type()
    {
        return type;
    }

    @Override
    public boolean equals(Object object)
    {
        // equals, hashCode and toString all come from impl, keeping equals and hashCode consistent
        // as long as impl's are.
        return impl.equals(object);
    }

    @Override
    public int hashCode()
    {
        return impl.hashCode();
    }

    @Override
    public String toString()
    {
        return impl.toString();
    }

    @Override
    public Class getReturnedClass()
    {
        // The returned class is whatever impl reports for the wrapped bag.
        return impl.getReturnedClass();
    }

    @Override
    public boolean isAssociationType()
    {
        return impl.isAssociationType();
    }

    @Override
    public boolean isPersistentCollectionType()
    {
        return impl.isPersistentCollectionType();
    }

    @Override
    public boolean isComponentType()
    {
        return impl.isComponentType();
    }

    @Override
    public boolean isEntityType()
    {
        return impl.isEntityType();
    }

    @Override
    public Object assemble(Serializable cached, SessionImplementor session, Object owner) throws HibernateException
    {
        // Both cache directions, assemble here and disassemble below, run inside impl with the
        // legacy session.
        return impl.assemble(cached, session, owner);
    }

    @Override
    public Serializable disassemble(Object value, SessionImplementor session) throws HibernateException
    {
        return impl.disassemble(value, session);
    }

    @Override
    public boolean isDirty(Object old, Object current, SessionImplementor session) throws HibernateException
    {
        // Dirty checking, and isModified further down, is decided by impl and not by the
        // superclass.
        return impl.isDirty(old, current, session);
    }

    @Override
    public Object hydrate(ResultSet rs, final String[] name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        // Loading happens in two steps, hydrate and resolveIdentifier; both reach the same impl,
        // so one delegate handles the whole load.
        return impl.hydrate(rs, name, session, owner);
    }

    @Override
    public Object resolveIdentifier(Object value, SessionImplementor session, Object owner) throws HibernateException
    {
        return impl.resolveIdentifier(value, session, owner);
    }

    @Override
    public boolean isObjectType()
    {
        return impl.isObjectType();
    }

    @Override
    public boolean isModified(Object old, Object current, SessionImplementor session) throws HibernateException
    {
        return impl.isModified(old, current, session);
    }

    @Override
    public Object copy(Object original, Object target, SessionImplementor session, Object owner, Map copiedAlready) throws HibernateException
    {
        // copiedAlready passes to impl unchanged; no copy bookkeeping happens in this class.
        return impl.copy(original, target, session, owner, copiedAlready);
    }

    @Override
    public String getRole()
    {
        return impl.getRole();
    }

    @Override
    public PersistentCollection instantiate(SessionImplementor session, CollectionPersister persister) throws HibernateException
    {
        // New persistent collections, here and in wrap below, are created by impl.
        return impl.instantiate(session, persister);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        // The single column and column array forms of nullSafeGet map to the matching impl
        // overloads.
        return impl.nullSafeGet(rs, name, session, owner);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        return impl.nullSafeGet(rs, name, session, owner);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws HibernateException, SQLException
    {
        impl.nullSafeSet(st, value, index, session);
    }

    @Override
    public int[] sqlTypes(Mapping mapping) throws MappingException
    {
        // Column types and span are computed by impl from the legacy Mapping.
        return impl.sqlTypes(mapping);
    }

    @Override
    public int getColumnSpan(Mapping mapping) throws MappingException
    {
        return impl.getColumnSpan(mapping);
    }

    @Override
    public String toString(Object value, SessionFactoryImplementor factory) throws HibernateException
    {
        return impl.toString(value, factory);
    }

    @Override
    public Object fromString(String xml)
    {
        // String parsing is delegated with no extra conversion.
        return impl.fromString(xml);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException
    {
        return impl.deepCopy(value);
    }

    @Override
    public String getName()
    {
        return impl.getName();
    }

    @Override
    public Iterator getElementsIterator(Object collection)
    {
        return impl.getElementsIterator(collection);
    }

    @Override
    public boolean isMutable()
    {
        return impl.isMutable();
    }

    @Deprecated
    @Override
    public boolean hasNiceEquals()
    {
        // Forwarded even though deprecated, so legacy callers still receive impl's answer.
        return impl.hasNiceEquals();
    }

    @Override
    public PersistentCollection wrap(SessionImplementor session, Object collection)
    {
        return impl.wrap(session, collection);
    }

    @Override
    public ForeignKeyDirection getForeignKeyDirection()
    {
        // Association details here and in the three final methods come from impl.
        return impl.getForeignKeyDirection();
    }

    @Override
    public boolean isArrayType()
    {
        return impl.isArrayType();
    }

    @Override
    public boolean usePrimaryKeyAsForeignKey()
    {
        return impl.usePrimaryKeyAsForeignKey();
    }

    @Override
    public Joinable getJoinable(final SessionFactoryImplementor factory) throws MappingException
    {
        // The legacy session factory is passed straight through for the Joinable lookup.
        return impl.getJoinable(factory);
    }

    @Override
    public String[] getReferencedColumns(final SessionFactoryImplementor factory) throws MappingException
    {
        return impl.getReferencedColumns(factory);
    }

    @Override
    public Class getAssociatedClass(final SessionFactoryImplementor factory) throws MappingException
    {
        return impl.getAssociatedClass(factory);
    }
}
