package com.renvifen.core.inventory.interfaces;

public interface OnAssetsCleanedListener {

    /**
     * Called once the downloaded assets have been deleted.
     */
    public void onAssetsCleaned();
}
