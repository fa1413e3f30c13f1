/*
 * Base store screen. It builds a list adapter over the shared commodities list, wrapped with an
 * offerwall row when one is available, initializes the GenericPurchasingManager with mListener,
 * and loads commodities through a CommodityFetcher set up from bundle filters or from app
 * defaults. Fetch results reach storeListener, which sorts them, replaces the list contents in
 * place and notifies the adapter. Purchases go from selectSku or the bundle dialog to
 * purchaseCommodity. A successful purchase may show vanity-dice and scratcher dialogs, then
 * refetches. InventoryEvents, subscribed from onRootCreated until onDestroyView, also trigger a
 * refetch.
 */
package com.renvifen.core.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.views.RowView;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.vanity.UnknownDiceDialog;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public abstract class StoreFragment extends BaseFragment {
    private static final String TAG = StoreFragment.class.getCanonicalName();

    protected AdapterView adapterView;
    protected TextView headerText;
    protected BaseAdapter adapter;
    /**
     * The adapter holds this same list, so updates use clear and addAll in place; reassigning the
     * field would leave the adapter on the old list.
     */
    protected List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();
    /**
     * Set by onBundle or fetchWithDefaultFilters. refresh and onEventMainThread reuse it, so they
     * depend on one of those having run first.
     */
    CommodityFetcher fetcher;

    protected GenericPurchasingManager purchasingManager;

    private LayoutInflater inflater;

    /**
     * Receives purchasing support and purchase results from the manager initialized in
     * onRootCreated.
     */
    protected GenericPurchasingListener mListener = new DefaultPurchasingListener(){

        @Override
        public void onPurchasingSupported(boolean supported) {
            // When purchasing is unsupported the screen is left after a toast: large tablets
            // navigate back, and other devices finish the activity.
            if (!supported) {
                Toast.makeText(getActivity(), R.string.flow_purchasing_not_supported, Toast.LENGTH_SHORT).show();
                if (Config.isLargeTablet()) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onSuccess(List<StoreCommodity> commodities) {
            super.onSuccess(commodities);

            // Scans the purchased commodities. Any Scratchers entry sets the flag, and each
            // VanityDice entry shows its own UnknownDiceDialog, tagged with its key, so two dice
            // purchases open two dialogs.
            boolean hasScratchers = false;
            for (StoreCommodity commodity : commodities) {
                if (CommodityCategoryKey.Scratchers.equals(commodity.getCategoryKey())) {
                    hasScratchers = true;
                }
                if (CommodityCategoryKey.VanityDice.equals(commodity.getCategoryKey())) {

                    (new UnknownDiceDialog()).withCommodityKey(commodity.getCommodityKey()).show(getChildFragmentManager(),commodity.getCommodityKey().getKey());
                }
            }
            // Scratchers are shown once, however many scratcher commodities were bought.
            if (hasScratchers) {
                try {
                    Scratchers.getAndShow(getCheckedActivity(), purchasingManager, "Store", true);
                } catch (FragmentException e) {
                    Timber.e(e, "ERROR");
                }
            }
            // Refetches so the list reflects the updated inventory.
            refresh();
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);

            SafeToast.show(message, Toast.LENGTH_LONG);
        }

        @Override
        public void onError() {
            super.onError();
            }
    };

    private StoreListener storeListener = new StoreListener() {

        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> list) {
            // Sorts the incoming list in place by StoreCommodity's natural ordering before copying
            // it into the shared list.
            Collections.sort(list);
            commodities.clear();
            commodities.addAll(list);
            // Hook for subclasses; the default only notifies the adapter.
            StoreFragment.this.onCommoditiesLoaded();
        }

        @Override
        public void onStoreSettings(String headerText, String headerImageUrl) {

        }
    };



    @Override
    protected void onBundle(Bundle bundle, boolean fromExternal, String action) {
        if (bundle != null && bundle.containsKey(BUNDLE_KEY_STORE_HEADER_TEXT)) {
            headerText.setText(bundle.getString(BUNDLE_KEY_STORE_HEADER_TEXT));
        }
        // The presence of BUNDLE_KEY_FILTER, whatever its value, selects a custom fetcher. Each
        // sub-key that is present narrows it further.
        if (bundle != null && bundle.containsKey(BUNDLE_KEY_FILTER)) {
            fetcher = new CommodityFetcher().withListener(storeListener);
            if (bundle.containsKey(BUNDLE_KEY_FILTER_COMMODITY_KEY)) {
                Parcelable[] temp = bundle.getParcelableArray(BUNDLE_KEY_FILTER_COMMODITY_KEY);
                // Arrays.copyOf with a target type converts the Parcelable[] into a typed array.
                // It throws ArrayStoreException if an element is not a CommodityKey.
                CommodityKey[] commodityArray = Arrays.copyOf(temp, temp.length, CommodityKey[].class);
                fetcher = fetcher.withCommodityKeys(commodityArray);
            }
            if (bundle.containsKey(BUNDLE_KEY_FILTER_COMMODITYCATEGORY_KEY)) {
                Parcelable[] temp = bundle.getParcelableArray(BUNDLE_KEY_FILTER_COMMODITYCATEGORY_KEY);
                CommodityCategoryKey[] commodityArray = Arrays.copyOf(temp, temp.length, CommodityCategoryKey[].class);
                fetcher = fetcher.withCommodityCategoryKeys(commodityArray);
            }
            if (bundle.containsKey(BUNDLE_KEY_FILTER_DENOMINATION)) {
                Parcelable[] temp = bundle.getParcelableArray(BUNDLE_KEY_FILTER_DENOMINATION);
                CommodityKey[] commodityArray = Arrays.copyOf(temp, temp.length, CommodityKey[].class);
                fetcher.withDenominations(commodityArray);
            }
            if (bundle.containsKey(BUNDLE_KEY_FILTER_SKU)) {
                String[] commodityArray = bundle.getStringArray(BUNDLE_KEY_FILTER_SKU);
                fetcher = fetcher.withSkus(commodityArray);
            }
            // withDisplayable is applied last, then fetch; results arrive in storeListener.
            fetcher.withDisplayable().fetch();

        } else {
            // No bundle, or a bundle without the filter key, loads the app's default store
            // fetcher.
            this.fetchWithDefaultFilters();
        }
    }

    public static final String BUNDLE_KEY_FILTER = "store.commodity.extra.filter";
    /**
     * Each filter sub-key is BUNDLE_KEY_FILTER plus a suffix.
     */
    public static final String BUNDLE_KEY_FILTER_COMMODITY_KEY = BUNDLE_KEY_FILTER + ".commoditykey";
    public static final String BUNDLE_KEY_FILTER_COMMODITYCATEGORY_KEY = BUNDLE_KEY_FILTER + ".commoditycategorykey";
    public static final String BUNDLE_KEY_FILTER_SKU = BUNDLE_KEY_FILTER + ".sku";
    public static final String BUNDLE_KEY_FILTER_DENOMINATION = BUNDLE_KEY_FILTER + ".denominations";
    public static final String BUNDLE_KEY_STORE_HEADER_TEXT = "store.header.text";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Obtained here so that onRootCreated, purchaseCommodity and onDestroy can use it. It is
        // marked with IAP_SCREEN, the same context logged in onResume.
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.setContext(Enums.IapContext.IAP_SCREEN);
        return getRoot(inflater);
    }

    protected abstract View getRoot(LayoutInflater inflater);

    @Override
    protected void onRootCreated(View root, Bundle bundle) {
           this.adapterView = (AdapterView) root.findViewById(R.id.storeItems);
           this.headerText = (TextView) root.findViewById(R.id.headerText);

        ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> viewProvider = getModelDrivenViewProvider();
        // The adapter reads the commodities field directly, so later in-place updates show up
        // after notifyDataSetChanged.
        ModelDrivenBaseAdapter inventoryAdapter = new ModelDrivenListAdapter<StoreCommodity, View>(getActivity(), commodities, viewProvider);

        if (AdManager.offerWallAvailable()) {
            // The inventory adapter and a single offerwall view are combined in one adapter.
            // adapterView is passed as the parent for inflating the offerwall view.
            RecursiveAdapter<StoreCommodity> newAdapter = new RecursiveAdapter<StoreCommodity>(inventoryAdapter, new SingleViewAdapter<StoreCommodity>(getOfferwallView(root.getContext(), adapterView)));
            inventoryAdapter = newAdapter;
        }

        this.adapter = inventoryAdapter;
            adapterView.setAdapter(adapter);

            // The cast requires the hosting activity to be a BaseActivity; any other activity
            // throws ClassCastException.
            purchasingManager.initialize(getActivity(), (BaseActivity) getActivity(), mListener);

        // Paired with unregisterForEvents in onDestroyView, so the bus stops delivering events
        // once the view is gone.
        registerForEvents();
    }

    protected abstract ModelDrivenViewProviderImpl<StoreCommodity, ? extends View> getModelDrivenViewProvider();

    /**
     * Provides an opportunity to specify an offerwall view based on the current app's implementation
     * @param parent The standard parent ViewGroup for the View being returned, for convenience and correctness with XML.inflate(cont,parent)
     * @return The view made for OfferWall
     */
    protected abstract View getOfferwallView(Context context, ViewGroup parent);

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onCreateView never ran.
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
    }

    /**
     * A null commodity is ignored. A non-purchasable commodity supplies its own action for this
     * fragment, with an empty listener. A null action gives a "not available" toast, and otherwise
     * the action runs at once. A purchasable commodity is bought directly.
     */
    public void selectSku(StoreCommodity commodity) {
        if (commodity != null) {
            if (!commodity.isPurchasable()) {
                StoreCommodity.CommodityRunnableListener listener = new StoreCommodity.CommodityRunnableListener() {};
                Runnable action = commodity.getUnpurchaseableAction(this, listener);
                if (action == null) {
                    SafeToast.show(R.string.flow_purchasing_not_available, Toast.LENGTH_SHORT);
                } else {
                    action.run();
                }
            } else {
                purchaseCommodity(commodity);
            }
        }
    }

    public void displayBundleDialog(final StoreCommodity commodity) {
        try{

            ListBodyDialogBuilder<StoreCommodity> bundleDialogBuilder = new ListBodyDialogBuilder<StoreCommodity>(getCheckedActivity());
            // The dialog lists the bundle's credits, each drawn as a RowView row.
            bundleDialogBuilder.withList(commodity.getCredits()).withProvider(new RowView.RowViewProvider());
            bundleDialogBuilder.withDefaultHeader(R.string.fragment_store_bundle_description);
            bundleDialogBuilder.withFooterButton(R.string.fragment_store_bundle_action_buy, new ThreePartPopupDialogBuilder.DialogOnClickListener<ModelDrivenListView<StoreCommodity>>() {
                @Override
                public void onClick(View v, ThreePartPopupDialogBuilder.ThreePartDialogInterface<ModelDrivenListView<StoreCommodity>> dialog) {
                    // Dismisses before purchasing so the dialog is gone when the purchase flow
                    // starts.
                    dialog.dismiss();
                    purchaseCommodity(commodity);
                }
            });
            bundleDialogBuilder.registerOnBuiltListener(new ListBodyDialogBuilder.OnListBodyDialogBuiltListener<StoreCommodity>() {
                @Override
                public void onBuilt(ListBodyDialogBuilder.ListBodyDialogInterface<StoreCommodity> dialog) {
                    // Disables the list body so its rows only display contents and do not react to
                    // input.
                    dialog.getBodyView().setEnabled(false);
                }
            });
            bundleDialogBuilder.show();
        } catch (FragmentException e) {
            // No dialog is shown when the checked activity can't be obtained.
            Timber.e(e, "Checked activity barfed");

        }
    }

    /**
     * Both direct and bundle purchases pass through here, so overriding it intercepts both.
     */
    protected void purchaseCommodity(StoreCommodity commodity) {
        purchasingManager.purchase(commodity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to the store logs the screen again.
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.STORE));
        Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.IAP_SCREEN));
    }

    protected void onCommoditiesLoaded() {
        // adapter is null until onRootCreated has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        // Reuses the existing fetcher with its filters and listener.
        fetcher.fetch();
    }

    protected void fetchWithDefaultFilters() {
        fetcher = Application.getInstance().getStoreCommodityParser().getDefaultStoreFetcher();
        // The listener is attached before fetch so results reach storeListener.
        fetcher.withListener(storeListener);
        fetcher.fetch();
    }

    protected void registerForEvents(){
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Event bus subscriber: any InventoryEvent triggers a refetch with the current filters.
     */
    public void onEventMainThread(InventoryEvent e) {
        refresh();
    }

}
