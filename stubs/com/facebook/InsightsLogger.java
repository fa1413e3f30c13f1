// Stand-in for Facebook SDK 3's InsightsLogger (app event analytics): purchases are logged to logcat only.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class InsightsLogger {
    private final String packageName;

    private InsightsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static InsightsLogger newLogger(Context context, String clientToken) {
        return new InsightsLogger(context.getPackageName());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("InsightsLogger", packageName + " purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
