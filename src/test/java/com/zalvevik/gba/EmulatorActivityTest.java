/*
 * Starts EmulatorActivity with a generated ROM file as its intent data and checks what the player
 * sees. Native graphics mode gives the bitmaps real pixels. The tests cover loading and refusing a
 * ROM, frames and input, ControlGameBoy's queued tasks, saving and loading slots through the menu
 * dialog, load-state error messages, stored settings and per-ROM config from rom_config.ini. setUp
 * resets the "_LYL_GBA_" preferences before each test. controller holds the one live activity, and
 * tearDown finishes and destroys it so the next start begins fresh. Files go in the GBA games
 * folder, and ROMs in the parent of DataConest.GBASOPATH.
 */
package com.zalvevik.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.data.DataConest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The GBA screen with the stand-in core (libgba from stubs/native), started as FileUtils.open starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class EmulatorActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the activity reads, so edits here change its behaviour.
     */
    private SharedPreferences prefs;
    /**
     * controller is null when no activity is live. tearDown only acts on a non-null value, and
     * every path that destroys an activity by hand resets it.
     */
    private ActivityController<EmulatorActivity> controller;

    @Before
    public void setUp() {
        // The directory is created first, because rom() writes into its parent and the config test
        // writes into the directory itself.
        new File(DataConest.GBASOPATH).mkdirs();
        prefs = context.getSharedPreferences("_LYL_GBA_", 0);
        // Clearing first, then turning off enableGl and quickLoadOnStart, gives every test the
        // same non-GL start without an automatic state load. commit() writes synchronously, before
        // any activity reads the values.
        prefs.edit().clear().putBoolean("enableGl", false).putBoolean("quickLoadOnStart", false).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // finish() comes before the lifecycle calls, so the activity is already finishing when
            // pause, stop and destroy run.
            controller.get().finish();
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** A ROM with the game code at 0xAC and the given library tag, in the GBA games folder. */
    private File rom(String name, String code, String tag) throws IOException {
        byte[] bytes = new byte[4096];
        // A repeating non-zero pattern (i * 7, truncated to a byte) fills the 4 KB, so no region
        // of the ROM is all zeros.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        // Exactly 4 bytes are copied to 0xAC–0xAF, so code must have at least 4 bytes or arraycopy
        // throws.
        System.arraycopy(code.getBytes(), 0, bytes, 0xAC, 4);
        // The tag is written at 0x400 for its own length, and "" writes nothing.
        System.arraycopy(tag.getBytes(), 0, bytes, 0x400, tag.length());
        File file = new File(new File(DataConest.GBASOPATH).getParentFile(), name);
        write(file, bytes);
        return file;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** As EmulatorActivity.qidong does: the ROM file as the intent data. */
    private EmulatorActivity start(File rom) {
        Intent intent = new Intent(context, EmulatorActivity.class).setData(Uri.fromFile(rom));
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(EmulatorActivity.class, intent).setup();
        return controller.get();
    }

    private SurfaceView surface(EmulatorActivity activity) {
        // The SurfaceView is the first child of the activity's content frame.
        return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Gives the screen a 480x320 surface drawn into a bitmap, focuses the window and lets the loop run. */
    private Bitmap play(EmulatorActivity activity) {
        final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surface(activity)).getFakeSurfaceHolder();
        // Only lockCanvas is overridden, so every frame the loop draws lands in the 480x320
        // bitmap.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };
        // Each callback the activity registered on the real view's holder is told the surface
        // exists at 480x320, handed the substitute holder.
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 320);
        }
        controller.windowFocusChanged(true);
        return screen;
    }

    /** The loop paces itself by the clock, which Robolectric keeps still: advance it frame by frame. */
    private Bitmap frameAfterPause(EmulatorActivity activity) throws InterruptedException {
        // 20 steps of 17 ms, about 340 ms, advance both the frozen system clock and real time, so
        // the loop gets through several frames.
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(17));
            Thread.sleep(17);
        }
        // Taking focus away pauses the loop, so the frame bitmap read next stays steady while it
        // is checked.
        controller.windowFocusChanged(false);
        return EmulatorActivity.getControlGameBoy(activity).getFrameBitmap();
    }

    private TextView menuButton(int id) {
        // Idling runs the pending dialog show before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void openMenu(EmulatorActivity activity) {
        // BACK goes to onKeyDown, which brings up the menu dialog the other helpers read from.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensTheGameAndRefusesAMissingRom() throws IOException {
        EmulatorActivity activity = start(rom("open.gba", "OPEN", ""));
        assertFalse(activity.isFinishing());
        // The game name is "open", the file name open.gba without its extension. The code written
        // into the ROM is upper-case OPEN.
        assertEquals("open", activity.emulator.getGameName());
        // tearDown is called here to close the first activity before the second is built.
        tearDown();

        Intent missing = new Intent(context, EmulatorActivity.class).setData(Uri.fromFile(new File(DataConest.GBASOPATH, "missing.gba")));
        // Only create() runs, because the activity finishes during onCreate when the ROM is
        // missing.
        controller = Robolectric.buildActivity(EmulatorActivity.class, missing).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(context.getString(R.string.load_rom_failed), ShadowToast.getTextOfLatestToast());
        controller.destroy();
        controller = null;
    }

    @Test
    public void playShowsFramesAndSendsHardwareKeysAndPadTouches() throws Exception {
        EmulatorActivity activity = start(rom("play.gba", "PLAY", ""));
        Bitmap screen = play(activity);
        SurfaceView view = surface(activity);
        // The hardware B button goes to the surface as a key event.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        // the A half of the on-screen A/B button, which sits at the bottom right
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 460, 300, 0));
        Bitmap frame = frameAfterPause(activity);
        // the stand-in core shows the pressed keys as cells in the bottom rows: A, B, Select ...
        assertEquals(Color.WHITE, frame.getPixel(12, 155));
        assertEquals(Color.WHITE, frame.getPixel(36, 155));
        assertEquals(Color.BLACK, frame.getPixel(60, 155));
        // A non-zero pixel mid-screen shows that frames were drawn through lockCanvas into the
        // bitmap.
        assertTrue(screen.getPixel(240, 100) != 0);
    }

    /** Runs the task through queueEvent from another thread; true once queueEvent has returned. */
    private static boolean queued(ControlGameBoy control, Runnable task) throws InterruptedException {
        // The call runs on its own daemon thread so that a queueEvent that never returns cannot
        // hang the test. join waits up to 5 seconds, and a thread still alive after that means
        // queueEvent did not return.
        Thread caller = new Thread(() -> control.queueEvent(task));
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        return !caller.isAlive();
    }

    @Test
    public void aQueuedTaskThatFailsReleasesItsCallerAndTheLoopGoesOn() throws Exception {
        EmulatorActivity activity = start(rom("task.gba", "TASK", ""));
        play(activity);
        ControlGameBoy control = EmulatorActivity.getControlGameBoy(activity);
        // The task throws, yet the caller is still released.
        assertTrue(queued(control, () -> { throw new IllegalStateException("no surface yet"); }));
        boolean[] ran = new boolean[1];
        assertTrue(queued(control, () -> ran[0] = true));
        // ran is already true when queueEvent returns, so queueEvent waits for its task to run.
        // The loop still runs tasks after the failure above.
        assertTrue(ran[0]);
    }

    @Test
    public void menuSavesAndLoadsAStateInASlot() throws IOException {
        EmulatorActivity activity = start(rom("slots.gba", "SLOT", ""));
        openMenu(activity);
        menuButton(R.id.gba_setting_save).performClick();
        // Two clicks on the save id, each in the dialog showing at the time, leave slot 10 with a
        // state file and a .png beside it.
        menuButton(R.id.gba_setting_save).performClick();
        File state = SaveUtils.getStateFile("slots", 10);
        assertTrue(state.exists());
        assertTrue(new File(state.getPath() + ".png").exists());

        openMenu(activity);
        menuButton(R.id.gba_setting_load).performClick();
        // Load, then the same save id in the dialog that follows, brings slot 10 back.
        menuButton(R.id.gba_setting_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the exact toast text the load shows on success.
        assertEquals("读档成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadStateErrorsShowTheirMessages() throws IOException {
        EmulatorActivity activity = start(rom("errors.gba", "ERRS", ""));
        // A file of the four letters GBAS followed by byte 2 is reported as a version error when
        // slot 11 loads.
        write(SaveUtils.getStateFile("errors", 11), new byte[] {'G', 'B', 'A', 'S', 2});
        activity.doLoad(11);
        assertEquals(context.getString(R.string.savestate_error_version), ShadowToast.getTextOfLatestToast());
        // With byte 1 the version check passes, but the next four letters are not the ROM's code
        // ERRS, so loading slot 12 reports a ROM mismatch.
        write(SaveUtils.getStateFile("errors", 12), new byte[] {'G', 'B', 'A', 'S', 1, 'Z', 'Z', 'Z', 'Z', 0, 0, 0, 0, 0, 0, 0, 0});
        activity.doLoad(12);
        assertEquals(context.getString(R.string.savestate_error_rom_mismatch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSettingsApplyAtStartAndWhenChanged() throws IOException {
        // These values are in place before start, so they must take effect at start-up.
        prefs.edit().putBoolean("enableSound", false).putString("screenOrientation", "landscape")
                .putBoolean("enableVKeypad", false).commit();
        EmulatorActivity activity = start(rom("settings.gba", "SETS", ""));
        // With sound off, the volume keys stay on the default stream.
        assertEquals(AudioManager.USE_DEFAULT_STREAM_TYPE, activity.getVolumeControlStream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNull(EmulatorActivity.getVkpad(activity));

        prefs.edit().putBoolean("enableSound", true).putString("screenOrientation", "portrait")
                .putBoolean("enableVKeypad", true).commit();
        // There is no looper idle between the commit and the checks, so the changes take effect as
        // soon as commit returns.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(EmulatorActivity.getVkpad(activity));
    }

    @Test
    public void theRomsSectionOfRomConfigReachesTheCore() throws IOException {
        // The file has two sections. [CONF], which matches this ROM's code, sets 131072 after a #
        // comment line. [OTHR] sets 65536 for another game and must be ignored.
        write(new File(DataConest.GBASOPATH, "rom_config.ini"),
                "[OTHR]\nflashSize=65536\n[CONF]\n# 1 Mbit flash\nflashSize=131072\n".getBytes());
        // FLASH_V120 goes at 0x400 as the ROM's library tag.
        File rom = rom("config.gba", "CONF", "FLASH_V120");
        start(rom);
        // Pausing and stopping makes the core write the battery save.
        controller.pause().stop();
        // the stand-in core writes the battery save beside the ROM, sized by its save type
        assertEquals(131072, new File(rom.getParent(), "config.sav").length());
        // This test finishes and destroys by hand because stop() has already run, and tearDown
        // would pause and stop the activity a second time.
        controller.get().finish();
        controller.destroy();
        controller = null;
    }
}
