/*
 * Drives MainActivity under Robolectric through the app's video pages. Each test opens an article
 * from the first tab by clicking its list row, then waits for text or playback by idling the main
 * looper in short steps. It then checks the player, the danmaku, the full-screen fragments, the
 * requested orientation and the window flags. start() binds DownloadService and reports a
 * connected Wi-Fi network before the activity is built, so the activity sees both while it is set
 * up. Static state such as VideoUtils.ij lasts across tests, and the test that changes
 * DataConest.DANMAKUHOST puts it back.
 */
package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.tool.player.IjkVideoView;
import com.midatec.app.tool.player.MediaPlayerService;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.ui.fragment.ToutiaoContentFragment;
import com.midatec.app.ui.fragment.ToutiaoVideoContentFragment;
import com.midatec.app.ui.fragment.VideoFullFragment;
import com.midatec.app.ui.fragment.WebViewFullFragment;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.VideoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Kept so that rotate() and the rebuild test can drive configuration changes and recreation;
     * activity must be read from it again after recreate().
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Done before the activity is built, because MainActivity binds the service while it is
        // set up.
        Start.bindDownloadService();
        // Reports an active Wi-Fi network that is available and connected, set before setup() so
        // the activity sees it from its first check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Waits (idling the main looper) until the screen shows text; returns its view. */
    TextView waitFor(String text) throws Exception {
        // Up to 100 rounds, each moving the looper clock 100 ms and pausing 50 ms of real time so
        // background threads can answer: about 10 s of app time in all.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            TextView found = find(activity.getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        // On timeout the message lists every visible text, to show what the screen held instead.
        List<String> texts = new ArrayList<String>();
        Start.visibleTexts(activity.getWindow().getDecorView(), texts);
        throw new AssertionError(text + " not in " + texts);
    }

    /**
     * Depth-first search in child order that skips any subtree not shown and matches the trimmed
     * text exactly, so "Watch the trailer." matches " Watch the trailer. " but not "Watch the
     * trailer"; the first match wins.
     */
    static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void openItem(String title) throws Exception {
        // The title must sit inside a ListView row: the climb stops at the row that is a direct
        // child of the list.
        View row = waitFor(title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        // The position comes from the list itself, headers included, so the item listener gets the
        // same arguments as for a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens the trailer (flow 6) from the first tab and waits until its first stream plays. */
    void playTrailer() throws Exception {
        // Robolectric's MediaPlayer only prepares a source whose info was registered, so this URL
        // must match exactly the one the page plays.
        String stream = DataConest.HOST + "static/video/6.mp4";
        // A 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity.findViewById(R.id.main_linearLayout0).performClick();
        openItem("Trailer: Tower Knights");
        waitFor("Watch the trailer.");
        // Polls for at most 100 rounds until the page has put its inline player in VideoUtils.ij
        // and that player reports playing.
        for (int i = 0; i < 100 && (VideoUtils.ij == null || !VideoUtils.ij.isPlaying()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(VideoUtils.ij);
        assertTrue(VideoUtils.ij.isPlaying());
    }

    /** The device turns as the app asked (MainActivity takes orientation changes itself). */
    void rotate(String orientation) {
        // The leading + merges the orientation into the current qualifiers, so the screen size
        // stays the same.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVideoArticlePlaysItsFirstStreamWithTheDanmakuLoaded() throws Exception {
        playTrailer();
        // The trailer's video (cid 96) comes with its own comments from the seed, and only those.
        assertTrue(VideoUtils.baseDanmu, VideoUtils.baseDanmu.endsWith("<chatid>96</chatid><d p=\"1.5,1,25,16777215,0,0,0,0\">The knights are back!</d>"
                + "<d p=\"4.0,1,25,16711680,0,0,0,0\">That castle</d></i>"));

        // The collected flag is read first, because earlier runs may have left it set; the tap
        // must invert whatever it was.
        boolean collected = SubCollUtils.getToutiaoConColl(6);
        activity.findViewById(R.id.lyl_col).performClick();
        assertEquals(!collected, SubCollUtils.getToutiaoConColl(6));
        activity.findViewById(R.id.share_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // Closing the page, once it has had all its answers, releases the player.
        for (int i = 0; i < 20; i++) {
            // Two seconds of looper time with real pauses let the page's outstanding answers land
            // before it closes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Kept before the back press, which sets VideoUtils.ij to null.
        IjkVideoView view = VideoUtils.ij;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isPlaying());
        assertNull(VideoUtils.ij);
    }

    @Test
    public void fullScreenGoesOnWithTheSamePlayerAndDanmakuAndBackReturnsInline() throws Exception {
        playTrailer();
        IjkVideoView inline = VideoUtils.ij;
        // A touch on the inline player shows its controls, where the full-screen button appears.
        inline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor("全屏").performClick();
        // The MediaPlayer is read while the inline view hands it to the service, so the same
        // object can be checked later on both sides.
        IMediaPlayer player = MediaPlayerService.getMediaPlayer();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment full = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainVideoFullFragmentString);
        assertTrue(full instanceof VideoFullFragment);
        // The app only requests landscape; rotate() then applies the turn the device would make.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("land");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        IjkVideoView fullView = (IjkVideoView) full.getView().findViewById(R.id.video_view);
        // The full-screen view plays on the player the inline one handed over (Robolectric's
        // MediaPlayer restarts at each start() call, so its position is not compared).
        assertTrue(fullView.isPlaying() && MediaPlayerService.getMediaPlayer() == null);
        // Two items, one for each d entry in the trailer's comments checked in the first test.
        assertEquals(2, ((DanmakuView) full.getView().findViewById(R.id.sv_danmaku)).getDanmakus().size());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(full.isAdded());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate("port");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A new inline view was built for the page and plays again, so ownership of the player
        // went back from the full-screen view to it.
        assertTrue(VideoUtils.ij != inline && VideoUtils.ij.isShown() && VideoUtils.ij.isPlaying());
        // The same player object still plays, and the service's slot is empty again after the
        // return.
        assertTrue(player.isPlaying() && MediaPlayerService.getMediaPlayer() == null);
    }

    @Test
    public void aVideoInAnArticleGoesFullScreenThroughItsScriptBridgeAndBackRestoresPortrait() throws Exception {
        // The stream that the article's embedded video plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DataConest.HOST + "static/video/7.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity.findViewById(R.id.main_linearLayout0).performClick();
        openItem("Let's play: Pocket Racer");
        // The parent of the text line holds the article's content; the loop below needs one of its
        // children to be a group whose first child is a WebView.
        ViewGroup line = (ViewGroup) waitFor("Episode one.").getParent();
        WebView video = null;
        for (int i = 0; video == null; i++) {
            View child = line.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof WebView) video = (WebView) ((ViewGroup) child).getChildAt(0);
        }
        // Remembered so the test can check that the WebView returns to this same parent.
        ViewGroup videoLine = (ViewGroup) video.getParent();
        // What the page's script calls on the full-screen button.
        Object bridge = shadowOf(video).getJavascriptInterface("AndroidMain");
        // Called by reflection on the object registered for the page's script; setAccessible
        // allows the call whatever access the bridge class itself has.
        Method isOnline = bridge.getClass().getMethod("isOnline");
        isOnline.setAccessible(true);
        isOnline.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment full = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainWebViewFullFragmentString);
        // The same WebView instance is moved into the full-screen container, so its playing page
        // carries over.
        assertTrue(full instanceof WebViewFullFragment && video.getParent() == full.getView().findViewById(R.id.full_web_view));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("land");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(full.isAdded());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back puts the WebView back into its original line.
        assertTrue(video.getParent() == videoLine);
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainToutiaoVideoContentFragmentString).isHidden());
        // The button opens full screen again.
        isOnline.invoke(bridge);
        // Runs the posted page change, so the second full-screen fragment is found below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainWebViewFullFragmentString) instanceof WebViewFullFragment);
    }

    @Test
    public void aVideoWhoseDanmakuFailToLoadStillPlays() throws Exception {
        // Saved so that the finally block restores it: the field is static and later tests use it.
        String host = DataConest.DANMAKUHOST;
        DataConest.DANMAKUHOST = DataConest.HOST + "nodanmaku/"; // the server answers 404
        try {
            // Passes only if playTrailer's own checks hold while the danmaku request fails.
            playTrailer();
        } finally {
            DataConest.DANMAKUHOST = host;
        }
    }

    @Test
    public void aVideoPageTheSystemRebuildsShowsItsOwnVideo() throws Exception {
        playTrailer();
        // a related article over it, then the process is gone and the pages are rebuilt
        activity.changeto(true, true, ToutiaoContentFragment.newInstance(1), MainActivity.MainToutiaoContentFragmentString);
        waitFor("Handheld classics return");
        // Cleared so the rebuilt video page cannot take the trailer from this static field.
        FragmentUtils.toutiaoVideoArg = null;
        // Destroys the activity and builds a new instance from its saved state, so the field is
        // read again.
        controller.recreate();
        activity = controller.get();
        TextView title = null;
        // Polls until a rebuilt ToutiaoVideoContentFragment has a non-empty title; if there are
        // several, the last one in the manager's list wins.
        for (int i = 0; i < 100 && (title == null || title.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof ToutiaoVideoContentFragment) title = (TextView) page.getView().findViewById(R.id.title_content);
            }
        }
        assertEquals("Trailer: Tower Knights", title.getText().toString());
    }
}
