/*
 * Gives the adapter tests Hibernate 5 collection types and instances for a set, an indexed list, a
 * one-to-many bag, an id bag, a map, naturally sorted sets and maps, and an array. Every field
 * starts as an empty collection, so a new Owner saves without nulls.
 */
package com.atlassian.hibernate.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

import org.hibernate.annotations.CollectionId;
import org.hibernate.annotations.SortNatural;
import org.hibernate.annotations.Type;

/**
 * Holds one collection of each kind. Hibernate 5 maps it by these annotations, Hibernate 2 by
 * Owner.hbm.xml over the same tables.
 */
@Entity
public class Owner
{
    @Id
    public long id;

    @ElementCollection
    public Set<String> tags = new HashSet<>();

    @ElementCollection
    @OrderColumn
    public List<String> lines = new ArrayList<>();

    /**
     * No join table is used: owner_id in the Child table holds the owning Owner's id.
     */
    @OneToMany
    @JoinColumn(name = "owner_id")
    public Collection<Child> children = new ArrayList<>();

    /**
     * Each row gets its own generated note_id surrogate key, which makes this an id bag, unlike
     * the children bag.
     */
    @ElementCollection
    @CollectionId(columns = @Column(name = "note_id"), type = @Type(type = "long"), generator = "sequence")
    public Collection<String> notes = new ArrayList<>();

    @ElementCollection
    public Map<String, String> labels = new HashMap<>();

    @ElementCollection
    @SortNatural
    public SortedSet<String> sortedTags = new TreeSet<>();

    @ElementCollection
    @SortNatural
    public SortedMap<String, String> sortedLabels = new TreeMap<>();

    /**
     * The order column stores each element's position, which an array mapping needs in order to be
     * rebuilt.
     */
    @ElementCollection
    @OrderColumn
    public String[] codes = new String[0];

    @Entity(name = "Child")
    public static class Child
    {
        @Id
        public long id;
    }
}
