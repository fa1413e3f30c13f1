/*
 * Declares no members of its own, so it only narrows InventoryEvent into a distinct type that
 * listeners can tell apart.
 */
package com.renvifen.core.inventory.interfaces;

public interface InventoryChangeEvent extends InventoryEvent {

}
