/*
 * Plays a sound in the background. onStartCommand turns the "playing" extra into a URL, and play()
 * replaces any current MediaPlayer with a new one that starts itself once its asynchronous prepare
 * finishes. The single mediaPlayer field is the only state; stop() releases it and clears it, so
 * play(), the error path and onDestroy never leave more than one player alive.
 */
package com.midatec.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.midatec.app.data.DataConest;
import com.midatec.app.util.CLog;

/**
 * Plays the sound file named by the "playing" extra in the background; a new start stops the
 * current sound first, and stopping the service stops it.
 */
public class AudioService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null; a null intent is treated like a missing extra and plays nothing.
        String playing = intent == null ? null : intent.getStringExtra("playing");
        if (playing != null && playing.length() > 0) {
            // Values that start with http are used unchanged; anything else gets DataConest.HOST
            // in front, e.g. "/a.mp3" becomes HOST + "/a.mp3".
            play(playing.startsWith("http") ? playing : DataConest.HOST + playing);
        }
        // START_NOT_STICKY means the system does not recreate the service to replay a sound after
        // killing it.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // Releasing first makes a second start stop the previous sound instead of playing over it.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            CLog.e("audio " + url + " " + e);
            // On a bad source or a failed prepare call, the half-built player is released and the
            // field is cleared.
            stop();
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
