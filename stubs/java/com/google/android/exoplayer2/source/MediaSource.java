// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * A source of media. {@link #getUri()} is the stand-in's own: the URI the stand-in player loads.
 */
public interface MediaSource {

    Uri getUri();
}
