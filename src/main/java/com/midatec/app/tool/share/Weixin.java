package com.midatec.app.tool.share;

import android.content.Context;
import android.content.Intent;

import com.midatec.app.activity.MainActivity;

/**
 * Shares links to WeChat chats (flag 0) or Moments (flag 1) with a single instance per process.
 * No WeChat SDK is used: the link goes to the WeChat app as a plain text share.
 */
public class Weixin {
    static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static Weixin instance = null;
    MainActivity activity;

    private Weixin(MainActivity activity) {
        this.activity = activity;
    }

    public static Weixin getInstance(MainActivity activity) {
        if (instance == null) {
            synchronized (Weixin.class) {
                if (instance == null) instance = new Weixin(activity);
            }
        }
        // each call binds the instance to the activity it is given, so a recreated one shares
        instance.activity = activity;
        return instance;
    }

    public void wechatShare(int flag, ShareObject shareObject) {
        Intent intent = ShareIntents.text(shareObject, WEIXIN_PACKAGE);
        intent.putExtra("scene", flag == 0 ? "session" : "timeline");
        ShareIntents.start(activity, intent);
    }

    /**
     * Scans every installed package for the WeChat name; it returns false when the package list
     * is null.
     */
    public static boolean isWeixinAvilible(Context context) {
        return ShareIntents.installed(context, WEIXIN_PACKAGE);
    }
}
