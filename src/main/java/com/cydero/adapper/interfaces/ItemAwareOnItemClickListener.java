/*
 * Item click callback that also gets the row's item, read from the adapter at click time.
 */
package com.cydero.adapper.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface ItemAwareOnItemClickListener<T> {
    void onItemClick(AdapterView<?> parent, View view, int position, long id, T item);
}
