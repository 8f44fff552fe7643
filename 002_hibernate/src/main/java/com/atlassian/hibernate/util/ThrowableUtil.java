package com.atlassian.hibernate.util;

public final class ThrowableUtil
{
    private ThrowableUtil()
    {
    }

    /**
     * Lets a caller rethrow any throwable without declaring it, as {@code throw propagateAll(ex)}:
     * a RuntimeException is returned as it is, an Error is thrown, and any other throwable is
     * wrapped in a RuntimeException whose cause it is.
     */
    public static RuntimeException propagateAll(final Throwable throwable)
    {
        if (throwable instanceof RuntimeException)
        {
            return (RuntimeException) throwable;
        }
        if (throwable instanceof Error)
        {
            throw (Error) throwable;
        }
        return new RuntimeException(throwable);
    }
}
