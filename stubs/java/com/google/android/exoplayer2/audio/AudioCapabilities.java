// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2.audio;

import android.content.Context;

/**
 * The device's audio output capabilities; the stand-in always reports the default.
 */
public final class AudioCapabilities {

    private static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES = new AudioCapabilities();

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return DEFAULT_AUDIO_CAPABILITIES;
    }
}
