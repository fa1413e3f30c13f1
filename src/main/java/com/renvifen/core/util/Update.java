package com.renvifen.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renvifen.core.Application;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.yahtzee.R;

import java.util.Locale;

import timber.log.Timber;

public class Update {
    private final static String TAG = Update.class.getCanonicalName();

    /**
     * Shows a dialog asking the user to update the application
     *
     * @param context        A Context for the dialog
     * @param messageString  the message to display
     * @param acceptActionID label of the accept button
     */
    public static void showUpdateDialog(final Context context, String messageString, String acceptActionID) {
        showUpdateDialog(context, messageString, acceptActionID, null, null);
    }

    /**
     * Shows a dialog asking the user to update the application
     *
     * @param context        A Context for the dialog
     * @param messageString  the message to display
     * @param acceptActionID label of the accept button
     * @param cancelListener OnClickListener to call when the cancel button is selected
     * @param acceptListener OnClickListener to call when the accept button is selected
     */
    public static void showUpdateDialog(final Context context, String messageString, String acceptActionID,
                                        final DialogInterface.OnClickListener cancelListener,
                                        final DialogInterface.OnClickListener acceptListener) {
        final AlertDialog.Builder builder = new AlertDialogBuilder(context);

        // Without a cancel listener the dialog is not cancelable, so back leaves it showing and
        // accept is the only button.
        builder.setMessage(messageString)
               .setCancelable(cancelListener != null)
               .setPositiveButton(acceptActionID,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          // The link always targets this app's own package.
                                          openMarketForPackage(context, Application.getContext().getPackageName());
                                          dialog.dismiss();
                                          // acceptListener runs after the dialog is dismissed and
                                          // always receives 0 as the button id.
                                          if (acceptListener != null)
                                              acceptListener.onClick(dialog, 0);
                                      }
                                  });

        // if cancel listener provided then provide a cancel method
        if (cancelListener != null) {
            // set the negative(NO) button
            builder.setNegativeButton(R.string.cancel, cancelListener);

            // supply the "back" hardware button with the same operation as cancel
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back reaches cancelListener too, with 0 as the button id.
                    cancelListener.onClick(dialog, 0);
                }

            });
        }

        // The dialog is built and shown on the UI thread; off it, only an Activity context can
        // post the work, and any other context just logs an error and shows nothing.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            createAndShow(builder);
        } else {
            if (Activity.class.isAssignableFrom(context.getClass())) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createAndShow(builder);
                    }
                });
            } else
                Timber.e("Can't call runOnUiThread with a %s", context.getClass().getName());
        }
    }

    private static void createAndShow(AlertDialog.Builder builder) {
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void openMarketForPackage(Context context, String appPackage) {
        String link = getMarketLinkForPackage(appPackage);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static String getMarketLinkForPackage(String appPackage) {
        String template;
        switch (Config.STORE) {
            case AmazonMarketplace:
                template = "http://www.amazon.com/gp/mas/dl/android?p=%s";
                break;
            default:
                template = "market://details?id=%s";
                break;
        }

        return String.format(Locale.US, template, appPackage);
    }

}
