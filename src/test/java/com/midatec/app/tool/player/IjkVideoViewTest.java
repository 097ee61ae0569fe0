/*
 * Checks that the full-screen switch hands the one playing IMediaPlayer from a small IjkVideoView
 * to a new view through MediaPlayerService, instead of opening a second player. toggleFullScreen
 * parks the player in the service and sends one message to the handler given to setFull. A new
 * view then takes the player with readBackgroud and start. enterBackground parks the same instance
 * again, and stopBackgroundPlay clears it. Media comes from Robolectric's ShadowMediaPlayer.
 */
package com.midatec.app.tool.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IjkVideoViewTest {

    @Test
    public void fullScreenSwitchHandsThePlayingPlayerToTheNextView() {
        // Every data source reports a 60000 ms duration and a 0 ms preparation delay, so prepare
        // completes on the next looper pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        // opened counts the messages that reach the full-screen handler.
        final int[] opened = {0};
        IjkVideoView small = new IjkVideoView(activity);
        small.setMediaController(new AndroidMediaController(activity, false));
        small.setFull(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                opened[0]++;
            }
        }, false);
        // The address is never fetched, because ShadowMediaPlayer answers every source from the
        // provider above.
        small.setVideoPath("http://127.0.0.1/static/video/1.mp4");
        small.start();
        // Idling delivers the prepared callback, which lets start() take effect.
        ShadowLooper.idleMainLooper();
        assertTrue(small.isPlaying());

        small.toggleFullScreen();
        ShadowLooper.idleMainLooper();
        assertEquals(1, opened[0]);
        IMediaPlayer parked = MediaPlayerService.getMediaPlayer();
        small.pause(); // the small view no longer owns the player
        assertTrue(parked.isPlaying());

        IjkVideoView full = new IjkVideoView(activity);
        // readBackgroud picks up the parked player, which is why the service slot is empty after
        // start().
        full.readBackgroud();
        full.start();
        assertNull(MediaPlayerService.getMediaPlayer());
        assertTrue(full.isPlaying());
        full.enterBackground();
        // assertSame shows that the player parked on entering the background is the original
        // instance, not a new one.
        assertSame(parked, MediaPlayerService.getMediaPlayer());
        full.stopBackgroundPlay();
        assertNull(MediaPlayerService.getMediaPlayer());
    }
}
