// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static ExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector) {
        return new ExoPlayerImpl(renderers, trackSelector);
    }
}
