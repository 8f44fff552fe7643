/*
 * Tests a Hibernate 2 collection type that wraps a Hibernate 5 one, used through a Hibernate 2
 * session that the bridge pairs with a Hibernate 5 session. Before all tests, one Owner with id 1
 * and tags "a" and "b" is stored and committed through the Hibernate 5 factory. Each test then
 * opens a fresh Hibernate 2 session, and afterwards that session is closed together with its
 * bridged Hibernate 5 session. The tests create collections, ask for the joinable and the
 * associated class, and read the stored owner's tags.
 */
package com.atlassian.hibernate.adapter.adapters.type.collection;

import com.atlassian.hibernate.adapter.BridgedFactories;
import com.atlassian.hibernate.adapter.Owner;
import com.atlassian.hibernate.util.reflection.ReflectionHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.MappingException;
import net.sf.hibernate.Session;
import net.sf.hibernate.collection.PersistentCollection;
import net.sf.hibernate.engine.SessionFactoryImplementor;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.persister.Joinable;
import net.sf.hibernate.type.PersistentCollectionType;

import org.hibernate.collection.internal.PersistentArrayHolder;
import org.hibernate.collection.internal.PersistentSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.atlassian.hibernate.adapter.BridgedFactories.BRIDGE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HibernateBridgeTest
{
    /**
     * The Hibernate 2 factory as its engine interface, which getCollectionPersister and the
     * adapter's factory arguments need.
     */
    private static final SessionFactoryImplementor V2_FACTORY = (SessionFactoryImplementor) BridgedFactories.V2;

    private Session v2Session;

    @BeforeAll
    static void storeAnOwner()
    {
        // Its own committed transaction makes the row visible to the separate sessions the tests
        // open, and try-with-resources closes this session.
        try (org.hibernate.Session session = BridgedFactories.V5.openSession())
        {
            session.beginTransaction();
            final Owner owner = new Owner();
            // The same key readsAnOwnersCollectionThroughAHibernate2Session loads as 1L.
            owner.id = 1;
            owner.tags.addAll(Set.of("a", "b"));
            session.save(owner);
            session.getTransaction().commit();
        }
    }

    @BeforeEach
    void open() throws HibernateException
    {
        v2Session = BridgedFactories.V2.openSession();
    }

    @AfterEach
    void close() throws HibernateException
    {
        // Both sessions of the pair are closed, so neither outlives the test.
        BRIDGE.getV5Session(v2Session).close();
        v2Session.close();
    }

    /**
     * Builds the Hibernate 5 type for the role "<Owner class name>.<property>" through
     * PersistentCollectionTypeV2AdapterTest.typeOf, then adapts it for Hibernate 2.
     */
    private static PersistentCollectionType adapterOf(final String property)
    {
        return PersistentCollectionTypeV2Adapter.adapt(PersistentCollectionTypeV2AdapterTest.typeOf(property));
    }

    @Test
    void instantiatesHibernate5CollectionsInTheBridgedSession() throws Exception
    {
        // The Hibernate 2 persister for the same role is passed in, and the returned wrapper's
        // value must be a Hibernate 5 set that is bound to the bridged session and not yet loaded.
        final PersistentCollection set = adapterOf("tags").instantiate(
                (SessionImplementor) v2Session, V2_FACTORY.getCollectionPersister(Owner.class.getName() + ".tags"));
        final PersistentSet value = (PersistentSet) set.getValue();
        assertSame(BRIDGE.getV5Session(v2Session), value.getSession());
        assertFalse(value.wasInitialized());

        final PersistentCollection array = adapterOf("codes").instantiate(
                (SessionImplementor) v2Session, V2_FACTORY.getCollectionPersister(Owner.class.getName() + ".codes"));
        // A holder makes its array when it is read, of the element class that it took from the
        // persister; until then it shows no value.
        final ReflectionHelper reflection = ReflectionHelper.getInstance();
        // The wrapper keeps its Hibernate 5 holder in a private field, so it is read by
        // reflection.
        final Object holder = reflection.getPrivateFieldGetter(array.getClass(), "collection").apply(array);
        assertEquals(String.class, reflection.getPrivateFieldGetter(PersistentArrayHolder.class, "elementClass").apply(holder));
    }

    @Test
    void answersTheJoinableAndTheAssociatedClassFromHibernate5() throws Exception
    {
        final Joinable joinable = adapterOf("tags").getJoinable(V2_FACTORY);
        assertEquals("Owner_tags", joinable.getTableName());
        assertArrayEquals(new String[] {"Owner_id"}, joinable.getJoinKeyColumnNames());

        assertEquals(Owner.Child.class, adapterOf("children").getAssociatedClass(V2_FACTORY));
        // Tags are plain strings, not entities, so there is no associated class, and the adapter
        // reports that as a MappingException.
        assertThrows(MappingException.class, () -> adapterOf("tags").getAssociatedClass(V2_FACTORY));
    }

    @Test
    void readsAnOwnersCollectionThroughAHibernate2Session() throws Exception
    {
        // Loaded through the bridged Hibernate 5 session, so the owner is in the session where
        // nullSafeGet looks for its collection.
        final Owner owner = BRIDGE.getV5Session(v2Session).get(Owner.class, 1L);
        // A collection type reads no column: it finds the owner's collection in the session.
        final Object tags = adapterOf("tags").nullSafeGet(null, "tags", (SessionImplementor) v2Session, owner);
        // Copying into a HashSet compares only the elements, whatever the collection's own class.
        assertEquals(Set.of("a", "b"), new HashSet<>((Collection<?>) tags));
    }
}
