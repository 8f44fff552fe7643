/*
 * Presents a Hibernate 5 list collection type as an old-style net.sf.hibernate ListType, so code
 * written against the older type API can use it. The constructor hands the new type's role to the
 * ListType superclass, keeps the new type, and builds a PersistentCollectionTypeV2Adapter from
 * that same object. getV5Type returns the kept type through V5TypeSupplier, and each other method
 * passes its arguments to that delegate unchanged and returns its result.
 */
package com.atlassian.hibernate.adapter.adapters.type.collection;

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
import net.sf.hibernate.type.ListType;

import org.hibernate.type.Type;

class ListTypeV2Adapter extends ListType
		implements V5TypeSupplier
{
	/**
	 * The wrapped Hibernate 5 type, returned as is by getV5Type; it cannot be null, because the
	 * constructor reads its role before storing it.
	 */
	private final org.hibernate.type.ListType type;
	/**
	 * Delegate built once per adapter from the same Hibernate 5 type; all type behaviour,
	 * including identity and SQL handling, is decided here rather than by the ListType superclass.
	 */
	private final PersistentCollectionTypeV2Adapter impl;

	protected ListTypeV2Adapter(final org.hibernate.type.ListType type)
	{
		// The superclass constructor needs a role, so a null type throws NullPointerException on
		// this line; adapt checks for null before it gets here.
		super(type.getRole());
		this.type = type;
		impl = new PersistentCollectionTypeV2Adapter(type);
	}

	/**
	 * Null-tolerant factory: a null Hibernate 5 type gives a null ListType rather than an
	 * exception, and any other input gives a new wrapper each time, so two calls on one type
	 * return distinct objects.
	 */
	public static ListType adapt(final org.hibernate.type.ListType type)
	{
		if (type == null)
		{
			return null;
		}
		return new ListTypeV2Adapter(type);
	}

	/**
	 * Lets a caller that holds only the old ListType get back the exact Hibernate 5 object it
	 * wraps.
	 */
	@Override
	public Type getV5Type()
	{
		return type;
	}

	/**
	 * Equality comes from the delegate rather than from the ListType superclass; hashCode below
	 * uses the same delegate, so change both together to keep them consistent.
	 */
	@Override
	public boolean equals(final Object x)
	{
		return impl.equals(x);
	}

	@Override
	public int hashCode()
	{
		return impl.hashCode();
	}

	@Override
	public String toString()
	{
		return impl.toString();
	}

	@Override
	public Class getReturnedClass()
	{
		return impl.getReturnedClass();
	}

	public boolean isAssociationType()
	{
		return impl.isAssociationType();
	}

	public boolean isPersistentCollectionType()
	{
		return impl.isPersistentCollectionType();
	}

	public boolean isComponentType()
	{
		return impl.isComponentType();
	}

	public boolean isEntityType()
	{
		return impl.isEntityType();
	}

	public Object assemble(final Serializable cached, final SessionImplementor session, final Object owner)
			throws HibernateException
	{
		return impl.assemble(cached, session, owner);
	}

	public Serializable disassemble(final Object value, final SessionImplementor session) throws HibernateException
	{
		return impl.disassemble(value, session);
	}

	public boolean isDirty(final Object old, final Object current, final SessionImplementor session)
			throws HibernateException
	{
		return impl.isDirty(old, current, session);
	}

	public Object hydrate(final ResultSet rs, final String[] names, final SessionImplementor session, final Object owner)
			throws HibernateException, SQLException
	{
		return impl.hydrate(rs, names, session, owner);
	}

	public Object resolveIdentifier(final Object value, final SessionImplementor session, final Object owner)
			throws HibernateException
	{
		return impl.resolveIdentifier(value, session, owner);
	}

	public boolean isObjectType()
	{
		return impl.isObjectType();
	}

	public boolean isModified(final Object old, final Object current, final SessionImplementor session)
			throws HibernateException
	{
		return impl.isModified(old, current, session);
	}

	public Object copy(final Object original, final Object target, final SessionImplementor session, final Object owner,
			final Map copiedAlready) throws HibernateException
	{
		return impl.copy(original, target, session, owner, copiedAlready);
	}

	/**
	 * Returns the delegate's role instead of the one given to the superclass in the constructor;
	 * both were taken from the same Hibernate 5 type.
	 */
	@Override
	public String getRole()
	{
		return impl.getRole();
	}

	/**
	 * Collection wrappers come from the delegate, here for a new collection and in wrap for an
	 * existing one.
	 */
	public PersistentCollection instantiate(final SessionImplementor session, final CollectionPersister persister)
	{
		return impl.instantiate(session, persister);
	}

	public Object nullSafeGet(final ResultSet rs, final String name, final SessionImplementor session, final Object owner)
			throws HibernateException, SQLException
	{
		return impl.nullSafeGet(rs, name, session, owner);
	}

	/**
	 * Array-of-columns overload; like the single-name overload above, it forwards the owner so the
	 * delegate can tie the loaded collection to its entity.
	 */
	public Object nullSafeGet(final ResultSet rs, final String[] name, final SessionImplementor session, final Object owner)
			throws HibernateException, SQLException
	{
		return impl.nullSafeGet(rs, name, session, owner);
	}

	public void nullSafeSet(final PreparedStatement ps, final Object value, final int index, final SessionImplementor session)
			throws HibernateException, SQLException
	{
		impl.nullSafeSet(ps, value, index, session);
	}

	public int[] sqlTypes(final Mapping mapping) throws MappingException
	{
		return impl.sqlTypes(mapping);
	}

	public int getColumnSpan(final Mapping mapping) throws MappingException
	{
		return impl.getColumnSpan(mapping);
	}

	public String toString(final Object value, final SessionFactoryImplementor factory) throws HibernateException
	{
		return impl.toString(value, factory);
	}

	public Object fromString(final String string)
	{
		return impl.fromString(string);
	}

	public Object deepCopy(final Object value) throws HibernateException
	{
		return impl.deepCopy(value);
	}

	@Override
	public String getName()
	{
		return impl.getName();
	}

	public Iterator getElementsIterator(final Object collection)
	{
		return impl.getElementsIterator(collection);
	}

	public boolean isMutable()
	{
		return impl.isMutable();
	}

	/**
	 * Kept for the old Type contract even though deprecated; like the rest, it only reports the
	 * delegate's answer.
	 */
	@Deprecated
	public boolean hasNiceEquals()
	{
		return impl.hasNiceEquals();
	}

	public PersistentCollection wrap(final SessionImplementor session, final Object collection)
	{
		return impl.wrap(session, collection);
	}

	public ForeignKeyDirection getForeignKeyDirection()
	{
		return impl.getForeignKeyDirection();
	}

	public boolean isArrayType()
	{
		return impl.isArrayType();
	}

	public boolean usePrimaryKeyAsForeignKey()
	{
		return impl.usePrimaryKeyAsForeignKey();
	}

	/**
	 * Association metadata (the joinable, referenced columns and associated class) is resolved by
	 * the delegate against the given session factory, and any MappingException it throws
	 * propagates unchanged.
	 */
	public Joinable getJoinable(final SessionFactoryImplementor factory) throws MappingException
	{
		return impl.getJoinable(factory);
	}

	public String[] getReferencedColumns(final SessionFactoryImplementor factory) throws MappingException
	{
		return impl.getReferencedColumns(factory);
	}

	public Class getAssociatedClass(final SessionFactoryImplementor factory) throws MappingException
	{
		return impl.getAssociatedClass(factory);
	}
}
