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
import net.sf.hibernate.type.MapType;

import org.hibernate.type.Type;

/**
 * Presents a Hibernate 5 map collection type as a Hibernate 2 MapType, so code that tests for or
 * casts to the Hibernate 2 class keeps working. The class has to extend MapType, so it cannot also
 * extend PersistentCollectionTypeV2Adapter. Instead it holds one and forwards every overridden
 * method to it.
 */
class MapTypeV2Adapter extends MapType implements V5TypeSupplier
{
    private final org.hibernate.type.MapType type;
    private final PersistentCollectionTypeV2Adapter impl;

    public MapTypeV2Adapter(final org.hibernate.type.MapType type)
    {
        // The Hibernate 2 base class gets the role of the wrapped type, so the role stored there
        // matches the one getRole returns.
        super(type.getRole());
        this.type = type;
        // The delegate wraps the same Hibernate 5 type as this object, which keeps equals and
        // hashCode below consistent with each other.
        this.impl = new PersistentCollectionTypeV2Adapter(type);
    }

    public static MapType adapt(final org.hibernate.type.MapType type)
    {
        // A null type gives null rather than a wrapper around nothing.
        return type == null ? null : new MapTypeV2Adapter(type);
    }

    @Override
    public Type getV5Type()
    {
        // Exposes the wrapped type so that the delegate's equals, and other adapters, can compare
        // by the underlying Hibernate 5 type.
        return type;
    }

    @Override
    public boolean equals(final Object object)
    {
        // Equality is decided by the wrapped Hibernate 5 type. Any V5TypeSupplier whose getV5Type
        // equals it compares equal, whatever its Hibernate 2 class.
        return impl.equals(object);
    }

    @Override
    public int hashCode()
    {
        // Hashes the wrapped type, matching equals, so adapters over equal types share a hash
        // code.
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
    public Object assemble(final Serializable cached, final SessionImplementor session, final Object owner)
            throws HibernateException
    {
        return impl.assemble(cached, session, owner);
    }

    @Override
    public Serializable disassemble(final Object value, final SessionImplementor session) throws HibernateException
    {
        return impl.disassemble(value, session);
    }

    @Override
    public boolean isDirty(final Object old, final Object current, final SessionImplementor session)
            throws HibernateException
    {
        return impl.isDirty(old, current, session);
    }

    @Override
    public Object hydrate(final ResultSet rs, final String[] name, final SessionImplementor session, final Object owner)
            throws HibernateException, SQLException
    {
        return impl.hydrate(rs, name, session, owner);
    }

    @Override
    public Object resolveIdentifier(final Object value, final SessionImplementor session, final Object owner)
            throws HibernateException
    {
        return impl.resolveIdentifier(value, session, owner);
    }

    @Override
    public boolean isObjectType()
    {
        return impl.isObjectType();
    }

    @Override
    public boolean isModified(final Object old, final Object current, final SessionImplementor session)
            throws HibernateException
    {
        return impl.isModified(old, current, session);
    }

    @Override
    public Object copy(final Object original,
            final Object target,
            final SessionImplementor session,
            final Object owner,
            final Map copiedAlready) throws HibernateException
    {
        return impl.copy(original, target, session, owner, copiedAlready);
    }

    @Override
    public String getRole()
    {
        return impl.getRole();
    }

    @Override
    public PersistentCollection instantiate(final SessionImplementor session, final CollectionPersister persister)
    {
        // The delegate translates the session to Hibernate 5 and wraps the new collection back as
        // a Hibernate 2 one.
        return impl.instantiate(session, persister);
    }

    @Override
    public Object nullSafeGet(final ResultSet rs, final String name, final SessionImplementor session, final Object owner)
            throws HibernateException, SQLException
    {
        return impl.nullSafeGet(rs, name, session, owner);
    }

    @Override
    public Object nullSafeGet(final ResultSet rs, final String[] name, final SessionImplementor session, final Object owner)
            throws HibernateException, SQLException
    {
        return impl.nullSafeGet(rs, name, session, owner);
    }

    @Override
    public void nullSafeSet(final PreparedStatement st, final Object value, final int index, final SessionImplementor session)
            throws HibernateException, SQLException
    {
        impl.nullSafeSet(st, value, index, session);
    }

    @Override
    public int[] sqlTypes(final Mapping mapping) throws MappingException
    {
        return impl.sqlTypes(mapping);
    }

    @Override
    public int getColumnSpan(final Mapping mapping) throws MappingException
    {
        return impl.getColumnSpan(mapping);
    }

    @Override
    public String toString(final Object value, final SessionFactoryImplementor factory) throws HibernateException
    {
        return impl.toString(value, factory);
    }

    @Override
    public Object fromString(final String xml)
    {
        return impl.fromString(xml);
    }

    @Override
    public Object deepCopy(final Object value) throws HibernateException
    {
        return impl.deepCopy(value);
    }

    @Override
    public String getName()
    {
        return impl.getName();
    }

    @Override
    public Iterator getElementsIterator(final Object collection)
    {
        return impl.getElementsIterator(collection);
    }

    @Override
    public boolean isMutable()
    {
        return impl.isMutable();
    }

    @Override
    @Deprecated
    public boolean hasNiceEquals()
    {
        return impl.hasNiceEquals();
    }

    @Override
    public PersistentCollection wrap(final SessionImplementor session, final Object collection)
    {
        return impl.wrap(session, collection);
    }

    @Override
    public ForeignKeyDirection getForeignKeyDirection()
    {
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
        // Hibernate 5 mapping failures reach the caller as a Hibernate 2 MappingException through
        // the delegate.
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
