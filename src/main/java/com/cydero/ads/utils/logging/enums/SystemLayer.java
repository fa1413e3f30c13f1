package com.cydero.ads.utils.logging.enums;

/**
 * Which part of the framework wrote an entry: the framework itself, a mediator or a provider.
 */
public enum SystemLayer {
    SYSTEM, MEDIATOR, PROVIDER
}
