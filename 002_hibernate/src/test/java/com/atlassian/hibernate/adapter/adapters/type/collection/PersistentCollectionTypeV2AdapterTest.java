/*
 * Checks that PersistentCollectionTypeV2Adapter.adapt turns each kind of Hibernate 5 collection on
 * Owner into a Hibernate 2 type of the matching class. That type must report the same role,
 * returned class, name, array flag, mutability and column span, and it must keep the very
 * Hibernate 5 type it wraps. Adapting the same type twice must give equal adapters with equal hash
 * codes. A separate test covers null input and the opposite foreign key direction.
 */
package com.atlassian.hibernate.adapter.adapters.type.collection;

import com.atlassian.hibernate.adapter.BridgedFactories;
import com.atlassian.hibernate.adapter.Owner;
import com.atlassian.hibernate.adapter.adapters.type.ForeignKeyDirectionV2Adapter;
import com.atlassian.hibernate.adapter.type.V5TypeSupplier;

import java.util.stream.Stream;

import net.sf.hibernate.engine.Mapping;
import net.sf.hibernate.type.ArrayType;
import net.sf.hibernate.type.BagType;
import net.sf.hibernate.type.ForeignKeyDirection;
import net.sf.hibernate.type.IdentifierBagType;
import net.sf.hibernate.type.ListType;
import net.sf.hibernate.type.MapType;
import net.sf.hibernate.type.PersistentCollectionType;
import net.sf.hibernate.type.SetType;
import net.sf.hibernate.type.SortedMapType;
import net.sf.hibernate.type.SortedSetType;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.CollectionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.params.provider.Arguments.arguments;

class PersistentCollectionTypeV2AdapterTest
{
    /**
     * Looks the type up by role "<Owner class name>.<property>" in the Hibernate 5 metamodel, and
     * HibernateBridgeTest reuses it.
     */
    static CollectionType typeOf(final String property)
    {
        return ((SessionFactoryImplementor) BridgedFactories.V5).getMetamodel()
                .collectionPersister(Owner.class.getName() + "." + property).getCollectionType();
    }

    /**
     * Each row pairs an Owner property with the Hibernate 2 class its adapter must extend; for
     * example, "sortedTags" must give a subclass of SortedSetType.
     */
    static Stream<Arguments> collectionKinds()
    {
        return Stream.of(
                arguments("tags", SetType.class),
                arguments("lines", ListType.class),
                arguments("children", BagType.class),
                arguments("notes", IdentifierBagType.class),
                arguments("labels", MapType.class),
                arguments("sortedTags", SortedSetType.class),
                arguments("sortedLabels", SortedMapType.class),
                arguments("codes", ArrayType.class));
    }

    @ParameterizedTest
    @MethodSource("collectionKinds")
    void adaptsEachKindToTheMatchingHibernate2Class(final String property, final Class<?> v2Class) throws Exception
    {
        final CollectionType type = typeOf(property);
        final PersistentCollectionType adapter = PersistentCollectionTypeV2Adapter.adapt(type);

        // The exact superclass, since a sorted set is a set in both versions.
        assertEquals(v2Class, adapter.getClass().getSuperclass());
        assertEquals(type.getRole(), adapter.getRole());
        assertEquals(type.getReturnedClass(), adapter.getReturnedClass());
        assertEquals(type.isArrayType(), adapter.isArrayType());
        assertEquals(type.getName(), adapter.getName());
        assertEquals(type.isMutable(), adapter.isMutable());
        // Each version is asked with its own mapping source: the Hibernate 5 factory for the
        // wrapped type, and the Hibristernate 2 factory as a Mapping for the adapter.
        assertEquals(type.getColumnSpan((SessionFactoryImplementor) BridgedFactories.V5),
                adapter.getColumnSpan((Mapping) BridgedFactories.V2));
        // Every kind in the table must report the direction from child to parent.
        assertSame(ForeignKeyDirection.FOREIGN_KEY_TO_PARENT, adapter.getForeignKeyDirection());

        final PersistentCollectionType again = PersistentCollectionTypeV2Adapter.adapt(type);
        // Two separate adapt calls need only be equal, not the same object.
        assertEquals(adapter, again);
        assertEquals(adapter.hashCode(), again.hashCode());
        // The adapter hands back the exact instance it was built from, not a copy.
        assertSame(type, ((V5TypeSupplier) adapter).getV5Type());
    }

    @Test
    void adaptsNullToNullAndTheOtherForeignKeyDirection()
    {
        assertNull(PersistentCollectionTypeV2Adapter.adapt(null));
        // FROM_PARENT is the direction that no collection kind above reaches, so it is checked
        // here directly.
        assertSame(ForeignKeyDirection.FOREIGN_KEY_FROM_PARENT,
                ForeignKeyDirectionV2Adapter.adapt(org.hibernate.type.ForeignKeyDirection.FROM_PARENT));
    }
}
