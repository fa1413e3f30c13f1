package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Builds a title-less dialog around the content view a subclass makes, and shows it.
 */
public abstract class RootDialogBuilder {
    private final Activity activity;
    protected Dialog dialog;

    public RootDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    protected abstract View createContentView();

    /**
     * Called when the dialog is built, before it shows.
     */
    protected void onBuilt() {
    }

    public Dialog show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        onBuilt();
        dialog.show();
        return dialog;
    }
}
