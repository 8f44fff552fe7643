/*
 * Maps a Hibernate 5 foreign key direction to Hibernate 2's. Null stays null, TO_PARENT becomes
 * FOREIGN_KEY_TO_PARENT, and any other value becomes FOREIGN_KEY_FROM_PARENT.
 */
package com.atlassian.hibernate.adapter.adapters.type;

import net.sf.hibernate.type.ForeignKeyDirection;

/**
 * Gives the Hibernate 2 constant for a Hibernate 5 foreign key direction.
 */
public final class ForeignKeyDirectionV2Adapter
{
    /**
     * Not instantiable; only the static adapt is used.
     */
    private ForeignKeyDirectionV2Adapter()
    {
    }

    public static ForeignKeyDirection adapt(final org.hibernate.type.ForeignKeyDirection direction)
    {
        if (direction == null)
        {
            return null;
        }
        return direction == org.hibernate.type.ForeignKeyDirection.TO_PARENT
                ? ForeignKeyDirection.FOREIGN_KEY_TO_PARENT
                : ForeignKeyDirection.FOREIGN_KEY_FROM_PARENT;
    }
}
