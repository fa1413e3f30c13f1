package com.cydero.utils.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog for a download: spins until the total size is known, then shows a bar.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Activity activity, String title) {
        super(activity);
        setTitle(title);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(true);
        setProgressNumberFormat(null);
    }

    /**
     * A total of 0 or less (unknown length) keeps the dialog indeterminate.
     */
    public void update(int currentSize, int totalSize) {
        if (totalSize > 0) {
            setIndeterminate(false);
            setMax(totalSize);
            setProgress(currentSize);
        }
    }

    public Context getDialogContext() {
        return getContext();
    }
}
