/*
 * Decides when to ask the player to rate the app, and shows that prompt. showIfNotShown reads the
 * "apprater" preferences and combines the win event count with a stored win count. Once the total
 * is at least four, it opens showRateDialog. Either dialog button stops future prompts by writing
 * dontshowagain and tracking a RateUs achievement; the rate button does this in goToMarket after
 * opening the store. The static showing flag is shared by all calls.
 */
package com.renvifen.core.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.ProgressDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Update;
import com.renvifen.yahtzee.R;

import timber.log.Timber;

public class AppRater {
    private static final String TAG = AppRater.class.getCanonicalName();

    /**
     * Keeps a second rating dialog from stacking on the first; it is cleared by the dialog's
     * dismiss listener, or when the dialog is not shown.
     */
    private static boolean showing = false;

    /**
     * Show a rating modal once enough wins have been counted,
     * unless the user has already rated
     */
    public static void showIfNotShown(final Context mContext) {
        // Mode 0 is Context.MODE_PRIVATE; getEditor uses the same file name, so both read and
        // write the same keys.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (!prefs.getBoolean("dontshowagain", false)) {
            final SharedPreferences.Editor editor = prefs.edit();
            LimitedEvent.State winCount = LimitedEvent.occur("winCount");
            if (winCount.getCount() == 1) {
                // If the count is one, we haven't updated it. Let's update first
                int displayCount = prefs.getInt("winCount", 0);
                // Example: with the event at 1 and a stored count of 3, the count set here is 4,
                // which meets the threshold below.
                winCount.setCount(winCount.getCount() + displayCount);
            }
            if (winCount.getCount() >= 4) {
                showRateDialog(mContext, editor);
            }
            // The editor is applied even when nothing was written; the dialog's already-did button
            // writes to this same editor and applies it again.
            editor.apply();
        }
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        return prefs.edit();
    }

    /**
     * The editor may be null; then the already-did button only dismisses the dialog, and nothing
     * is stored or tracked.
     */
    public static void showRateDialog( final Context mContext, final SharedPreferences.Editor editor ) {
        if( showing ) {
            return;
        }

        // Set before the dialog is built; below, the dialog is either shown, and its dismiss
        // listener clears the flag, or the flag is cleared directly.
        showing = true;
        
        final Dialog dialog = new Dialog( mContext, R.style.Theme_Dialog_Bare );
        dialog.setContentView( R.layout.dialog_rating_modal );
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
            }
        } );

        // Set listener for rating button
        View rate = dialog.findViewById( R.id.rating_bar );
        rate.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                // goToMarket records dontshowagain through its own editor, so the editor passed in
                // is not used on this path.
                goToMarket( mContext );
                dialog.dismiss();
            }
        } );

        // Set listener for already did button
        View alreadyDid = dialog.findViewById( R.id.button_rate_already_did );
        alreadyDid.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                if( editor != null ) {
                    editor.putBoolean( "dontshowagain", true );
                    AchievementManager.getInstance().track( new ProgressDto( "RateUs" ) );
                    editor.apply();
                }
                dialog.dismiss();
            }
        } );

        // mContext must be an Activity, or this cast throws; for a finishing activity the dialog
        // is skipped and no dismiss will follow, so the flag is reset here.
        if( ! ((Activity)mContext).isFinishing() ) {
            dialog.show();
        } else {
            showing = false;
        }
    }

    public static void goToMarket( Context mContext ) {
        SharedPreferences.Editor editor = getEditor(mContext);
        try {
            // A missing store app is only logged; dontshowagain is still written below either way.
            Update.openMarketForPackage(mContext, Application.getContext().getPackageName());
        } catch ( ActivityNotFoundException e ) {
            Timber.e( e, "No activity found for market intent" );
        }
        if( editor != null ) {
            editor.putBoolean( "dontshowagain", true );
            // Track the rating achievement after two seconds on a background thread
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep( 2000 );
                        AchievementManager.getInstance().track( new ProgressDto( "RateUs" ) );
                    } catch( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
            } ).start();
            editor.apply();
        }
    }
}
