// Stand-in for MoPub's MoPubErrorCode: why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_TIMEOUT, NETWORK_INVALID_STATE, INTERNAL_ERROR
}
