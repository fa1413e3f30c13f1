/*
 * Gives incentive keys their own type on top of WrappedString, built from a plain string.
 */
package com.renvifen.core.invite.api.v3;

import com.renvifen.core.util.WrappedString;

public class IncentiveKey extends WrappedString {

    private static final String TAG = IncentiveKey.class.getCanonicalName();

    public IncentiveKey(String sKey){
        super(sKey);
    }
}
