// Stand-in for PlayHaven's content view: a blank ad that closes its screen when tapped.
package com.playhaven.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class PlayHavenView extends FrameLayout {
    public PlayHavenView(final Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public enum DismissType {
        NormalClose
    }
}
