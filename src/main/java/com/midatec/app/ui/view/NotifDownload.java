/*
 * Shows a download-progress notification for one game, built from custom RemoteViews and keyed by
 * gameId. update may be called from any thread: it stores the counts and posts a message. A
 * handler on the main looper then redraws the bar, title, size and speed, and re-posts the
 * notification under the same id. Tapping the notification brings MainActivity to the front.
 * cancel drops queued updates and removes the notification.
 */
package com.midatec.app.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.service.DownloadService;
import com.midatec.app.util.StringUtils;

public class NotifDownload {
    private NotificationManager manager = null;
    private long total;
    private String name;
    private long complete;
    private Intent intent = null;
    private PendingIntent pIntent = null;
    private Notification notification;
    private int gameId;
    DownloadService service;

    public NotifDownload(DownloadService service, int gameId, int total, int completed, String name) {
        this.service = service;
        this.total = total;
        this.name = name;
        this.complete = completed;
        this.gameId = gameId;
        notification = new Notification();
        notification.icon = R.drawable.ic_notif;
        manager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent = new Intent(service, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 and the same Intent give every instance an equal PendingIntent.
        pIntent = PendingIntent.getActivity(service, 0, intent, 0);
        notification.contentView = new RemoteViews(service.getPackageName(),
                R.layout.notification_download);
        // 设置通知图标
    notification.contentView.setImageViewResource(R.id.notif_image, R.drawable.ic_launcher);
        notification.contentView.setTextViewText(R.id.notif_name,
                name + " 准备下载");
        notification.contentIntent = pIntent;
        // Notifying with gameId means a later notify with the same id replaces this one instead of
        // adding another.
        manager.notify(gameId, notification);
    }

    /** 更新下载进度 **/
    public void update(long len, long total, long speed) {
        // The fields are written on the caller's thread and read later by the handler. When
        // messages queue up, each one shows the latest values.
        this.complete = len;
        this.total = total;
        Message msg = new Message();
        this.speed = speed;
        handler.sendMessage(msg);
    }



    /**
     * 取消下载
     **/
    public void cancel() {
        // Queued updates are removed first, so a late message cannot post the notification again
        // after it is cancelled.
        handler.removeCallbacksAndMessages(null);
        manager.cancel(gameId);
    }



    private long speed;
    private Handler handler = new Handler(App.getContext()
            .getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bar is skipped while total is 0. Example: 3,500,000 of 10,000,000 bytes gives
            // (int)(350,000,000 / 10,000,000) = 35%. The multiplication is done in long.
            if (total != 0)
                //更新进度条
                notification.contentView.setProgressBar(R.id.notif_bar, 100,
                        (int) (complete * 100 / total), false);
            // "已完成" is added to the name only when complete exactly equals total.
            if (complete != total)
                //更改标题
                notification.contentView.setTextViewText(R.id.notif_name, name);
            else
                notification.contentView.setTextViewText(R.id.notif_name,
                        name + " 已完成");
            notification.contentView.setTextViewText(R.id.notif_size,
                    StringUtils.capacity(complete) +
                            "/" + StringUtils.capacity(total));
            notification.contentView.setTextViewText(R.id.notif_speech,
                    StringUtils.capacity(speed) + "/s");
            // Posting again with the same id updates the shown notification in place.
            manager.notify(gameId, notification);
        }
    };

}
