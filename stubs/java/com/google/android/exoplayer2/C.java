// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2;

/**
 * Constants.
 */
public final class C {

    /** A time or duration that is not known or not set. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
