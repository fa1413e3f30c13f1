// Stand-in for PlayHaven's full-screen ad activity: shows a placement's blank ad until it is tapped or
// Back is pressed, then tells the registered placement listeners it was dismissed. Declared in the
// app's manifest.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;

import java.util.HashMap;
import java.util.Map;

public class FullScreen extends Activity {
    private static final String EXTRA_TAG = "com.playhaven.android.placement";
    private static final Map<String, Placement> shown = new HashMap<>();
    private Placement placement;

    public static Intent createIntent(Context context, Placement placement) {
        shown.put(placement.getPlacementTag(), placement);
        return new Intent(context, FullScreen.class).putExtra(EXTRA_TAG, placement.getPlacementTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = shown.remove(getIntent().getStringExtra(EXTRA_TAG));
        setContentView(new PlayHavenView(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            for (PlacementListener listener : PlayHaven.getPlacementListeners()) {
                listener.contentDismissed(placement, PlayHavenView.DismissType.NormalClose, null);
            }
        }
    }
}
