/*
 * Plays one short audio Drop at a time from its URL through a single shared MediaPlayer. playDrop
 * releases any earlier player, prepares the new one asynchronously and starts it once prepared. On
 * completion the player is released, the state is cleared and the listener is told. dropInProgress
 * covers the gap before playback starts, when isPlaying is still false, so isPlayingDrop reports a
 * loading drop as playing.
 */
package com.galmetor.sportsdaytalk.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.models.radio.Drop;

import java.io.IOException;

public class DropPlayer {

    private static DropPlayer instance  = null;

    private Drop currentDrop;
    private MediaPlayer mediaPlayer;

    private boolean dropInProgress;

    /**
     * Holds one listener at a time; setPlayerListener replaces any earlier one.
     */
    private DropPlayerListener dropPlayerListener;

    private DropPlayer(){


    }

    public static DropPlayer getInstance(){
        if(instance == null){
            instance = new DropPlayer();

        }
        return instance;
    }

    public void setPlayerListener(DropPlayerListener dropPlayerListener) {
        this.dropPlayerListener = dropPlayerListener;
    }

    public void playDrop( Drop drop ){

        if( mediaPlayer != null ){
            mediaPlayer.release();
        }

        this.currentDrop = drop;
        this.dropInProgress = true;

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource( GalvestonApplication.getInstance().getApplicationContext(), Uri.parse(drop.getUrl()) );
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            dropInProgress = false;
        }

        mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mp.release();

                // Clearing the field here leaves the next playDrop with nothing to release.
                mediaPlayer = null;
                currentDrop = null;
                dropInProgress = false;

                if (dropPlayerListener != null)
                {
                    dropPlayerListener.didFinishPlayingDrop();
                }
            }
        });

    }

    public boolean isPlayingDrop( Drop drop ){

        // The drop must equal the current one by equals; any other drop gives false even while
        // something plays.
        if( mediaPlayer != null && ( mediaPlayer.isPlaying() || dropInProgress ) && currentDrop.equals( drop ) ){
            return true;
        }

        return false;

    }

    public void stopPlayback(){

        if( mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        // The MediaPlayer is not released here; the next playDrop releases it.
        dropInProgress = false;

    }


    public interface DropPlayerListener {
        void didFinishPlayingDrop();
    }
}
