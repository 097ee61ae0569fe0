/*
 * Shares a ShareObject to QQ or Qzone through the Tencent SDK, using one lazily created Tencent
 * instance held by a singleton. getInstance must run before sharing. It rebinds the singleton to
 * the current MainActivity, which both share methods pass to the SDK. isQQAvilible is a static
 * check of installed packages and needs no instance.
 */
package com.midatec.app.tool.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.midatec.app.activity.MainActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class Tecent {
    private String TX_APP_ID = "YOUR_QQ_APP_ID";
    private static Tecent instance = null;
    Tencent mTencent;
    MainActivity activity;

    private Tecent(MainActivity activity) {
        // The SDK instance is built with the application, while each share call uses whichever
        // activity the latest getInstance call bound.
        mTencent = Tencent.createInstance(TX_APP_ID, activity.getApplication());
        this.activity = activity;
    }

    /**
     * The instance is made once; each call binds it to the activity it is given, so a recreated
     * activity shares from itself.
     */
    public static Tecent getInstance(MainActivity activity) {
        if (instance == null) {
            synchronized (Weixin.class) {
                if (instance == null) instance = new Tecent(activity);
            }
        }
        instance.activity = activity;
        return instance;
    }

    public void shareQQ(ShareObject shareObject) {
        if (mTencent != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareObject.title);
            params.putString("summary", shareObject.dec);
            params.putString("targetUrl", shareObject.url);
            params.putString("imageUrl", shareObject.urlImage);
            params.putString("appName", "一瓢");
            // No listener is passed, so the outcome of the share is not reported back here.
            mTencent.shareToQQ(activity, params, null);
        }

    }

    public void shareQQZ(ShareObject shareObject) {
        if (mTencent != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareObject.title);
            params.putString("summary", shareObject.dec);
            params.putString("targetUrl", shareObject.url);
            params.putString("appName", "一瓢");
            // Qzone takes images as a list of URLs, which here holds the single image link.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareObject.urlImage);
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone(activity, params, null);
        }
    }

    public static boolean isQQAvilible(Context context) {
        PackageManager pm = context.getPackageManager();
        // Lists every installed package and compares each name with QQ's package name; a null list
        // gives false.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
