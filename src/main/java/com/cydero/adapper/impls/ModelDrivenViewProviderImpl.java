package com.cydero.adapper.impls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.List;

/**
 * Inflates getLayout(item) when there is no view to reuse, then runs reset and onPostRecycle on
 * every view it hands out. defineLayouts lists every layout getLayout can return; its order gives
 * the view types.
 */
public abstract class ModelDrivenViewProviderImpl<T, V extends View> implements ModelDrivenViewProvider<T, V> {

    protected abstract List<Integer> defineLayouts();

    public abstract int getLayout(T item);

    /**
     * Clears what a previous model left on a reused view. Runs before onPostRecycle.
     */
    public V reset(V view) {
        return view;
    }

    /**
     * Binds the model to the view.
     */
    protected void onPostRecycle(V view, ViewGroup parent, T item) {
    }

    @SuppressWarnings("unchecked")
    protected V inflate(LayoutInflater inflater, ViewGroup parent, T item) {
        return (V) inflater.inflate(getLayout(item), parent, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V recycle(LayoutInflater inflater, View convertView, ViewGroup parent, T item) {
        V view = convertView != null ? (V) convertView : inflate(inflater, parent, item);
        view = reset(view);
        onPostRecycle(view, parent, item);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return defineLayouts().size();
    }

    @Override
    public int getItemViewType(T item) {
        return defineLayouts().indexOf(getLayout(item));
    }
}
