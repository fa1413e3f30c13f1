/*
 * Hosts the game fragment and keeps game views inside itself: a game.VIEW intent passed to
 * startActivity, or handled by gameInterceptHandler, goes to onNewIntent rather than opening a new
 * screen. The activity also keeps the screen awake for a set time after each user interaction,
 * restarting a Timer on start and on every interaction and cancelling it on stop. It mutes the
 * system sound stream only while resumed.
 */
package com.renvifen.core.game;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.yahtzee.R;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends BaseActivity
{
    private static final String TAG = GameActivity.class.getCanonicalName();

    private Timer mScreenOffTimer;
    private int mScreenOnInterval;

    private IntentHandler gameInterceptHandler = new IntentHandler()
    {
        @Override
        public boolean handleIntent(final Intent intent)
        {
            boolean result = false;
            if (Intents.isTargetAction(intent, "game.VIEW"))
            {
                // Delivery is posted to the content view so onNewIntent runs on the UI thread
                // after the current work; with no content view the handler returns false and
                // leaves the intent unhandled.
                final View content = findViewById(android.R.id.content);
                if (content != null)
                {
                    content.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onNewIntent(intent);
                        }
                    });
                    result = true;
                }
            }
            return result;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean hideStatusBarInGame = getResources().getBoolean(R.bool.hide_status_bar_in_game);

        // These window changes come before super.onCreate because requestWindowFeature must
        // precede setting the content view.
        if (hideStatusBarInGame)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN, WindowManager.LayoutParams. FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // Keep-awake time in milliseconds; zero or less turns the keep-awake timer off.
        mScreenOnInterval = getResources().getInteger(R.integer.screen_on_duration_in_ms);
    }

    @Override
    protected BaseFragment createFragment()
    {
        return new GameFragment();
    }

    @Override
    public void recreate()
    {
        initialSetup();
        super.recreate();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        startScreenOnTimer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AudioManager audioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Muted here and unmuted in onPause, so system sounds are silenced only while the game is
        // in the foreground.
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AudioManager audioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopScreenOnTimer();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Sets the keep-screen-on flag and schedules one task to clear it; the task runs on the
     * Timer's thread, so the window change is posted to the UI thread. With an interval of 30000,
     * the screen can sleep 30 seconds after the last interaction.
     */
    private void startScreenOnTimer()
    {
        if (mScreenOnInterval > 0)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mScreenOffTimer = new Timer();
            final TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    GameActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            GameActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });

                }
            };
            mScreenOffTimer.schedule(task, mScreenOnInterval);
        }
    }

    @Override
    public void onUserInteraction()
    {
        // Stopping first cancels the old countdown, so an earlier task cannot clear the flag while
        // the user is still active.
        stopScreenOnTimer();
        startScreenOnTimer();
    }

    private void stopScreenOnTimer()
    {
        if (mScreenOffTimer != null)
        {
            // A cancelled Timer cannot schedule again, which is why startScreenOnTimer makes a new
            // one each time; the keep-screen-on flag is left as it is.
            mScreenOffTimer.cancel();
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        if (Intents.isTargetAction(intent, "game.VIEW"))
        {
            // Game views are handled in this activity instead of starting a new one.
            onNewIntent(intent);
        }
        else
        {
            super.startActivity(intent);
        }
    }
}
