package com.atlassian.hibernate.adapter.type;

import org.hibernate.type.Type;

/**
 * Implemented by the Hibernate 2 adapters of Hibernate 5 types, so that they can be compared by,
 * and unwrapped to, the Hibernate 5 type that they present.
 */
public interface V5TypeSupplier
{
    Type getV5Type();
}
