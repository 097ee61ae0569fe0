package com.midatec.app.tool.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.midatec.app.util.CLog;

import java.util.List;

/**
 * The plain text share the Weixin and Weibo wrappers hand to their apps, and the installed-app
 * check they share (the same scan as Tecent.isQQAvilible).
 */
final class ShareIntents {
    private ShareIntents() {
    }

    static Intent text(ShareObject shareObject, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareObject.title);
        intent.putExtra(Intent.EXTRA_TEXT, shareObject.title + "\n" + shareObject.dec + "\n" + shareObject.url);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Starts the share from the application context; an app that takes no text shares is logged.
     */
    static void start(Context context, Intent intent) {
        try {
            context.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CLog.e("share " + intent.getPackage() + " " + e);
        }
    }

    static boolean installed(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
