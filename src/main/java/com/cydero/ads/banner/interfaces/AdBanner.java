package com.cydero.ads.banner.interfaces;

/**
 * A placed banner; destroying it releases its ad view.
 */
public interface AdBanner {
    void destroy();
}
