/*
 * Implements NonFlushingSessionWrapper by forwarding both batch-and-clear calls to the session
 * manager given to the constructor, returning its result unchanged; that manager is the only state
 * held.
 */
package com.atlassian.hibernate;

import com.atlassian.confluence.impl.hibernate.HibernateSessionManager5;

import java.util.function.Function;

public class HibernateNonFlushingSessionWrapper implements NonFlushingSessionWrapper
{
    private final HibernateSessionManager5 hibernateSessionManager;

    public HibernateNonFlushingSessionWrapper(HibernateSessionManager5 hibernateSessionManager)
    {
        this.hibernateSessionManager = hibernateSessionManager;
    }

    @Override
    public int executeThenClearSessionWithoutCommitOrFlush(
            final int batchSize, final int expectedTotal, final Function<Integer, Integer> taskExecutor)
    {
        return hibernateSessionManager.executeThenClearSessionWithoutCommitOrFlush(batchSize, expectedTotal, taskExecutor);
    }

    @Override
    public <I, O> Iterable<O> executeThenClearSessionWithoutCommitOrFlush(
            final Iterable<I> input, final int batchSize, Function<I, O> task)
    {
        // The manager's overload takes one more int argument than the interface exposes; it is
        // fixed at 0 here, so callers of this wrapper can't set it.
        return hibernateSessionManager.executeThenClearSessionWithoutCommitOrFlush(
                input, batchSize, 0, task);
    }
}
