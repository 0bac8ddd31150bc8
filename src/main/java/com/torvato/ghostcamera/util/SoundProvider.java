package com.torvato.ghostcamera.util;

import android.content.Context;
import android.media.AudioManager;

public class SoundProvider {
    private AudioManager audioManager;

    public SoundProvider(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Raises the music stream, the one the sounds play on, to its maximum volume.
     */
    public void soundUp() {
        // Flags 0: the change shows no volume panel and plays no tone.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }
}
