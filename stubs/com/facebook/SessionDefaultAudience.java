// Stand-in for Facebook SDK 3's SessionDefaultAudience: who sees what the app publishes.
package com.facebook;

public enum SessionDefaultAudience {
    EVERYONE
}
