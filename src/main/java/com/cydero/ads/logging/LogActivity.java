/*
 * Shows AdLog's kept entries in a selectable text view inside a scroll view. The snapshot is taken
 * once in onCreate, so entries logged later appear only when the screen is created again. An empty
 * log shows a placeholder line instead.
 */
package com.cydero.ads.logging;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.LogEntry;

/**
 * The ad log: every entry kept by AdLog, oldest first, one per line.
 */
public class LogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Converts 8dp to pixels; for example, a density of 2.0 gives 16px, and a density of 1.5
        // gives 12px after truncation.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        StringBuilder builder = new StringBuilder();
        for (LogEntry entry : AdLog.getEntries()) {
            builder.append(entry.toLogString()).append('\n');
        }
        text.setText(builder.length() == 0 ? "No ad events logged." : builder);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
