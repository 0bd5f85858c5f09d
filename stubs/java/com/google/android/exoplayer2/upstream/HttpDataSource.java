// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * An HTTP data source: its factory type and the exception an HTTP load fails with.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }

    /** An HTTP load failed: no connection, a timeout, or a response code outside 2xx. */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }
}
