/*
 * Keeps video playback state for the whole process in static fields and offers helpers around it:
 * a Wi-Fi check, teardown of the current video view and media player, and a lazily built header
 * map for HTTP requests. ancherFrame records a FrameLayout and four child views. deleteFrame later
 * puts those four views back, while baoliu instead fills the frame with a new playing IjkVideoView
 * and stores it in ij, which releasePlayer then releases and clears. deleteFrame and baoliu do
 * nothing until ancherFrame has supplied a frame.
 */
package com.midatec.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.midatec.app.App;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.VideoArg;
import com.midatec.app.tool.player.AndroidMediaController;
import com.midatec.app.tool.player.IjkVideoView;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoUtils {
    public static VideoArg cid;
    public static IjkVideoView ij;
    public static boolean backgroud = false;
    private static FrameLayout nowRE;
    private static View view0;
    private static View view1;
    private static View view2;
    private static View view3;
    public static IMediaPlayer player;
    public static int contentID;
    public static boolean yunwifi;
    public static String baseDanmu;
    private static Map<String, String> head = null;

    /**
     * Returns true only when there is an active network and its type is Wi-Fi; with no active
     * network at all the result is false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Each branch clears its field after releasing, so a repeated call finds both null and does
     * nothing. Audio focus is given up only when a player was actually released.
     */
    public static void releasePlayer() {
        CLog.d("releasePlayer()");
        if (ij != null) {
            CLog.d("releaseij()");
            ij.release(true);
            ij.stopBackgroundPlay();
            ij = null;
        }
        if (player != null) {
            CLog.d("releaseplay()");
            player.reset();
            player.release();
            player = null;
            AudioManager am = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Only stores references. deleteFrame re-adds the four views in this order, and in a
     * FrameLayout later children are drawn over earlier ones.
     */
    public static void ancherFrame(FrameLayout nowRE, View view0, View view1, View view2, View view3) {
        VideoUtils.nowRE = nowRE;
        VideoUtils.view0 = view0;
        VideoUtils.view1 = view1;
        VideoUtils.view2 = view2;
        VideoUtils.view3 = view3;
    }

    public static void deleteFrame() {
        if (nowRE != null) {
            nowRE.removeAllViews();
            // Only view0 is tested, so this relies on ancherFrame having set all four views
            // together.
            if (view0 != null) {
                nowRE.addView(view0);
                nowRE.addView(view1);
                nowRE.addView(view2);
                nowRE.addView(view3);
            }
        }
    }

    /**
     * Replaces the frame's contents with a new full-size video view driven by a fresh controller,
     * takes the full-screen state from the activity, restores background playback state and starts
     * playing. Storing the view in ij lets releasePlayer free it later.
     */
    public static void baoliu(MainActivity activity) {
        if (nowRE != null) {
            nowRE.removeAllViews();
            IjkVideoView video = new IjkVideoView(activity);
            video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            video.setForegroundGravity(Gravity.CENTER);
            nowRE.addView(video);
            AndroidMediaController mMediaController = new AndroidMediaController(activity, false);
            video.setMediaController(mMediaController);
            video.setFull(activity.getChangeVideoFull(), false);
            video.readBackgroud();
            video.start();
            ij = video;
            // Marks the controller as playing before refreshing its pause/play control, so the
            // control matches the view started above.
            mMediaController.playing = true;
            mMediaController.updatePausePlay();
        }
    }
    /**
     * Builds the map on the first call and returns that same mutable map afterwards, so any entry
     * a caller changes is seen by every later caller.
     */
    public static Map<String, String> getHead() {
        if (head != null)
            return head;
        else {
            head = new HashMap<>();
            head.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            head.put("Accept-Encoding", "gzip, deflate, sdch");
            head.put("Accept-Language", "zh-CN,zh;q=0.8");
            head.put("Cache-Control", "no-cache");
            head.put("Connection", "keep-alive");
            head.put("Host", "api.bilibili.com");
            head.put("Pragma", "no-cache");
            head.put("Upgrade-Insecure-Requests", "1");
            head.put("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");
            head.put("Cookie", "COOKIE_PLACEHOLDER");
            return head;
        }
    }
}
