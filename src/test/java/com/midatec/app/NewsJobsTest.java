/*
 * Robolectric tests that drive MainActivity screen by screen: the news feed, interest picking,
 * articles with comments, likes, collecting and sharing, author and tag pages, search history, and
 * pages the system rebuilds. Their data comes from the host in DataConest.HOST; post() writes to
 * it directly when a test needs server-side comments. Every test runs after start(), which builds
 * the activity and clicks main_linearLayout0. The helpers waitFor() and click() poll the main
 * looper in 100 ms steps with short real sleeps, so background loading can finish before a check.
 * Tests also touch static state in TouTiaoLikeUtils, SubCollUtils and FragmentUtils, and that
 * state can carry over between steps.
 */
package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.TouTiaoDataHelper;
import com.midatec.app.mobel.Schema;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.mobel.User;
import com.midatec.app.ui.adapter.Add2Adapter;
import com.midatec.app.ui.adapter.PictureAdapter;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.ui.fragment.AddFragment;
import com.midatec.app.ui.fragment.ImageViewFragment;
import com.midatec.app.ui.fragment.SearchFragment;
import com.midatec.app.ui.fragment.SearchListFragment;
import com.midatec.app.ui.fragment.ToutiaoContentFragment;
import com.midatec.app.ui.fragment.ToutiaoTagMainFragment;
import com.midatec.app.ui.fragment.ToutiaoUserMainFragment;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TouTiaoLikeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Kept so that pagesTheSystemRebuildsShowTheirOwnItems can call recreate(); the activity field
     * must be read again from it afterwards.
     */
    ActivityController<MainActivity> controller;
    /**
     * Reassigned after recreate(), so the helpers always search the current activity's window.
     */
    MainActivity activity;

    @Before
    public void start() {
        // Runs before the activity is built; setup() then carries it through create, start and
        // resume.
        Start.bindDownloadService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the main-looper work queued during setup, so the view with id main_linearLayout0 is
        // in place before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_linearLayout0).performClick();
        // Lets the click's effects settle before any test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the screen shows text ("none": for a second); returns what it shows. */
    List<String> waitFor(String text) throws Exception {
        List<String> texts = new ArrayList<String>();
        // A "none" wait stops after 10 rounds, roughly one second of looper time. Any other text
        // waits up to 300 rounds and stops once a snapshot contains it. The last snapshot is
        // returned whether or not it holds the text, and callers assert on it.
        for (int i = 0; i < ("none".equals(text) ? 10 : 300) && (i == 0 || !texts.contains(text)); i++) {
            // idleFor advances Robolectric's clock so that delayed posts run, while the real sleep
            // gives background threads time to deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            texts.clear();
            // Each round rebuilds the list from scratch, so texts that have left the screen drop
            // out.
            Start.visibleTexts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Searches depth first and returns the first match in child order, or null when no view
     * qualifies.
     */
    View find(View view, String text) {
        // Only an exact, visible match counts, so text inside a hidden fragment's views is passed
        // over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Out of touch mode a list keeps its footer selected as rows come in: scroll the lists to the top.
    void top(View view) {
        if (view instanceof ListView) ((ListView) view).setSelection(0);
        // Recurses through every child, so nested lists are reset as well.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) top(((ViewGroup) view).getChildAt(i));
    }

    void click(String text) throws Exception {
        View view = null;
        // Polls on the same schedule as waitFor, but resets the lists to the top before each
        // search so that rows scrolled out of view come back.
        for (int i = 0; i < 300 && view == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            top(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idle();
            view = find(activity.getWindow().getDecorView(), text);
        }
        // On failure, the message lists what the screen showed after a further waitFor.
        assertTrue("no " + text + " in " + waitFor(text), view != null);
        // a list row is clicked through its list
        while (view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        // A row that is not clickable itself is clicked through its AdapterView, so the list's
        // item-click listener receives the row's position and id, as a tap would deliver them.
        if (!view.isClickable() && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment carries the tag; callers then fail on the dereference.
     */
    Fragment page(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Sets the text directly, with no key events.
     */
    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void readTheNewsFeedByRecommendationAndByDate() throws Exception {
        // The feed shown after start() must include this title.
        assertTrue(waitFor("Trailer: Tower Knights").contains("Trailer: Tower Knights"));
        click("Handheld classics return");
        // The wait for "关注" marks the article page as loaded before it is closed.
        waitFor("关注"); // the page is closed once its answer has come
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // the tab of the day the newest item (ten hours old) came out gets it from the server and keeps it
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR, -10);
        // StringUtils.titleList(day) gives the label of the tab for that day.
        click(StringUtils.titleList(day));
        String kept = "time " + StringUtils.dateinfo(day.getTime());
        // Polls the local store for up to 100 one-second waits, until it holds an item with this
        // date text under id 1.
        for (int i = 0; i < 100 && new TouTiaoDataHelper(activity).notHave(1, kept); i++) waitFor("none");
        // now shown on the day's page as well as on the recommended one
        List<String> texts = waitFor("none");
        // Two copies: one in the day's list and one in the recommended list.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "Handheld classics return"));
    }

    @Test
    public void chooseInterestsAndReadTheirChannels() throws Exception {
        activity.findViewById(R.id.home_adds).performClick();
        // Picks the "Videos" schema in the interest picker.
        click("Videos");
        activity.findViewById(R.id.button_add_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_add_main).performClick();
        // After the two clicks on button_add_main, the chosen column "videos" is expected on
        // screen.
        List<String> texts = waitFor("videos");
        assertTrue(texts.toString(), texts.contains("videos"));
        click("videos");
        texts = waitFor("Trailer: Tower Knights");
        // The videos channel must list its own item and not one from the recommended feed.
        assertTrue(texts.toString(), texts.contains("Trailer: Tower Knights") && !texts.contains("Handheld classics return"));
        // kept for the next start
        TouTiaoLikeUtils.home = null;
        // Clearing home and calling init() reads the saved choice back. The stored entry joins the
        // schema name and the column with "$&", so Videos and videos become "Videos$&videos".
        TouTiaoLikeUtils.init();
        assertEquals(Collections.singleton("Videos$&videos"), TouTiaoLikeUtils.home);
    }

    @Test
    public void openAnArticleAndCommentOnIt() throws Exception {
        click("Handheld classics return");
        waitFor("关注");
        // no comment without a login: the login page opens
        activity.findViewById(R.id.comment_message).performClick();
        waitFor("none");
        assertTrue(page(MainActivity.MainLoginFragmentString).isVisible());
        type(R.id.username_et, "editor");
        type(R.id.password_et, "editor");
        activity.findViewById(R.id.user_confirm).performClick();
        waitFor("关注");
        // Once logged in, the box shows its "写评论" hint.
        assertEquals("写评论", ((TextView) activity.findViewById(R.id.comment_message)).getHint().toString());
        // The count before posting, so the check below expects exactly one more, for example 4
        // becoming 5.
        int before = Integer.parseInt(((TextView) activity.findViewById(R.id.comment_textnum)).getText().toString());
        activity.findViewById(R.id.comment_message).performClick();
        // The comment dialog is the latest one shown, and the text is sent through its
        // message_textview.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.message_edittext)).setText("Nice read");
        dialog.findViewById(R.id.message_textview).performClick();
        List<String> texts = waitFor("Nice read");
        assertTrue(texts.toString(), texts.contains("Nice read"));
        assertEquals(String.valueOf(before + 1), ((TextView) activity.findViewById(R.id.comment_textnum)).getText().toString());
        activity.findViewById(R.id.comment_good_image).performClick();
        waitFor("none");
        // One click on comment_good_image must show a like count of "1".
        assertEquals("1", ((TextView) activity.findViewById(R.id.comment_good)).getText().toString());
        // Records the current states, because earlier runs may have left them on or off; the check
        // only requires that both flip.
        boolean collected = SubCollUtils.getToutiaoConColl(1), subscribed = SubCollUtils.getToutiaoUserSub(1);
        activity.findViewById(R.id.lyl_col).performClick();
        activity.findViewById(R.id.lyl_sub).performClick();
        assertTrue(SubCollUtils.getToutiaoConColl(1) != collected && SubCollUtils.getToutiaoUserSub(1) != subscribed);
        activity.findViewById(R.id.share_back).performClick();
        // The share button must open a ShareDialog, which is dismissed so that later clicks reach
        // the activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click("GBA");
        // "GBA" opens a list in which this review appears.
        assertTrue(waitFor("Review: Pocket Racer").contains("Review: Pocket Racer"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        activity.findViewById(R.id.textview_more).performClick();
        click("Three PSP games to replay");
        waitFor("none");
        // The related list opened by textview_more leads to this article, and its title is read
        // from the content fragment's own view.
        assertEquals("Three PSP games to replay", ((TextView) page(MainActivity.MainToutiaoContentFragmentString).getView()
                .findViewById(R.id.title_content)).getText().toString());
        // its text, which ends after the last tag, is drawn as a phone draws it
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void followAnAuthorAndATag() throws Exception {
        click("Three PSP games to replay");
        waitFor("关注");
        activity.findViewById(R.id.image_bran).performClick();
        List<String> texts = waitFor("Review: Dual Screen Quest");
        // The author page lists that author's item and not the first article.
        assertTrue(texts.toString(), texts.contains("Review: Dual Screen Quest") && !texts.contains("Handheld classics return"));
        activity.findViewById(R.id.coll_back).performClick();
        // coll_back on the author page subscribes to user 2.
        assertTrue(SubCollUtils.getToutiaoUserSub(2));
        // the tag page as an article's tag opens it
        activity.changeto(false, true, ToutiaoTagMainFragment.newInstance("PSP"), MainActivity.MainToutiaoTagMainFragmentString);
        texts = waitFor("Trailer: Tower Knights");
        // The PSP tag page lists its own item and leaves out the author's review.
        assertTrue(texts.toString(), texts.contains("Trailer: Tower Knights") && !texts.contains("Review: Dual Screen Quest"));
        page(MainActivity.MainToutiaoTagMainFragmentString).getView().findViewById(R.id.coll_back).performClick();
        assertTrue(SubCollUtils.getToutiaoTag("PSP"));
    }

    @Test
    public void searchTheNewsWithHistory() throws Exception {
        activity.findViewById(R.id.home_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A search with an empty box shows the SearchListFragment inside the search page.
        activity.findViewById(R.id.button_search).performClick();
        assertTrue(page(MainActivity.MainSearchFragment).getChildFragmentManager()
                .findFragmentByTag(SearchFragment.ContainSearchFragmentString) instanceof SearchListFragment);
        type(R.id.edit_search, "Pocket Racer");
        activity.findViewById(R.id.button_search).performClick();
        List<String> texts = waitFor("Let's play: Pocket Racer");
        // Both titles containing "Pocket Racer" must appear, and an unrelated one must not.
        assertTrue(texts.toString(), texts.contains("Review: Pocket Racer") && texts.contains("Let's play: Pocket Racer")
                && !texts.contains("Trailer: Tower Knights"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        activity.findViewById(R.id.home_search).performClick();
        // After going back and reopening search, the term just used appears in the history list
        // and reruns the search.
        click("Pocket Racer");
        assertTrue(waitFor("Review: Pocket Racer").contains("Review: Pocket Racer"));
    }

    String post(String path, String form) throws Exception {
        // The path is appended straight to DataConest.HOST, so the host value must end where a
        // path can begin.
        HttpURLConnection connection = (HttpURLConnection) new URL(DataConest.HOST + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput with a written body makes this a POST carrying a form-encoded UTF-8 body.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // The "\\A" delimiter makes Scanner return the whole body as one token. An error status
        // makes getInputStream throw an IOException, which ends the test.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void commentsComeTenAPageAndTheEndOfTheListLoadsOlderOnes() throws Exception {
        // The token response is parsed into the user id and token that the comment API needs.
        User.UserRequestData login = new Gson().fromJson(post("api/token/new.json", "username=reviewer&password=reviewer"),
                User.UserRequestData.class);
        // Eleven comments, c0 to c10, so one more than fits on the first page of ten.
        for (int i = 0; i < 11; i++) {
            post("api/post_comment/", "user=" + login.user + "&token=" + login.token + "&flow_id=2&content=c" + i);
        }
        click("Three PSP games to replay");
        // The newest comment, c10, is on the first page, and c0 must wait for the next one.
        waitFor("c10");
        ListView list = (ListView) page(MainActivity.MainToutiaoContentFragmentString).getView().findViewById(R.id.toutiao_listView);
        // Twelve rows: the article, ten comments and the footer.
        Start.waitForRows(list, 10 + 2); // the article, its first ten comments and the footer
        assertEquals(10, list.getCount() - 2);
        // Selecting the footer row asks for the older comments.
        list.setSelection(list.getCount() - 1);
        waitFor("c0");
        String total = ((TextView) activity.findViewById(R.id.comment_textnum)).getText().toString();
        // Once the older page has come in, the comment total matches the comment rows, the row
        // count minus the article and the footer.
        assertEquals(total, String.valueOf(list.getCount() - 2));
    }

    @Test
    public void pagesTheSystemRebuildsShowTheirOwnItems() throws Exception {
        click("Handheld classics return");
        waitFor("关注");
        activity.findViewById(R.id.textview_more).performClick();
        // a related article as the recommendations open it, its author, a tag and a gallery
        activity.changeto(true, true, ToutiaoContentFragment.newInstance(2), MainActivity.MainToutiaoContentFragmentString);
        activity.changeto(false, true, ToutiaoUserMainFragment.newInstance(new Gson().fromJson("{user_id:2,user_name:'reviewer'}", User.class)),
                MainActivity.MainToutiaoUserMainFragmentString);
        activity.changeto(false, true, ToutiaoTagMainFragment.newInstance("PSP"), MainActivity.MainToutiaoTagMainFragmentString);
        activity.changeto(false, true, ImageViewFragment.newInstance("Gallery 3", 3, 1, new ArrayList<String>(Arrays.asList(DataConest.HOST
                + "static/gallery/3/01.jpg")), false), MainActivity.MainImageViewFragmentString);
        waitFor("Gallery 3");
        // a new process has none of the values the pages were opened with
        FragmentUtils.toutiaoContentID = 0;
        FragmentUtils.toutiaoUser = null;
        FragmentUtils.toutiaoTagtag = FragmentUtils.toutiaoMoremroe = FragmentUtils.imageviewName = null;
        FragmentUtils.imageviewUrls = null;
        controller.recreate();
        activity = controller.get();
        // The order follows the fragment manager's list: both articles, then the author, tag and
        // gallery titles, then the related item found in the feed's adapter.
        List<String> expected = Arrays.asList("Handheld classics return", "Three PSP games to replay", "reviewer", "PSP", "Gallery 3", "Three PSP games to replay");
        List<String> shown = new ArrayList<String>();
        // Up to 30 one-second rounds, and each round rebuilds shown from scratch.
        for (int i = 0; i < 30 && !shown.equals(expected); i++) {
            waitFor("none");
            shown.clear();
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof ToutiaoContentFragment) shown.add(((TextView) page.getView().findViewById(R.id.title_content)).getText().toString());
                if (page instanceof ToutiaoUserMainFragment || page instanceof ToutiaoTagMainFragment || page instanceof ImageViewFragment) {
                    shown.add(((TextView) page.getView().findViewById(R.id.title_back)).getText().toString());
                }
            }
            // the related feed, hidden, has its rows in its list's adapter
            ListAdapter more = ((ListView) page(MainActivity.MainToutiaoMoreMainFragmentString).getView().findViewById(R.id.toutiao_listView)).getAdapter();
            // The adapter can be null before the restored feed sets it, and the loop skips it
            // then.
            for (int j = 0; more != null && j < more.getCount(); j++) {
                if (more.getItem(j) instanceof TouTiao && ((TouTiao) more.getItem(j)).getTitle().equals(expected.get(1))) shown.add(expected.get(1));
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void theInterestPickerClosedBeforeItsListComesStaysClosed() throws Exception {
        // The lambda opens the interest picker and returns it; the helper closes it before its
        // answer arrives.
        Fragment add = Start.openAndCloseBeforeItsAnswer(activity, () -> {
            AddFragment page = new AddFragment();
            activity.changeto(false, false, page, MainActivity.MainToutiaoAddFragmentString);
            return page;
        });
        // The fragment must not be added again once its list comes in.
        assertFalse(add.isAdded());
    }

    @Test
    public void anArticleClosedBeforeItsAnswerIsShownStaysClosed() throws Exception {
        Fragment article = Start.openAndCloseBeforeItsAnswer(activity, () -> {
            // The same check for an article opened as the recommendations open one.
            ToutiaoContentFragment page = ToutiaoContentFragment.newInstance(2);
            activity.changeto(true, true, page, MainActivity.MainToutiaoContentFragmentString);
            return page;
        });
        assertFalse(article.isAdded());
    }

    @Test
    public void theInterestListCountsTheSchemasItHas() {
        Add2Adapter adapter = new Add2Adapter(activity, new ArrayList<Schema>());
        // An empty schema list gives no rows.
        assertEquals(0, adapter.getCount());
        adapter.setContent(Arrays.asList(new Gson().fromJson("{name:'Videos',color:'#ff0000',column_list:['videos','trailers']}", Schema.class)));
        // Rows are counted per column: one schema with two columns gives 2.
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void aPictureCellReboundToAGalleryWithNoImagesDropsTheOldPicture() throws Exception {
        // Starts with no cursor, and newView and bindView are given one directly.
        PictureAdapter adapter = new PictureAdapter(activity, null);
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "json"});
        // A gallery whose image list is empty.
        rows.addRow(new Object[]{2, "{gallery_id:2,imgs:[]}"});
        rows.moveToFirst();
        View cell = adapter.newView(activity, rows, null);
        ImageView image = (ImageView) cell.findViewById(R.id.iv_normal);
        image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // the cell's earlier gallery
        adapter.bindView(cell, activity, rows);
        // Binding must replace the earlier bitmap, so the cell no longer shows a BitmapDrawable.
        assertFalse(image.getDrawable() instanceof BitmapDrawable);
    }
}
