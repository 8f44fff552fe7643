/*
 * Presents a newer org.hibernate IdentifierBagType to legacy net.sf.hibernate code as a
 * net.sf.hibernate IdentifierBagType. All overridden methods forward to a
 * PersistentCollectionTypeV2Adapter around the same newer type, so results depend on that delegate
 * and not on the superclass, which only receives the role. getV5Type returns the newer type itself
 * to callers that recognise V5TypeSupplier. Both fields are final and set once in the constructor,
 * so the adapter carries no other state.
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
import net.sf.hibernate.type.ForeignKeyDirection;
import net.sf.hibernate.type.IdentifierBagType;

import org.hibernate.type.Type;

/**
 * AbstractCollectionType adapter to insulate Hibernate version peculiarities
 */
@Deprecated
class IdentifierBagTypeV2Adapter extends IdentifierBagType implements V5TypeSupplier
{
    /**
     * Handed back unchanged by getV5Type; its role also seeds the superclass.
     */
    private final org.hibernate.type.IdentifierBagType type;
    /**
     * Takes every forwarded call; the same delegate class backs the array and bag adapters.
     */
    private final PersistentCollectionTypeV2Adapter impl;

    protected IdentifierBagTypeV2Adapter(org.hibernate.type.IdentifierBagType type)
    {
        // Only the role reaches the superclass, and the overridden methods below do not consult
        // superclass state.
        super(type.getRole());
        this.type = type;
        // Wrapping the same newer type keeps impl and getV5Type in step.
        this.impl = new PersistentCollectionTypeV2Adapter(type);
    }

    public static IdentifierBagType adapt(org.hibernate.type.IdentifierBagType type)
    {
        // A null type adapts to null, so optional types pass through without a separate check.
        if (type == null)
        {
            return null;
        }
        return new IdentifierBagTypeV2Adapter(type);
    }

    @Override
    public Type getV5Type()
    {
        return type;
    }

    @Override
    public boolean equals(Object object)
    {
        // equals, hashCode and toString all come from impl, so equals and hashCode agree whenever
        // impl's do.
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
        // Reports the class impl gives for the wrapped identifier bag.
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
        // Cache conversion both ways, assemble here and disassemble below, is done by impl using
        // the legacy session.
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
        // Change detection here and in isModified below is decided by impl.
        return impl.isDirty(old, current, session);
    }

    @Override
    public Object hydrate(ResultSet rs, final String[] name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        // hydrate and resolveIdentifier below form the two loading steps; routing both to one impl
        // keeps the load inside a single delegate.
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
        // The copiedAlready map is forwarded untouched; this class records nothing about copies.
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
        // Collection creation, here and in wrap below, is left to impl.
        return impl.instantiate(session, persister);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String name, SessionImplementor session, Object owner) throws HibernateException, SQLException
    {
        // Both nullSafeGet overloads, one column name or an array of names, forward to the
        // matching impl method.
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
        // Column types and span come from impl, using the legacy Mapping supplied.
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
        // Parsing from a string is delegated; no conversion is added here.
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
        // Forwarded despite deprecation, so legacy callers still see impl's result.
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
        // Association answers here and in the last three methods come from impl.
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
        // The legacy session factory goes straight to impl for the Joinable lookup.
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
