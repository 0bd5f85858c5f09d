// Stand-in for ExoPlayer r2.2 (com.google.android.exoplayer2; that API is not served here): only what the app uses, not the real library.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The stand-in player: no decoding, no sound. {@link #prepare} loads the source's URI once on a
 * background thread (an HTTP GET for http/https, else a file read), then reports on the main
 * thread STATE_BUFFERING and STATE_READY, or a TYPE_SOURCE error (an
 * {@link HttpDataSource.HttpDataSourceException} for HTTP) followed by STATE_IDLE. The duration
 * comes from what was loaded: an HLS playlist gives its window (the sum of its segments), and a
 * live one (no #EXT-X-ENDLIST) starts at the window's end unless a seek came first; a CBR MPEG-1
 * Layer III file gives its length × 8 / bitrate, and reports STATE_ENDED when the position reaches
 * it. A seek of a prepared player reports STATE_BUFFERING and STATE_READY again, as the real
 * player rebuffers.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final int TIMEOUT_MS = 8000;
    /** MPEG-1 Layer III bitrates in kbit/s by the header's bitrate index (0: free, 15: bad). */
    private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private long positionClockMs;
    private long durationMs = C.TIME_UNSET;
    /** Set for a progressive file, which ends at its duration; a live window does not end. */
    private boolean endsAtDuration;
    private final Runnable endCheck = this::checkEnded;
    /** True from prepare until a seek: a live playlist then starts at its live edge. */
    private boolean atDefaultPosition;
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
        positionMs = 0;
        positionClockMs = SystemClock.elapsedRealtime();
        atDefaultPosition = true;
        mainHandler.post(() -> {
            if (thisLoad == generation) {
                setPlaybackState(STATE_BUFFERING);
            }
        });
        new Thread(() -> {
            try {
                byte[] data = load(uri);
                mainHandler.post(() -> {
                    if (thisLoad == generation) {
                        setDuration(data);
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

    private static byte[] load(Uri uri) throws IOException {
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
                        return readAll(in);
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
                return readAll(in);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n); // The data is not played.
        }
        return out.toByteArray();
    }

    /** The HLS window from the #EXTINF durations, or a CBR MPEG-1 Layer III file's length. */
    private void setDuration(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        durationMs = C.TIME_UNSET;
        endsAtDuration = false;
        if (text.startsWith("#EXTM3U")) {
            double seconds = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
                }
            }
            durationMs = (long) (seconds * 1000);
            if (atDefaultPosition && !text.contains("#EXT-X-ENDLIST")) {
                positionMs = durationMs;
            }
        } else if (data.length > 4 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFE) == 0xFA) {
            int kbps = MP3_KBPS[(data[2] >> 4) & 0x0F];
            if (kbps > 0) {
                durationMs = data.length * 8L / kbps;
                endsAtDuration = true;
            }
        }
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endCheck);
        if (endsAtDuration && playWhenReady && playbackState == STATE_READY) {
            mainHandler.postDelayed(endCheck, Math.max(durationMs - getCurrentPosition(), 0));
        }
    }

    private void checkEnded() {
        if (getCurrentPosition() >= durationMs) {
            setPlaybackState(STATE_ENDED);
        } else {
            scheduleEnd();
        }
    }

    private void setPlaybackState(int state) {
        if (state != playbackState) {
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            playbackState = state;
            notifyStateChanged();
            scheduleEnd();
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
            scheduleEnd();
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
        atDefaultPosition = false;
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            final int thisSeek = generation;
            mainHandler.post(() -> {
                if (thisSeek == generation) {
                    setPlaybackState(STATE_BUFFERING);
                    setPlaybackState(STATE_READY);
                }
            });
        }
        scheduleEnd();
    }

    @Override
    public void stop() {
        final int thisStop = ++generation;
        mainHandler.removeCallbacks(endCheck);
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
        mainHandler.removeCallbacks(endCheck);
        listeners.clear();
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            long position = positionMs + SystemClock.elapsedRealtime() - positionClockMs;
            return endsAtDuration ? Math.min(position, durationMs) : position;
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }
}
