/*
 * Wraps a Hibernate 2 collection persister so it can be passed where Hibernate 5 expects a
 * CollectionPersister. Three members answer. getRole and getElementClass forward to the wrapped
 * persister, and getFactory returns the Hibernate 5 factory given at construction. Every other
 * member throws the unchecked NotImplementedException from commons-lang3, naming itself in the
 * message, so a caller gets a runtime exception rather than a HibernateException. Instances are
 * made through adapt, which turns null into null.
 */
package com.atlassian.hibernate.adapter.adapters.persister;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;
import org.hibernate.cache.spi.access.CollectionDataAccess;
import org.hibernate.cache.spi.entry.CacheEntryStructure;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.metadata.CollectionMetadata;
import org.hibernate.metamodel.model.domain.NavigableRole;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.persister.walking.spi.CollectionElementDefinition;
import org.hibernate.persister.walking.spi.CollectionIndexDefinition;
import org.hibernate.type.CollectionType;
import org.hibernate.type.Type;

/**
 * Presents a Hibernate 2 collection persister to Hibernate 5, as far as Hibernate 5's
 * CollectionType.instantiate reads it: the role, the element class and the factory. Loading and
 * writing stay with Hibernate 2, so the other members are not implemented.
 */
public class CollectionPersisterV5Adapter implements CollectionPersister
{
    /**
     * The Hibernate 2 persister that getRole and getElementClass read; adapt never passes null
     * here.
     */
    private final net.sf.hibernate.collection.CollectionPersister persister;
    /**
     * Returned as is by getFactory; it is supplied by the caller and not taken from the wrapped
     * persister.
     */
    private final SessionFactoryImplementor factory;

    /**
     * Protected, so only adapt, this package and subclasses can build one, and a subclass may
     * override members that throw here.
     */
    protected CollectionPersisterV5Adapter(
            final net.sf.hibernate.collection.CollectionPersister persister, final SessionFactoryImplementor factory)
    {
        this.persister = persister;
        this.factory = factory;
    }

    /**
     * Null in gives null out, so a caller can adapt a lookup result without testing it first.
     */
    public static CollectionPersister adapt(
            final net.sf.hibernate.collection.CollectionPersister persister, final SessionFactoryImplementor factory)
    {
        return persister == null ? null : new CollectionPersisterV5Adapter(persister, factory);
    }

    @Override
    public void initialize(final Serializable key, final SharedSessionContractImplementor session)
    {
        // Loading stays with Hibernate 2, so initializing a collection through this adapter always
        // throws.
        throw new NotImplementedException("initialize not implemented");
    }

    @Override
    public boolean hasCache()
    {
        // Throws rather than answering false, so a caller that asks whether to use a collection
        // cache fails here, as do the two other cache members.
        throw new NotImplementedException("hasCache not implemented");
    }

    @Override
    public CollectionDataAccess getCacheAccessStrategy()
    {
        throw new NotImplementedException("getCacheAccessStrategy not implemented");
    }

    @Override
    public NavigableRole getNavigableRole()
    {
        throw new NotImplementedException("getNavigableRole not implemented");
    }

    @Override
    public CacheEntryStructure getCacheEntryStructure()
    {
        throw new NotImplementedException("getCacheEntryStructure not implemented");
    }

    @Override
    public CollectionType getCollectionType()
    {
        // None of the collection, key, index or element Hibernate types is exposed; only the
        // element's Java class is, through getElementClass.
        throw new NotImplementedException("getCollectionType not implemented");
    }

    @Override
    public Type getKeyType()
    {
        throw new NotImplementedException("getKeyType not implemented");
    }

    @Override
    public Type getIndexType()
    {
        throw new NotImplementedException("getIndexType not implemented");
    }

    @Override
    public Type getElementType()
    {
        throw new NotImplementedException("getElementType not implemented");
    }

    @Override
    public Class getElementClass()
    {
        // An array holder makes its array of this class.
        return persister.getElementClass();
    }

    @Override
    public Object readKey(final ResultSet rs, final String[] keyAliases, final SharedSessionContractImplementor session)
    {
        // All four ResultSet readers throw, so rows of this collection cannot be read through the
        // adapter.
        throw new NotImplementedException("readKey not implemented");
    }

    @Override
    public Object readElement(final ResultSet rs, final Object owner, final String[] columnAliases, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("readElement not implemented");
    }

    @Override
    public Object readIndex(final ResultSet rs, final String[] columnAliases, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("readIndex not implemented");
    }

    @Override
    public Object readIdentifier(final ResultSet rs, final String columnAlias, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("readIdentifier not implemented");
    }

    @Override
    public boolean isPrimitiveArray()
    {
        // The shape questions, array, one-to-many, many-to-many, indexed, lazy and inverse, all
        // throw, even though the wrapped persister is at hand.
        throw new NotImplementedException("isPrimitiveArray not implemented");
    }

    @Override
    public boolean isArray()
    {
        throw new NotImplementedException("isArray not implemented");
    }

    @Override
    public boolean isOneToMany()
    {
        throw new NotImplementedException("isOneToMany not implemented");
    }

    @Override
    public boolean isManyToMany()
    {
        throw new NotImplementedException("isManyToMany not implemented");
    }

    @Override
    public String getManyToManyFilterFragment(final String alias, final Map enabledFilters)
    {
        throw new NotImplementedException("getManyToManyFilterFragment not implemented");
    }

    @Override
    public boolean hasIndex()
    {
        throw new NotImplementedException("hasIndex not implemented");
    }

    @Override
    public boolean isLazy()
    {
        throw new NotImplementedException("isLazy not implemented");
    }

    @Override
    public boolean isInverse()
    {
        throw new NotImplementedException("isInverse not implemented");
    }

    @Override
    public void remove(final Serializable id, final SharedSessionContractImplementor session)
    {
        // remove, recreate, deleteRows, updateRows, insertRows and processQueuedOps all throw, so
        // any Hibernate 5 action that writes this collection through the adapter fails.
        throw new NotImplementedException("remove not implemented");
    }

    @Override
    public void recreate(final PersistentCollection collection, final Serializable key, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("recreate not implemented");
    }

    @Override
    public void deleteRows(final PersistentCollection collection, final Serializable key, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("deleteRows not implemented");
    }

    @Override
    public void updateRows(final PersistentCollection collection, final Serializable key, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("updateRows not implemented");
    }

    @Override
    public void insertRows(final PersistentCollection collection, final Serializable key, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("insertRows not implemented");
    }

    @Override
    public void processQueuedOps(final PersistentCollection collection, final Serializable key, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("processQueuedOps not implemented");
    }

    @Override
    public String getRole()
    {
        // The role string is passed on unchanged from Hibernate 2, so it matches the name
        // Hibernate 2 uses for the collection.
        return persister.getRole();
    }

    @Override
    public EntityPersister getOwnerEntityPersister()
    {
        // The owner persister and the identifier generator and type are not available, so nothing
        // can navigate from the collection back to its owner here.
        throw new NotImplementedException("getOwnerEntityPersister not implemented");
    }

    @Override
    public IdentifierGenerator getIdentifierGenerator()
    {
        throw new NotImplementedException("getIdentifierGenerator not implemented");
    }

    @Override
    public Type getIdentifierType()
    {
        throw new NotImplementedException("getIdentifierType not implemented");
    }

    @Override
    public boolean hasOrphanDelete()
    {
        // The orphan-delete, ordering, cascade, versioning and mutability flags all throw instead
        // of giving a default.
        throw new NotImplementedException("hasOrphanDelete not implemented");
    }

    @Override
    public boolean hasOrdering()
    {
        throw new NotImplementedException("hasOrdering not implemented");
    }

    @Override
    public boolean hasManyToManyOrdering()
    {
        throw new NotImplementedException("hasManyToManyOrdering not implemented");
    }

    @Override
    public Serializable[] getCollectionSpaces()
    {
        // Throws, so the query spaces that this collection touches cannot be read through the
        // adapter.
        throw new NotImplementedException("getCollectionSpaces not implemented");
    }

    @Override
    public CollectionMetadata getCollectionMetadata()
    {
        throw new NotImplementedException("getCollectionMetadata not implemented");
    }

    @Override
    public boolean isCascadeDeleteEnabled()
    {
        throw new NotImplementedException("isCascadeDeleteEnabled not implemented");
    }

    @Override
    public boolean isVersioned()
    {
        throw new NotImplementedException("isVersioned not implemented");
    }

    @Override
    public boolean isMutable()
    {
        throw new NotImplementedException("isMutable not implemented");
    }

    @Override
    public void postInstantiate()
    {
        // Throws, so calling postInstantiate on this adapter, as on any other member but the three
        // that answer, fails.
        throw new NotImplementedException("postInstantiate not implemented");
    }

    @Override
    public SessionFactoryImplementor getFactory()
    {
        // The factory given to adapt, not one derived from the wrapped Hibernate 2 persister.
        return factory;
    }

    @Override
    public boolean isAffectedByEnabledFilters(final SharedSessionContractImplementor session)
    {
        // The filter check and all four column-alias builders throw, so no SQL for this collection
        // can be built through the adapter.
        throw new NotImplementedException("isAffectedByEnabledFilters not implemented");
    }

    @Override
    public String[] getKeyColumnAliases(final String suffix)
    {
        throw new NotImplementedException("getKeyColumnAliases not implemented");
    }

    @Override
    public String[] getIndexColumnAliases(final String suffix)
    {
        throw new NotImplementedException("getIndexColumnAliases not implemented");
    }

    @Override
    public String[] getElementColumnAliases(final String suffix)
    {
        throw new NotImplementedException("getElementColumnAliases not implemented");
    }

    @Override
    public String getIdentifierColumnAlias(final String suffix)
    {
        throw new NotImplementedException("getIdentifierColumnAlias not implemented");
    }

    @Override
    public boolean isExtraLazy()
    {
        throw new NotImplementedException("isExtraLazy not implemented");
    }

    @Override
    public int getSize(final Serializable key, final SharedSessionContractImplementor session)
    {
        // Extra-lazy access, size, index and element existence and element by index, throws for
        // every key.
        throw new NotImplementedException("getSize not implemented");
    }

    @Override
    public boolean indexExists(final Serializable key, final Object index, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("indexExists not implemented");
    }

    @Override
    public boolean elementExists(final Serializable key, final Object element, final SharedSessionContractImplementor session)
    {
        throw new NotImplementedException("elementExists not implemented");
    }

    @Override
    public Object getElementByIndex(final Serializable key, final Object index, final SharedSessionContractImplementor session, final Object owner)
    {
        throw new NotImplementedException("getElementByIndex not implemented");
    }

    @Override
    public int getBatchSize()
    {
        // Throws rather than returning a batch size, so no default such as 1 is reported.
        throw new NotImplementedException("getBatchSize not implemented");
    }

    @Override
    public String getMappedByProperty()
    {
        throw new NotImplementedException("getMappedByProperty not implemented");
    }

    @Override
    public CollectionPersister getCollectionPersister()
    {
        // Throws rather than returning this adapter.
        throw new NotImplementedException("getCollectionPersister not implemented");
    }

    @Override
    public CollectionIndexDefinition getIndexDefinition()
    {
        // The index and element definitions used to walk the model both throw.
        throw new NotImplementedException("getIndexDefinition not implemented");
    }

    @Override
    public CollectionElementDefinition getElementDefinition()
    {
        throw new NotImplementedException("getElementDefinition not implemented");
    }
}
