/*
 * Keeps the game download table in step with package install and removal broadcasts. An install of
 * a package the helper knows about may delete its APK when Setting.autoDelete is on, and the
 * record is marked installed. A removal deletes the APK and OBB files and then the record.
 */
package com.midatec.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midatec.app.App;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.Setting;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri uri = intent.getData();
            // The data URI has the form package:name, so the scheme-specific part is the bare
            // package name.
            String packName = uri.getSchemeSpecificPart();
            GameDownloadDataHelper mDataHelper = new GameDownloadDataHelper(App.getContext());
            // Only when haveNotQuery(packName) is false is the record touched; otherwise the
            // install is just logged.
            if (!mDataHelper.haveNotQuery(packName)) {
                if (Setting.autoDelete) {
                    GameDownload mTemp = mDataHelper.query(packName);
                    FileUtils.deleteFile(mTemp.getApk_path());
                }
                // Marks the download record as installed after a tracked package is installed.
                mDataHelper.update(GameDownloadDataHelper.INSTALLED, packName);
            }
            CLog.d("install " + packName);
        }
        // On uninstall the download record and its files are deleted, so the game no longer shows
        // as downloaded.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Uri uri = intent.getData();
            String packName = uri.getSchemeSpecificPart();
            GameDownloadDataHelper mDataHelper = new GameDownloadDataHelper(App.getContext());
            GameDownload mTemp = mDataHelper.query(packName);
            if (mTemp != null) {
                FileUtils.deleteFile(mTemp.getApk_path());
                FileUtils.deleteFile(mTemp.getObb_path());
            }
            // delete runs even when query found no record; files are deleted only when one was
            // found.
            mDataHelper.delete(packName);
            CLog.d("remove " + packName);
        }
    }
}
