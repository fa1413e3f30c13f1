package com.renvifen.core.inventory.interfaces;

public interface InventoryUpdateListener {

    public void onUpdateSuccess();

    /**
     * statusCode is the HTTP status, or -100 when the request never got an answer.
     */
    public void onUpdateFailure(int statusCode);
}
