package com.atlassian.hibernate.adapter;

import com.atlassian.hibernate.adapter.adapters.HibernateExceptionAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Joins a Hibernate 2 SessionFactory to the Hibernate 5 SessionFactory over the same database, so
 * that the adapters can hand a Hibernate 2 session or factory on to Hibernate 5 code.
 */
public final class HibernateBridge
{
    private static final Map<net.sf.hibernate.SessionFactory, HibernateBridge> BRIDGES = new ConcurrentHashMap<>();

    private final SessionFactory v5SessionFactory;

    // Weak keys, so that a Hibernate 5 session is let go together with the Hibernate 2 session
    // whose connection it works on.
    private final Map<net.sf.hibernate.Session, Session> v5Sessions = Collections.synchronizedMap(new WeakHashMap<>());

    private HibernateBridge(final SessionFactory v5SessionFactory)
    {
        this.v5SessionFactory = v5SessionFactory;
    }

    /**
     * Joins the two factories; a later call for the same Hibernate 2 factory replaces the bridge.
     */
    public static HibernateBridge register(
            final net.sf.hibernate.SessionFactory v2SessionFactory, final SessionFactory v5SessionFactory)
    {
        final HibernateBridge bridge = new HibernateBridge(v5SessionFactory);
        BRIDGES.put(v2SessionFactory, bridge);
        return bridge;
    }

    public static HibernateBridge get(final net.sf.hibernate.SessionFactory v2SessionFactory)
    {
        final HibernateBridge bridge = BRIDGES.get(v2SessionFactory);
        if (bridge == null)
        {
            throw new IllegalStateException(
                    "No HibernateBridge is registered for the Hibernate 2 SessionFactory " + v2SessionFactory);
        }
        return bridge;
    }

    public SessionFactory getV5SessionFactory()
    {
        return v5SessionFactory;
    }

    /**
     * The Hibernate 5 session on the Hibernate 2 session's own JDBC connection, so that both see
     * the same transaction. It is opened on the first call for that session and reused after.
     */
    public Session getV5Session(final net.sf.hibernate.Session session)
    {
        return v5Sessions.computeIfAbsent(session, key ->
        {
            try
            {
                return v5SessionFactory.withOptions().connection(key.connection()).openSession();
            }
            catch (final net.sf.hibernate.HibernateException ex)
            {
                throw HibernateExceptionAdapter.adapt(ex);
            }
        });
    }
}
