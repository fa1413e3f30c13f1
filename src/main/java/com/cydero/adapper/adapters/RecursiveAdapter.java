/*
 * Joins several ModelDrivenBaseAdapters into one list. Each position query finds the owning
 * adapter with adapterIndex, subtracts the rows of the adapters before it through firstPosition,
 * and forwards the local position. Child view types are shifted by the type counts of earlier
 * children, and the total type count is computed once and cached. Row counts are not cached, so
 * each query walks the children and calls their getCount.
 */
package com.cydero.adapper.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows its adapters one after another, in order. Each adapter keeps its own positions, view
 * types and enabled rows; notifyDataSetChanged refreshes all of them.
 */
public class RecursiveAdapter<T> extends ModelDrivenBaseAdapter<T> {

    /**
     * Order here is display order. The children don't notify this adapter, so changes must go
     * through its notifyDataSetChanged.
     */
    private final List<ModelDrivenBaseAdapter<?>> adapters = new ArrayList<ModelDrivenBaseAdapter<?>>();

    /**
     * Zero until the first getViewTypeCount call, then fixed for the life of the adapter.
     */
    private int viewTypeCount;

    public RecursiveAdapter(ModelDrivenBaseAdapter<?>... adapters) {
        this.adapters.addAll(Arrays.asList(adapters));
    }

    public void addAdapter(ModelDrivenBaseAdapter<?> adapter) {
        addAdapter(adapter, adapters.size());
    }

    /**
     * index follows List.add rules, from 0 to the current size, and shifts the later adapters
     * down.
     */
    public void addAdapter(ModelDrivenBaseAdapter<?> adapter, int index) {
        adapters.add(index, adapter);
        notifyDataSetChanged();
    }

    /**
     * Index of the adapter that holds the row at this position.
     */
    private int adapterIndex(int position) {
        // Counts [3, 0, 2] and position 4: 4-3 is 1, 1-0 is 1, 1-2 is -1, so the index is 2 and
        // the local position is 4 - firstPosition(2) = 1. Empty adapters never take the value
        // negative, so they are skipped.
        for (int i = 0; i < adapters.size(); i++) {
            position -= adapters.get(i).getCount();
            if (position < 0) {
                return i;
            }
        }
        // Reached when the position is at or past the total count.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    private int firstPosition(int index) {
        int position = 0;
        for (int i = 0; i < index; i++) {
            position += adapters.get(i).getCount();
        }
        return position;
    }

    @Override
    public int getCount() {
        return firstPosition(adapters.size());
    }

    @Override
    public Object getItem(int position) {
        int index = adapterIndex(position);
        return adapters.get(index).getItem(position - firstPosition(index));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = adapterIndex(position);
        return adapters.get(index).getView(position - firstPosition(index), convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        int index = adapterIndex(position);
        return adapters.get(index).isEnabled(position - firstPosition(index));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // One child with a disabled row is enough to return false.
        for (ModelDrivenBaseAdapter<?> adapter : adapters) {
            if (!adapter.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getViewTypeCount() {
        if (viewTypeCount > 0) {
            return viewTypeCount;
        }
        int count = 0;
        for (ModelDrivenBaseAdapter<?> adapter : adapters) {
            count += adapter.getViewTypeCount();
        }
        // ListView's recycler needs at least one type, so an empty adapter list still reports 1.
        viewTypeCount = Math.max(1, count);
        return viewTypeCount;
    }

    /**
     * Each adapter's view types follow those of the adapters before it.
     */
    @Override
    public int getItemViewType(int position) {
        int index = adapterIndex(position);
        int type = adapters.get(index).getItemViewType(position - firstPosition(index));
        // Negative types, such as the header-or-footer type of SingleViewAdapter, pass through
        // unshifted so the list keeps its special handling for them.
        if (type < 0) {
            return type;
        }
        for (int i = 0; i < index; i++) {
            type += adapters.get(i).getViewTypeCount();
        }
        // Types of a child added after the count was cached can fall past it. With a cached count
        // of 3, a new child's type 0 becomes 3 and is returned as ignored, so those rows are not
        // recycled.
        if (type >= getViewTypeCount()) {
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }
        return type;
    }

    @Override
    public void notifyDataSetChanged() {
        // Children go first, so their row caches are dropped before this adapter's observers query
        // the counts again.
        for (ModelDrivenBaseAdapter<?> adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }
}
