package com.atlassian.hibernate;

import java.util.function.Function;

/**
 * A wrapper to allow access to the Hibernate non flushing API.
 */
public interface NonFlushingSessionWrapper {

    /**
     * Executes the task in batches, clearing the session without committing or flushing.
     *
     * @param batchSize     the batch size
     * @param expectedTotal the expected total number of entries
     * @param task          the task to run for each batch
     * @return the result reported by the underlying session manager
     */
    int executeThenClearSessionWithoutCommitOrFlush(
            final int batchSize, final int expectedTotal, final Function<Integer, Integer> task);

    /**
     * Operate on each entry in the input, clearing the session in batches without committing or flushing.
     *
     * @param input     the input
     * @param batchSize the batch size
     * @param task      the task to run on each entry
     * @param <I>       the input type
     * @param <O>       the output type
     * @return the Iterable of the output type
     *
     * @see #executeThenClearSessionWithoutCommitOrFlush(int, int, Function)
     */
    <I, O> Iterable<O> executeThenClearSessionWithoutCommitOrFlush(
            final Iterable<I> input, final int batchSize, final Function<I, O> task);

}
