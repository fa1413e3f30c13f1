package com.renvifen.core.inventory.interfaces;

/**
 * Marker for an inventory change the store or server could not complete.
 */
public interface InventoryStoreErrorEvent extends InventoryEvent {

}
