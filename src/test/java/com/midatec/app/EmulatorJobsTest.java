package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetro.drasticcn.DraSticActivity;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.Setting;
import com.zalvevik.gba.EmulatorActivity;

import org.garranix.garranix.GarranixActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An emulator game downloaded from its page and installed (its zip unpacked) opens from its page
 * or from the download manager's installed list: the first time its core zip comes from the
 * server and is unpacked, then the emulator's screen opens with the game.
 * Native graphics as in the GBA screen's tests, so both share one sandbox: libgba binds to one
 * class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmulatorJobsTest {
    ActivityController<MainActivity> main;
    MainActivity activity;
    GameDownloadDataHelper downloads;

    @Before
    public void start() {
        Start.bindDownloadService();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        downloads = new GameDownloadDataHelper(activity);
    }

    void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(30);
        }
        assertTrue(done.call());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    boolean shows(View view, String text) {
        List<String> texts = new ArrayList<String>();
        if (view != null) Start.visibleTexts(view, texts);
        return texts.contains(text);
    }

    View page() {
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameContentFragmentString).getView();
    }

    /** 游戏 tab, the game's picture on the games' home page, its page's 下载; waits for the download to finish. */
    void download(int homeIcon, String content, String pack) throws Exception {
        click(R.id.main_linearLayout1);
        waitUntil(() -> shows(activity.getWindow().getDecorView(), "Pocket Racer"));
        click(homeIcon);
        waitUntil(() -> shows(page(), content));
        page().findViewById(R.id.download_game_view_item_download_button).performClick();
        waitUntil(() -> downloads.query(pack).getFinish() == GameDownloadDataHelper.FINISH);
    }

    /** The game's row in the download manager's list on screen, once the list has filled from the database. */
    View row(String name) throws Exception {
        View[] row = new View[1];
        waitUntil(() -> {
            ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainDownloadFragmentString)
                    .getView().findViewById(R.id.blank_scroll);
            for (int n = 0; n < list.getChildCount(); n++) if (shows(list.getChildAt(n), name)) row[0] = list.getChildAt(n);
            return row[0] != null;
        });
        return row[0];
    }

    /** Back to the tabs, 我的 → 下载管理 → tab. */
    void downloadManager(int tab) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        click(R.id.main_linearLayout3);
        click(R.id.me_download);
        click(tab);
    }

    /** 已安装: presses the game's 打开 and waits for the screen it starts. */
    Intent open(String name) throws Exception {
        downloadManager(R.id.download_installed_list);
        row(name).findViewById(R.id.download_installed_item_delete_button).performClick();
        return started();
    }

    /** Waits for the screen that a button started. */
    Intent started() throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String shown(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aGbaGameInstalledFromItsPageOpensFromItThenDownloadsTheCoreAndPlays() throws Exception {
        FileUtils.deleteFile(DataConest.GBASOPATH); // the first time: no core yet
        download(R.id.home_game_image1, "Race through twelve tracks.", "MTGA");
        page().findViewById(R.id.download_game_view_item_download_button).performClick(); // 安装
        waitUntil(() -> downloads.query("MTGA").getFinish() == 6);
        // opened again, the game's page offers 打开, which opens it
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(R.id.home_game_image1);
        waitUntil(() -> shows(page(), "打开"));
        page().findViewById(R.id.download_game_view_item_download_button).performClick();
        Intent started = started();
        assertTrue(new File(DataConest.GBASOPATH + "libgba.so").exists());
        assertTrue(new File(DataConest.GBASOPATH + "rom_config.ini").exists());
        ActivityController<EmulatorActivity> gba = Robolectric.buildActivity(EmulatorActivity.class, started).setup();
        assertFalse(gba.get().isFinishing());
        assertEquals("pujia_MTGA", gba.get().emulator.getGameName());
        gba.get().finish();
        gba.pause().stop().destroy();
    }

    @Test
    public void aPspGameInstalledOnItsDownloadDownloadsTheCoreThenStarts() throws Exception {
        FileUtils.deleteFile(DataConest.PSPSOPATH);
        Setting.setAutoInstall(true);
        download(R.id.home_game_image3, "Climb the tower.", "ULMT00001");
        // the auto-install starts what the notification's 点击安装 starts: the portal, which unpacks the zip
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent hit = shadowOf(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(downloads.query("ULMT00001").getId() + 10000000).contentIntent).getSavedIntent();
        assertTrue(install.filterEquals(hit) && hit.getStringExtra(MainActivity.UNZIP).equals("ULMT00001"));
        main.newIntent(install);
        waitUntil(() -> downloads.query("ULMT00001").getFinish() == 6);
        Intent started = open("Tower Knights");
        assertTrue(new File(DataConest.PSPSOPATH + "libppsspp_jni.so").exists());
        // loaded from the app's files folder, where the class copied it
        assertTrue(new File(activity.getFilesDir(), "libppsspp_jni.so").exists());
        // the portal's next start, after the PSP program exits the process, shows the Me tab
        assertEquals(3, activity.getSharedPreferences("SETTING_INFOS", 0).getInt("openframe", -1));
        Activity psp = Robolectric.buildActivity(GarranixActivity.class, started).setup().get();
        assertTrue(shown(psp).endsWith("pujia_ULMT00001.iso") && new File(shown(psp)).length() == 1024);
    }

    @Test
    public void anNdsGameInstalledFromTheDownloadManagerDownloadsTheCoreThenStarts() throws Exception {
        FileUtils.deleteFile(DataConest.NDSSOPATH);
        download(R.id.home_game_image2, "Two screens, one hero.", "MTND");
        downloadManager(R.id.download_done_list);
        row("Dual Screen Quest").findViewById(R.id.download_done_item_install_button).performClick();
        waitUntil(() -> downloads.query("MTND").getFinish() == 6);
        Intent started = open("Dual Screen Quest");
        assertTrue(new File(DataConest.NDSSOPATH + "libdrastic.so").exists());
        Activity nds = Robolectric.buildActivity(DraSticActivity.class, started).setup().get();
        assertTrue(shown(nds).endsWith("pujia_MTND.nds") && new File(shown(nds)).length() == 1024);
    }
}
