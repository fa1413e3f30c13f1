package com.cydero.adapper.adapters;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Base of the model-driven adapters. Row ids are the hash codes of the rows' items, so a list
 * keeps its checked rows by item across data changes. getFilter() sets the text the adapter
 * filters by and refreshes it.
 */
public abstract class ModelDrivenBaseAdapter<T> extends BaseAdapter implements Filterable {

    protected CharSequence constraint;

    /**
     * ListView also asks for positions past the end (where a checked row was before a change);
     * those get -1.
     */
    @Override
    public long getItemId(int position) {
        Object item = position < getCount() ? getItem(position) : null;
        return item == null ? -1 : item.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                results.values = text;
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                constraint = text;
                notifyDataSetChanged();
            }
        };
    }
}
