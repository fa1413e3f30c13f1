// Stand-in for Play billing's IInAppBillingService (in-app billing v3). It answers for a device where
// nothing is bought: nothing is owned and a purchase does not complete. Only a test may switch it to
// paid (Stub.setPaid); then a buy intent carries the purchase result and the item is owned until consumed.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_NOT_OWNED = 8;
        private static boolean paid;
        /** Owned purchases: purchase token to {sku, purchase data (JSON)}. */
        private static final Map<String, String[]> owned = new LinkedHashMap<>();

        /** For tests only: true lets purchases complete; false (the default) answers unpaid again. */
        public static void setPaid(boolean paid) {
            Stub.paid = paid;
            if (!paid) {
                owned.clear();
            }
        }

        /** The connection's binder is the billing service; any other binder gets this stand-in. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : new Stub();
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return paid ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            Bundle bundle = new Bundle();
            if (!paid) {
                bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return bundle;
            }
            String token = UUID.randomUUID().toString();
            String data;
            try {
                data = new JSONObject().put("orderId", "local." + token).put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
            owned.put(token, new String[]{sku, data});
            // The buy intent holds what the purchase screen returns when it completes.
            Intent result = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "");
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, result,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add("");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
