/*
 * Static fields initialise in textual order. The Hibernate 5 factory is built first and creates
 * the tables. The Hibernate 2 factory then connects to the same database, and finally both are
 * registered together.
 */
package com.atlassian.hibernate.adapter;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * A Hibernate 5 and a Hibernate 2 SessionFactory over one H2 database, joined by HibernateBridge,
 * for the tests of the adapters.
 */
public final class BridgedFactories
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the tables created by V5 still exist when V2 connects.
     */
    private static final String URL = "jdbc:h2:mem:adapters;DB_CLOSE_DELAY=-1";

    public static final SessionFactory V5 = new Configuration()
            .setProperty("hibernate.connection.url", URL)
            .setProperty("hibernate.hbm2ddl.auto", "create")
            .addAnnotatedClass(Owner.class)
            .addAnnotatedClass(Owner.Child.class)
            .buildSessionFactory();

    public static final net.sf.hibernate.SessionFactory V2 = buildV2();

    /**
     * Declared after both factories so that neither argument is still null here.
     */
    public static final HibernateBridge BRIDGE = HibernateBridge.register(V2, V5);

    private BridgedFactories()
    {
    }

    private static net.sf.hibernate.SessionFactory buildV2()
    {
        try
        {
            return new net.sf.hibernate.cfg.Configuration()
                    .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                    .setProperty("hibernate.connection.url", URL)
                    .setProperty("hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect")
                    .setProperty("hibernate.cache.provider_class", "net.sf.hibernate.cache.HashtableCacheProvider")
                    .addClass(Owner.class)
                    .buildSessionFactory();
        }
        catch (final net.sf.hibernate.HibernateException ex)
        {
            // A checked exception cannot escape a static initialiser, so it is wrapped in an
            // unchecked one.
            throw new IllegalStateException(ex);
        }
    }
}
