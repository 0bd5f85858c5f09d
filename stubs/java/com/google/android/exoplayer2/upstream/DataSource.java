// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2.upstream;

/**
 * Only the factory type here: the stand-in player loads a source's URI itself.
 */
public interface DataSource {

    interface Factory {
    }
}
