package com.midatec.app.tool.share;

import android.content.Context;

import com.midatec.app.activity.MainActivity;

/**
 * Shares links to Sina Weibo with a single instance per process. No Weibo SDK is used: the link
 * goes to the Weibo app as a plain text share.
 */
public class Weibo {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static Weibo instance = null;
    MainActivity activity;

    private Weibo(MainActivity activity) {
        this.activity = activity;
    }

    public static Weibo getInstance(MainActivity activity) {
        if (instance == null) {
            synchronized (Weibo.class) {
                if (instance == null) instance = new Weibo(activity);
            }
        }
        // each call binds the instance to the activity it is given, so a recreated one shares
        instance.activity = activity;
        return instance;
    }

    public void share(ShareObject shareObject) {
        ShareIntents.start(activity, ShareIntents.text(shareObject, WEIBO_PACKAGE));
    }

    public static boolean isWeiboAvilible(Context context) {
        return ShareIntents.installed(context, WEIBO_PACKAGE);
    }
}
