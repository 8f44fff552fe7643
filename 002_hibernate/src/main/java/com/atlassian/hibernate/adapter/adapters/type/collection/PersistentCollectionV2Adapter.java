/*
 * Wraps a Hibernate 5 collection so that code written against Hibernate 2's PersistentCollection
 * can receive it. Four queries (getValue, empty, isWrapper and entryExists) forward straight to
 * the wrapped collection. Every other override throws. As a result, a caller that drives the
 * Hibernate 2 load, snapshot, cache or write cycle on this object fails on its first such call.
 * The wrapper holds no state of its own beyond the one reference.
 */
package com.atlassian.hibernate.adapter.adapters.type.collection;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;

import net.sf.hibernate.collection.CollectionPersister;
import net.sf.hibernate.collection.PersistentCollection;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Presents a Hibernate 5 collection as a Hibernate 2 PersistentCollection. The value that callers
 * work with is the Hibernate 5 collection's own value, the java.util collection or the array; the
 * loading and writing members belong to Hibernate 2's persisters and are not implemented.
 */
class PersistentCollectionV2Adapter extends PersistentCollection
{
    /**
     * The Hibernate 5 collection read by all four forwarding methods, set once. It is never null
     * when the wrapper is built through adapt.
     */
    private final org.hibernate.collection.spi.PersistentCollection collection;

    protected PersistentCollectionV2Adapter(final org.hibernate.collection.spi.PersistentCollection collection)
    {
        this.collection = collection;
    }

    public static PersistentCollection adapt(final org.hibernate.collection.spi.PersistentCollection collection)
    {
        // A null collection stays null instead of becoming a wrapper whose forwarding methods
        // would throw NullPointerException.
        return collection == null ? null : new PersistentCollectionV2Adapter(collection);
    }

    @Override
    public Object getValue()
    {
        return collection.getValue();
    }

    @Override
    public boolean empty()
    {
        return collection.empty();
    }

    @Override
    public boolean isWrapper(final Object collection)
    {
        // The parameter shadows the field, so the explicit this is what sends the call to the
        // wrapped collection rather than to the argument.
        return this.collection.isWrapper(collection);
    }

    @Override
    public boolean entryExists(final Object entry, final int i)
    {
        // The entry and index are passed through unchanged, so their meaning is whatever the
        // Hibernate 5 collection gives them.
        return collection.entryExists(entry, i);
    }

    @Override
    public void initializeFromCache(final CollectionPersister persister, final Serializable disassembled,
            final Object owner)
    {
        // These members take Hibernate 2 persisters, statements and types, which the Hibernate 5
        // collection's methods do not accept, so they throw instead of forwarding.
        // NotImplementedException is unchecked, so it fits signatures that declare nothing.
        throw new NotImplementedException("initializeFromCache not implemented");
    }

    @Override
    public Iterator entries()
    {
        // The elements stay reachable through getValue, which returns the Hibernate 5 collection's
        // own value.
        throw new NotImplementedException("entries not implemented");
    }

    @Override
    public Object readFrom(final ResultSet rs, final CollectionPersister persister, final Object owner)
    {
        throw new NotImplementedException("readFrom not implemented");
    }

    @Override
    public void writeTo(final PreparedStatement st, final CollectionPersister persister, final Object entry,
            final int i, final boolean writeOrder)
    {
        throw new NotImplementedException("writeTo not implemented");
    }

    @Override
    public Object getIndex(final Object entry, final int i)
    {
        throw new NotImplementedException("getIndex not implemented");
    }

    @Override
    public void beforeInitialize(final CollectionPersister persister)
    {
        throw new NotImplementedException("beforeInitialize not implemented");
    }

    @Override
    public boolean equalsSnapshot(final Type elementType)
    {
        // Snapshot comparison is unsupported, so any Hibernate 2 dirty check that reaches this
        // wrapper fails here rather than returning an answer.
        throw new NotImplementedException("equalsSnapshot not implemented");
    }

    @Override
    protected Serializable snapshot(final CollectionPersister persister)
    {
        throw new NotImplementedException("snapshot not implemented");
    }

    @Override
    public Serializable disassemble(final CollectionPersister persister)
    {
        throw new NotImplementedException("disassemble not implemented");
    }

    @Override
    public boolean needsInserting(final Object entry, final int i, final Type elemType)
    {
        throw new NotImplementedException("needsInserting not implemented");
    }

    @Override
    public boolean needsUpdating(final Object entry, final int i, final Type elemType)
    {
        throw new NotImplementedException("needsUpdating not implemented");
    }

    @Override
    public Iterator getDeletes(final Type elemType)
    {
        throw new NotImplementedException("getDeletes not implemented");
    }

    @Override
    public Collection getOrphans(final Serializable snapshot)
    {
        throw new NotImplementedException("getOrphans not implemented");
    }
}
