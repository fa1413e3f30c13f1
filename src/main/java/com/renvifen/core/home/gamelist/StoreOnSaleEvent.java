/*
 * Carries no data; an instance signals only by its type.
 */
package com.renvifen.core.home.gamelist;

public class StoreOnSaleEvent {
}
