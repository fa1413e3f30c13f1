/*
 * Wraps a ModelDrivenBaseAdapter and passes every query through to it, adding only a fade-in in
 * getView for row ids not seen before. The set of shown ids lives as long as this wrapper and is
 * never cleared, so a row fades in once per item hash code, not once per binding. setListView must
 * come before the first rows are drawn, because rows drawn earlier are recorded as shown without
 * animating.
 */
package com.cydero.adapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the wrapped adapter's rows and fades in each row whose item has not been shown before.
 * Rows are only animated once a list view is set.
 */
public class SimpleAnimationAdapter extends BaseAdapter {

    private final ModelDrivenBaseAdapter<?> adapter;
    /**
     * Ids of rows already drawn; an item that is removed and added back keeps its id and does not
     * fade in again.
     */
    private final Set<Long> shownIds = new HashSet<Long>();
    private ListView listView;

    public SimpleAnimationAdapter(ModelDrivenBaseAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        // Set.add returns false for a known id, so only the first binding of each id animates;
        // recycled views bound to older items show at full alpha.
        if (shownIds.add(getItemId(position)) && listView != null) {
            view.setAlpha(0f);
            // setListener(null) drops any listener an earlier animation left on the view's
            // animator.
            view.animate().alpha(1f).setDuration(listView.getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapper does not observe the wrapped adapter, so changes must be announced here. The
        // wrapped adapter resets its rows first, then this wrapper's observers query it again.
        adapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }
}
