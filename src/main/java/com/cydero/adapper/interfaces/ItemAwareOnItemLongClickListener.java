/*
 * Long-press callback that also gets the row's item; returning true consumes the press.
 */
package com.cydero.adapper.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface ItemAwareOnItemLongClickListener<T> {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, T model);
}
