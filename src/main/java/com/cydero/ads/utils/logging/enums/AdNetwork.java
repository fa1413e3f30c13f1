/*
 * The ad networks a log entry can name, plus None.
 */
package com.cydero.ads.utils.logging.enums;

public enum AdNetwork {
    None, MoPub, PlayHaven, HyperMx, StartApp
}
