/*
 * Extends ListView so that selection and item clicks are reported as model objects rather than
 * positions. setModelDrivenAdapter takes only adapters built on ModelDrivenBaseAdapter, whose row
 * ids are item hash codes. getSelected and isItemCheckedById rely on those ids through the list's
 * checked-id array, which ListView keeps only for adapters with stable ids. The two listener
 * setters wrap a model-aware listener in the platform listener and look up the item at the moment
 * of the click.
 */
package com.cydero.adapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ItemAwareOnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list view over a model-driven adapter whose listeners and selection speak in models. The
 * choice mode (from the layout) decides how many rows can be checked.
 */
public class ModelDrivenListView<T> extends ListView {

    public ModelDrivenListView(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from a layout; attrs carry the choice mode.
     */
    public ModelDrivenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelDrivenListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setModelDrivenAdapter(ModelDrivenBaseAdapter<? extends T> adapter) {
        setAdapter(adapter);
    }

    /**
     * The models of the checked rows, top to bottom. Rows are matched by id, so this holds right
     * after a data change too.
     */
    @SuppressWarnings("unchecked")
    public List<T> getSelected() {
        // Walks every row and keeps it when its id is among the checked ids. Because ids are item
        // hash codes, two rows whose items share a hash code are both reported when either is
        // checked.
        List<T> selected = new ArrayList<T>();
        // Each pass calls isItemCheckedById, which fetches and scans the whole checked-id array,
        // so the cost grows with rows times checked rows.
        for (int position = 0; position < getCount(); position++) {
            if (isItemCheckedById(getItemIdAtPosition(position))) {
                selected.add((T) getItemAtPosition(position));
            }
        }
        return selected;
    }

    /**
     * A linear scan over getCheckedItemIds(); it yields false for every id when the choice mode is
     * none, since the array is then empty.
     */
    public boolean isItemCheckedById(long id) {
        for (long checkedId : getCheckedItemIds()) {
            if (checkedId == id) {
                return true;
            }
        }
        return false;
    }

    public void setOnItemClickedListener(final ItemAwareOnItemClickListener<? super T> listener) {
        // The item is read through parent.getItemAtPosition at click time, so the listener sees
        // the model now at that position, not one captured when the row was bound.
        setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast is unchecked and erased, so a wrong item type surfaces only where the
                // listener uses the item.
                listener.onItemClick(parent, view, position, id, (T) parent.getItemAtPosition(position));
            }
        });
    }

    public void setOnItemLongPressListener(final ItemAwareOnItemLongClickListener<? super T> listener) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's result is returned as is; true consumes the long press, so no
                // item click follows.
                return listener.onItemLongClick(parent, view, position, id, (T) parent.getItemAtPosition(position));
            }
        });
    }
}
