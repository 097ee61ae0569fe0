package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetro.drasticcn.DraSticActivity;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.util.FileUtils;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded emulator game opened from the download manager: the first time its core zip comes
 * from the server and is unpacked, then the emulator's screen opens with the game.
 * Native graphics as in the GBA screen's tests, so both share one sandbox: libgba binds to one
 * class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmulatorJobsTest {
    MainActivity activity;

    @Before
    public void start() {
        Start.bindDownloadService();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Stores the ROM as a downloaded game, presses its open button in the download manager and waits for the screen it starts. */
    private Intent open(String version, String code, String extension) throws Exception {
        File rom = new File(DataConest.SDPATH + "/pujia/" + version + "/pujia_" + code + "." + extension);
        rom.getParentFile().mkdirs();
        FileUtils.deleteFile(rom.getParent() + "/SO"); // the first time: no core yet
        byte[] bytes = new byte[1024];
        System.arraycopy(code.getBytes(), 0, bytes, 0xAC, 4);
        FileOutputStream out = new FileOutputStream(rom);
        out.write(bytes);
        out.close();
        GameDownload game = GameDownload.fromGame2(rom.getPath(), code, code, version);
        game.setFinish(GameDownloadDataHelper.INSTALLED);
        new GameDownloadDataHelper(activity).replace(game);

        activity.findViewById(R.id.main_linearLayout3).performClick();
        idle();
        activity.findViewById(R.id.me_download).performClick();
        idle();
        activity.findViewById(R.id.download_installed_list).performClick();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.blank_scroll);
        // the list fills from the database in the background; the game's row is the one named after it
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            idle();
            Thread.sleep(50);
            for (int n = 0; n < list.getChildCount(); n++) {
                List<String> texts = new ArrayList<String>();
                Start.visibleTexts(list.getChildAt(n), texts);
                if (texts.contains(code)) row = list.getChildAt(n);
            }
        }
        row.findViewById(R.id.download_installed_item_delete_button).performClick();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            idle();
            Thread.sleep(50);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String shown(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aGbaGameDownloadsTheCoreThenPlays() throws Exception {
        Intent started = open("GBA", "GBAJ", "gba");
        assertTrue(new File(DataConest.GBASOPATH + "libgba.so").exists());
        assertTrue(new File(DataConest.GBASOPATH + "rom_config.ini").exists());
        ActivityController<EmulatorActivity> gba = Robolectric.buildActivity(EmulatorActivity.class, started).setup();
        assertFalse(gba.get().isFinishing());
        assertEquals("pujia_GBAJ", gba.get().linkso.attachGameName());
        gba.get().finish();
        gba.pause().stop().destroy();
    }

    @Test
    public void aPspGameDownloadsTheCoreThenStarts() throws Exception {
        Intent started = open("PSP", "PSPJ", "iso");
        assertTrue(new File(DataConest.PSPSOPATH + "libppsspp_jni.so").exists());
        // loaded from the app's files folder, where the class copied it
        assertTrue(new File(activity.getFilesDir(), "libppsspp_jni.so").exists());
        // the portal's next start, after the PSP program exits the process, shows the Me tab
        assertEquals(3, activity.getSharedPreferences("SETTING_INFOS", 0).getInt("openframe", -1));
        Activity psp = Robolectric.buildActivity(GarranixActivity.class, started).setup().get();
        assertEquals(DataConest.SDPATH + "/pujia/PSP/pujia_PSPJ.iso", shown(psp));
    }

    @Test
    public void anNdsGameDownloadsTheCoreThenStarts() throws Exception {
        Intent started = open("NDS", "NDSJ", "nds");
        assertTrue(new File(DataConest.NDSSOPATH + "libdrastic.so").exists());
        Activity nds = Robolectric.buildActivity(DraSticActivity.class, started).setup().get();
        assertEquals(DataConest.SDPATH + "/pujia/NDS/pujia_NDSJ.nds", shown(nds));
    }
}
