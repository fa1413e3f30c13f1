package com.cydero.adapper.interfaces;

/**
 * A view that shows one model; setModel is called each time the view is bound to a model.
 */
public interface Populatable<T> {
    void setModel(T item);
}
