/*
 * Shows an ongoing, low-importance notification on the "Recording" channel. updateTime creates the
 * builder when it is missing, at most once a second updates the text and reposts under the same
 * id, so the shown notification is replaced in place. The stop action is made once and reused on
 * every rebuild. The NotificationManager is fetched lazily and cached.
 */
package cn.calvitec.calvitec.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import cn.calvitec.calvitec.R;

/**
 * The recording's foreground notification (id 100): the time recorded so far and a stop action
 * that sends "cn.calvitec.calvitec.action.STOP".
 */
public class Notifications extends ContextWrapper {
    public static final int ID = 100;
    public static final String CHANNEL_ID = "Recording";

    public Notification.Builder builder;
    public Notification.Action stopAction;
    public long lastUpdateTime;
    public NotificationManager manager;

    public Notifications(Context context) {
        super(context);
    }

    /** Builds the notification again after stopRecording dropped it. */
    public void createNotification() {
        if (stopAction == null) {
            // setPackage limits the stop broadcast to receivers in this app.
            Intent intent = new Intent("cn.calvitec.calvitec.action.STOP").setPackage(getPackageName());
            // FLAG_IMMUTABLE is needed for PendingIntents on recent Android versions; request code
            // 1 marks this intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            stopAction = new Notification.Action(android.R.drawable.ic_media_pause,
                    getString(R.string.recorder_cancel), pendingIntent);
        }
        // Creating a channel that already exists does not reset the user's settings, so this can
        // run on every rebuild.
        getNotificationManager().createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, getString(R.string.recorder), NotificationManager.IMPORTANCE_LOW));
        // setOnlyAlertOnce keeps the repeated time updates from sounding again, and the
        // chronometer counts up on its own between updates.
        builder = new Notification.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setLocalOnly(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(getString(R.string.recorder))
                .setSmallIcon(R.drawable.ic_recording_start)
                .setUsesChronometer(true)
                .addAction(stopAction);
    }

    /** Shows the time recorded, at most once a second unless it is the start (0 ms). */
    public void updateTime(long timeMs) {
        long now = SystemClock.elapsedRealtime();
        // E.g. with the last update at 4500 ms and now at 5000 ms, a time of 3000 ms is skipped,
        // while a time of 0 is always shown.
        if (timeMs > 0 && now - lastUpdateTime < 1000) {
            return;
        }
        lastUpdateTime = now;
        if (builder == null) {
            createNotification();
        }
        // Whole seconds are formatted, so 65000 ms becomes 65 and shows as 01:05.
        builder.setContentText(getString(R.string.recorder_length, DateUtils.formatElapsedTime(timeMs / 1000)));
        getNotificationManager().notify(ID, builder.build());
    }

    public NotificationManager getNotificationManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
