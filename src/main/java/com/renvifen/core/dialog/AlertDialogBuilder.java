/*
 * Thin subclass of the platform AlertDialog.Builder that adds no behaviour; both constructors hand
 * their arguments straight to it.
 */
package com.renvifen.core.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog builder.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }
}
