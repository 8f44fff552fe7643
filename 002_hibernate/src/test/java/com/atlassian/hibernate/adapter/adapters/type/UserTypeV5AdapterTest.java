/*
 * Exercises UserTypeV5Adapter, which presents a Hibernate 2 UserType to Hibernate 5, along three
 * paths. The first is a save and reload in a fresh H2 database with the adapted type registered as
 * "upper". The second is Java serialization of the adapter. The third is translation of the
 * exception thrown by deepCopy. The legacy type has two observable behaviours, upper-casing on
 * write and refusing to copy "bad", and each test checks one of them through the adapter.
 */
package com.atlassian.hibernate.adapter.adapters.type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.Type;
import org.hibernate.cfg.Configuration;
import org.hibernate.type.StandardBasicTypes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UserTypeV5AdapterTest
{
    /**
     * A legacy type that stores text upper-cased and refuses to copy "bad". It is not
     * Serializable, so an adapter keeps only its class.
     */
    public static class UpperCaseType implements net.sf.hibernate.UserType
    {
        @Override
        public int[] sqlTypes()
        {
            return new int[] {Types.VARCHAR};
        }

        @Override
        public Class returnedClass()
        {
            return String.class;
        }

        @Override
        public boolean equals(final Object x, final Object y)
        {
            return x == null ? y == null : x.equals(y);
        }

        @Override
        public Object nullSafeGet(final ResultSet rs, final String[] names, final Object owner) throws SQLException
        {
            // Reads the column as stored, with no conversion, so a read shows exactly what the
            // write side produced.
            return rs.getString(names[0]);
        }

        @Override
        public void nullSafeSet(final PreparedStatement st, final Object value, final int index) throws SQLException
        {
            // Upper-cases only on write: "hello" is stored as "HELLO", and null stays null.
            st.setString(index, value == null ? null : ((String) value).toUpperCase());
        }

        @Override
        public Object deepCopy(final Object value) throws net.sf.hibernate.HibernateException
        {
            if ("bad".equals(value))
            {
                throw new net.sf.hibernate.HibernateException("cannot copy bad");
            }
            // Strings are immutable, so the value itself is returned, consistent with isMutable
            // returning false.
            return value;
        }

        @Override
        public boolean isMutable()
        {
            return false;
        }
    }

    @Entity(name = "Note")
    public static class Note
    {
        @Id
        long id;

        /**
         * "upper" resolves only because the test registers the adapted type under that name;
         * without it, building the factory cannot map this field.
         */
        @Type(type = "upper")
        String label;
    }

    @Test
    void hibernate5WritesAndReadsThroughTheLegacyType()
    {
        try (SessionFactory sessionFactory = new Configuration()
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:usertype;DB_CLOSE_DELAY=-1")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .registerTypeOverride(UserTypeV5Adapter.adapt(new UpperCaseType()), new String[] {"upper"})
                .addAnnotatedClass(Note.class)
                .buildSessionFactory())
        {
            try (Session session = sessionFactory.openSession())
            {
                session.beginTransaction();
                final Note note = new Note();
                note.id = 1;
                note.label = "hello";
                session.save(note);
                // The commit writes the row before the second session reads it.
                session.getTransaction().commit();
            }
            try (Session session = sessionFactory.openSession())
            {
                // The native query reads the raw column as a plain String, bypassing the legacy
                // type, so it proves the stored value was upper-cased.
                assertEquals("HELLO", session.createNativeQuery("select label from Note")
                        .addScalar("label", StandardBasicTypes.STRING).getSingleResult());
                // A new session has no cached Note, so this load goes through the legacy type's
                // read side and returns the stored "HELLO", not the original "hello".
                assertEquals("HELLO", session.get(Note.class, 1L).label);
            }
        }
    }

    @Test
    void rebuildsALegacyTypeThatIsNotSerializableAfterSerialization() throws Exception
    {
        // The result of adapt is cast to reach getV2UserType.
        final UserTypeV5Adapter adapter = (UserTypeV5Adapter) UserTypeV5Adapter.adapt(new UpperCaseType());
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            // UpperCaseType is not Serializable, so this write succeeds only if the adapter does
            // not write the legacy instance itself.
            out.writeObject(adapter);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            final UserTypeV5Adapter copy = (UserTypeV5Adapter) in.readObject();
            assertInstanceOf(UpperCaseType.class, copy.getV2UserType());
            // The copy holds a new legacy instance created during deserialization, not the
            // original one.
            assertNotSame(adapter.getV2UserType(), copy.getV2UserType());
        }
    }

    @Test
    void aLegacyHibernateExceptionReachesTheCallerAsAHibernate5One()
    {
        // The Hibernate 2 exception from deepCopy("bad") must arrive as Hibernate 5's
        // HibernateException, with the original kept as its cause.
        final HibernateException ex = assertThrows(HibernateException.class,
                () -> UserTypeV5Adapter.adapt(new UpperCaseType()).deepCopy("bad"));
        assertInstanceOf(net.sf.hibernate.HibernateException.class, ex.getCause());
    }
}
