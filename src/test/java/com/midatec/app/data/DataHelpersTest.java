/*
 * Tests the app's database helpers through Robolectric, writing model objects parsed with Gson and
 * reading them back either with the helpers' own queries or by counting the rows that
 * DataProvider's URIs return. One group of tests covers comments and replies and checks paging,
 * categories and change notifications. Another covers pictures and search history and checks
 * next/previous order and duplicates. The last covers game download rows, where weekly hot
 * entries, finished downloads and ROMs found on the card all share one table keyed by package.
 * Every helper is built on the same application context, so all of them reach one database.
 */
package com.midatec.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.midatec.app.App;
import com.midatec.app.dao.DataProvider;
import com.midatec.app.mobel.BBSComment;
import com.midatec.app.mobel.BellePicture;
import com.midatec.app.mobel.Comment;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.GameDownload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data helpers as the app uses them: rows go through DataProvider into the app's database. */
@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** DataProvider keeps one database for the process, so each test starts from empty tables. */
    @Before
    public void clearTables() {
        // App.dbInit() runs before any helper is built, so the deleteAll below and every test work
        // on the database it sets up.
        App.dbInit();
        new GameDownloadDataHelper(context).deleteAll();
    }

    /**
     * Gson.fromJson(String, ...) parses leniently, which is why the tests can write unquoted keys
     * such as {comment_id:11} and single-quoted values such as 'a.b'. Fields missing from the JSON
     * keep their Java defaults (0 or null).
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * For example, comment(12, 200) parses {comment_id:12,pub_mktime:200} and leaves every other
     * field at its default.
     */
    private static Comment comment(int id, int mktime) {
        return json("{comment_id:" + id + ",pub_mktime:" + mktime + "}", Comment.class);
    }

    /**
     * With no projection or selection this counts every row behind the URI, across all categories.
     * Use it only where the total over all categories is what matters. The cursor is closed so
     * that repeated counts do not leave cursors open.
     */
    private int count(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void rowsAHelperWritesComeBackThroughTheProviderAndWakeItsLoaders() {
        // App's first start stored the default game tags through SubCollDataHelper.
        assertEquals(Arrays.asList("萌物", "妹子福利", "经营", "恐怖"), new SubCollDataHelper(context).getGameTag());

        // A one-element array lets the anonymous observer set a flag that the test can read
        // afterwards. A captured local must be effectively final.
        final boolean[] changed = new boolean[1];
        // notifyForDescendants is false, so only notifications for exactly COMMENT_CONTENT_URI set
        // the flag. With a null Handler, onChange is not posted to a looper, so the flag can be
        // checked without idling.
        context.getContentResolver().registerContentObserver(DataProvider.COMMENT_CONTENT_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        CommentDataHelper helper = new CommentDataHelper(context);
        // The two calls use different categories (5/"new5" and 6/"new6"). Comment 13 must
        // therefore stay out of the new5 loader below.
        helper.bulkInsert(Arrays.asList(comment(11, 100), comment(12, 200)), 5, "new5");
        helper.bulkInsert(Arrays.asList(comment(13, 300)), 6, "new6");

        // Calling loadInBackground directly runs the loader's query on the test thread, without a
        // LoaderManager.
        Cursor cursor = helper.getCursorLoader("new5").loadInBackground();
        List<Integer> ids = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            ids.add(Comment.fromCursor(cursor).getComment_id());
        }
        cursor.close();
        // The loader returns 12 before 11, so it orders the category in descending order. 13 is
        // absent because it was stored under new6.
        assertEquals(Arrays.asList(12, 11), ids);
        assertTrue(changed[0]);
    }

    @Test
    public void aPageFetchedAgainIsStoredOnce() {
        List<Comment> comments = Arrays.asList(comment(21, 100), comment(22, 200));
        CommentDataHelper commentHelper = new CommentDataHelper(context);
        commentHelper.bulkInsert(comments, 5, "new5");
        // The same page is stored a second time, yet the count stays at 2. Re-inserting known ids
        // replaces rows instead of adding copies.
        commentHelper.bulkInsert(comments, 5, "new5");
        assertEquals(2, count(DataProvider.COMMENT_CONTENT_URI));

        BBSCommentDataHelper replyHelper = new BBSCommentDataHelper(context);
        List<BBSComment> page1 = Arrays.asList(json("{comment_id:31}", BBSComment.class), json("{comment_id:32}", BBSComment.class));
        replyHelper.bulkInsert(page1, 7, "7");
        replyHelper.bulkInsert(page1, 7, "7");
        // Reply 30 is an id not seen before, so it adds a row: 2 + 1 = 3.
        replyHelper.bulkInsert(Arrays.asList(json("{comment_id:30}", BBSComment.class)), 7, "7");
        assertEquals(3, count(DataProvider.BBSCOMMENT_CONTENT_URI));

        PictureDataHelper pictureHelper = new PictureDataHelper(context);
        List<BellePicture> galleries = Arrays.asList(json("{gallery_id:3,imgs:[]}", BellePicture.class));
        pictureHelper.bulkInsert(galleries, PictureDataHelper.BELLE);
        pictureHelper.bulkInsert(galleries, PictureDataHelper.BELLE);
        // Gallery 3 under BELLE twice gives one row, and under IKON it adds a second. The same
        // gallery id in another category counts as a row of its own.
        pictureHelper.bulkInsert(galleries, PictureDataHelper.IKON);
        assertEquals(2, count(DataProvider.PICTURE_CONTENT_URI));
    }

    @Test
    public void listHelpersPageInTheirOwnOrder() {
        PictureDataHelper pictures = new PictureDataHelper(context);
        // The galleries are inserted as 3, 9, 7, yet next(7) is 9 and prev(7) is 3, so next and
        // prev follow gallery_id order, not insertion order. Gallery 8 sits between 7 and 9 but is
        // stored under CARTOON, so it is never returned for BELLE.
        pictures.bulkInsert(Arrays.asList(json("{gallery_id:3}", BellePicture.class), json("{gallery_id:9}", BellePicture.class),
                json("{gallery_id:7}", BellePicture.class)), PictureDataHelper.BELLE);
        pictures.bulkInsert(Arrays.asList(json("{gallery_id:8}", BellePicture.class)), PictureDataHelper.CARTOON);
        assertEquals(9, pictures.next(7, PictureDataHelper.BELLE).getGallery_id());
        assertEquals(3, pictures.prev(7, PictureDataHelper.BELLE).getGallery_id());
        // 9 is the highest BELLE id, so there is nothing after it and next returns null.
        assertNull(pictures.next(9, PictureDataHelper.BELLE));

        SearchDataHelper searches = new SearchDataHelper(context);
        searches.bInsert("mario", SearchDataHelper.GAME);
        searches.bInsert("zelda", SearchDataHelper.GAME);
        searches.bInsert("mario", SearchDataHelper.GAME);
        searches.bInsert("news", SearchDataHelper.TOUTIAO);
        // "mario" is inserted twice but listed once, and the TOUTIAO term does not appear in the
        // GAME list.
        assertEquals(Arrays.asList("mario", "zelda"), searches.getBase(SearchDataHelper.GAME));
    }

    @Test
    public void weeklyHotGamesLeaveTheUsersGamesAsTheyAre() {
        GameDownloadDataHelper helper = new GameDownloadDataHelper(context);
        Game3 downloaded = json("{game_id:1,pack:'a.b',title_cn:'A',versionName:'ANDROID'}", Game3.class);
        // The first row for package a.b is a finished download.
        helper.insert(GameDownload.fromGame(downloaded, GameDownloadDataHelper.FINISH));
        helper.replaceWeek(GameDownload.fromGame3(downloaded, 7));
        // replaceWeek of the same game under 7 leaves a.b's finish state at FINISH instead of
        // resetting it.
        assertEquals(GameDownloadDataHelper.FINISH, helper.query("a.b").getFinish());

        helper.replaceWeek(GameDownload.fromGame3(json("{game_id:2,pack:'c.d',title_cn:'C'}", Game3.class), 7));
        helper.replaceWeek(GameDownload.fromGame3(json("{game_id:2,pack:'c.d',title_cn:'C2'}", Game3.class), 7));
        // The second replaceWeek for package c.d updates the existing row, so the name becomes C2.
        // The table then holds only a.b and c.d.
        assertEquals("C2", helper.query("c.d").getName());
        assertEquals(2, count(DataProvider.GAMEDOWNLOAD_CONTENT_URI));

        // A ROM found on the card takes over the hot entry of the same code.
        helper.replaceJson(GameDownload.fromRom("/sd/pujia/GBA/c.gba", "c.gba", "c.d", "GBA"));
        // The ROM carries c.d's code, and the count stays at 2, so replaceJson rewrote the c.d
        // row. That row is now the first one queryAll(6) returns, with the ROM's path and
        // platform.
        GameDownload rom = helper.queryAll(6).get(0);
        assertEquals("/sd/pujia/GBA/c.gba", rom.getApk_path());
        assertEquals("GBA", rom.getVersionName());
        assertEquals(2, count(DataProvider.GAMEDOWNLOAD_CONTENT_URI));
    }
}
