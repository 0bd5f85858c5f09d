/*
 * Singleton ExoPlayer event listener that turns player state changes into MiniplayerListener
 * callbacks. On a state change it ignores the playWhenReady and playbackState arguments. It asks
 * PlayerManager whether it is playing, paused or stopped, in that order, and reports only the
 * first match; if none matches, no listener is called. Player errors go to every listener's error
 * callback, and timeline, track, loading and discontinuity events are ignored.
 */
package com.galmetor.sportsdaytalk.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.LinkedList;

public class Miniplayer implements ExoPlayer.EventListener {

    private static Miniplayer instance;
    public interface MiniplayerListener {
        void playerIsPlaying();
        void playerIsPaused();
        void playerIsStopped();
        void playerIsInErrorState();
    }

    private boolean hasPlayed;
    /**
     * Created in getInstance. A listener added twice is called twice, and removeListener drops one
     * occurrence at a time.
     */
    private LinkedList<MiniplayerListener> listeners;

    public static Miniplayer getInstance() {

        if (instance == null) {
            instance = new Miniplayer();
            instance.listeners = new LinkedList<>();
            instance.hasPlayed = false;
        }

        return instance;
    }

    public boolean addListener(MiniplayerListener miniplayerListener) {
        return listeners.add(miniplayerListener);
    }

    public boolean removeListener(MiniplayerListener miniplayerListener) {
        return listeners.remove(miniplayerListener);
    }

    public boolean hasPlayed() {
        return hasPlayed;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        PlayerManager manager = PlayerManager.getInstance();

        if(manager.isPlaying())
        {
            for(MiniplayerListener listener : listeners)
            {
                listener.playerIsPlaying();
                // Once set, hasPlayed stays true; nothing in this class resets it.
                hasPlayed = true;
            }
        }
        else if(manager.isPaused())
        {
            for(MiniplayerListener listener : listeners)
            {
                listener.playerIsPaused();
            }
        }
        else if(manager.isStopped())
        {
            for(MiniplayerListener listener : listeners)
            {
                listener.playerIsStopped();
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // Each registered listener hears the error, whatever PlayerManager reports as its state.
        for(MiniplayerListener listener : listeners)
        {
            listener.playerIsInErrorState();
        }

    }

    @Override
    public void onPositionDiscontinuity() {

    }
}
