/*
 * Downloads a game's APK for DownloadService, and also its OBB when the game's obb flag is 1. Both
 * xUtils callbacks write byte counts into shared fields, and trans() sums them, updates the
 * service notification and posts progress Messages to each registered Handler. The game completes
 * only when the APK is done and the OBB is either done or not needed; finish() then unzips a
 * zipped OBB, records FINISH and announces completion. Any other failure calls pause(), which
 * cancels both transfers and records PAUSE.
 */
package com.midatec.app.tool.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.midatec.app.App;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.service.DownloadService;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;

public class Downloader {
    public static final int PRO = 1;
    public static final int FINSH = 2;
    private RequestCallBack<File> apkRequest;
    private RequestCallBack<File> obbRequest;
    /**
     * Row for this package, read once in the constructor; its links, paths, id and obb flag drive
     * every later step.
     */
    private GameDownload game;
    private ArrayList<Handler> mHandlerList;
    private DownloadService context;
    public boolean haveFinish = false;
    private GameDownloadDataHelper mGameDownloadHelper = new GameDownloadDataHelper(App.getContext());
    /**
     * Latest received bytes and total size for each file, as given by onLoading; the obb pair
     * stays 0 when there is no OBB, so the sums then count the APK alone.
     */
    private long apkLen;
    private long apkTotal;
    private long obbLen;
    private long obbTotal;
    /**
     * Timestamp and summed byte count from the previous trans() call, used to derive the speed.
     */
    private long time;
    private long pre;
    private HttpHandler apkHandler;
    private HttpHandler obbHandler;
    /**
     * Each flag is set on success or on a 416 reply; finish() runs once the APK flag is set and
     * the OBB flag is set or the game has no OBB.
     */
    private boolean obbFinish;
    private boolean apkFinish;

    /**
     * Only reads the game row and builds the two callbacks; no transfer starts until
     * startDownload().
     */
    public Downloader(String pack, DownloadService context, Handler handler) {
        game = mGameDownloadHelper.query(pack);
        mHandlerList = new ArrayList<Handler>();
        this.context = context;
        obbLen = 0;
        obbTotal = 0;
        haveFinish = false;
        obbFinish = false;
        apkFinish = false;
        time = 0;
        pre = 0;
        apkRequest = new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                apkLen = current;
                apkTotal = total;
                trans();
                CLog.d(total + " " + current + " " + isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                apkFinish = true;
                // The OBB may already have finished, so each callback checks both flags, and
                // either one can be the caller of finish().
                if (apkFinish && ((obbFinish) || (game.getObb() == 0))) {
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CLog.e("apk download error " + error.getExceptionCode() + " " + error.toString());
                // HTTP 416 (range not satisfiable) means the resume offset already sits at the end
                // of the file, so the file counts as fully downloaded, not failed.
                if (error.getExceptionCode() == 416) {
                    apkFinish = true;
                    if (apkFinish && ((obbFinish) || (game.getObb() == 0))) {
                        finish();
                    }
                } else {
                    // Any other error pauses the whole game, which also cancels the OBB transfer.
                    pause();
                }
            }
        };
        obbRequest = new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                obbLen = current;
                obbTotal = total;
                trans();
                CLog.d(total + " " + current + " " + isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                obbFinish = true;
                if (apkFinish && ((obbFinish) || (game.getObb() == 0))) {
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CLog.e("obb download error " + error.getExceptionCode() + " " + error.toString());
                if (error.getExceptionCode() == 416) {
                    obbFinish = true;
                    if (apkFinish && ((obbFinish) || (game.getObb() == 0))) {
                        finish();
                    }
                } else {
                    pause();
                    CLog.e("obb download error");
                }
            }
        };
    }

    public void setmHandler(Handler mHandler) {
        if (!mHandlerList.contains(mHandler)) mHandlerList.add(mHandler);
    }

    /**
     * START is written to the database before the requests start; the second download flag
     * passed to HttpUtils is true, so an existing partial file is resumed.
     */
    public void startDownload() {
        context.startNotif(game.getId(), 100, 0, game.getName());
        mGameDownloadHelper.update(GameDownloadDataHelper.START, game.getPack());
        HttpUtils http = new HttpUtils();
        apkHandler = http.download(game.getApk_link(), game.getApk_path(), true,false,apkRequest);
        // The OBB transfer runs alongside the APK on the same HttpUtils, and only when the obb
        // flag is 1.
        if (game.getObb() == 1) {
            obbHandler = http.download(game.getObb_link(), game.getObb_path(), true,false,obbRequest);
        }
    }

    /**
     * Returns 101 once finished. It returns -1 when no transfer was started or when the received
     * total is not below the summed size, which includes the case before any sizes arrive (0 < 0
     * is false). Otherwise it returns the combined percent: APK 30 of 100 plus OBB 20 of 100 gives
     * 50*100/200 = 25.
     */
    public int getCen() {
        if (haveFinish) return 101;
        long tmpLen = obbLen + apkLen;
        long tmpTol = obbTotal + apkTotal;
        if ((tmpLen < tmpTol) && ((apkHandler != null) || (obbHandler != null))) {
            return (int) (tmpLen * 100 / tmpTol);
        }
        return -1;
    }

    private void trans() {
        long tmpLen = obbLen + apkLen;
        long tmpTol = obbTotal + apkTotal;
        long speed = 0;
        long tmpTime = System.currentTimeMillis();
        // Speed is in bytes per second since the previous call, so 512000 new bytes over 250 ms
        // gives 2048000. Equal timestamps leave it at 0 rather than dividing by zero. The first
        // call measures from time 0, so its speed is near zero.
        if (tmpTime != time) speed = 1000 * (tmpLen - pre) / (tmpTime - time);
        pre = tmpLen;
        time = tmpTime;
        context.upNotif(game.getId(), tmpLen, tmpTol, speed);
        CLog.d(mHandlerList.size());
        // Walks backwards so that remove(n) on a null entry does not shift entries not yet
        // visited.
        for (int n = mHandlerList.size() - 1; n >= 0; n--) {
            Handler mHandler = mHandlerList.get(n);
            if (mHandler != null) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // Before any size is known, the total is sent as 1 and current as 0, so a zero
                // total is never posted.
                if (tmpTol == 0) {
                    tmpTol = 1;
                    tmpLen = 0;
                }
                // Receivers get PRO under "trans", the game id, and the byte counts and speed as
                // decimal strings.
                data.putInt("trans", PRO);
                data.putInt("id", game.getId());
                data.putString("current", String.valueOf(tmpLen));
                data.putString("total", String.valueOf(tmpTol));
                data.putString("speech", String.valueOf(speed));
                msg.setData(data);
                mHandler.sendMessage(msg);
            } else {
                mHandlerList.remove(n);
            }
        }
    }

    public void finish() {
        // Both transfers are cancelled first, so neither keeps running once completion is
        // recorded.
        if (apkHandler != null)
            apkHandler.cancel();
        if (obbHandler != null)
            obbHandler.cancel();
        // A zipped OBB is extracted into DataConest.SDPATH and the archive deleted; any other OBB
        // stays at its download path.
        if ((game.getObb() == 1) && (game.getObb_link().endsWith(".zip"))) {
            CLog.i("find zip and unzip");
            ZipUtils.UnZipFolder(game.getObb_path(), DataConest.SDPATH);//解压zip包
            FileUtils.deleteFile(game.getObb_path());
        }
        mGameDownloadHelper.update(GameDownloadDataHelper.FINISH, game.getPack());
        // From here on, getCen() returns 101.
        haveFinish = true;
        for (int n = mHandlerList.size() - 1; n >= 0; n--) {
            Handler mHandler = mHandlerList.get(n);
            if (mHandler != null) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("trans", FINSH);
                data.putInt("id", game.getId());
                msg.setData(data);
                mHandler.sendMessage(msg);
            } else {
                mHandlerList.remove(n);
            }
        }
        context.cancel(game.getId());//取消原有进度通知条并构造完成通知条
        // The completion notification uses the game id plus 10000000, so it never reuses the id of
        // the progress notification cancelled just above.
        context.showFinsh(game.getId() + 10000000, game.getName(), game);
        // With auto-install on, the installer intent is launched from the service.
        if (Setting.autoInstall) context.startActivity(FileUtils.installIntent(game));
    }

    /**
     * PAUSE marks the entry paused; the files on disk are kept so a later start can resume
     * them.
     */
    public void pause() {
        if (apkHandler != null)
            apkHandler.cancel();
        if (obbHandler != null)
            obbHandler.cancel();
        // Only the progress notification is removed; no completion notification is shown.
        context.cancel(game.getId());
        mGameDownloadHelper.update(GameDownloadDataHelper.PAUSE, game.getPack());
    }
}
