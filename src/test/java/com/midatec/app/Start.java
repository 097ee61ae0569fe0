package com.midatec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.app.activity.MainActivity;
import com.midatec.app.service.DownloadService;
import com.midatec.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (not a test; the README runs it with -Dtest=Start): starts the stand-in server,
 * points the app's host at it, starts MainActivity in Robolectric, prints the texts the screen
 * shows and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.startShared();
    }

    @Test
    public void start() throws Exception {
        bindDownloadService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The screen fills from the server in the background: wait until its texts stop changing.
        List<String> texts = new ArrayList<String>();
        for (int quiet = 0, round = 0; quiet < 10 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            List<String> now = new ArrayList<String>();
            visibleTexts(screen, now);
            quiet = now.equals(texts) ? quiet + 1 : 0;
            texts = now;
        }
        for (String text : texts) System.out.println(text);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        FileOutputStream png = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("picture: target/start.png");
    }

    /** Robolectric binds services to nothing unless told which binder to hand out: MainActivity binds DownloadService. */
    public static void bindDownloadService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    public static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Idles the app until the list holds at least this many rows, headers and footers counted: a
     * page's rows reach the list one insert at a time.
     */
    public static void waitForRows(ListView list, int count) throws Exception {
        for (int i = 0; i < 300 && list.getCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Opens a page with the app's background steps held back, closes it once one is waiting, then
     * lets them run, as when an answer comes after the user left; returns the page.
     */
    public static Fragment openAndCloseBeforeItsAnswer(MainActivity activity, Callable<Fragment> open) throws Exception {
        final List<Runnable> tasks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Fragment page = open.call();
        for (int i = 0; i < 100 && tasks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable task : tasks) task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
