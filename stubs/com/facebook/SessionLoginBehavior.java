// Stand-in for Facebook SDK 3's SessionLoginBehavior: whether login may use the Facebook app (SSO).
// The stand-in signs in its local identity either way.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SUPPRESS_SSO
}
