/*
 * Gathers small Android helpers: screen density and dp-to-pixel conversion, re-backgrounding a
 * view without losing its padding, a Wi-Fi check, null-aware and chained comparisons, and joining
 * text with a delimiter. They share no state beyond the cached density.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.Res;

import java.util.Comparator;

public class Utils {

    private static final String TAG = Utils.class.getCanonicalName();

    /**
     * Read from the display metrics on first use and reused afterward; it is never refreshed.
     */
    private static Float density = null;

    public static float getDensity() {
        if (density == null)
            density = Res.getDisplayMetrics().density;
        return density;
    }

    public static int pixelsFromDp(final int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 and dp 3 give 4.5 +
        // 0.5 = 5, and dp 1 gives 2.
        return (int) (getDensity() * dp + .5f);
    }

    public static void setBackgroundMaintainPadding(View view, int resid) {
        // Padding is saved first because setting a background resource can replace the view's
        // padding with the drawable's; it is put back afterward.
        int t = view.getPaddingTop();
        int b = view.getPaddingBottom();
        int l = view.getPaddingLeft();
        int r = view.getPaddingRight();
        view.setBackgroundResource(resid);
        view.setPadding(l, t, r, b);
    }

    public static boolean onWifi() {
        ConnectivityManager service = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = service.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False both when no Wi-Fi network info comes back and when Wi-Fi is not connected.
        return mWifi != null && mWifi.isConnected();
    }

    public static <T> int multiDimensionalCompare(T lhs, T rhs, Comparator<T>... comparators) {
        // Comparators run in order and the first non-zero result decides; with none given, or all
        // equal, the result is 0.
        for (Comparator<T> comparator : comparators) {
            int comparison = comparator.compare(lhs, rhs);
            if (comparison != 0)
                return comparison;
        }
        return 0;
    }

    public static <T> int nullableCompare(T lhs, T rhs, Comparator<? super T> comparator, boolean nullsFirst) {
        if (lhs != null && rhs != null) {
            return comparator.compare(lhs, rhs);
        } else if (lhs == null && rhs == null) {
            return 0;
        }
        // if either is null return result depending on which is null
        else {
            if (lhs == null) {
                return nullsFirst ? -1 : 1;
            } else {
                return nullsFirst ? 1 : -1;
            }
        }
    }

    public static <T extends Comparable<T>> int nullableCompare(T lhs, T rhs, boolean nullsFirst) {
        if (lhs != null && rhs != null) {
            return lhs.compareTo(rhs);
        } else if (lhs == null && rhs == null) {
            return 0;
        }
        // if either is null return result depending on which is null
        else {
            if (lhs == null) {
                return nullsFirst ? -1 : 1;
            } else {
                return nullsFirst ? 1 : -1;
            }
        }
    }

    public static CharSequence join(CharSequence delimiter, Iterable<CharSequence> tokens) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        boolean firstTime = true;
        // The delimiter goes before every token but the first, so tokens a, b, c with ", " give
        // "a, b, c"; no tokens give an empty builder.
        for (CharSequence token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb;
    }
}
