/*
 * Connects the in-app billing service, bound over AIDL, to a VendorPurchaseListener, and turns
 * each purchase, consumption or restore step into a success or failure callback. initialize must
 * run first: it checks the billing permission, stores the activity and listener, starts an
 * asynchronous bind and registers onPurchaseResultListener for both request codes. purchase asks
 * the service for a buy intent and launches it, and the result comes back through the
 * activity-result observable to onPurchaseResultListener. The connection callbacks set and clear
 * billingService, so purchase reports a failure and restore does nothing while it is null.
 * onCredited consumes a credited receipt on a background thread, and destroy unbinds.
 */
package com.cydero.services.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.cydero.json.Deserializer;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

public class GooglePurchasing implements IVendorPurchasing {

    private static final String TAG = GooglePurchasing.class.getCanonicalName();
    /**
     * Shared by all instances; each buy request gets a fresh random long, sent as a decimal string
     * in the last getBuyIntent argument.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private VendorPurchaseListener vendorPurchaseListener;

    // Android Specific
    private Activity activity;
    /**
     * Null until the bind started in initialize completes, and null again after a disconnect.
     */
    private IInAppBillingService billingService;
    /**
     * Android delivers these callbacks on the main thread some time after bindService returns, so
     * billingService is still null right after initialize.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * With a null data intent, a cancel is ignored and any other Activity result code is reported
     * as a transaction failure carrying that raw code. Otherwise the billing RESPONSE_CODE extra
     * decides the outcome: OK with purchase data is a success, OK without data is invalid data,
     * and user-cancel has its own failure type. Any other code is passed through as the result.
     */
    private OnActivityResultListener onPurchaseResultListener = new OnActivityResultListener() {
        @Override
        public void onActivityResult(int resultCode, Intent data) {
            if (data == null) {
                if (vendorPurchaseListener != null && (resultCode != Activity.RESULT_CANCELED)) {
                    vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_TRANSACTION_RESULT, resultCode);
                }
                return;
            }

            // A missing extra gives -1, which reaches the final else branch as a transaction
            // failure with result -1.
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData != null) {
                    // The signature may be null here, and the user id is always null from this
                    // class.
                    vendorPurchaseListener.onVendorPurchaseSuccess(purchaseData, dataSignature, null);
                } else {
                    vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, INVALID_PURCHASE_DATA_RESULT);
                }
            } else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
                vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_USER_CANCELLED, BILLING_RESPONSE_RESULT_USER_CANCELED);
            } else {
                vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_TRANSACTION_RESULT, responseCode);
            }
        }
    };

    @Override
    public void initialize(Activity activity, OnActivityResultObservable activityObservable, VendorPurchaseListener vendorPurchaseListener) {
        // The check comes before any binding, so a manifest without the billing permission fails
        // at once with IllegalStateException and no service is bound.
        int permissionCheck = activity.getPackageManager().checkPermission("com.android.vending.BILLING", activity.getPackageName());
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.activity = activity;
        } else {
            throw new IllegalStateException("Package not granted com.android.vending.BILLING permission. Add this to your manifest " +
                    "\n<uses-permission android:name=\"com.android.vending.BILLING\"/>");
        }

        this.vendorPurchaseListener = vendorPurchaseListener;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // From Lollipop on, bindService throws on implicit service intents, and this pins the
        // vending package for every version above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; billingService is filled in later by
        // serviceConnection, not by this call.
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Both request codes go to the same handler, but purchase launches only with
        // RC_INAPP_STATEFUL_PURCHASE.
        activityObservable.registerOnActivityResultListener(RC_INAPP_PURCHASE, onPurchaseResultListener);
        activityObservable.registerOnActivityResultListener(RC_INAPP_STATEFUL_PURCHASE, onPurchaseResultListener);
    }

    @Override
    public void purchase(String sku) {
        // Calling purchase before the connection callback has fired ends here with
        // PURCHASE_FAILED_BILLING_SERVICE_NULL.
        if (billingService == null) {
            vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, PURCHASE_FAILED_BILLING_SERVICE_NULL);
        } else {
            try {
                // The returned support code is not examined; only a RemoteException stops the
                // purchase at this step.
                billingService.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP);
            } catch (RemoteException e) {
                vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, PURCHASE_FAILED_BILLING_SERVICE_DOES_NOT_SUPPORT_USER);
                return;
            }

            try {
                // The item is always requested as an in-app product.
                Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP, "" + RANDOM.nextLong());

                // A missing RESPONSE_CODE gives -1, which is not OK and goes out through the
                // generic failure branch.
                int responseCode = buyIntentBundle.getInt("RESPONSE_CODE" /* Response code returned by billing service. */, -1);

                // Every non-OK response becomes a transaction failure that carries the service's
                // response code as its result.
                if (responseCode == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
                    vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_TRANSACTION_RESULT, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                } else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_TRANSACTION_RESULT, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                    vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_TRANSACTION_RESULT, responseCode);
                } else {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent != null) {
                        // Starts the purchase UI; the outcome arrives later in
                        // onPurchaseResultListener under RC_INAPP_STATEFUL_PURCHASE. The fill-in
                        // intent is empty and all flag arguments are zero.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_INAPP_STATEFUL_PURCHASE, new Intent(), 0, 0, 0);
                    } else {
                        vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, PURCHASE_FAILED_INVALID_PENDING_INTENT);
                    }
                }
            } catch (RemoteException | IntentSender.SendIntentException e) {
                vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, PURCHASE_FAILED_BILLING_SERVICE_DOES_NOT_SUPPORT_USER);
            }
        }
    }

    @Override
    public void onCredited(final String receipt) {
        // The receipt must parse to a JSON object with a purchaseToken key; otherwise invalid data
        // is reported and nothing is consumed.
        final Map<String, Object> receiptDictionary = Deserializer.dictionaryFromJsonString(receipt);
        final String packageName = activity.getPackageName();
        if (receiptDictionary == null || !receiptDictionary.containsKey("purchaseToken")) {
            vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, INVALID_PURCHASE_DATA_RESULT);
        } else {
            // consumePurchase is a synchronous binder call, so it runs off the calling thread. If
            // the service has disconnected by then, consumption is skipped, and no callback
            // reports either outcome.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (billingService != null) {
                            billingService.consumePurchase(API_VERSION, packageName, (String) receiptDictionary.get("purchaseToken"));
                        }
                    } catch (RemoteException e) {
                        // Consumption failures are ignored.
                    }
                }
            }.start();
        }
    }

    @Override
    public void restore() {
        // With no bound service, restore returns without any callback.
        if (billingService != null) {
            try {
                restoreReceipts(billingService, null);
            } catch (RemoteException e) {
                vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, PURCHASE_FAILED_BILLING_SERVICE_DOES_NOT_SUPPORT_USER);
            }
        }
    }

    @Override
    public void destroy() {
        // Unbinding is skipped when initialize never stored an activity.
        if (serviceConnection != null && activity != null)
            activity.unbindService(serviceConnection);
    }

    /**
     * Reads one page of owned in-app purchases and reports each as a success, then recurses with
     * the continuation token until the service returns none. A page that lacks any of the three
     * lists reports invalid data and ends the walk, while pages already delivered stay delivered.
     */
    private void restoreReceipts(IInAppBillingService service, String continuationToken) throws RemoteException {
        Bundle purchases = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, continuationToken);

        ArrayList<String> skuList = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> dataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


        if (dataList == null || skuList == null || signatureList == null) {
            vendorPurchaseListener.onVendorPurchaseFailure(PURCHASE_FAILED_VENDOR_ERROR, INVALID_PURCHASE_DATA_RESULT);
        } else {
            // Stops at the shortest list, so a page with 3 data entries but 2 signatures reports
            // only 2 purchases; the SKU list serves only as a bound.
            for (int i = 0; i < dataList.size() && i < skuList.size() && i < signatureList.size(); i++) {
                vendorPurchaseListener.onVendorPurchaseSuccess(dataList.get(i), signatureList.get(i), null);
            }

            String continueToken = purchases.getString("INAPP_CONTINUATION_TOKEN" /* Continuation token */);
            // A RemoteException on a later page propagates back to restore, which reports a single
            // failure.
            if (continueToken != null)
                restoreReceipts(service, continueToken);
        }
    }

    /**
     * Failure types go in the first argument of onVendorPurchaseFailure; the 100-range values
     * below are detail results sent with PURCHASE_FAILED_VENDOR_ERROR.
     */
    private static final int PURCHASE_FAILED_VENDOR_ERROR = 2;
    private static final int PURCHASE_FAILED_TRANSACTION_RESULT = 3;
    private static final int PURCHASE_FAILED_BILLING_SERVICE_NULL = 101;
    private static final int PURCHASE_FAILED_BILLING_SERVICE_DOES_NOT_SUPPORT_USER = 102;
    private static final int PURCHASE_FAILED_INVALID_PENDING_INTENT = 103;
    private static final int PURCHASE_FAILED_USER_CANCELLED = 1;

    /**
     * Values compared against the service's RESPONSE_CODE.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final int INVALID_PURCHASE_DATA_RESULT = 100;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Request codes under which onPurchaseResultListener is registered.
     */
    private static final int RC_INAPP_PURCHASE = 1001;
    private static final int RC_INAPP_STATEFUL_PURCHASE = 1901;
}
