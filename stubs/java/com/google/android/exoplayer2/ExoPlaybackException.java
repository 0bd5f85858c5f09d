// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * An error during playback. The cause is the renderer, source or unexpected exception.
 */
public final class ExoPlaybackException extends Exception {

    /** The error came from the media source (its load). */
    public static final int TYPE_SOURCE = 0;
    /** The error came from a renderer. */
    public static final int TYPE_RENDERER = 1;
    /** The error was unexpected. */
    public static final int TYPE_UNEXPECTED = 2;

    /** One of TYPE_SOURCE, TYPE_RENDERER, TYPE_UNEXPECTED. */
    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /** @throws IllegalStateException if the type is not TYPE_SOURCE */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }

    /** @throws IllegalStateException if the type is not TYPE_RENDERER */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException();
        }
        return (Exception) getCause();
    }

    /** @throws IllegalStateException if the type is not TYPE_UNEXPECTED */
    public RuntimeException getUnexpectedException() {
        if (type != TYPE_UNEXPECTED) {
            throw new IllegalStateException();
        }
        return (RuntimeException) getCause();
    }
}
