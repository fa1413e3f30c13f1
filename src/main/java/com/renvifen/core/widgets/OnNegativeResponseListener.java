package com.renvifen.core.widgets;

import android.content.DialogInterface;

/**
 * One answer to a dialog's negative button and to its cancelling.
 */
public abstract class OnNegativeResponseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public abstract void onNegativeResponse(DialogInterface dialog);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onNegativeResponse(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onNegativeResponse(dialog);
    }
}
