package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.service.DownloadService;
import com.midatec.app.tool.player.IjkVideoView;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.VideoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    MainActivity activity;

    @Before
    public void start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Waits (idling the main looper) until the screen shows text; returns its view. */
    TextView waitFor(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            TextView found = find(activity.getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        List<String> texts = new ArrayList<String>();
        Start.visibleTexts(activity.getWindow().getDecorView(), texts);
        throw new AssertionError(text + " not in " + texts);
    }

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
        View row = waitFor(title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aVideoArticlePlaysItsFirstStreamWithTheDanmakuLoaded() throws Exception {
        String stream = DataConest.HOST + "static/video/6.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity.findViewById(R.id.main_linearLayout0).performClick();
        openItem("Trailer: Tower Knights");
        waitFor("Watch the trailer.");
        for (int i = 0; i < 100 && (VideoUtils.ij == null || !VideoUtils.ij.isPlaying()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(VideoUtils.ij);
        assertTrue(VideoUtils.ij.isPlaying());
        assertTrue(VideoUtils.baseDanmu, VideoUtils.baseDanmu.contains("First!"));

        activity.findViewById(R.id.lyl_col).performClick();
        assertTrue(SubCollUtils.getToutiaoConColl(6));
        activity.findViewById(R.id.share_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
