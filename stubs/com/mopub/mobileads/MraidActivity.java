// Stand-in for MoPub's MraidActivity (a full-screen ad screen). The stand-in's blank ads need no screen, so it is
// never started; it exists for the app's checks of which activity is in front.
package com.mopub.mobileads;

import android.app.Activity;

public class MraidActivity extends Activity {
}
