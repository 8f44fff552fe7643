package com.atlassian.hibernate.adapter.adapters;

/**
 * Turns a HibernateException of one Hibernate version into the other's, keeping the message and
 * the original exception as the cause. A MappingException stays a MappingException, since callers
 * cast to it.
 */
public final class HibernateExceptionAdapter
{
    private HibernateExceptionAdapter()
    {
    }

    public static org.hibernate.HibernateException adapt(final net.sf.hibernate.HibernateException ex)
    {
        if (ex instanceof net.sf.hibernate.MappingException)
        {
            return new org.hibernate.MappingException(ex.getMessage(), ex);
        }
        return new org.hibernate.HibernateException(ex.getMessage(), ex);
    }

    public static net.sf.hibernate.HibernateException adapt(final org.hibernate.HibernateException ex)
    {
        if (ex instanceof org.hibernate.MappingException)
        {
            return new net.sf.hibernate.MappingException(ex.getMessage(), ex);
        }
        return new net.sf.hibernate.HibernateException(ex.getMessage(), ex);
    }
}
