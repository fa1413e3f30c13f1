/*
 * Activity for the store screen. BaseActivity hosts the StoreCheckableFragment returned by
 * createFragment. The activity marks itself as part of the promo flow, enables up navigation in
 * the action bar, and hides the store menu item, since the user is already in the store.
 */
package com.renvifen.core.store;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.store.fragments.StoreCheckableFragment;
import com.renvifen.yahtzee.R;

public class StoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPromoFlowActivity(true);

        ActionBar bar = getActionBar();

        // getActionBar returns null when the theme has no action bar.
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createFragment() {
        return new StoreCheckableFragment();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The store item is only hidden when the base class decides to show the menu. Returning
        // false otherwise keeps the menu from being displayed.
        if (super.onPrepareOptionsMenu(menu)) {
            final MenuItem storeItem = menu.findItem(R.id.menu_store);
            if (storeItem != null) {
                storeItem.setVisible(false);
            }
            return true;
        } else
            return false;
    }


}
