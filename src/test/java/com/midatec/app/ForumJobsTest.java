/*
 * Drives the forum tab of the main activity under Robolectric on a 360 by 1000 dp screen, tapping
 * views and reading what is shown while the main looper is advanced in short steps, so that the
 * app's network answers can arrive. screen() picks the window of a showing dialog or else the
 * activity's, find() walks that tree depth-first for a shown view by text or by id, and waitFor
 * and waitIn poll it until a text shows. post() and asEditor() call DataConest.HOST over HTTP to
 * change the server's data, such as new replies or topics, which the app must then fetch. start()
 * opens the forum tab, so every test begins there.
 */
package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.ui.fragment.BBSFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** The forum's jobs, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ForumJobsTest {
    /**
     * Kept so that tests can call recreate(); after that the activity field has to be read again
     * from controller.get(), because the old instance has been destroyed.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        Start.bindDownloadService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Opens the forum tab without idling the looper, so each test waits for the texts it needs
        // itself.
        activity.findViewById(R.id.main_linearLayout2).performClick();
    }

    /**
     * getLatestDialog still returns a dialog after it is dismissed, so isShowing is checked;
     * otherwise searches would run inside a closed window.
     */
    View screen() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    void settle() throws Exception {
        // Each round runs 100 ms of main-looper time and then sleeps 50 ms of real time, so that
        // background threads can post their results before the next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    /** Idles the app until the screen (or the dialog on top) shows the text; returns its view. */
    View waitFor(String text) throws Exception {
        // At most 100 rounds, about 10 s of looper time and 5 s of real sleep; on failure the
        // message lists every visible text on the current screen.
        for (int i = 0; i < 100; i++) {
            settle();
            View found = find(screen(), text, 0);
            if (found != null) return found;
        }
        List<String> texts = new ArrayList<String>();
        Start.visibleTexts(screen(), texts);
        throw new AssertionError("no " + text + " in " + texts);
    }

    /** The shown view with this text, or with this id when id is not 0. */
    static View find(View view, String text, int id) {
        // isShown also checks ancestors, so a view inside a hidden page never matches, even though
        // it is still in the tree.
        if (!view.isShown()) return null;
        // With id 0 a TextView, or any subclass such as a Button or EditText, matches only when
        // its whole text is equal. With a nonzero id the text argument is ignored, so shown()
        // passes null.
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // Children are searched in order, and the first match, depth-first, wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, id);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    void tapRow(String text) throws Exception {
        // The matched text usually sits inside a row's layout; the loop climbs to the ListView's
        // direct child, because performItemClick needs the row view itself and its position.
        View row = waitFor(text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        // Calls the list's item-click listener as a tap on the row would, with 0 passed as the row
        // id.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    View shown(int id) {
        // Returns null when no shown view has the id; callers cast and click the result directly,
        // so a missing view fails the test with a NullPointerException.
        return find(screen(), null, id);
    }

    void type(int id, String text) {
        ((EditText) shown(id)).setText(text);
    }

    /** A topic's comment box sends a user who isn't logged in to the login page; logs in there as editor. */
    void login() throws Exception {
        // Tapping the comment box while logged out opens the login page, whose 登录 text is waited
        // for before the fields are filled.
        shown(R.id.comment_message).performClick();
        waitFor("登录");
        type(R.id.username_et, "editor");
        type(R.id.password_et, "editor");
        shown(R.id.user_confirm).performClick();
        // After the confirm the topic shows again; the comment box's hint changing to 写评论 shows
        // that the session is logged in.
        waitFor("刷新评论");
        assertEquals("写评论", ((TextView) shown(R.id.comment_message)).getHint().toString());
    }

    @Test
    public void browseTheForum() throws Exception {
        waitFor("Save file lost after update");
        waitFor("Post your setups");
        // Switches forums through the version list by clicking the parent view of the GBA label;
        // that forum's sections Help and Share and its topic must then show.
        activity.findViewById(R.id.bbs_version_list).performClick();
        ((View) waitFor("GBA").getParent()).performClick();
        waitFor("Help");
        waitFor("Share");
        waitFor("Save file lost after update");
    }

    @Test
    public void readATopicAndReply() throws Exception {
        // Opens the first topic; its body and its existing reply must load before the login.
        tapRow("Save file lost after update");
        waitFor("Check the SO folder.");
        waitFor("Any way to get it back?");
        login();
        shown(R.id.comment_message).performClick();
        // Sending with empty text only shows the 请填写内容 toast and does not send anything.
        shown(R.id.message_textview).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        type(R.id.message_edittext, "A restart helped me too");
        shown(R.id.message_textview).performClick();
        // Waits up to 100 rounds for the send dialog to close, which happens once the server has
        // answered.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) settle();
        waitFor("A restart helped me too");
        // The count reads 3: the replies already on the topic plus the one just sent.
        assertEquals("3", ((TextView) shown(R.id.comment_textnum)).getText().toString());

        // The favourite button's toast names the topic's title after 已经收藏.
        shown(R.id.lyl_love).performClick();
        idle();
        assertEquals("已经收藏 Save file lost after update", ShadowToast.getTextOfLatestToast());
        shown(R.id.share_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    void idle() {
        // Runs every task due now without moving the clock, unlike settle(), so delayed work stays
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postATopic() throws Exception {
        waitFor("Post your setups");
        // Writing a topic while logged out is refused with the 请先登录 toast.
        shown(R.id.home_write).performClick();
        idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        tapRow("Post your setups");
        waitFor("Here is mine.");
        login();
        // After logging in through a topic, back leads to the forum list, whose 版块 text shows that
        // the list is on screen.
        shown(R.id.imagebutton_back).performClick();
        waitFor("版块");
        shown(R.id.home_write).performClick();
        waitFor("Screenshots");
        assertEquals("Art", ((Spinner) shown(R.id.subject_spinner3)).getSelectedItem());
        // The send checks the content before the title: with both empty the toast asks for more
        // than 10 characters, and with 29 characters of content it then asks for a title.
        shown(R.id.message_textview).performClick();
        assertEquals("内容必须大于10", ShadowToast.getTextOfLatestToast());
        type(R.id.subject_context_text, "My desk with three handhelds.");
        shown(R.id.message_textview).performClick();
        assertEquals("怎么可能没有标题", ShadowToast.getTextOfLatestToast());
        type(R.id.subject_title_text, "Desk photo");

        // The content URI is registered with the bytes of a 4 by 4 PNG, so that when the
        // image-pick result returns this URI the app can read a real picture and upload it.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shown(R.id.message_imageview).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        TextView text = (TextView) activity.findViewById(R.id.subject_context_text);
        // The upload's server path is appended straight after the typed content; the loop waits up
        // to 100 rounds for /static/upload/ to appear.
        for (int i = 0; i < 100 && !text.getText().toString().contains("/static/upload/"); i++) settle();
        assertTrue(text.getText().toString().startsWith("My desk with three handhelds./static/upload/"));

        // A send the server fails (404) closes the wait dialog and keeps the form for another try.
        String subjectUrl = DataConest.URLSUBJECT;
        // URLSUBJECT is a static field; it is restored before the assert, so a failing check
        // cannot leave the other tests sending to the 404 path.
        DataConest.URLSUBJECT = DataConest.HOST + "api/post_topic_gone/";
        shown(R.id.message_textview).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) settle();
        DataConest.URLSUBJECT = subjectUrl;
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second send goes to the normal path; the new topic is then looked for under 版块 and
        // the Screenshots section.
        shown(R.id.message_textview).performClick();
        waitFor("版块").performClick();
        ((View) waitFor("Screenshots").getParent()).performClick();
        waitFor("Desk photo");
    }

    @Test
    public void searchTheForum() throws Exception {
        shown(R.id.home_search).performClick();
        idle();
        type(R.id.edit_search, "pocket");
        shown(R.id.button_search).performClick();
        waitFor("My Pocket Racer lap");
        // find returns null for a topic that the search for pocket does not match.
        assertTrue(find(screen(), "Post your setups", 0) == null);
    }

    @Test
    public void repliesComeTenAPageAndNoneTwice() throws Exception {
        // The topic's own author replies, so that no one else gets notices of it.
        Map<?, ?> user = new Gson().fromJson(post("api/token/new.json", "username=editor&password=editor"), Map.class);
        // Eleven replies, one more than a page of ten, so Lap 1 can only show after a second page
        // is loaded.
        for (int n = 1; n <= 11; n++) {
            post("api/post_reply/", "user=" + ((Number) user.get("user")).intValue() + "&token=" + user.get("token")
                    + "&topic_id=2&content=Lap+" + n);
        }
        tapRow("My Pocket Racer lap");
        waitFor("Lap 11");
        ListView list = (ListView) shown(R.id.bbs_listView);
        Start.waitForRows(list, 1 + 10 + 1); // the topic, its first ten replies and the footer
        // Selecting the last row, the footer, makes the list fetch the next page; the final count
        // of 13 shows that Lap 1 was added once and no earlier reply was added again.
        list.setSelection(list.getCount() - 1);
        waitFor("Lap 1");
        assertEquals(1 + 11 + 1, list.getCount());
    }

    /** The text's view inside the page with this tag, waiting for it; null when it never shows. */
    View waitIn(String tag, String text) throws Exception {
        // Unlike waitFor, it searches only the fragment with the tag, treats a fragment without a
        // view yet as not found, and returns null after 100 rounds instead of failing.
        for (int i = 0; i < 100; i++) {
            settle();
            View page = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
            View found = page == null ? null : find(page, text, 0);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Refreshes again, as a user does, until the page shows the text: a refresh asked for while the
     * rebuilt page still loads a page of its list is dropped.
     */
    View refreshUntil(String tag, String text, Runnable refresh) throws Exception {
        // At most three refreshes, each followed by up to 100 settle rounds.
        for (int i = 0; i < 3; i++) {
            refresh.run();
            View found = waitIn(tag, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aTopicTheSystemRebuildsKeepsItsComments() throws Exception {
        tapRow("Post your setups");
        waitFor("Here is mine.");
        // The topic's author replies meanwhile; the rebuilt page's 刷新评论 fetches it.
        asEditor("api/post_reply/", "topic_id=3&content=Mine+has+a+stand");
        // recreate destroys the activity and builds it again, as the system does after a
        // configuration change; fragments come back by their tags.
        controller.recreate();
        activity = controller.get();
        View refresh = waitIn(MainActivity.MainBBSContentFragmentString, "刷新评论");
        assertTrue(refreshUntil(MainActivity.MainBBSContentFragmentString, "Mine has a stand", refresh::performClick) != null);
        assertTrue(waitIn(MainActivity.MainBBSContentFragmentString, "Here is mine.") != null);
    }

    @Test
    public void aForumTheSystemRebuildsStillRefreshes() throws Exception {
        waitFor("Post your setups");
        activity.findViewById(R.id.bbs_version_list).performClick();
        ((View) waitFor("GBA").getParent()).performClick();
        waitFor("Save file lost after update");
        asEditor("api/post_topic/", "forum_id=2&subject=Battery+light+blinks&content=Since+this+morning.");
        controller.recreate();
        activity = controller.get();
        waitIn(MainActivity.MainBBSMainFragment, "Save file lost after update");
        // A refresh calls onRefresh on every visible BBSFragment among the main forum fragment's
        // child pages, as a pull to refresh would.
        assertTrue(refreshUntil(MainActivity.MainBBSMainFragment, "Battery light blinks", () -> {
            for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager()
                    .findFragmentByTag(MainActivity.MainBBSMainFragment).getChildFragmentManager().getFragments()) {
                if (page.isVisible()) ((BBSFragment) page).onRefresh();
            }
        }) != null);
    }

    /** Posts the form as the editor. */
    static String asEditor(String path, String form) throws Exception {
        // Gson reads the JSON number user as a Double, so it goes through Number.intValue before
        // it is put into the form.
        Map<?, ?> user = new Gson().fromJson(post("api/token/new.json", "username=editor&password=editor"), Map.class);
        return post(path, "user=" + ((Number) user.get("user")).intValue() + "&token=" + user.get("token") + "&" + form);
    }

    static String post(String path, String form) throws Exception {
        // setDoOutput makes the request a POST carrying the UTF-8 form body. For a 4xx or 5xx
        // answer getInputStream throws, so a failing call fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(DataConest.HOST + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes the whole body a single token; next() throws if the body is
        // empty.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
