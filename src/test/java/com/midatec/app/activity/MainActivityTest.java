/*
 * Checks MainActivity's page stack, calls from other threads, and a few app helpers under
 * Robolectric. start() binds DownloadService, sets up the activity, runs the main looper and keeps
 * the fragment tagged MainUIFragmentString as root; whether root is hidden shows if another page
 * covers it. Tests push pages with changeto or turnto, press back through onKeyDown, and wait for
 * server answers by idling the looper with real pauses. Other tests cover a picked image's upload,
 * the update dialog's download, hardware enter in search and colour parsing.
 */
package com.midatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.Start;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.ui.dialog.ArmDialog;
import com.midatec.app.ui.fragment.AddFragment;
import com.midatec.app.ui.fragment.BaseFragment;
import com.midatec.app.ui.fragment.SearchFragment;
import com.midatec.app.ui.fragment.ToutiaoSearchFragment;
import com.midatec.app.util.ImageWorkUtils;
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    Fragment root;

    @Before
    public void start() {
        Start.bindDownloadService();
        activity = Robolectric.setupActivity(MainActivity.class);
        // The looper runs before root is looked up, so pending fragment transactions have been
        // committed.
        idle();
        root = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainUIFragmentString);
    }

    void idle() {
        // Runs only tasks that are due now, without moving the clock; waits that need delayed
        // tasks use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheNewsOfTheFirstTabFromTheServer() throws Exception {
        activity.findViewById(R.id.main_linearLayout0).performClick();
        List<String> texts = new ArrayList<String>();
        // Up to 100 rounds; the list is cleared each round, so it holds only what shows at that
        // moment.
        for (int i = 0; i < 100 && !texts.contains("Trailer: Tower Knights"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            texts.clear();
            Start.visibleTexts(activity.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("Trailer: Tower Knights"));
    }

    @Test
    public void aPickedImageIsUploadedAndItsPathGoesToTheHandler() throws Exception {
        // A one-element array, so that the anonymous Handler can write the result the test reads.
        final String[] path = {null};
        activity.setMePictureHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                path[0] = msg.getData().getString("context");
            }
        });
        // Registered with the shadow resolver, so opening this URI yields an 8x8 PNG.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The activity reads the image from the result's data URI and uploads it, then sends the
        // server's path to the handler.
        activity.onActivityResult(ImageWorkUtils.ImageResultUser, Activity.RESULT_OK, new Intent().setData(picked));
        for (int i = 0; i < 100 && path[0] == null; i++) {
            idle();
            Thread.sleep(50);
        }
        // String.valueOf makes the failure message read null when no path came; a match looks like
        // /static/upload/a1b2.jpg.
        assertTrue(String.valueOf(path[0]), path[0].matches("/static/upload/\\w+\\.jpg"));
    }

    @Test
    public void backClosesTheTopPageWithItsCleanUp() throws Exception {
        final int[] added = {0};
        activity.setAddHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                added[0]++;
            }
        });
        AddFragment add = new AddFragment();
        activity.changeto(false, false, add, MainActivity.MainToutiaoAddFragmentString);
        // The picker shows its first step once the interests have come from the server.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager()
                .findFragmentByTag(AddFragment.ADDContainUIFragmentString) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(root.isHidden());
        // Set before back, so the page's clean-up writes this set to the SETTING_INFOS preferences
        // under allset.
        TouTiaoLikeUtils.home = Collections.singleton("Games$&News");

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertFalse(add.isAdded());
        assertFalse(root.isHidden());
        // The add handler is told exactly once.
        assertEquals(1, added[0]);
        assertEquals(Collections.singleton("Games$&News"),
                App.getContext().getSharedPreferences("SETTING_INFOS", 0).getStringSet("allset", null));
    }

    @Test
    public void turntoReplacesTheTopPageAndBackAtTheRootLeaves() {
        // Plain BaseFragment pages are enough, since only the stack is checked.
        BaseFragment login = new BaseFragment(), regist = new BaseFragment();
        activity.changeto(false, true, login, MainActivity.MainLoginFragmentString);
        // turnto replaces the top page: login is removed rather than kept under regist.
        activity.turnto(false, true, regist, MainActivity.MainRegistFragmentString);
        idle();
        assertFalse(login.isAdded());
        assertTrue(regist.isAdded() && !regist.isHidden() && root.isHidden());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertFalse(regist.isAdded());
        assertFalse(activity.isFinishing());
        // With only root left, a second back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callsFromOtherThreadsRunOnTheUiThread() throws Exception {
        Thread worker = new Thread() {
            @Override
            public void run() {
                activity.toastText("done");
                activity.changeto(false, true, new BaseFragment(), MainActivity.MainSettingFragmentString);
            }
        };
        // The worker makes both calls off the UI thread; join() ensures they were made before
        // idle() runs what they posted.
        worker.start();
        worker.join();
        idle();
        assertEquals("done", ShadowToast.getTextOfLatestToast());
        assertTrue(root.isHidden());
    }

    @Test
    public void oneTapOnTheUpdateButtonStartsOneDownload() throws Exception {
        // The test expects the download's connection to be refused, which ends it quickly.
        ArmDialog arm = new ArmDialog(activity, R.style.MyDialog, "update", "http://127.0.0.1:1/pujia.apk");
        arm.show();
        View button = arm.findViewById(R.id.dialog_button);
        int shown = ShadowDialog.getShownDialogs().size();
        // A down and then an up 10 ms later form one tap, which must show exactly one more dialog.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The refused download toasts and closes its progress dialog from its thread; let that land here.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 100 rounds, until the latest toast starts with 失败 and the progress dialog is
        // closed.
        for (int i = 0; i < 100 && !(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败")
                && !progress.isShowing()); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void aHardwareEnterSearchesOnce() {
        activity.changeto(false, true, SearchFragment.newInstance(SearchDataHelper.TOUTIAO), MainActivity.MainSearchFragment);
        idle();
        EditText edit = (EditText) activity.findViewById(R.id.edit_search);
        edit.setText("Pocket");
        // Only key-down is sent at first: the results fragment must already exist after it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        Fragment results = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainSearchFragment)
                .getChildFragmentManager().findFragmentByTag(SearchFragment.ContainSearchFragmentString);
        assertTrue(results instanceof ToutiaoSearchFragment);
        // Key-up must not start a second search, so the same results fragment stays added.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertTrue(results.isAdded());
    }

    @Test
    public void serverColoursReadOpaqueOrWithTheirAlpha() {
        // Six hex digits get the opaque alpha FF; with eight digits the first pair (CC here) is
        // kept as the alpha.
        assertEquals(0xFF3F51B5, ViewUtils.getColor("#3F51B5"));
        assertEquals(0xCC3F51B5, ViewUtils.getColor("#CC3F51B5"));
    }
}
