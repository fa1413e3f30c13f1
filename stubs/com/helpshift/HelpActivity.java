// Stand-in for Helpshift's help screens: a local screen naming the FAQs (or the one FAQ) asked for and
// the user the help is for. Declared in the app's manifest.
package com.helpshift;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HelpActivity extends Activity {
    static final String EXTRA_FAQ = "com.helpshift.faq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String faq = getIntent().getStringExtra(EXTRA_FAQ);
        setTitle(faq == null ? "FAQs" : "FAQ " + faq);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText((faq == null ? "Frequently asked questions" : "Question " + faq) + "\n\nHelp for " + Helpshift.name
                + " <" + Helpshift.email + ">, user " + Helpshift.userId + (Helpshift.domain == null ? "" : "\n" + Helpshift.domain));
        setContentView(text);
    }
}
