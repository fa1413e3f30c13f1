/*
 * Keeps a reference to the caller's list and builds its rows from it lazily. rows stays null until
 * a query needs it, and notifyDataSetChanged and setFilterFunction set it back to null so the next
 * getCount, getItem or getView rebuilds it. filteredModels copies the list and applies the filter
 * text that the inherited Filter stores in constraint; buildRows is the hook subclasses override
 * to insert extra rows. getView asks the provider for the row view, then wires the registered
 * per-view click listeners to that row's model.
 */
package com.cydero.adapper.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.ItemAwareOnClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the models of a list the caller keeps and changes; the rows are taken again from that
 * list on each notifyDataSetChanged. With a filter function and a non-empty filter text, only the
 * models the function accepts are shown.
 */
public class ModelDrivenListAdapter<T, V extends View> extends ModelDrivenBaseAdapter<T> {

    protected final LayoutInflater inflater;
    /**
     * Not copied: changes by the caller show only after notifyDataSetChanged, and until then the
     * cached rows keep the old order and count.
     */
    private final List<? extends T> models;
    private final ModelDrivenViewProvider<? super T, ? extends V> provider;
    /**
     * Keyed by view id; setting a second listener for the same id replaces the first.
     */
    private final SparseArray<ItemAwareOnClickListener<? super T>> clickListeners = new SparseArray<ItemAwareOnClickListener<? super T>>();
    private FilterFunction<? super T> filterFunction;
    /**
     * Cache of the current rows; null means stale.
     */
    private List<Object> rows;

    public ModelDrivenListAdapter(Context context, List<? extends T> models, ModelDrivenViewProvider<? super T, ? extends V> provider) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.provider = provider;
    }

    public void setFilterFunction(FilterFunction<? super T> filterFunction) {
        this.filterFunction = filterFunction;
        rows = null;
        notifyDataSetChanged();
    }

    /**
     * Clicks on the view with this id inside any row go to the listener with that row's model.
     */
    public void setClickListener(int viewId, ItemAwareOnClickListener<? super T> listener) {
        // Takes effect only on rows bound after this call, since listeners are attached in
        // getView.
        clickListeners.put(viewId, listener);
    }

    /**
     * The models that pass the filter, in list order.
     */
    protected List<T> filteredModels() {
        // Copying first means neither the filter nor a subclass's sort ever touches the caller's
        // list.
        List<T> result = new ArrayList<T>(models);
        // A null or empty filter text, or no filter function, shows every model.
        if (filterFunction != null && constraint != null && constraint.length() > 0) {
            List<T> kept = new ArrayList<T>();
            for (T model : result) {
                if (filterFunction.filter(model, constraint)) {
                    kept.add(model);
                }
            }
            result = kept;
        }
        return result;
    }

    protected List<Object> buildRows() {
        return new ArrayList<Object>(filteredModels());
    }

    protected final List<Object> rows() {
        // Rebuilding here rather than in notifyDataSetChanged means several changes in a row cost
        // only one rebuild.
        if (rows == null) {
            rows = buildRows();
        }
        return rows;
    }

    @Override
    public void notifyDataSetChanged() {
        rows = null;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public int getViewTypeCount() {
        return provider.getViewTypeCount();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        // With ModelDrivenViewProviderImpl this is the layout's index in defineLayouts, or -1 when
        // the layout is missing there, which the list treats as a type it does not recycle.
        return provider.getItemViewType((T) rows().get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = (T) rows().get(position);
        final View row = provider.recycle(inflater, convertView, parent, item);
        // Runs on every binding, for fresh and reused views alike, so a reused row's targets are
        // rebound to the new item; ids absent from the row's layout are skipped.
        for (int i = 0; i < clickListeners.size(); i++) {
            View target = row.findViewById(clickListeners.keyAt(i));
            if (target != null) {
                final ItemAwareOnClickListener<? super T> listener = clickListeners.valueAt(i);
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item and row are captured at binding time, so the click reports the
                        // model the row showed then.
                        listener.onClick(item, v, row);
                    }
                });
            }
        }
        return row;
    }
}
