package com.renvifen.core.purchasing;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;

/**
 * Whether in-app purchases can be offered at all in this build.
 */
public class IAP
{
    /**
     * Purchases need a known store to bill through.
     */
    public static boolean isEnabled()
    {
        return Config.STORE != null && Config.STORE != Enums.Store.Unknown;
    }
}
