/*
 * On process start, this stores the application context in a static field and restores saved
 * preferences. From them it decides which frame opens first, applies the stored theme, creates
 * storage folders and seeds default game tags on early runs. It then starts several utility
 * helpers and configures the shared image loader. Many static helpers here and elsewhere read the
 * context through getContext(), so onCreate must assign it before anything else runs.
 */
package com.midatec.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.midatec.app.data.BBSCommentDataHelper;
import com.midatec.app.data.BBSDataHelper;
import com.midatec.app.data.CommentDataHelper;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameCommentDataHelper;
import com.midatec.app.data.GameDataHelper;
import com.midatec.app.data.PictureDataHelper;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.data.TouTiaoDataHelper;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class App extends Application {

    /**
     * Stays null until onCreate assigns it, so any static helper here that runs earlier would fail
     * on a null context.
     */
    private static Context sContext;
    public static boolean tellUpdate = false;

    // Index of the frame to open on start
    public static int qi = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Turns off the analytics library's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);

        // Must come before workShare, because workShare and getVersionName both reach the context
        // through getContext().
        sContext = getApplicationContext();
        workShare();
        initImageLoader(getApplicationContext());
    }


    /**
     * Returns the installed package's versionName, or "" if the lookup throws.
     */
    private static String getVersionName() {
        String s = "";
        try {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            s = packInfo.versionName;
        } catch (Exception ex) {
        }
        return s;

    }

    /**
     * A frame of -1 sets qi to 0 for this session but is saved as -1, so the next workShare treats
     * it as no override and falls back to the version check.
     */
    public static void setOpenframe(int frame) {
        if (frame == -1) {
            qi = 0;
        } else {
            qi = frame;
        }

        SharedPreferences settings = getContext().getSharedPreferences(
                "SETTING_INFOS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("openframe", frame);
        editor.commit();
    }

    /**
     * The order matters here: theme first, then the start frame from the version check, then the
     * saved override, then folders, tags and helper init.
     */
    public static void workShare() {
        SharedPreferences settings = getContext().getSharedPreferences(
                "SETTING_INFOS", Context.MODE_PRIVATE);
        // Falls back to theme 7 when no theme has been saved.
        ViewUtils.theme = settings.getInt("Theme", 7);
        ViewUtils.onActivityCreateSetTheme(sContext);
        boolean first = settings.getBoolean("first", true);
        boolean firstgba = settings.getBoolean("firstgba", true);
        String lastversion = settings.getString("version", "");
        String version = getVersionName();
        // Compares as versions. On first launch lastversion is "", the lowest, so any non-empty
        // version compares greater: qi becomes 2 and the version is saved. Later starts with the
        // same version set qi to 0.
        if (StringUtils.compareVersion(version, lastversion) > 0) {
            CLog.i(version + " " + lastversion);
            qi = 2;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("version", version);
            editor.commit();
        } else {
            qi = 0;
        }

        // A saved frame other than -1 replaces whatever the version check chose. Example: saved 3
        // gives qi 3 even right after an upgrade.
        int open = settings.getInt("openframe", -1);
        if (open != -1)
            qi = open;


        // Nothing in this file sets firstgba to false, so these folders are checked and created on
        // every start. Any failure while doing so is ignored.
        if (firstgba) {
            try {
                File dirFirstFolder = new File(DataConest.SDPATH + "/pujia");
                if (!dirFirstFolder.exists()) {
                    dirFirstFolder.mkdirs();
                }
                File dirFirstFolder1 = new File(DataConest.SDPATH + DataConest.NDSPATH);
                if (!dirFirstFolder1.exists()) {
                    dirFirstFolder1.mkdirs();
                }
                File dirFirstFolder2 = new File(DataConest.SDPATH + DataConest.GBAPATH);
                if (!dirFirstFolder2.exists()) {
                    dirFirstFolder2.mkdirs();
                }
                File dirFirstFolder3 = new File(DataConest.SDPATH + DataConest.PSPPATH);
                if (!dirFirstFolder3.exists()) {
                    dirFirstFolder3.mkdirs();
                }
                File dirFirstFolder4 = new File(DataConest.GBASOPATH);
                if (!dirFirstFolder4.exists()) {
                    dirFirstFolder4.mkdirs();
                }
                File dirFirstFolder5 = new File(DataConest.NDSSOPATH);
                if (!dirFirstFolder5.exists()) {
                    dirFirstFolder5.mkdirs();
                }
                File dirFirstFolder6 = new File(DataConest.PSPSOPATH);
                if (!dirFirstFolder6.exists()) {
                    dirFirstFolder6.mkdirs();
                }
            } catch (Exception ex) {
            }
        }
        // Adds four default game tags on the very first run, then clears the flag so they are not
        // added again.
        if (first) {
            SubCollUtils.addGameTag("萌物");
            SubCollUtils.addGameTag("妹子福利");
            SubCollUtils.addGameTag("经营");
            SubCollUtils.addGameTag("恐怖");
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first", false);
            editor.commit();
        }

        // These run after the preference reads above, on every start.
        Setting.init();
        TouTiaoLikeUtils.init();
        LoginUtils.init();

    }

    /**
     * Clears every row from eight data helpers. It uses sContext, so it only works after onCreate
     * has run.
     */
    public static void dbInit() {
        new GameDataHelper(sContext).deleteAll();
        new TouTiaoDataHelper(sContext).deleteAll();
        new CommentDataHelper(sContext).deleteAll();
        new GameCommentDataHelper(sContext).deleteAll();
        new BBSCommentDataHelper(sContext).deleteAll();
        new SearchDataHelper(sContext).deleteAll();
        new PictureDataHelper(sContext).deleteAll();
        new BBSDataHelper(sContext).deleteAll();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Sets a 2 MB in-memory cache that keeps one size per image and evicts by use frequency, plus
     * a 50 MB disk cache named by MD5. Loading threads run at priority NORM_PRIORITY - 2 = 3. LIFO
     * order loads the most recently requested images first.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
    }

}
