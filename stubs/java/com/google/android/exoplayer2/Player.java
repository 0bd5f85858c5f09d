// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2;

/**
 * The playback states (ExoPlayer r2.2 has them on {@link ExoPlayer}, which extends this here).
 */
public interface Player {

    /** Not prepared, stopped or failed. */
    int STATE_IDLE = 1;
    /** Loading; cannot play yet. */
    int STATE_BUFFERING = 2;
    /** Loaded; plays when play-when-ready is set. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;
}
