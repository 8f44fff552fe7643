/*
 * Runs three uses of the library against one in-memory H2 database. First, a Hibernate 5 factory
 * is built with the legacy UriType registered under "uri". It stores five Items and reads one link
 * back through that type. Next, a HibernateNonFlushingSessionWrapper runs a paged query in pages
 * of two inside one transaction. Last, a Hibernate 2 factory over the same database is registered
 * with the Hibernate 5 one in HibernateBridge. The Hibernate 5 type of Item.tags, adapted for
 * Hibernate 2, then creates a collection in a Hibernate 2 session.
 */
package backend.example;

import com.atlassian.confluence.impl.hibernate.HibernateSessionManager5;
import com.atlassian.hibernate.HibernateNonFlushingSessionWrapper;
import com.atlassian.hibernate.NonFlushingSessionWrapper;
import com.atlassian.hibernate.adapter.HibernateBridge;
import com.atlassian.hibernate.adapter.adapters.type.UserTypeV5Adapter;
import com.atlassian.hibernate.adapter.adapters.type.collection.PersistentCollectionTypeV2Adapter;

import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;

import net.sf.hibernate.UserType;
import net.sf.hibernate.collection.PersistentCollection;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.type.PersistentCollectionType;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.Type;
import org.hibernate.cfg.Configuration;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.engine.spi.SessionFactoryImplementor;

/**
 * A caller's use of the library over an in-memory H2 database: a batch that clears the session, a
 * legacy UserType in Hibernate 5, and a Hibernate 5 collection type handed to Hibernate 2.
 */
public final class Example
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
     * Hibernate 2 factory built later sees the tables and rows Hibernate 5 made.
     */
    private static final String URL = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";

    /**
     * Hibernate 5 maps it by these annotations, Hibernate 2 by Example.hbm.xml.
     */
    @Entity(name = "Item")
    public static class Item
    {
        @Id
        long id;

        /**
         * "uri" is the name under which main registers the adapted UriType, so this field is
         * stored through it.
         */
        @Type(type = "uri")
        URI link;

        /**
         * Its role, the class name of Item plus ".tags", is what main adapts and hands to
         * Hibernate 2.
         */
        @ElementCollection
        Set<String> tags = new HashSet<>();
    }

    /**
     * A caller's legacy Hibernate 2 UserType, which stores a URI as its text.
     */
    public static class UriType implements UserType
    {
        @Override
        public int[] sqlTypes()
        {
            // There is a single VARCHAR column, so nullSafeGet reads only names[0] and nullSafeSet
            // writes only at index.
            return new int[] {Types.VARCHAR};
        }

        @Override
        public Class returnedClass()
        {
            return URI.class;
        }

        @Override
        public boolean equals(final Object x, final Object y)
        {
            // Two nulls are equal, and a null never equals a non-null value.
            return x == null ? y == null : x.equals(y);
        }

        @Override
        public Object nullSafeGet(final ResultSet rs, final String[] names, final Object owner) throws SQLException
        {
            final String text = rs.getString(names[0]);
            // A SQL NULL stays null instead of reaching URI.create, which would fail on it.
            return text == null ? null : URI.create(text);
        }

        @Override
        public void nullSafeSet(final PreparedStatement st, final Object value, final int index) throws SQLException
        {
            st.setString(index, value == null ? null : value.toString());
        }

        @Override
        public Object deepCopy(final Object value)
        {
            // A URI is immutable.
            return value;
        }

        @Override
        public boolean isMutable()
        {
            // Along with deepCopy returning the same instance, this tells Hibernate that no
            // snapshot copy of a URI is needed.
            return false;
        }
    }

    public static void main(final String[] args) throws Exception
    {
        // The "create" setting builds the tables from Item's annotations, and the thread context
        // binds getCurrentSession to the calling thread.
        final SessionFactory v5SessionFactory = new Configuration()
                .setProperty("hibernate.connection.url", URL)
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .setProperty("hibernate.current_session_context_class", "thread")
                .registerTypeOverride(UserTypeV5Adapter.adapt(new UriType()), new String[] {"uri"})
                .addAnnotatedClass(Item.class)
                .buildSessionFactory();

        // After this commit, the next getCurrentSession call starts its own transaction, and the
        // batch below runs in that transaction.
        Session session = v5SessionFactory.getCurrentSession();
        session.beginTransaction();
        for (long id = 1; id <= 5; id++)
        {
            final Item item = new Item();
            item.id = id;
            item.link = URI.create("https://example.org/items/" + id);
            session.save(item);
        }
        session.getTransaction().commit();

        final Session current = v5SessionFactory.getCurrentSession();
        current.beginTransaction();
        // Loading item 1 reads its link column through UriType.nullSafeGet.
        System.out.println("link read through the legacy UserType: " + current.get(Item.class, 1L).link);

        final NonFlushingSessionWrapper wrapper =
                new HibernateNonFlushingSessionWrapper(new HibernateSessionManager5(v5SessionFactory));
        // The 2 passed here matches setMaxResults(2), and the 5 matches the five stored items. For
        // each offset it gets, the lambda queries up to two Items from that offset, ordered by id,
        // and returns how many it found.
        final int count = wrapper.executeThenClearSessionWithoutCommitOrFlush(2, 5, offset -> current
                .createQuery("from Item order by id", Item.class)
                .setFirstResult(offset).setMaxResults(2).getResultList().size());
        System.out.println("items the batches handled: " + count);
        current.getTransaction().commit();

        // The Hibernate 2 factory connects to the same URL, maps Item through Example.hbm.xml, and
        // uses the HSQL dialect against the H2 database.
        final net.sf.hibernate.SessionFactory v2SessionFactory = new net.sf.hibernate.cfg.Configuration()
                .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                .setProperty("hibernate.connection.url", URL)
                .setProperty("hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect")
                .setProperty("hibernate.cache.provider_class", "net.sf.hibernate.cache.HashtableCacheProvider")
                .addResource("backend/example/Example.hbm.xml", Example.class.getClassLoader())
                .buildSessionFactory();
        // This must come before instantiate below, because the collection is created in the
        // Hibernate 5 session that the bridge pairs with the Hibernate 2 one.
        HibernateBridge.register(v2SessionFactory, v5SessionFactory);

        final String role = Item.class.getName() + ".tags";
        // One role string names the collection for both versions' persisters.
        final PersistentCollectionType type = PersistentCollectionTypeV2Adapter.adapt(
                ((SessionFactoryImplementor) v5SessionFactory).getMetamodel().collectionPersister(role).getCollectionType());
        final net.sf.hibernate.Session v2Session = v2SessionFactory.openSession();
        final PersistentCollection collection = type.instantiate((SessionImplementor) v2Session,
                ((net.sf.hibernate.engine.SessionFactoryImplementor) v2SessionFactory).getCollectionPersister(role));
        // getValue exposes the Hibernate 5 PersistentSet inside the Hibernate 2 wrapper.
        final PersistentSet set = (PersistentSet) collection.getValue();
        System.out.println("Hibernate 2 type: " + type.getClass().getSuperclass().getName());
        System.out.println("new collection: " + set.getClass().getName() + ", initialized: " + set.wasInitialized());

        // Resources are closed in the reverse order to the one in which they were opened.
        v2Session.close();
        v2SessionFactory.close();
        v5SessionFactory.close();
    }
}
