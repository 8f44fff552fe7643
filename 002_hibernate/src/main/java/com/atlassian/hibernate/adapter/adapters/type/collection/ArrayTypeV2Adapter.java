/*
 * Presents a newer org.hibernate ArrayType to legacy net.sf.hibernate code as a net.sf.hibernate
 * ArrayType. Every method overridden here forwards to a PersistentCollectionTypeV2Adapter built
 * around the same newer type, so behaviour comes from that delegate and not from superclass state.
 * The superclass is constructed with only the role and Object.class, which its constructor needs.
 * getV5Type hands the original newer type back to callers that look for V5TypeSupplier.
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
import net.sf.hibernate.type.ArrayType;
import net.sf.hibernate.type.ForeignKeyDirection;

import org.hibernate.type.Type;

/**
 * AbstractCollectionType adapter to insulate Hibernate version peculiarities
 */
@Deprecated
class ArrayTypeV2Adapter extends ArrayType implements V5TypeSupplier
{
    /**
     * Returned unchanged by getV5Type; also the source of the role given to the superclass.
     */
    private final org.hibernate.type.ArrayType type;
    /**
     * Receives every forwarded call; the bag and identifier bag adapters use the same delegate
     * class.
     */
    private final PersistentCollectionTypeV2Adapter impl;

    protected ArrayTypeV2Adapter(org.hibernate.type.ArrayType type)
    {
        // Object.class is the element class the superclass sees; the overridden methods below do
        // not read it, since getReturnedClass and the rest go to impl.
        super(type.getRole(), Object.class);
        this.type = type;
        // Built from the same newer type, so impl and getV5Type describe one mapping.
        this.impl = new PersistentCollectionTypeV2Adapter(type);
    }

    public static ArrayType adapt(org.hibernate.type.ArrayType type)
    {
        // A null type adapts to null, so callers can pass optional types through without a check.
        if (type == null)
        {
            return null;
        }
        return new ArrayTypeV2Adapter(type);
    }

    @Override
    public Type getV5Type()
    {
        return type;
    }

    @Override
    public boolean equals(Object object)
    {
        // Equality, hashCode and toString all come from impl, so equals and hashCode stay
        // consistent as long as impl's do.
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
        // Comes from impl, not from the Object.class given to the superclass.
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
        // Cache conversion in both directions, assemble here and disassemble below, runs in impl
        // with the legacy session.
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
        return impl.isDirty(old, current, session);
    }

    @Override
    public Object hydrate(ResultSet rs, final String[] name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        // Both loading steps, hydrate and resolveIdentifier below, go to the same impl, so a value
        // hydrated here is resolved by the same delegate.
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
        // The copiedAlready map is handed to impl unchanged; this class keeps no copy state of its
        // own.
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
        // Creating persistent collections, here and in wrap below, is left entirely to impl.
        return impl.instantiate(session, persister);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        // Both nullSafeGet forms, single column name and column array, forward to the matching
        // impl overload.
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
        // Column types and span come from impl, using the legacy Mapping passed in.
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
        // Parsing from a string is delegated; this class adds no conversion.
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
        // Still forwarded although deprecated, so legacy callers get impl's answer.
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
        // Association details, here and in the three methods at the end, are answered by impl.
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
        // The Joinable lookup needs the legacy session factory, which is passed straight to impl.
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
