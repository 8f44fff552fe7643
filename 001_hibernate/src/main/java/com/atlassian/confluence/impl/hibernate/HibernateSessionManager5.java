package com.atlassian.confluence.impl.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Runs work in batches on the current Hibernate 5 session, clearing the session after each batch.
 * The session is never flushed, committed or closed here: whatever a batch loaded is detached and
 * whatever it changed is dropped, which keeps the session small during long read-only jobs.
 */
public class HibernateSessionManager5
{
    private final SessionFactory sessionFactory;

    public HibernateSessionManager5(final SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Calls the task once a batch with the offset of the batch's first entry, while that offset is
     * below expectedTotal, and returns the sum of the counts that the task reports.
     */
    public int executeThenClearSessionWithoutCommitOrFlush(
            final int batchSize, final int expectedTotal, final Function<Integer, Integer> task)
    {
        return withoutFlush(session ->
        {
            int total = 0;
            for (int offset = 0; offset < expectedTotal; offset += batchSize)
            {
                total += task.apply(offset);
                session.clear();
            }
            return total;
        });
    }

    /**
     * Applies the task to each input in order, clearing the session after every batchSize inputs
     * and after the last, partial batch. expectedTotal only sizes the result.
     */
    public <I, O> Iterable<O> executeThenClearSessionWithoutCommitOrFlush(
            final Iterable<I> input, final int batchSize, final int expectedTotal, final Function<I, O> task)
    {
        return withoutFlush(session ->
        {
            final List<O> output = new ArrayList<>(Math.max(expectedTotal, 0));
            int inBatch = 0;
            for (final I item : input)
            {
                output.add(task.apply(item));
                if (++inBatch == batchSize)
                {
                    session.clear();
                    inBatch = 0;
                }
            }
            if (inBatch > 0)
            {
                session.clear();
            }
            return output;
        });
    }

    private <T> T withoutFlush(final Function<Session, T> work)
    {
        // A query in the task would otherwise auto-flush the changes of the running batch.
        final Session session = sessionFactory.getCurrentSession();
        final FlushMode flushMode = session.getHibernateFlushMode();
        session.setHibernateFlushMode(FlushMode.MANUAL);
        try
        {
            return work.apply(session);
        }
        finally
        {
            session.setHibernateFlushMode(flushMode);
        }
    }
}
