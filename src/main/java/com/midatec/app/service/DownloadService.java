/*
 * A bound service that keeps one Downloader per package name, one UI Handler per package and one
 * NotifDownload per notification id, all in memory. Clients bind, reach the service through
 * MsgBinder and call startDownLoad, pauseDownload, getPackCent, addHandler or clearHandlers; each
 * Downloader is built with this service as its context. Handlers are stored apart from
 * Downloaders, so one registered before a download starts is attached when startDownLoad runs. The
 * notification methods work through notifDownloadMap, except showFinsh, which posts its own
 * notification.
 */
package com.midatec.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.tool.download.Downloader;
import com.midatec.app.ui.view.NotifDownload;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

    /**
     * Keyed by package name. No entry is ever removed here, and a finished Downloader stays until
     * startDownLoad replaces it.
     */
    private Map<String, Downloader> downloaders = new HashMap<>();

    /**
     * Filled only by startNotif and never emptied in this class.
     */
    private Map<Integer, NotifDownload> notifDownloadMap = new HashMap<>();

    private Map<String, Handler> handleMap = new HashMap<>();

    GameDownloadDataHelper gameDownloadDataHelper;

    /**
     * 绑定后用于获取Service实例，以便调用startDownLoad()、getPackCent()等方法
     */
    public class MsgBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * 开始下载
     */
    public void startDownLoad(String pack) {
        CLog.d("start download " + pack);
        Downloader downloader = downloaders.get(pack);
        Handler mHandler = null;
        if (handleMap.containsKey(pack)) {
            mHandler = handleMap.get(pack);
        }
        // An unfinished Downloader, running or paused, is reused, its running requests ended
        // before they start again; a finished one is replaced by a fresh one.
        if ((downloader == null) ||
                (downloader.haveFinish)) {
            downloader = new Downloader(pack, DownloadService.this, null);
            downloaders.put(pack, downloader);
        } else {
            downloader.pause();
        }
        // Set on whichever Downloader was chosen, so a replaced one still reports to the
        // registered Handler; it is null when none is registered.
        downloader.setmHandler(mHandler);
        downloader.startDownload();
    }

    public int getPackCent(String pack) {
        if (downloaders.containsKey(pack)) {
            Downloader downloader = downloaders.get(pack);
            if (downloader != null) {
                return downloader.getCen();
            }
        }
        // -1 marks a package with no Downloader in this service.
        return -1;
    }

    /**
     * 清除所有下载的Handler
     */
    public void clearHandlers() {
        // handleMap is emptied first, then each Downloader's Handler is set to null, so a later
        // startDownLoad attaches none until addHandler runs again.
        handleMap.clear();
        for (String key : downloaders.keySet()) {
            Downloader downloader = downloaders.get(key);
            if (downloader != null) {
                downloader.setmHandler(null);
            }
        }
    }

    public void addHandler(String pack, Handler mHandler) {
        // Stored even without a Downloader, so startDownLoad picks it up later; an existing
        // Downloader gets it at once.
        handleMap.put(pack, mHandler);
        if (downloaders.containsKey(pack)) {
            Downloader downloader = downloaders.get(pack);
            if (downloader != null) {
                downloader.setmHandler(mHandler);
            }
        }
    }

    public void pauseDownload(String pack) {
        if (downloaders.get(pack) != null) {
            Downloader downloader = downloaders.get(pack);
            if (downloader != null) {
                downloader.pause();
            }
        }
    }

    public boolean haveNotDownload(String pack) {
        // A finished Downloader still counts, so this is true only for packages not started since
        // the service was created.
        return downloaders.get(pack) == null;
    }

    public void startNotif(int id, int total, int complete, String title) {
        // Repeated calls for an id already present keep the existing NotifDownload and ignore the
        // new totals.
        if (!notifDownloadMap.containsKey(id)) {
            NotifDownload notifDownload = new NotifDownload(
                    DownloadService.this, id, total, complete, title);
            notifDownloadMap.put(id, notifDownload);
        }
    }

    public void upNotif(int id, long length, long total, long speed) {
        // Ids never passed to startNotif are ignored.
        if (notifDownloadMap.containsKey(id)) {
            NotifDownload notifDownload = notifDownloadMap.get(id);
            if (notifDownload != null) {
                notifDownload.update(length, total, speed);
            }
        }
    }

    public void cancel(int id) {
        if (notifDownloadMap.containsKey(id)) {
            NotifDownload notifDownload = notifDownloadMap.get(id);
            if (notifDownload != null) {
                notifDownload.cancel();
            }
        }
    }

    /**
     * Uses NotificationManager directly under the same id, so it replaces the notification shown
     * under that id; tapping it opens the install intent for the game.
     */
    public void showFinsh(int id, String title, GameDownload game) {

        NotificationManager notifManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);

        Intent hitIntent = FileUtils.installIntent(game);
        PendingIntent hitPending = PendingIntent.getActivity(
                DownloadService.this, 0, hitIntent, 0);

        Notification notification = new NotificationCompat.Builder(
                getApplicationContext())
                .setContentTitle(title + " 下载完成")
                .setContentText("点击安装")
                .setContentIntent(hitPending)
                .setSmallIcon(R.drawable.ic_notif).build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notifManager.notify(id, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new MsgBinder, but every one of them returns this same service.
        return new MsgBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handlers are cleared first, then every unfinished download is paused and every stored
     * download is marked paused, so nothing downloads and no record stays running after the
     * service dies.
     */
    @Override
    public void onDestroy() {
        clearHandlers();
        for (Downloader downloader : downloaders.values()) {
            if (!downloader.haveFinish) downloader.pause();
        }
        // The helper is created only here, since the field is not set anywhere else in the class.
        gameDownloadDataHelper = new GameDownloadDataHelper(App.getContext());
        gameDownloadDataHelper.pauseAll();
        CLog.i("destory downloadService");
        super.onDestroy();
    }
}
