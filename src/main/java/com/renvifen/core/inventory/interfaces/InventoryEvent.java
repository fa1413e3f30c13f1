package com.renvifen.core.inventory.interfaces;

/**
 * Posted on the event bus whenever the inventory changes or fails to change.
 */
public interface InventoryEvent {

}
