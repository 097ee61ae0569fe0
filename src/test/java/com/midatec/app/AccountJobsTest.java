package com.midatec.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.mobel.MessageModel;
import com.midatec.app.ui.adapter.MessageCell;
import com.midatec.app.util.SubCollUtils;

import com.midatec.app.activity.MainActivity;
import com.midatec.app.service.AudioService;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The account jobs of the Me tab, each run from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    MainActivity activity;

    @Before
    public void start() {
        Start.bindDownloadService();
        activity = Robolectric.setupActivity(MainActivity.class);
        click(R.id.main_linearLayout3);
    }

    /** DataProvider keeps one database for the process: the collections merged here go with the test. */
    @After
    public void clearCollections() {
        new SubCollDataHelper(RuntimeEnvironment.getApplication()).deleteAll();
    }

    void click(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    List<String> texts() {
        List<String> texts = new ArrayList<String>();
        Start.visibleTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Idles while the server answers, until done holds. */
    void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(texts() + " / " + ShadowToast.getTextOfLatestToast(), done.call());
    }

    /** Until the screen shows text, or a toast says it. */
    void waitFor(final String text) throws Exception {
        waitUntil(() -> texts().contains(text) || text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void login(String name, String password) throws Exception {
        click(R.id.tv_login);
        type(R.id.username_et, name);
        type(R.id.password_et, password);
        click(R.id.user_confirm);
    }

    /** Until the login or register page has closed on the server's answer. */
    void loggedIn(String name) throws Exception {
        waitUntil(() -> LoginUtils.real() && MainActivity.MainUIFragmentString.equals(topTag())
                && name.equals(((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString()));
    }

    /** Answers the image pick the last started activity asked for with a picture. */
    void pickImage() {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void registerLogInAndLogOut() throws Exception {
        login("editor", "wrong");
        waitFor("用户名或密码错误");
        assertFalse(LoginUtils.real());

        click(R.id.user_other);
        click(R.id.re_con);
        waitFor("必须有密码");
        type(R.id.username_et, "newcomer");
        type(R.id.password_et, "pw");
        type(R.id.repassword_et, "pw");
        type(R.id.email_et, "new@mail.com");
        click(R.id.regist_image_view);
        pickImage();
        waitUntil(() -> activity.findViewById(R.id.regist_image_view).getTag().toString().startsWith("/static/upload/"));
        click(R.id.re_con);
        loggedIn("newcomer");
        assertTrue(LoginUtils.real());
        assertTrue(LoginUtils.image.startsWith("/static/upload/"));

        click(R.id.me_setting);
        click(R.id.setting_out);
        waitFor("未登录");
        assertFalse(LoginUtils.real());

        login("editor", "editor");
        loggedIn("editor");
    }

    @Test
    public void aDottedEmailRegistersAndAFailedCheckInClosesItsDialog() throws Exception {
        click(R.id.tv_register);
        type(R.id.username_et, "dotty");
        type(R.id.password_et, "pw");
        type(R.id.repassword_et, "pw");
        type(R.id.email_et, "first.last@my-mail.example.info");
        click(R.id.re_con);
        loggedIn("dotty");

        String signed = DataConest.URLLOGINSIGNED;
        DataConest.URLLOGINSIGNED = "http://127.0.0.1:1/api/checkin/"; // no server there
        try {
            click(R.id.tv_xia1);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            DataConest.URLLOGINSIGNED = signed;
        }
    }

    @Test
    public void aMessageRowWithNoAvatarShowsNoneOfTheRowBefore() throws Exception {
        View row = activity.getLayoutInflater().inflate(R.layout.listitem_message, null);
        MessageCell cell = new MessageCell(row, activity);
        String message = "{\"user_info\":{\"user_name\":\"reviewer\",\"user_avatar_url\":\"\"},\"content\":\"hi\","
                + "\"pub_time\":\"2026-01-01 10:00:00\",\"parent\":{\"title\":\"t\"}}";
        ImageView avatar = (ImageView) row.findViewById(R.id.comment_imagezuozhe);
        avatar.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // the row's earlier author
        cell.cancelRequest();
        cell.getInfoFrom(new Gson().fromJson(message, MessageModel.class), 1);
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable);
    }

    /** The screen's own click on the row that shows text (a cell's listener or its list's). */
    void open(String text) throws Exception {
        waitFor(text);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.hasOnClickListeners()) view.performClick();
        else ((AdapterView<?>) view.getParent()).performItemClick(view, ((AdapterView<?>) view.getParent()).getPositionForView(view), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static View find(View view, Predicate<View> wanted) {
        if (!view.isShown()) return null;
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String topTag() {
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f.isAdded() && !f.isHidden()) shown.add(f);
        return shown.get(shown.size() - 1).getTag();
    }

    /** A call to the stand-in server's API as another client would make it; returns the answer. */
    static JsonObject post(String api, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(DataConest.HOST + "api/" + api).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** Signs in as name on the server; returns "user=..&token=..". */
    static String signIn(String name) throws Exception {
        JsonObject answer = post("token/new.json", "username=" + name + "&password=" + name);
        return "user=" + answer.get("user").getAsInt() + "&token=" + answer.get("token").getAsString();
    }

    @Test
    public void profileCheckInOnceADayAndAvatar() throws Exception {
        login("reviewer", "reviewer");
        loggedIn("reviewer");
        click(R.id.tv_xia1);
        waitUntil(() -> !activity.findViewById(R.id.tv_xia1).isEnabled());
        assertEquals("签到成功，身价+5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_signed_text)).getText().toString());
        assertEquals("已签到", ((TextView) activity.findViewById(R.id.tv_xia1)).getText().toString());
        assertFalse(activity.findViewById(R.id.tv_xia1).isEnabled());
        assertEquals("85", ((TextView) activity.findViewById(R.id.me_p1)).getText().toString());

        click(R.id.iv_user_head);
        pickImage();
        waitFor("头像已修改");
        assertTrue(LoginUtils.image.startsWith("/static/upload/"));
    }

    @Test
    public void messagesCountAndOpenTheirPages() throws Exception {
        String reviewer = signIn("reviewer");
        post("post_comment/", reviewer + "&flow_id=1&content=" + URLEncoder.encode("@editor read this", "UTF-8"));
        post("post_comment/", reviewer + "&game_id=1&content=" + URLEncoder.encode("@editor play this", "UTF-8"));
        post("post_reply/", reviewer + "&topic_id=3&content=nice");
        login("editor", "editor");
        loggedIn("editor");
        assertEquals("3", ((TextView) activity.findViewById(R.id.mess_mess)).getText().toString());

        click(R.id.me_mess);
        open("@editor play this");
        assertEquals(MainActivity.MainGameContentFragmentString, topTag());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(R.id.download_doing_list);
        open("@editor read this");
        assertEquals(MainActivity.MainToutiaoContentFragmentString, topTag());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(R.id.download_installed_list);
        open("nice");
        assertEquals(MainActivity.MainBBSContentFragmentString, topTag());
        assertEquals(0, LoginUtils.mess);
    }

    @Test
    public void collectionsSubscriptionsAndTagsFromTheServer() throws Exception {
        post("sync/", signIn("reviewer") + "&all_user=" + URLEncoder.encode("{\"toutiao_col\":[1],\"game_col\":[1],"
                + "\"bbs_col\":[1],\"toutiao_usersub\":[1],\"toutiao_tag\":[\"PSP\"],\"game_tag\":[\"RPG\"]}", "UTF-8"));
        login("reviewer", "reviewer");
        loggedIn("reviewer");

        click(R.id.me_shoucang);
        open("Handheld classics return");
        assertEquals(MainActivity.MainToutiaoContentFragmentString, topTag());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(R.id.download_done_list);
        open("Pocket Racer");
        assertEquals(MainActivity.MainGameContentFragmentString, topTag());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(R.id.download_installed_list);
        open("Save file lost after update");
        assertEquals(MainActivity.MainBBSContentFragmentString, topTag());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        click(R.id.me_dingyue);
        waitFor("editor");
        click(R.id.tag_cha);
        confirm();
        waitUntil(() -> !texts().contains("editor"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        click(R.id.me_tag);
        waitFor("PSP");
        click(R.id.tag_cha);
        confirm();
        waitUntil(() -> !texts().contains("PSP"));
        click(R.id.download_done_list);
        waitFor("RPG");
    }

    @Test
    public void settingsKeptAcrossARestartAndCacheCleared() throws Exception {
        click(R.id.me_setting);
        int[] switches = {R.id.setting_yidong, R.id.setting_bofang, R.id.setting_install, R.id.setting_close, R.id.setting_delete};
        for (int id : switches) click(id);
        boolean[] set = {Setting.allowWifi, Setting.autoBofang, Setting.autoInstall, Setting.autoClose, Setting.autoDelete};
        assertArrayEquals(new boolean[]{false, false, true, false, false}, set);
        Setting.allowWifi = Setting.autoBofang = Setting.autoClose = true;
        Setting.autoInstall = false;
        Setting.autoDelete = true;
        Setting.init();
        assertArrayEquals(set, new boolean[]{Setting.allowWifi, Setting.autoBofang, Setting.autoInstall, Setting.autoClose, Setting.autoDelete});

        SubCollUtils.addComment("5");
        click(R.id.setting_huancun);
        confirm();
        assertFalse(SubCollUtils.haveComment("5"));
    }

    @Test
    public void welfareGalleriesViewerAndChat() throws Exception {
        click(R.id.me_welfare);
        open("Box art");
        assertEquals(MainActivity.MainImageViewFragmentString, topTag());
        waitFor("1/3");
        assertTrue(texts().contains("Box art"));
        click(R.id.download_back);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已经保存到"));
        assertTrue(new File(DataConest.IMGSAVE + "pujia_Box art1.jpg").length() > 0);
        ((ViewPager) activity.findViewById(R.id.imageview_viewpage)).setCurrentItem(0);
        waitFor("Wallpapers");
        assertTrue(texts().contains("3/3"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        click(R.id.download_done_list);
        type(R.id.sleep_send_text, "play music");
        click(R.id.sleep_send_button);
        waitFor("Here is a tune.");
        Intent play;
        do play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!AudioService.class.getName().equals(play.getComponent().getClassName()));
        assertTrue(play.getStringExtra("playing").endsWith("static/audio/tune.mp3"));
    }

    @Test
    public void shareAnArticleToEachApp() throws Exception {
        for (String pack : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pack;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        click(R.id.main_linearLayout0);
        waitFor("The End");
        ((ListView) find(activity.getWindow().getDecorView(), v -> v instanceof ListView)).setSelection(0);
        open("Handheld classics return");
        waitFor("GBA");
        int[] rows = {R.id.sharewx, R.id.sharepq, R.id.shareqq, R.id.shareqqz, R.id.sharewb};
        String[] packs = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq", "com.sina.weibo"};
        for (int i = 0; i < rows.length; i++) {
            click(R.id.share_back);
            ShadowDialog.getLatestDialog().findViewById(rows[i]).performClick();
            Intent sent = null;
            for (int n = 0; n < 50 && sent == null; n++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(packs[i], sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(DataConest.TOUTIAOSHARE + "1/"));
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Handheld classics return"));
        }
    }

    @Test
    public void loginStateKeptAcrossARestartUntilLogOut() {
        LoginUtils.settingUser(3, "token3");
        LoginUtils.userId = -1;
        LoginUtils.token = null;
        LoginUtils.init();
        assertEquals(3, LoginUtils.userId);
        assertTrue(LoginUtils.real());
        LoginUtils.settingUser(-1, null);
        LoginUtils.init();
        assertFalse(LoginUtils.real());
    }

    @Test
    public void checkInCountsOnceADayForItsUser() {
        LoginUtils.userId = 3;
        LoginUtils.doneSigned();
        assertTrue(LoginUtils.haveSigned());
        LoginUtils.userId = 4;
        assertFalse(LoginUtils.haveSigned());
        LoginUtils.userId = 3;
        int yesterday = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_INFOS", 0).edit().putInt("signInt", yesterday).commit();
        assertFalse(LoginUtils.haveSigned());
    }
}
