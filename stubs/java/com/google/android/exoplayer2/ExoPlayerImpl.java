// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The stand-in player: no decoding, no sound. {@link #prepare} loads the source's URI once on a
 * background thread (an HTTP GET for http/https, else a file read), then reports on the main
 * thread STATE_BUFFERING and STATE_READY, or a TYPE_SOURCE error (an
 * {@link HttpDataSource.HttpDataSourceException} for HTTP) followed by STATE_IDLE.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final int TIMEOUT_MS = 8000;

    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private long positionClockMs;
    /** Raised by prepare, stop and release, so that reports of an earlier load are dropped. */
    private int generation;

    ExoPlayerImpl(Renderer[] renderers, TrackSelector trackSelector) {
        this.renderers = renderers;
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        final int thisLoad = ++generation;
        final Uri uri = mediaSource.getUri();
        seekTo(0);
        mainHandler.post(() -> {
            if (thisLoad == generation) {
                setPlaybackState(STATE_BUFFERING);
            }
        });
        new Thread(() -> {
            try {
                load(uri);
                mainHandler.post(() -> {
                    if (thisLoad == generation) {
                        setPlaybackState(STATE_READY);
                    }
                });
            } catch (IOException e) {
                mainHandler.post(() -> {
                    if (thisLoad == generation) {
                        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                        setPlaybackState(STATE_IDLE);
                    }
                });
            }
        }, "ExoPlayerStandIn-load").start();
    }

    private static void load(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    int responseCode = connection.getResponseCode();
                    if (responseCode < 200 || responseCode > 299) {
                        throw new HttpDataSource.HttpDataSourceException("Response code: " + responseCode, null);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        readAll(in);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (HttpDataSource.HttpDataSourceException e) {
                throw e;
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException("Unable to load " + uri, e);
            }
        } else {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                readAll(in);
            }
        }
    }

    private static void readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
            // The data is not played.
        }
    }

    private void setPlaybackState(int state) {
        if (state != playbackState) {
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void stop() {
        final int thisStop = ++generation;
        if (playbackState != STATE_IDLE) {
            positionMs = getCurrentPosition();
            playbackState = STATE_IDLE;
            // The report is posted, as the real player does, and dropped if release() comes first.
            mainHandler.post(() -> {
                if (thisStop == generation) {
                    notifyStateChanged();
                }
            });
        }
    }

    @Override
    public void release() {
        generation++;
        listeners.clear();
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - positionClockMs;
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }
}
