package com.renvifen.core.purchasing.vendor;

import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;

/**
 * The purchasing manager of the store this build is sold through: Google Play.
 */
public class StorePurchasingManager extends GooglePurchasingManager {
}
