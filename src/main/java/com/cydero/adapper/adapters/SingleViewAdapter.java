package com.cydero.adapper.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * One row that is always the given view; its item is the view itself. The list treats it as a
 * header or footer: it stays attached across layouts and never goes to the recycler, which would
 * otherwise re-add it (and re-run its onAttachedToWindow) on each layout after a measure.
 */
public class SingleViewAdapter<T> extends ModelDrivenBaseAdapter<T> {

    private final View view;

    public SingleViewAdapter(View view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view;
    }
}
