package com.torvato.ghostcamera.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound. A sound that can't be opened leaves the player null, and then nothing
 * plays.
 */
public class SoundEffect {
    private MediaPlayer player;

    public SoundEffect(Context context, int sound) {
        // MediaPlayer.create gives a player that is already prepared, so start() needs no
        // prepare().
        player = MediaPlayer.create(context, sound);
    }

    /**
     * Releases the player when the sound ends.
     */
    public void setOnCompletionListener() {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Once the sound ends the player is released.
                    mediaPlayer.release();
                }
            });
        }
    }

    public void playSound() {
        if (player != null) {
            player.start();
        }
    }
}
