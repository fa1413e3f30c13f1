package com.cydero.adapper.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds or reuses the view for a model. View types number the provider's layouts from 0.
 */
public interface ModelDrivenViewProvider<T, V extends View> {

    V recycle(LayoutInflater inflater, View convertView, ViewGroup parent, T item);

    int getViewTypeCount();

    int getItemViewType(T item);
}
