package com.cydero.adapper.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row that is always the given view; its item is the view itself.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return view;
    }
}
