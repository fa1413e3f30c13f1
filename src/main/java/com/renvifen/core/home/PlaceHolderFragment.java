/*
 * Inflates the placeholder layout and keeps its closed-drawer handle view in drawerHandle.
 */
package com.renvifen.core.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.shared.BaseFragment;
import com.renvifen.yahtzee.R;

public class PlaceHolderFragment extends BaseFragment {
    View drawerHandle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the returned view is what the fragment shows.
        View root = inflater.inflate(R.layout.fragment_placeholder, null, false);
        drawerHandle = root.findViewById(R.id.closedDrawerHandle);
        return root;
    }

}
