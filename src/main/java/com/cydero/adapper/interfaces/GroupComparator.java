package com.cydero.adapper.interfaces;

import java.util.Comparator;

/**
 * Orders items so that each group's items are together, and names the group of an item.
 */
public interface GroupComparator<T, G> extends Comparator<T> {
    G getGroup(T item);
}
