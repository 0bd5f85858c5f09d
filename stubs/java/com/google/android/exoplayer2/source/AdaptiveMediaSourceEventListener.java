// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2.source;

/**
 * Only a type here (the app passes null).
 */
public interface AdaptiveMediaSourceEventListener {
}
