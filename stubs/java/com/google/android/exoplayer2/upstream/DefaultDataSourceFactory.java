// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Keeps what it is given; the stand-in player loads a source's URI itself.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final TransferListener listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this(context, listener, new DefaultHttpDataSourceFactory(userAgent, listener, 8000, 8000, false));
    }

    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
