/*
 * Checks the sound preference, creates a MediaPlayer for a raw resource, scales its volume, starts
 * it, and lets it release itself when playback completes.
 */
package com.renvifen.core.util;

import android.media.MediaPlayer;

import com.renvifen.core.Application;

/**
 * Plays short sounds when gameplay sounds are on.
 */
public class Media {

    public static void play(int rawResId) {
        play(rawResId, 100);
    }

    /**
     * @param volume in percent
     */
    public static void play(int rawResId, int volume) {
        if (!Preferences.getInstance().isSoundEnabled()) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(Application.getContext(), rawResId);
        // MediaPlayer.create returns null when it cannot prepare the resource; then nothing plays.
        if (player == null) {
            return;
        }
        // Percent becomes the 0..1 gain: 50 gives 0.5f on both channels.
        player.setVolume(volume / 100f, volume / 100f);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each call creates its own player, so releasing it here frees it once its sound
                // ends.
                mp.release();
            }
        });
        player.start();
    }
}
