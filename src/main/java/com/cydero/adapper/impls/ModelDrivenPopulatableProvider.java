package com.cydero.adapper.impls;

import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.Populatable;

/**
 * Provider for views that bind their own model: each recycled view gets setModel(item).
 */
public abstract class ModelDrivenPopulatableProvider<T, V extends View & Populatable<? super T>> extends ModelDrivenViewProviderImpl<T, V> {

    @Override
    protected void onPostRecycle(V view, ViewGroup parent, T item) {
        view.setModel(item);
    }
}
