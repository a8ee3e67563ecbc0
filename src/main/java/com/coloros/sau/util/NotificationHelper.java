/*
 * Shows one install-status notification under a single fixed id, so the progress, verifying and
 * failure states replace one another on screen, and cancelUpdateNotify removes it. A lazily
 * created process-wide instance holds the notification manager and makes sure the high-importance
 * channel exists when it is built. The progress builder is cached across progress calls and
 * dropped on cancel, so a later progress run starts again with a fresh timestamp.
 */
package com.coloros.sau.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.coloros.sau.R;

@SuppressLint("NewApi")
public class NotificationHelper {

    /**
     * Every notification built here is posted on this channel, so the constructor must have
     * created it before any notify call.
     */
    private static final String NOTIFY_NEW_CHANNEL_ID = "sau_notify_new_channel_id";
    private NotificationManager notificationManager;
    private Notification.Builder progressBuilder;
    private Notification notification;
    private Context context;
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * object.
     */
    private static volatile NotificationHelper instance;

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;

        // The channel is created only when missing, so an existing channel keeps its current
        // settings.
        if ((notificationManager.getNotificationChannel(NOTIFY_NEW_CHANNEL_ID)) == null) {
            CharSequence name = this.context.getResources().getText(R.string.channel_name);
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFY_NEW_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Double-checked locking builds at most one instance; only the first caller's context is kept,
     * and later context arguments are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    public final void notifyUpdateProgress(final int percent) {
        SauLogUtil.debugC("NotificationHelper", "NotificationHelper notifyABUpdateProgress");
        // The builder is built once per progress run and reused, and setOnlyAlertOnce stops each
        // percentage update from alerting the user again.
        if (progressBuilder == null) {
            progressBuilder = new Notification.Builder(context);
            SauLogUtil.debugC("NotificationHelper", "NotificationHelper initABUpdateNotificationBuilder");
            progressBuilder.setSmallIcon(R.drawable.app_icon);
            progressBuilder.setChannelId(NOTIFY_NEW_CHANNEL_ID);
            progressBuilder.setWhen(System.currentTimeMillis());
            progressBuilder.setOngoing(true);
            progressBuilder.setOnlyAlertOnce(true);
            progressBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        // The title is set on every call because the builder may be reused across calls.
        progressBuilder.setContentTitle(context.getString(R.string.vab_notification_installing));
        SauLogUtil.debugC("NotificationHelper", " notifyABUpdateProgress" + " percent=" + String.valueOf(percent));
        // The maximum is fixed at 100, so percent=42 fills 42 of 100; the value is passed through
        // without clamping.
        progressBuilder.setProgress(100, percent, false);
        Notification noti = progressBuilder.build();
        // FLAG_NO_CLEAR keeps the user from clearing the notification while the install runs.
        noti.flags |= Notification.FLAG_NO_CLEAR;
        // All four methods use the same id, so each post replaces whatever state was shown before.
        notificationManager.notify(20201203, noti);
    }

    public final void notifyUpdateFinalizing() {
        SauLogUtil.debugC("NotificationHelper", "NotificationHelper notifyABUpdateFinalizing");
        // A fresh builder with no progress set, so posting it under the shared id replaces the
        // progress bar with a plain title.
        Notification.Builder finalizingBuilder = new Notification.Builder(context);
        finalizingBuilder.setSmallIcon(R.drawable.app_icon);
        finalizingBuilder.setChannelId(NOTIFY_NEW_CHANNEL_ID);
        finalizingBuilder.setWhen(System.currentTimeMillis());
        finalizingBuilder.setOngoing(true);
        finalizingBuilder.setPriority(Notification.PRIORITY_HIGH);
        finalizingBuilder.setContentTitle(context.getString(R.string.vab_notification_verifying));
        Notification noti = finalizingBuilder.build();
        noti.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(20201203, noti);

    }

    public final void notifyUpdateFail() {
        SauLogUtil.debugC("NotificationHelper", "NotificationHelper notifyABUpdateFail");
        Notification.Builder failBuilder = new Notification.Builder(context);
        failBuilder.setSmallIcon(R.drawable.app_icon);
        failBuilder.setChannelId(NOTIFY_NEW_CHANNEL_ID);
        failBuilder.setWhen(System.currentTimeMillis());
        // Unlike the progress and verifying states, the failure notice is not ongoing, and
        // FLAG_AUTO_CANCEL lets it close when tapped.
        failBuilder.setOngoing(false);
        failBuilder.setPriority(Notification.PRIORITY_HIGH);
        failBuilder.setContentTitle(context.getString(R.string.vab_notification_failed));
        Notification noti = failBuilder.build();
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(20201203, noti);
    }

    public final void cancelUpdateNotify() {
        SauLogUtil.debugC("NotificationHelper", "cancelABUpdateNotify");
        // Dropping the cached builder makes the next notifyUpdateProgress rebuild it with a new
        // timestamp.
        progressBuilder = null;
        notificationManager.cancel(20201203);
    }
}
