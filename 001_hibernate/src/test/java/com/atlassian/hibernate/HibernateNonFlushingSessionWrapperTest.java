/*
 * Runs both batch forms of a wrapper built on HibernateSessionManager5 against an in-memory H2
 * table of seven items and checks that no loaded item stays attached and no change reaches the
 * database. Each test begins a transaction on the thread's current session, and its task reads and
 * changes items through that same session. Every item the task loads goes into loaded. The
 * after-each method then asserts those items are detached, commits, and counts changed rows
 * through a separate session.
 */
package com.atlassian.hibernate;

import com.atlassian.confluence.impl.hibernate.HibernateSessionManager5;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class HibernateNonFlushingSessionWrapperTest
{
    @Entity(name = "Item")
    public static class Item
    {
        @Id
        long id;
        String name;
    }

    private static SessionFactory sessionFactory;

    /**
     * Built per test instance, after the static setup has assigned sessionFactory, so the manager
     * never sees a null factory.
     */
    private final NonFlushingSessionWrapper wrapper =
            new HibernateNonFlushingSessionWrapper(new HibernateSessionManager5(sessionFactory));

    /**
     * Filled by the tasks and read by the after-each check; each test gets a new, empty list.
     */
    private final List<Item> loaded = new ArrayList<>();

    /**
     * The thread-bound current session, which is also the one getCurrentSession returns to the
     * manager on this thread.
     */
    private Session session;

    @BeforeAll
    static void storeSevenItems()
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, hbm2ddl create
        // builds the table, and the thread context binds getCurrentSession to the test thread.
        sessionFactory = new Configuration()
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:batches;DB_CLOSE_DELAY=-1")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .setProperty("hibernate.current_session_context_class", "thread")
                .addAnnotatedClass(Item.class)
                .buildSessionFactory();
        // Seeds through a separately opened session, so no test's current session starts with
        // these items attached.
        try (Session session = sessionFactory.openSession())
        {
            session.beginTransaction();
            // Seven rows, so a batch size of 3 leaves a partial last batch of one.
            for (long id = 1; id <= 7; id++)
            {
                final Item item = new Item();
                item.id = id;
                item.name = "item " + id;
                session.persist(item);
            }
            session.getTransaction().commit();
        }
    }

    @AfterAll
    static void close()
    {
        sessionFactory.close();
    }

    @BeforeEach
    void begin()
    {
        // With the thread context, the current session is closed when its transaction commits, so
        // each test starts on a new session.
        session = sessionFactory.getCurrentSession();
        session.beginTransaction();
    }

    @AfterEach
    void loadedNothingRemainsAndNoChangeReachesTheDatabase()
    {
        // Keeps the detachment check below from passing vacuously.
        assertFalse(loaded.isEmpty());
        loaded.forEach(item -> assertFalse(session.contains(item)));
        // Committing flushes whatever the session still holds, so a change that survived a batch
        // would reach the database here.
        session.getTransaction().commit();
        try (Session other = sessionFactory.openSession())
        {
            // Both tests give changed items a name starting with "changed", so any surviving
            // change raises this count above zero.
            assertEquals(0L, other.createQuery("select count(*) from Item where name like 'changed%'", Long.class)
                    .getSingleResult());
        }
    }

    @Test
    void countFormRunsOneTaskABatchAndClearsTheSession()
    {
        final List<Integer> offsets = new ArrayList<>();
        // Batch size 3 and total 7: offsets 0, 3 and 6 are passed in, and the page sizes 3 + 3 + 1
        // sum to 7.
        final int handled = wrapper.executeThenClearSessionWithoutCommitOrFlush(3, 7, offset ->
        {
            offsets.add(offset);
            final List<Item> items = session.createQuery("from Item order by id", Item.class)
                    .setFirstResult(offset).setMaxResults(3).getResultList();
            // The test only passes if these changes are dropped when the session is cleared, not
            // written.
            items.forEach(item -> item.name = "changed");
            // A query after a change would auto-flush it, were the session in its default mode.
            session.createQuery("from Item").getResultList();
            loaded.addAll(items);
            return items.size();
        });

        assertEquals(List.of(0, 3, 6), offsets);
        assertEquals(7, handled);
    }

    @Test
    void iterableFormKeepsTheOrderAndClearsTheSession()
    {
        // Five ids with batch size 2: the session is cleared after ids 2 and 4, and again after
        // the partial batch holding id 5.
        final Iterable<String> names = wrapper.executeThenClearSessionWithoutCommitOrFlush(
                List.of(1L, 2L, 3L, 4L, 5L), 2, id ->
                {
                    final Item item = session.get(Item.class, id);
                    loaded.add(item);
                    // The name is read before it is changed, so the result shows each item's
                    // stored name in input order.
                    final String name = item.name;
                    item.name = "changed " + id;
                    return name;
                });

        assertEquals(List.of("item 1", "item 2", "item 3", "item 4", "item 5"), names);
    }
}
