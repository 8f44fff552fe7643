package com.atlassian.hibernate.adapter.adapters.type.collection;

import com.atlassian.hibernate.adapter.HibernateBridge;
import com.atlassian.hibernate.adapter.adapters.HibernateExceptionAdapter;
import com.atlassian.hibernate.adapter.adapters.persister.CollectionPersisterV5Adapter;
import com.atlassian.hibernate.adapter.adapters.type.ForeignKeyDirectionV2Adapter;
import com.atlassian.hibernate.adapter.adapters.type.JoinableV2Adapter;
import com.atlassian.hibernate.adapter.adapters.type.TypeV2Adapter;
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
import net.sf.hibernate.type.PersistentCollectionType;

import org.apache.commons.lang3.NotImplementedException;
import org.hibernate.type.BagType;
import org.hibernate.type.IdentifierBagType;
import org.hibernate.type.ListType;
import org.hibernate.type.MapType;
import org.hibernate.type.SetType;
import org.hibernate.type.SortedMapType;
import org.hibernate.type.SortedSetType;
import org.hibernate.type.Type;

/**
 * Base of the Hibernate 2 collection type adapters over a Hibernate 5 CollectionType. General Type
 * behaviour goes through a TypeV2Adapter over the same type. Collection-specific methods call the
 * wrapped type directly, converting sessions, factories and exceptions between the two versions.
 */
public class PersistentCollectionTypeV2Adapter extends PersistentCollectionType
{
    private final org.hibernate.type.CollectionType type;

    private final TypeV2Adapter typeAdapter;

    protected PersistentCollectionTypeV2Adapter(org.hibernate.type.CollectionType type)
    {
        // The role handed to the Hibernate 2 base class comes from the wrapped type. getRole reads
        // it from the wrapped type again, so both always agree.
        super(type.getRole());
        this.type = type;

        typeAdapter = new TypeV2Adapter(type);
    }

    /**
     * Picks the Hibernate 2 adapter class that matches the Hibernate 5 collection type. Null gives
     * null, and an unrecognised type throws NotImplementedException naming its class.
     */
    public static PersistentCollectionType adapt(final org.hibernate.type.CollectionType type)
    {
        if (type == null)
        {
            return null;
        }

        if (type instanceof org.hibernate.type.ArrayType)
        {
            return new ArrayTypeV2Adapter((org.hibernate.type.ArrayType) type);
        }

        if (type instanceof org.hibernate.type.BagType)
        {
            return new BagTypeV2Adapter((BagType) type);
        }
        if (type instanceof org.hibernate.type.IdentifierBagType)
        {
            return new IdentifierBagTypeV2Adapter((IdentifierBagType) type);
        }
        if (type instanceof org.hibernate.type.ListType)
        {
            return new ListTypeV2Adapter((ListType) type);
        }


        // In Hibernate 5, SortedMapType extends MapType and SortedSetType extends SetType. The
        // sorted checks must therefore come before the MapType and SetType ones; otherwise sorted
        // collections would be wrapped as plain maps and sets.
        if (type instanceof org.hibernate.type.SortedMapType)
        {
            return new SortedMapTypeV2Adapter((SortedMapType) type);
        }
        if (type instanceof org.hibernate.type.SortedSetType)
        {
            return new SortedSetTypeV2Adapter((SortedSetType) type);
        }

        if (type instanceof org.hibernate.type.MapType)
        {
            return new MapTypeV2Adapter((MapType) type);
        }

        if (type instanceof org.hibernate.type.SetType)
        {
            return new SetTypeV2Adapter((SetType) type);
        }

        throw new NotImplementedException("Unsupported org.hibernate.type.CollectionType: " + type.getClass().getName());
    }

    public Type getV5Type()
    {
        return type;
    }

    @Override
    public boolean equals(final Object object)
    {
        // Two adapters are equal when both supply a Hibernate 5 type and those types are equal. An
        // object that does not implement V5TypeSupplier never compares equal.
        return (object instanceof V5TypeSupplier) && type.equals(((V5TypeSupplier) object).getV5Type());
    }

    @Override
    public int hashCode()
    {
        // Uses the wrapped type's hash, consistent with equals.
        return type.hashCode();
    }

    @Override
    public String toString()
    {
        return type.toString();
    }

    @Override
    public boolean isAssociationType()
    {
        return typeAdapter.isAssociationType();
    }

    @Override
    public boolean isPersistentCollectionType()
    {
        return typeAdapter.isPersistentCollectionType();
    }

    @Override
    public boolean isComponentType()
    {
        return typeAdapter.isComponentType();
    }

    @Override
    public boolean isEntityType()
    {
        return typeAdapter.isEntityType();
    }


    @Override
    public boolean isObjectType()
    {
        return typeAdapter.isObjectType();
    }

    @Override
    public int[] sqlTypes(final Mapping mapping) throws MappingException
    {
        return typeAdapter.sqlTypes(mapping);
    }

    @Override
    public int getColumnSpan(final Mapping mapping) throws MappingException
    {
        return typeAdapter.getColumnSpan(mapping);
    }

    @Override
    public Class getReturnedClass()
    {
        return typeAdapter.getReturnedClass();
    }

    @Override
    public boolean isDirty(final Object old, final Object current, final SessionImplementor session)
            throws HibernateException
    {
        return typeAdapter.isDirty(old, current, session);
    }

    @Override
    public boolean isModified(final Object old, final Object current, final SessionImplementor session)
            throws HibernateException
    {
        return typeAdapter.isModified(old, current, session);
    }

    @Override
    public Object nullSafeGet(final ResultSet rs,
            final String name,
            final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException
    {
        return typeAdapter.nullSafeGet(rs, name, session, owner);
    }

    @Override
    public Object nullSafeGet(final ResultSet rs,
            final String[] name,
            final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException
    {
        return typeAdapter.nullSafeGet(rs, name, session, owner);
    }

    @Override
    public void nullSafeSet(final PreparedStatement st,
            final Object value,
            final int index,
            final SessionImplementor session) throws HibernateException, SQLException
    {
        typeAdapter.nullSafeSet(st, value, index, session);
    }

    @Override
    public String toString(final Object value, final SessionFactoryImplementor factory) throws HibernateException
    {
        return typeAdapter.toString(value, factory);
    }

    @Override
    public Object fromString(final String xml)
    {
        return typeAdapter.fromString(xml);
    }

    @Override
    public String getName()
    {
        return typeAdapter.getName();
    }

    @Override
    public Object deepCopy(final Object value) throws HibernateException
    {
        return typeAdapter.deepCopy(value);
    }

    @Override
    public boolean isMutable()
    {
        return typeAdapter.isMutable();
    }

    @Override
    public Serializable disassemble(final Object value, final SessionImplementor session) throws HibernateException
    {
        return typeAdapter.disassemble(value, session);
    }

    @Override
    public Object assemble(final Serializable cached, final SessionImplementor session, final Object owner)
            throws HibernateException
    {
        return typeAdapter.assemble(cached, session, owner);
    }

    @Override
    @Deprecated
    public boolean hasNiceEquals()
    {
        return typeAdapter.hasNiceEquals();
    }

    @Override
    public Object hydrate(final ResultSet rs,
            final String[] name,
            final SessionImplementor session,
            final Object owner) throws HibernateException, SQLException
    {
        return typeAdapter.hydrate(rs, name, session, owner);
    }

    @Override
    public Object resolveIdentifier(final Object value, final SessionImplementor session, final Object owner)
            throws HibernateException
    {
        return typeAdapter.resolveIdentifier(value, session, owner);
    }

    @Override
    public Object copy(final Object original,
            final Object target,
            final SessionImplementor session,
            final Object owner,
            final Map copiedAlready) throws HibernateException
    {
        return typeAdapter.copy(original, target, session, owner, copiedAlready);
    }

    @Override
    public String getRole()
    {
        return type.getRole();
    }

    @Override
    public PersistentCollection instantiate(final SessionImplementor session, final CollectionPersister persister)
    {
        // The Hibernate 2 session is mapped to its Hibernate 5 counterpart through the bridge
        // registered for the session's factory. The cast assumes the bridge returns a Hibernate 5
        // SessionImplementor.
        org.hibernate.engine.spi.SessionImplementor sessionV5 = (org.hibernate.engine.spi.SessionImplementor)
                HibernateBridge.get(session.getFactory()).getV5Session(session);

        // The Hibernate 2 persister is adapted against the Hibernate 5 session's factory. The
        // collection is then created with a null key, and the result is wrapped back as a
        // Hibernate 2 PersistentCollection.
        return PersistentCollectionV2Adapter.adapt(type
                .instantiate(sessionV5, CollectionPersisterV5Adapter.adapt(persister, sessionV5.getFactory()), null));
    }

    @Override
    public Iterator getElementsIterator(final Object collection)
    {
        throw new NotImplementedException("getElementsIterator not implemented");
    }

    @Override
    public PersistentCollection wrap(final SessionImplementor session, final Object collection)
    {
        throw new NotImplementedException("wrap not implemented");
    }

    @Override
    public ForeignKeyDirection getForeignKeyDirection()
    {
        // Converted through the adapter, so callers receive a Hibernate 2 ForeignKeyDirection.
        return ForeignKeyDirectionV2Adapter.adapt(type.getForeignKeyDirection());
    }

    @Override
    public boolean isArrayType()
    {
        return type.isArrayType();
    }

    /**
     * Always reports that the primary key is used as the foreign key.
     */
    @Override
    public boolean usePrimaryKeyAsForeignKey()
    {
        return true;
    }

    @Override
    public Joinable getJoinable(final SessionFactoryImplementor factory) throws MappingException
    {
        try
        {
            org.hibernate.engine.spi.SessionFactoryImplementor sessionFactoryV5 = (org.hibernate.engine.spi.SessionFactoryImplementor)
                    HibernateBridge.get(factory).getV5SessionFactory();
            // The joinable is adapted against the same Hibernate 5 factory it was looked up in.
            return JoinableV2Adapter.adapt(type.getAssociatedJoinable(sessionFactoryV5), sessionFactoryV5);
        }
        catch (org.hibernate.MappingException ex)
        {
            // A Hibernate 5 MappingException is rethrown as a Hibernate 2 MappingException. The
            // cast relies on the exception adapter mapping one kind to the other. Other exceptions
            // pass through unchanged.
            throw (MappingException) HibernateExceptionAdapter.adapt(ex);
        }
    }

    public String[] getReferencedColumns(final SessionFactoryImplementor factory) throws MappingException
    {
        throw new NotImplementedException("getReferencedColumns not implemented");
    }

    /**
     * Resolves the associated entity name in Hibernate 5, then returns the class mapped by that
     * entity's persister.
     */
    public Class getAssociatedClass(final SessionFactoryImplementor factory) throws MappingException
    {
        try
        {
            org.hibernate.engine.spi.SessionFactoryImplementor sessionFactoryImpl = (org.hibernate.engine.spi.SessionFactoryImplementor)
                    HibernateBridge.get(factory).getV5SessionFactory();
            String entityName = type.getAssociatedEntityName(sessionFactoryImpl);
            return sessionFactoryImpl
                    .getEntityPersister(entityName)
                    .getMappedClass();
        }
        catch (org.hibernate.MappingException ex)
        {
            // As in getJoinable, the Hibernate 5 mapping failure becomes a Hibernate 2
            // MappingException. The cast depends on the adapter's mapping.
            throw (MappingException) HibernateExceptionAdapter.adapt(ex);
        }
    }
}
