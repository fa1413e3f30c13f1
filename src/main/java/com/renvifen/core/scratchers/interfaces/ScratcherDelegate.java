package com.renvifen.core.scratchers.interfaces;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

/**
 * Hears from a ScratcherController what a scratcher wins and how redeeming it went.
 */
public interface ScratcherDelegate {

    void onInventoryError();

    /**
     * award is null for a losing scratcher.
     */
    void onAwardDetermined(StoreCommodity award);

    void onRedeemInitiated(List<StoreCommodity> creditedCommodities);

    void onRedeemSuccess(List<StoreCommodity> creditedCommodities);

    void onRedeemFailure();
}
