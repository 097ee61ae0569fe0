/*
 * Drives the games side of the main activity under Robolectric: game pages and their tabs, the
 * home pager, tags, search, and downloads through to installing and opening a game. Some parts are
 * also called directly: BootReceiver for package broadcasts, the download service,
 * GameDownloadDataHelper and the PSP scan. waitUntil polls a condition while advancing the main
 * looper and sleeping, so that downloads and network answers running on other threads can finish.
 * texts and waitFor read the visible texts of a fragment found by tag, or of the whole window.
 * Progress is read from each record's finish value, which the tests expect to be 3 after a
 * download, 4 after an install and 6 after an emulator game has been unpacked.
 */
package com.midatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.receiver.BootReceiver;
import com.midatec.app.ui.fragment.MainUIFragment;
import com.midatec.app.util.SubCollUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The game jobs, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Kept so that tests can recreate the activity; activity must be read again from it
     * afterwards.
     */
    org.robolectric.android.controller.ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Download records are looked up by package; query returns null when there is no record.
     */
    GameDownloadDataHelper downloads;

    @Before
    public void start() throws Exception {
        Start.bindDownloadService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        downloads = new GameDownloadDataHelper(activity);
        // Every test starts on the games tab with its home page loaded, which Pocket Racer's name
        // showing proves.
        click(R.id.main_linearLayout1);
        waitFor(null, "Pocket Racer");
    }

    void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, 30 s of looper time plus about 9 s of real sleep; the condition is
        // checked once more after the loop, so a timeout fails the test.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.call());
    }

    /** The texts shown by the page under tag (null: the whole screen). */
    List<String> texts(String tag) {
        List<String> texts = new ArrayList<String>();
        // A tag whose fragment is missing, or whose view is not made yet, gives an empty list
        // instead of an exception.
        Fragment page = tag == null ? null : activity.getSupportFragmentManager().findFragmentByTag(tag);
        View view = tag == null ? activity.getWindow().getDecorView() : page == null ? null : page.getView();
        if (view != null) Start.visibleTexts(view, texts);
        return texts;
    }

    List<String> waitFor(final String tag, final String text) throws Exception {
        // Matches against the list joined into one string, so any part of a shown text counts, not
        // only a whole text.
        waitUntil(() -> texts(tag).toString().contains(text));
        return texts(tag);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Only tasks due now are run; delayed work stays queued until a later wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> pagerPage(int page, String text) throws Exception {
        // Moves the home pager to the page, then takes that page's fragment from the container
        // fragment's private fragmentList through reflection, and polls its view for the text.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(page);
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainUIFragmentString)
                .getChildFragmentManager().findFragmentByTag(MainUIFragment.ContainUIFragmentString);
        java.lang.reflect.Field pages = main.getClass().getDeclaredField("fragmentList");
        pages.setAccessible(true);
        final Fragment f = ((List<Fragment>) pages.get(main)).get(page);
        final List<String> texts = new ArrayList<String>();
        waitUntil(() -> {
            texts.clear();
            if (f.getView() != null) Start.visibleTexts(f.getView(), texts);
            // The list is cleared on each poll, so the returned texts are the page's texts at the
            // moment the text first showed.
            return texts.contains(text);
        });
        return texts;
    }

    void openGame(int homeIcon, final String title) throws Exception {
        click(homeIcon);
        waitFor(MainActivity.MainGameContentFragmentString, title);
    }

    View gameButton() {
        // The same button is used to download, install and open, depending on the state of the
        // game's record.
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameContentFragmentString)
                .getView().findViewById(R.id.download_game_view_item_download_button);
    }

    @Test
    public void browseTheGameLibraryAndFilterByLanguage() throws Exception {
        assertTrue(texts(null).contains("Tower Knights")); // home: hot games
        // Page 1 lists all games; page 2 lists hot games down to its The End footer without Block
        // Run.
        assertTrue(pagerPage(1, "Block Run").contains("Kart Party")); // all games
        assertFalse(pagerPage(2, "The End").contains("Block Run")); // hot games
        // translation-request ranking, most asked for first: two users ask for Dungeon Pocket
        for (String name : new String[] {"editor", "reviewer"}) {
            java.util.Map<?, ?> user = new com.google.gson.Gson().fromJson(
                    ForumJobsTest.post("api/token/new.json", "username=" + name + "&password=" + name), java.util.Map.class);
            // Each user signs in with its own token before asking, so the two requests count
            // separately.
            ForumJobsTest.post("api/game_qhh/2/", "user=" + ((Number) user.get("user")).intValue() + "&token=" + user.get("token"));
        }
        pagerPage(3, "Dungeon Pocket");
        assertTrue(texts(null).contains("恐怖")); // a saved tag's tab

        click(R.id.home_adds);
        // The language choice is made by dispatching a touch-down at (0, 0) on the popup's
        // popview_3 view; afterwards the all-games page no longer lists Block Run.
        View jp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popview_3);
        jp.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> all = pagerPage(1, "Dungeon Pocket");
        assertTrue(all.toString(), !all.contains("Block Run"));
    }

    @Test
    public void aTagsListIsShownAndKept() throws Exception {
        click(R.id.adv_button3); // hot tag "rpg"
        List<String> rpg = waitFor(MainActivity.MainGameTagFragmentString, "Dungeon Pocket");
        // The rpg tag's list holds Dual Screen Quest but not Pocket Racer.
        assertTrue(rpg.contains("Dual Screen Quest") && !rpg.contains("Pocket Racer"));
        click(R.id.coll_back);
        // Pressing coll_back on a tag's page saves the tag, which getGameTag then reports.
        assertTrue(SubCollUtils.getGameTag("rpg"));
    }

    @Test
    public void aHotTagButtonWithNoTagFromTheServerDoesNothing() throws Exception {
        // Finds the GameHomeFragment among the container's child pages and replaces its private
        // hotTags with two entries; button 4 then opens no tag page, while button 2 still opens
        // one.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainUIFragmentString)
                .getChildFragmentManager().findFragmentByTag(MainUIFragment.ContainUIFragmentString).getChildFragmentManager().getFragments()) {
            if (!(f instanceof com.midatec.app.ui.fragment.GameHomeFragment)) continue;
            java.lang.reflect.Field tags = f.getClass().getDeclaredField("hotTags");
            tags.setAccessible(true);
            tags.set(f, new ArrayList<String>(java.util.Arrays.asList("racing", "rpg"))); // a server with two hot tags
        }
        click(R.id.adv_button4);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameTagFragmentString));
        click(R.id.adv_button2);
        waitFor(MainActivity.MainGameTagFragmentString, "Dungeon Pocket");
    }

    @Test
    public void aGamePageComesBackWhenTheSystemRebuildsIt() throws Exception {
        // The gift tab is opened too, so that the rebuilt page has to restore it as well.
        openGame(R.id.home_game_image1, "Race through twelve tracks.");
        giftButton(); // its gift tab made too
        // a new process: the shared fields hold their first values again
        com.midatec.app.util.FragmentUtils.gameContentPack = "com.ligensoft.homerunking";
        com.midatec.app.util.FragmentUtils.gameContenName = null;
        com.midatec.app.util.FragmentUtils.gameDetailDetail = null;
        com.midatec.app.util.FragmentUtils.gameCommentgameID = 0;
        com.midatec.app.util.FragmentUtils.giftlist = null;
        controller.recreate();
        activity = controller.get();
        List<String> page = waitFor(MainActivity.MainGameContentFragmentString, "Race through twelve tracks.");
        // After the rebuild the page shows the game again, and 详情 shows exactly once, so no tab
        // was added twice.
        assertTrue(page.toString(), page.contains("Pocket Racer") && page.indexOf("详情") == page.lastIndexOf("详情"));
    }

    @Test
    public void aGamePageClosedBeforeItsGameIsShownStaysClosed() throws Exception {
        // The click is made through Start.openAndCloseBeforeItsAnswer, and the fragment it returns
        // must not be added once the game's answer arrives.
        Fragment page = Start.openAndCloseBeforeItsAnswer(activity, () -> {
            click(R.id.home_game_image1);
            return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameContentFragmentString);
        });
        assertFalse(page.isAdded());
    }

    @Test
    public void downloadInstallAndOpenAnAndroidGame() throws Exception {
        openGame(R.id.home_game_image4, "Grow crops in the clouds.");
        assertFalse(texts(MainActivity.MainGameContentFragmentString).toString().contains("求汉化")); // a Chinese game
        gameButton().performClick();
        // Waits for the finish value 3 and the button's 安装 text; the saved APK must be 256 KiB,
        // 262144 bytes.
        waitUntil(() -> downloads.query("com.example.skyfarm").getFinish() == 3);
        waitFor(MainActivity.MainGameContentFragmentString, "安装");
        GameDownload row = downloads.query("com.example.skyfarm");
        assertEquals(256 * 1024, new File(row.getApk_path()).length());

        gameButton().performClick();
        // The install click starts an intent typed as an Android package archive; the system's
        // package-added broadcast is simulated by calling BootReceiver, which moves the record to
        // 4.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.skyfarm"));
        new BootReceiver().onReceive(activity, added);
        assertEquals(4, downloads.query("com.example.skyfarm").getFinish());

        // Registers a launcher activity for the package, so that the open click resolves to
        // com.example.skyfarm.Main.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.skyfarm");
        android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = "com.example.skyfarm";
        main.activityInfo.name = "com.example.skyfarm.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, main);
        gameButton().performClick(); // open
        assertEquals("com.example.skyfarm.Main", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A package-removed broadcast deletes the game's record.
        new BootReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REMOVED, added.getData()));
        assertEquals(null, downloads.query("com.example.skyfarm"));
    }

    @Test
    public void anEmulatorGameIsUnpackedAndOpensInItsEmulatorFromTheGameCentre() throws Exception {
        // Empty core files made in advance, so opening the game needs no core download.
        new File(DataConest.GBASOPATH).mkdirs();
        new File(DataConest.GBASOPATH, "libgba.so").createNewFile();
        new File(DataConest.GBASOPATH, "rom_config.ini").createNewFile();
        openGame(R.id.home_game_image1, "Race through twelve tracks.");
        gameButton().performClick();
        // The first click downloads the zip (finish 3), the second unpacks it (finish 6); the
        // record's path then points at the 1024-byte rom.
        waitUntil(() -> downloads.query("MTGA").getFinish() == 3);
        gameButton().performClick(); // install: unpack
        waitUntil(() -> downloads.query("MTGA").getFinish() == 6);
        String rom = downloads.query("MTGA").getApk_path();
        assertTrue(rom, rom.endsWith("pujia_MTGA.gba") && new File(rom).length() == 1024);

        // Shows the game centre in the activity; the NDS list must not hold the GBA game, and the
        // GBA list's row button starts EmulatorActivity with the rom's path as its data.
        activity.changeto(false, true, com.midatec.app.ui.fragment.GameCenterFragment.newInstance(), "GameCenter");
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.gamecenter_nds_list);
        assertFalse(texts("GameCenter").contains("Pocket Racer"));
        click(R.id.gamecenter_gba_list);
        waitFor("GameCenter", "Pocket Racer");
        click(R.id.download_installed_item_delete_button);
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(com.zalvevik.gba.EmulatorActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(rom, play.getData().getPath());
    }

    @Test
    public void aVanishedZipIsNotUnpacked() throws Exception {
        // Removes any record left from earlier runs, so the game is downloaded fresh.
        downloads.delete("MTGA");
        openGame(R.id.home_game_image1, "Race through twelve tracks.");
        gameButton().performClick();
        waitUntil(() -> downloads.query("MTGA").getFinish() == 3);
        // The zip is deleted between the download and the install, so the unpacking finds no file.
        new File(downloads.query("MTGA").getApk_path()).delete();
        gameButton().performClick(); // install
        // extractorRunning is a static flag; waiting for it to clear makes the checks run after
        // any unpacking has ended.
        waitUntil(() -> !com.midatec.app.util.FragmentUtils.extractorRunning); // an unpacking started would end here
        assertEquals("不知为啥压缩包消失了", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("解压成功"));
        // The record whose zip vanished is removed.
        assertEquals(null, downloads.query("MTGA"));
    }

    void login() throws Exception {
        // Logs in through the Me tab, waits for LoginUtils.real() to report a login, then goes
        // back to the games tab.
        click(R.id.main_linearLayout3);
        click(R.id.tv_login);
        ((EditText) activity.findViewById(R.id.username_et)).setText("editor");
        ((EditText) activity.findViewById(R.id.password_et)).setText("editor");
        click(R.id.user_confirm);
        waitUntil(() -> com.midatec.app.util.LoginUtils.real());
        click(R.id.main_linearLayout1);
        waitFor(null, "Pocket Racer");
    }

    View giftButton() throws Exception {
        ((ViewPager) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameContentFragmentString)
                .getView().findViewById(R.id.main_viewpager)).setCurrentItem(2);
        waitFor(MainActivity.MainGameContentFragmentString, "Starter pack");
        return activity.findViewById(R.id.gift_botton);
    }

    @Test
    public void lookAtAGameAndClaimItsGiftOnce() throws Exception {
        login();
        openGame(R.id.home_game_image1, "Race through twelve tracks.");
        // The photo opens a PhotoDialog; the coll_back button then collects the game, which
        // getGameConColl(1) reports.
        activity.findViewById(R.id.photoView).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.midatec.app.ui.dialog.PhotoDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        click(R.id.coll_back);
        assertTrue(SubCollUtils.getGameConColl(1));

        giftButton().performClick();
        // A claim shows gift_line with the key, which is read here so it can be compared after
        // reopening.
        waitUntil(() -> activity.findViewById(R.id.gift_line).isShown());
        String key = ((android.widget.TextView) activity.findViewById(R.id.gift_key)).getText().toString();
        android.widget.ListView gifts = (android.widget.ListView) activity.findViewById(R.id.frame_listview_listview);
        android.widget.ListAdapter rows = gifts.getAdapter();
        // A list with headers wraps its adapter, so the inner adapter is taken before
        // notifyDataSetChanged; the rebound row must keep showing the key line.
        if (rows instanceof android.widget.HeaderViewListAdapter) rows = ((android.widget.HeaderViewListAdapter) rows).getWrappedAdapter();
        ((android.widget.BaseAdapter) rows).notifyDataSetChanged(); // the row is bound again
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.gift_line).isShown());
        // Leaving and reopening the game makes the gift tab load again, and it must show the key
        // already claimed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        openGame(R.id.home_game_image1, "Race through twelve tracks.");
        giftButton();
        waitFor(MainActivity.MainGameContentFragmentString, key); // the same key, not a second one
    }

    @Test
    public void readAReviewThenCommentAndRequestATranslation() throws Exception {
        login();
        openGame(R.id.home_game_image3, "Climb the tower.");
        ViewPager tabs = (ViewPager) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameContentFragmentString)
                .getView().findViewById(R.id.main_viewpager);
        // Tab 2 shows the review's text and tab 3 the Jump twice at the gate text; each is waited
        // for.
        tabs.setCurrentItem(2);
        waitFor(MainActivity.MainGameContentFragmentString, "Tight controls, short levels.");
        tabs.setCurrentItem(3);
        waitFor(MainActivity.MainGameContentFragmentString, "Jump twice at the gate.");

        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the tab's first, empty, page has come: a post's refresh asked for before it is dropped
        for (final Fragment comments : activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MainGameContentFragmentString)
                .getChildFragmentManager().getFragments()) {
            // Among the game page's child fragments only the comment page is waited on, until its
            // list shows The End.
            if (comments instanceof com.midatec.app.ui.fragment.GameCommentMainFragment) waitUntil(() -> {
                List<String> texts = new ArrayList<String>();
                Start.visibleTexts(comments.getView(), texts);
                return texts.contains("The End");
            });
        }
        click(R.id.comment_message);
        // The comment box opens a dialog; sending Great tower must add it to the page's comments.
        android.app.Dialog write = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.message_edittext)).setText("Great tower");
        write.findViewById(R.id.message_textview).performClick();
        waitFor(MainActivity.MainGameContentFragmentString, "Great tower");

        // The translation-request button raises the shown count to 求汉化 1.
        click(R.id.hanhua_game_view_item_download_button);
        waitFor(MainActivity.MainGameContentFragmentString, "求汉化 1");
    }

    @Test
    public void aBrokenGameZipIsNotReportedUnpacked() throws Exception {
        downloads.delete("MTGA"); // and the game an earlier test unpacked
        // The unpacked rom is removed too, so its absence afterwards shows that nothing was
        // unpacked.
        new File(DataConest.SDPATH + "/pujia/pujia_MTGA.gba").delete();
        openGame(R.id.home_game_image1, "Race through twelve tracks.");
        gameButton().performClick();
        waitUntil(() -> downloads.query("MTGA").getFinish() == 3);
        File zip = new File(downloads.query("MTGA").getApk_path());
        // A 4096-byte zero rom is zipped in place of the downloaded file under the entry name
        // pujia_MTGA.gba.
        byte[] rom = new byte[4096];
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
        out.putNextEntry(new java.util.zip.ZipEntry("pujia_MTGA.gba"));
        out.write(rom);
        out.close();
        byte[] bytes = java.nio.file.Files.readAllBytes(zip.toPath());
        // The name is 14 characters, so bytes 44 to 47 become 0xff; these are the first four bytes
        // after the entry's 30-byte local header and its name, the start of the entry's data.
        java.util.Arrays.fill(bytes, 30 + "pujia_MTGA.gba".length(), 34 + "pujia_MTGA.gba".length(), (byte) 0xff); // its data cut
        java.nio.file.Files.write(zip.toPath(), bytes);
        gameButton().performClick(); // install: unpack
        waitUntil(() -> !com.midatec.app.util.FragmentUtils.extractorRunning);
        assertFalse(ShadowToast.showedToast("解压成功"));
        // A failed unpack leaves the record at 3, keeps the zip and writes no rom beside it.
        assertEquals(3, downloads.query("MTGA").getFinish());
        assertTrue(zip.exists() && !new File(zip.getParent(), "pujia_MTGA.gba").exists());
    }

    @Test
    public void aScanOfAPspImageWithNoGameFolderEnds() throws Exception {
        File iso = new File(DataConest.SDPATH + "/pujia/PSP/Quest.iso");
        iso.getParentFile().mkdirs();
        // 19 sectors of 0x800 bytes, 38912 in all, so sector 16 at 0x8000 (32768) and sector 18 at
        // 36864 both exist.
        byte[] image = new byte[19 * 0x800];
        image[0x8000] = 1; // the first descriptor
        image[0x8000 + 158] = 18; // root listing at sector 18, one sector long
        image[0x8000 + 167] = 0x08;
        int root = 18 * 0x800; // its one record, ".", then padding to the sector's end
        image[root] = 34;
        image[root + 2] = 18;
        image[root + 11] = 0x08;
        image[root + 25] = 2;
        image[root + 32] = 1;
        java.nio.file.Files.write(iso.toPath(), image);
        // The scan runs on a daemon thread, so that a scan that never ends cannot keep the JVM
        // alive; after waiting 20 s the thread must have finished.
        Thread scan = new Thread(new com.midatec.app.tool.download.SearchHomeGame(activity));
        scan.setDaemon(true);
        scan.start();
        scan.join(20000);
        assertFalse(scan.isAlive());
    }

    @Test
    public void searchGames() throws Exception {
        click(R.id.home_search);
        ((EditText) activity.findViewById(R.id.edit_search)).setText("Pocket");
        click(R.id.button_search);
        List<String> found = waitFor(MainActivity.MainSearchFragment, "Dungeon Pocket");
        // Searching Pocket lists both games with Pocket in their names and not Sky Farm.
        assertTrue(found.contains("Pocket Racer") && !found.contains("Sky Farm"));
    }

    @Test
    public void manageDownloads() throws Exception {
        // A downloaded APK is installed from the download manager's done list, then shows in its
        // installed list after the package-added broadcast.
        openGame(R.id.home_game_image4, "Grow crops in the clouds.");
        gameButton().performClick();
        waitUntil(() -> downloads.query("com.example.skyfarm").getFinish() == 3);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(R.id.main_linearLayout3);
        click(R.id.me_download);
        click(R.id.download_done_list);
        waitFor(MainActivity.MainDownloadFragmentString, "Sky Farm");
        click(R.id.download_done_item_install_button);
        assertEquals("application/vnd.android.package-archive", shadowOf(activity.getApplication()).getNextStartedActivity().getType());
        new BootReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.skyfarm")));
        click(R.id.download_installed_list);
        waitFor(MainActivity.MainDownloadFragmentString, "Sky Farm");
    }

    GameDownload skyFarm(int finish) {
        // A Sky Farm record with id 7, an empty image, an APK link on the server and a card path;
        // finish is set by the caller.
        GameDownload row = new GameDownload();
        row.setId(7);
        row.setPack("com.example.skyfarm");
        row.setName("Sky Farm");
        row.setImage("");
        row.setApk_link(DataConest.HOST + "static/game/com.example.skyfarm.apk");
        row.setApk_path(DataConest.SDPATH + "/pujia/pujia_com.example.skyfarm.apk");
        row.setFinish(finish);
        return row;
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        // A record at 1 with a 1000-byte partial file of 0x7f; after resuming, the file must be
        // 262144 bytes and byte 999 must still be 0x7f, so the start was kept rather than
        // downloaded again.
        GameDownload row = skyFarm(1);
        downloads.replace(row);
        byte[] part = new byte[1000];
        java.util.Arrays.fill(part, (byte) 0x7f);
        new File(row.getApk_path()).getParentFile().mkdirs();
        java.nio.file.Files.write(new File(row.getApk_path()).toPath(), part);
        click(R.id.main_linearLayout3);
        click(R.id.me_download);
        waitFor(MainActivity.MainDownloadFragmentString, "Sky Farm");
        click(R.id.download_doing_item_start_button);
        waitUntil(() -> downloads.query("com.example.skyfarm").getFinish() == 3);
        byte[] whole = java.nio.file.Files.readAllBytes(new File(row.getApk_path()).toPath());
        assertEquals(256 * 1024, whole.length);
        assertEquals(0x7f, whole[999]);
    }

    @Test
    public void aDownloadStartedAgainStillPausesAndStopsWithItsService() throws Exception {
        downloads.replace(skyFarm(1));
        com.midatec.app.service.DownloadService service = activity.getDownloadService();
        // Starting twice and then pausing must leave the record at 1; after 20 rounds, 2 s of
        // looper time, it has not finished.
        service.startDownLoad("com.example.skyfarm");
        service.startDownLoad("com.example.skyfarm"); // again, before it ends
        service.pauseDownload("com.example.skyfarm");
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals(1, downloads.query("com.example.skyfarm").getFinish());
        service.startDownLoad("com.example.skyfarm");
        // Destroying the service must also stop the download started again, so the record stays at
        // 1.
        service.onDestroy();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals(1, downloads.query("com.example.skyfarm").getFinish());
        forgetSkyFarm();
    }

    @Test
    public void anInstalledGameLongPressedStaysUntilTheSystemRemovesIt() throws Exception {
        // A record at 4 with an empty APK file and the package installed in the shadow package
        // manager, so the installed list shows the game.
        GameDownload row = skyFarm(4);
        downloads.replace(row);
        new File(row.getApk_path()).getParentFile().mkdirs();
        new File(row.getApk_path()).createNewFile();
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.skyfarm";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        click(R.id.main_linearLayout3);
        click(R.id.me_download);
        click(R.id.download_installed_list);
        waitFor(MainActivity.MainDownloadFragmentString, "Sky Farm");
        android.widget.ListView list = (android.widget.ListView) activity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.MainDownloadFragmentString).getView().findViewById(R.id.blank_scroll);
        View cell = activity.findViewById(R.id.download_installed_item_image);
        while (cell.getParent() != list) cell = (View) cell.getParent();
        // The long press only starts an ACTION_DELETE prompt; the record and the file change only
        // when the package-removed broadcast arrives.
        list.getOnItemLongClickListener().onItemLongClick(list, cell, list.getPositionForView(cell), 0);
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        // the prompt cancelled: the game and its file stay
        assertEquals(4, downloads.query("com.example.skyfarm").getFinish());
        assertTrue(new File(row.getApk_path()).exists());
        new BootReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.skyfarm")));
        assertEquals(null, downloads.query("com.example.skyfarm"));
        assertFalse(new File(row.getApk_path()).exists());
    }

    /** The rows under view whose holder (the view's tag) is a type. */
    static <T> void rows(View view, Class<T> type, List<View> rows) {
        // Collects every view under view whose tag is an instance of type, searching children
        // recursively.
        if (type.isInstance(view.getTag())) rows.add(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) rows(((android.view.ViewGroup) view).getChildAt(i), type, rows);
    }

    @Test
    public void aGameRowBoundToAnotherGameShowsNoDownloadOfTheOneBefore() throws Exception {
        downloads.replace(skyFarm(1));
        List<View> rows = new ArrayList<View>();
        pagerPage(1, "Sky Farm");
        rows(activity.getWindow().getDecorView(), com.midatec.app.ui.adapter.GameCell.class, rows);
        com.midatec.app.ui.adapter.GameCell sky = null, other = null;
        for (View row : rows) {
            com.midatec.app.ui.adapter.GameCell cell = (com.midatec.app.ui.adapter.GameCell) row.getTag();
            // Finds the holders of the Sky Farm and Block Run rows on the all-games page.
            if (cell.pack.equals("com.example.skyfarm")) sky = cell; else if (cell.pack.equals("com.example.blockrun")) other = cell;
        }
        // Rebinds Sky Farm's holder to Block Run's Game3, taken from the tag of Block Run's
        // button; Sky Farm's download then finishes, and the rebound button must still read 下载.
        sky.getInfoFrom((com.midatec.app.mobel.Game3) other.download.getTag()); // the row recycled for Block Run
        activity.getDownloadService().startDownLoad("com.example.skyfarm");
        waitUntil(() -> downloads.query("com.example.skyfarm").getFinish() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载", sky.download.getText().toString());
        forgetSkyFarm();
    }

    /** The download records and files stay on the card from test to test. */
    void forgetSkyFarm() {
        // Deletes the record and the APK, so that later tests start without Sky Farm.
        downloads.delete("com.example.skyfarm");
        new File(skyFarm(1).getApk_path()).delete();
    }

    @Test
    public void weeklyHotGamesKeepARealDownload() {
        // replaceWeek must keep an existing record's finish value of 2; with no record it inserts
        // one, and a second call updates its name.
        downloads.replace(skyFarm(2));
        downloads.replaceWeek(skyFarm(7));
        assertEquals(2, downloads.query("com.example.skyfarm").getFinish());
        downloads.delete("com.example.skyfarm");
        downloads.replaceWeek(skyFarm(7));
        GameDownload week = skyFarm(7);
        week.setName("Sky Farm 2");
        downloads.replaceWeek(week);
        assertEquals("Sky Farm 2", downloads.query("com.example.skyfarm").getName());
    }
}
