package com.cydero.adapper.interfaces;

/**
 * Decides whether an item stays visible for the adapter's current filter text.
 */
public interface FilterFunction<T> {
    boolean filter(T item, CharSequence constraint);
}
