/*
 * Builds a store screen where commodities appear as checkable rows and a separate Buy button buys
 * the first selected one. onRootCreated wires the list to an adapter built from
 * getModelDrivenViewProvider. When AdManager reports an offer wall, it combines that adapter with
 * a single offer-wall row through RecursiveAdapter. It then initializes the purchasing manager,
 * hooks long presses to the bundle dialog and registers for events. Once commodities load, the row
 * at position 1 is clicked so an item starts selected.
 */
package com.renvifen.core.store.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ItemAwareOnItemLongClickListener;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.store.StoreFragment;
import com.renvifen.core.store.views.CheckableView;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class StoreCheckableFragment extends StoreFragment {

    ModelDrivenListView<StoreCommodity> listView;
    Button buyButton;

    @Override
    protected View getRoot(LayoutInflater inflater) {
        // Inflated without a parent, so the view comes back detached and its root layout
        // parameters are not resolved against any container.
        return inflater.inflate(R.layout.fragment_store_checkable, null, false);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        adapterView = (AdapterView) root.findViewById(R.id.storeItems);
        headerText = (TextView) root.findViewById(R.id.headerText);

        // The view found at storeItems serves both as the base class's adapterView and as a
        // ModelDrivenListView, so the layout must hold a ModelDrivenListView or this cast throws.
        listView = (ModelDrivenListView<StoreCommodity>) adapterView;

        ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> viewProvider = getModelDrivenViewProvider();
        ModelDrivenListAdapter<StoreCommodity, View> commoditiesAdapter = new ModelDrivenListAdapter<StoreCommodity, View>(getActivity(), commodities, viewProvider);
        // Starts as the commodities adapter alone and is replaced only when an offer wall is
        // available.
        ModelDrivenBaseAdapter rootAdapter = commoditiesAdapter;

        if (AdManager.offerWallAvailable()) {
            SingleViewAdapter offerwallAdapter = new SingleViewAdapter(getOfferwallView(root.getContext(), adapterView));
            rootAdapter = new RecursiveAdapter(commoditiesAdapter, offerwallAdapter);
        }

        adapter = rootAdapter;
        // Cast back because the list view accepts only a ModelDrivenBaseAdapter.
        listView.setModelDrivenAdapter((ModelDrivenBaseAdapter) adapter);

        // The activity is passed twice, once as a Context and once cast to BaseActivity, so a host
        // activity of any other type makes this cast throw.
        purchasingManager.initialize(getActivity(), (BaseActivity) getActivity(), mListener);

        listView.setOnItemLongPressListener(new ItemAwareOnItemLongClickListener<StoreCommodity>() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity model) {
                displayBundleDialog(model);
                // Returning true consumes the long press.
                return true;
            }
        });

        registerForEvents();

        buyButton = (Button) root.findViewById(R.id.buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing; with several selected, only the
                // first in getSelected order is bought.
                if (listView.getSelected().size() > 0) {
                    StoreCommodity selected = listView.getSelected().get(0);
                    selectSku(selected);
                }
            }
        });
    }

    @Override
    protected View getOfferwallView(Context context, ViewGroup parent) {
        View offerwallView = LayoutInflater.from(context).inflate(R.layout.fragment_store_offerwall, parent, false);
        offerwallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.showOfferWall();
            }
        });
        return offerwallView;
    }

    @Override
    protected void onCommoditiesLoaded() {
        super.onCommoditiesLoaded();
        // Simulates a click on the child at index 1 with id 0. getChildAt counts laid-out
        // children, so this is the second visible row, not necessarily the second commodity.
        listView.performItemClick(listView.getChildAt(1), 1, 0L);
    }

    @Override
    protected ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> getModelDrivenViewProvider() {
        // Every commodity uses the same checkable layout. After the base recycle step, each row
        // gets a reference to this fragment.
        return new ModelDrivenPopulatableProvider<StoreCommodity, CheckableView>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Arrays.asList(new Integer[]{R.layout.fragment_store_commodity_checkable});
            }

            @Override
            public int getLayout(StoreCommodity item) {
                return R.layout.fragment_store_commodity_checkable;
            }

            @Override
            protected void onPostRecycle(CheckableView view, ViewGroup container, StoreCommodity model) {
                super.onPostRecycle(view, container, model);
                view.setStoreFragment(StoreCheckableFragment.this);
            }
        };
    }
}
