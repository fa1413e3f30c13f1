package com.cydero.adapper.interfaces;

import android.view.View;

/**
 * Click on a view inside a row; encasingView is the row.
 */
public interface ItemAwareOnClickListener<T> {
    void onClick(T item, View viewClicked, View encasingView);
}
