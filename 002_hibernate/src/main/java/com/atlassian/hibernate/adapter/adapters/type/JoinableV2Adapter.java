package com.atlassian.hibernate.adapter.adapters.type;

import net.sf.hibernate.persister.Joinable;

import org.apache.commons.lang3.NotImplementedException;
import org.hibernate.engine.spi.SessionFactoryImplementor;

/**
 * Presents a Hibernate 5 Joinable as a Hibernate 2 one. The table, key columns and join fragments
 * come from the Hibernate 5 joinable; members whose Hibernate 5 form takes other arguments, or
 * that Hibernate 5 keeps on other interfaces, are not implemented.
 */
public class JoinableV2Adapter implements Joinable
{
    private final org.hibernate.persister.entity.Joinable joinable;

    protected JoinableV2Adapter(final org.hibernate.persister.entity.Joinable joinable)
    {
        this.joinable = joinable;
    }

    /**
     * The factory is the one that the joinable was looked up in; none of the members that have a
     * Hibernate 5 counterpart needs it.
     */
    public static Joinable adapt(
            final org.hibernate.persister.entity.Joinable joinable, final SessionFactoryImplementor factory)
    {
        return joinable == null ? null : new JoinableV2Adapter(joinable);
    }

    @Override
    public String getName()
    {
        return joinable.getName();
    }

    @Override
    public String getTableName()
    {
        return joinable.getTableName();
    }

    @Override
    public String selectFragment(final String alias, final String suffix, final boolean includeCollectionColumns)
    {
        throw new NotImplementedException("selectFragment not implemented");
    }

    @Override
    public String whereJoinFragment(final String alias, final boolean innerJoin, final boolean includeSubclasses)
    {
        return joinable.whereJoinFragment(alias, innerJoin, includeSubclasses);
    }

    @Override
    public String fromJoinFragment(final String alias, final boolean innerJoin, final boolean includeSubclasses)
    {
        return joinable.fromJoinFragment(alias, innerJoin, includeSubclasses);
    }

    @Override
    public String[] getJoinKeyColumnNames()
    {
        return joinable.getKeyColumnNames();
    }

    @Override
    public boolean isCollection()
    {
        return joinable.isCollection();
    }

    @Override
    public boolean isManyToMany()
    {
        throw new NotImplementedException("isManyToMany not implemented");
    }

    @Override
    public boolean consumesAlias()
    {
        throw new NotImplementedException("consumesAlias not implemented");
    }
}
