// Stand-in for MoPub's in-app browser activity. The stand-in's blank ads have no link to open, so it is
// never started; it exists for the app's checks of which activity is in front.
package com.mopub.common;

import android.app.Activity;

public class MoPubBrowser extends Activity {
}
