/*
 * Adds group header rows to the model rows of ModelDrivenListAdapter. buildRows runs whenever the
 * inherited row cache is rebuilt; it sorts a copy of the filtered models and wraps each header's
 * group in GroupRow. Every other method checks for that wrapper to choose between the inherited
 * model path and the group path drawn by groupProvider. Group view types are numbered after the
 * model view types, so the list recycles the two kinds separately.
 */
package com.cydero.adapper.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorts the (filtered) models with the group comparator and puts a group row, drawn by the group
 * provider, before each run of models whose groups are equal. The sort is stable, so models the
 * comparator finds equal keep their list order. Group rows are disabled and getItem returns the
 * group for them.
 */
public class GroupableAdapter<T, V extends View, G, GV extends View> extends ModelDrivenListAdapter<T, V> {

    /**
     * Used both to order the models and to name each model's group.
     */
    private final GroupComparator<T, G> comparator;
    private final ModelDrivenViewProvider<? super G, ? extends GV> groupProvider;

    /**
     * Marks a header row so it can't be mistaken for a model, even when a group object is itself a
     * T; it also lets a null group be a row.
     */
    private static class GroupRow {
        final Object group;

        GroupRow(Object group) {
            this.group = group;
        }
    }

    public GroupableAdapter(Context context, List<? extends T> models, ModelDrivenViewProvider<? super T, ? extends V> provider,
                            GroupComparator<T, G> comparator, ModelDrivenViewProvider<? super G, ? extends GV> groupProvider) {
        super(context, models, provider);
        this.comparator = comparator;
        this.groupProvider = groupProvider;
    }

    @Override
    protected List<Object> buildRows() {
        List<T> sorted = filteredModels();
        // filteredModels returns a fresh list, so sorting leaves the caller's list untouched.
        Collections.sort(sorted, comparator);
        List<Object> rows = new ArrayList<Object>();
        G previous = null;
        for (T item : sorted) {
            G group = comparator.getGroup(item);
            // A header starts the list and each change of group, compared with equals and
            // null-safe: groups A, A, B give rows [A, a1, a2, B, b1]. Headers follow only
            // adjacency, so a comparator that splits a group, as in A, B, A, yields three headers.
            if (rows.isEmpty() || (group == null ? previous != null : !group.equals(previous))) {
                rows.add(new GroupRow(group));
            }
            rows.add(item);
            previous = group;
        }
        return rows;
    }

    @Override
    public Object getItem(int position) {
        Object row = rows().get(position);
        // Header rows return their group, so the inherited getItemId uses the group's hash code
        // for them, or -1 when the group is null.
        return row instanceof GroupRow ? ((GroupRow) row).group : row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows are disabled; the list then checks isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(rows().get(position) instanceof GroupRow);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + groupProvider.getViewTypeCount();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        Object row = rows().get(position);
        if (row instanceof GroupRow) {
            // Offset past the model types: with two model layouts and one group layout, models get
            // types 0 and 1 and headers get type 2, out of 3.
            return super.getViewTypeCount() + groupProvider.getItemViewType((G) ((GroupRow) row).group);
        }
        return super.getItemViewType(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows().get(position);
        if (row instanceof GroupRow) {
            // The recycler hands back a convertView of the same view type, so a header reuses only
            // a header view.
            return groupProvider.recycle(inflater, convertView, parent, (G) ((GroupRow) row).group);
        }
        return super.getView(position, convertView, parent);
    }
}
