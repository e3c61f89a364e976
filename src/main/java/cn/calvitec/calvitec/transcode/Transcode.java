/*
 * Bound Android Service that loads the native "transcode" library and exposes its probe,
 * transcode, exit and join entry points through TranscodeBinder. Clients register media-info,
 * progress and exit listeners on the binder, and the public callback methods forward to those
 * listeners. A client can put the service in the foreground with a progress notification. Each
 * progress report then updates that notification, using a per-file percentage or an overall batch
 * percentage. The service fields hold all of this shared state: the listeners, the notification
 * objects, the foreground flag and the batch index and count. onCreate must run before
 * setForeground, because the notification manager is obtained there.
 */
package cn.calvitec.calvitec.transcode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.BatchActivity;

import callback.ExitThreadCallback;
import callback.MediaInfoCallback;
import callback.ProgressCallback;

public class Transcode extends Service {
    static {
        // Loads the native library when the class is initialized, before any native method below
        // can be called. If it is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("transcode");
    }
    private static final String TAG = "Transcode";

    /**
     * Recorded by setForeground. progressCallback compares it with BatchActivity to choose between
     * the batch and single-file notification text.
     */
    private Class<?> mCurrentClass; // 当前进度对象的类
    private MediaInfoCallback mMediaInfoCallback;
    private ProgressCallback mProgressCallback;
    private ExitThreadCallback mExitThreadCallback;
    private String CHANNEL_ID = "cn.calvitec.calvitec";
    private String CHANNEL_NAME = "calvitec";
    /**
     * The same id is passed to startForeground, notify and cancel, so each progress update
     * replaces one notification instead of adding new ones.
     */
    private int NOTIFY_ID = 314159265;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private Notification mNotification;
    /**
     * Set by start/stopServiceForeground. While it is false, progressCallback cancels the
     * notification right after posting it.
     */
    private boolean bIsForeground = false;
    /**
     * Zero-based: the item counts as the last one when mBatchCurrentIndex + 1 >= mBatchCount.
     */
    private int mBatchCurrentIndex = 0; // 当前编码序号
    /**
     * Defaults to 1 so single-file progress divides cleanly. Values passed to setBatchNumProgress
     * should be at least 1, because the batch formula divides by this count.
     */
    private int mBatchCount = 1; // 总编码数

    /**
     * Handed to clients by onBind. Each method delegates to the enclosing service, so every binder
     * instance shares the same listeners and notification state. The private constructor means
     * only the service creates binders.
     */
    public class TranscodeBinder extends Binder implements TranscodeBinderInterface {
        private TranscodeBinder() {}

        @Override
        public int doFFmpegProbe(String[] args, int nTatolFrameCount) {
            Log.v(TAG, "doFFmpegProbe");
            // Passes the argument array and frame count straight to native doProbe and returns its
            // int result unchanged. The transcode, exit and join methods below follow the same
            // pattern.
            return Transcode.this.doProbe(args, nTatolFrameCount);
        }

        @Override
        public int doFFmpegProbeAttach(String[] args, int nTatolFrameCount) {
            Log.v(TAG, "doFFmpegProbeAttach");
            return Transcode.this.doProbeAttach(args, nTatolFrameCount);
        }

        @Override
        public int doFFmpegTranscode(String[] args, int nTatolFrameCount) {
            Log.v(TAG, "doFFmpegTranscode");
            return Transcode.this.doTranscode(args, nTatolFrameCount);
        }

        @Override
        public int doFFmpegTranscodeAttach(String[] args, int nTatolFrameCount) {
            Log.v(TAG, "doFFmpegTranscodeAttach");
            return Transcode.this.doTranscodeAttach(args, nTatolFrameCount);
        }

        @Override
        public int exitFFmpegTranscode() {
            Log.v(TAG, "exitFFmpegTranscode");
            return Transcode.this.exitTranscode();
        }

        @Override
        public int joinFFmpegTranscodeThread() {
            Log.v(TAG, "joinFFmpegTranscodeThread");
            return Transcode.this.joinThread();
        }

        @Override
        public void setMediaInfoCallback(MediaInfoCallback mediaInfoCallback) {
            Log.v(TAG, "setMediaInfoCallback");
            mMediaInfoCallback = mediaInfoCallback;
        }

        @Override
        public void setProgressCallback(ProgressCallback progressCallback) {
            Log.v(TAG, "setProgressCallback");
            mProgressCallback = progressCallback;
        }

        @Override
        public void setExitThreadCallback(ExitThreadCallback exitThreadCallback) {
            Log.v(TAG, "setExitThreadCallback");
            mExitThreadCallback = exitThreadCallback;
        }

        @Override
        public void startServiceForeground(Class<?> currentClass) {
            // The flag is set before the notification is built, so progress updates that arrive
            // afterwards keep the notification visible.
            bIsForeground = true;
            Transcode.this.setForeground(currentClass);
        }

        @Override
        public void stopServiceForeground() {
            bIsForeground = false;
            // Removes the foreground notification. The explicit cancel that follows also clears a
            // notification that a later progress update reposted, but only once one has been
            // built.
            Transcode.this.stopForeground(true);
            if (mNotification != null && mBuilder != null && mNotifyManager != null) {
                mNotifyManager.cancel(NOTIFY_ID);
            }
        }

        @Override
        public void setHwNaviProgress(int progress) {
            // Lets a client push a progress value through the same path that native progress uses,
            // updating both the listener and the notification.
            Transcode.this.progressCallback(progress);
        }

        @Override
        public void setBatchNumProgress(int currentIndex, int count) {
            // Only stores the values, and the displayed percentage changes on the next
            // progressCallback. For example, setBatchNumProgress(2, 5) marks the third of five
            // files.
            mBatchCurrentIndex = currentIndex;
            mBatchCount = count;
        }
    }
    // == 保持前台服务
    private void setForeground(Class<?> currentClass) {
        Log.d(TAG, "setForeground Enter");
        mCurrentClass = currentClass;
        // Notification channels exist only from API 26 onward. Older versions skip this block and
        // rely on the builder alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            mChannel.setSound(null, null);
            // 设置消息等级: 只在通知栏显示
            mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
            mNotifyManager.createNotificationChannel(mChannel);
        }
        // A fresh builder is created on every call. progressCallback later mutates this same
        // builder to update the title and progress bar.
        mBuilder =  new NotificationCompat.Builder(this, CHANNEL_ID);
        //点击通知跳转到 currentClass 对应的页面
        Intent notificationIntent = new Intent(this, currentClass);
        // The intent targets the activity class the caller passed in, so tapping the notification
        // opens that screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        // 构建消息要显示的内容
        mNotification = mBuilder.setContentTitle(getString(R.string.transcoding))
                .setContentText(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.parseColor("#01bc0d"))
                .setSound(null)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setVisibility(NotificationCompat.VISIBILITY_SECRET) // 手机锁屏后不对外显示
                .setAutoCancel(true)  // 点击后自动取消
                .setProgress(100, 0, false)
                .setOngoing(true) // true 设置它为一个正在进行的通知。它们通常是用来表示一个后台任务,用户积极参与（如播放音乐）或以某种方式等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setOnlyAlertOnce(true)  // 收到通知后会伴随提[示音/震动]，这个设置会让通知一直显示但不在伴随[提示音/震动]
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .build();
        // Promotes the service to the foreground with the notification built above, starting at 0%
        // progress.
        startForeground(NOTIFY_ID, mNotification);
        Log.d(TAG, "startForeground Exit");
    }

    // 返回媒体文件信息
    public void probeCallback(int frame_total, String media_info) {
        // Has no null check, so setMediaInfoCallback must be called before anything reports media
        // info.
        mMediaInfoCallback.onMediaInfo(frame_total, media_info);
    }
    // 编码进度回调
    public void progressCallback(int progress) {
        // The listener is notified even when no notification has been built.
        if (mProgressCallback != null)
            mProgressCallback.onProgress(progress);

        // The notification is updated only after setForeground has built it, and the manager comes
        // from onCreate.
        if (mNotification != null && mBuilder != null && mNotifyManager != null) {
            Log.v(TAG, " Object class name " + mCurrentClass + " Batch class name " + BatchActivity.class);
            // Batch mode applies only when the foreground was started from BatchActivity. Any
            // other class uses the single-file branch.
            if (mCurrentClass != null && mCurrentClass.equals(BatchActivity.class)) {
                // Reaching 100% on the last file shows the finished title with the raw progress.
                if((mBatchCurrentIndex + 1) >= mBatchCount && progress >= 100) {
                    mBuilder.setContentTitle(getString(R.string.transcoded) + " " + String.valueOf(progress) + "%");
                    mBuilder.setProgress(100, progress,false);
                } else {
                    // Converts per-file progress into an overall percentage. For example, with
                    // index 1, count 4 and progress 50: (100 + 50) / 4 = 37.
                    int nNumProgress = (mBatchCurrentIndex * 100 + progress) / mBatchCount;
                    // Clamps the value so the bar never exceeds its maximum of 100, for example if
                    // the index is too large for the count.
                    if (nNumProgress > 100) nNumProgress = 100;
                    mBuilder.setContentTitle(getString(R.string.transcoding) + " " + String.valueOf(nNumProgress) + "%");
                    mBuilder.setProgress(100, nNumProgress,false);
                }
            } else {
                // Single-file mode switches to the finished title once progress reaches 100.
                mBuilder.setContentTitle((progress < 100 ? getString(R.string.transcoding) : getString(R.string.transcoded)) + " " + String.valueOf(progress) + "%");
                mBuilder.setProgress(100, progress,false);
            }
            // Visual properties and the timestamp are reapplied on each update before rebuilding.
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setColor(Color.parseColor("#01bc0d"));
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            mBuilder.setWhen(System.currentTimeMillis());
            try {
                // An IllegalArgumentException from posting is ignored, so one failed update
                // doesn't stop transcoding progress.
                mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
            } catch (IllegalArgumentException e) {}
            // When not in the foreground, the notification that was just posted is removed
            // immediately, so only the listener sees progress.
            if (bIsForeground == false) {
                try {
                    mNotifyManager.cancel(NOTIFY_ID);
                } catch (IllegalArgumentException e) {
                }
            }
        }
    }
    // 退出线程回调
    public void exitThreadCallback() {
        // Does nothing when no exit listener is registered.
        if (mExitThreadCallback != null)
            mExitThreadCallback.onExitThread();
    }
    // 查询媒体信息
    public native int doProbe(String[] args, int nTatolFrameCount);
    public native int doProbeAttach(String[] args, int nTatolFrameCount);
    // 执行编码
    public native int doTranscode(String[] args, int nTatolFrameCount);
    public native int doTranscodeAttach(String[] args, int nTatolFrameCount);
    // 退出线程
    public native int exitTranscode();
    public native int joinThread();

    @Override
    public void onCreate() {
        super.onCreate();
        // All notification code depends on this manager, so it must be obtained before any binder
        // call reaches setForeground.
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.v(TAG, "onCreate");
    }

    // Service 停止时调用
    @Override
    public void onDestroy() {
        // Drops the foreground state and its notification as the service is destroyed.
        stopForeground(true);
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    // 绑定 Service 时调用
    @Override
    public IBinder onBind(Intent intent) {
        // 当 startService 和 bindService 同时使用时
        // 只要 startService 启动就一直运行不终止
        // 只有 startService 和 bindService 同时终止时才会结束运行
        Log.v(TAG, "onBind");
        // A new binder is returned for each bind, but every one operates on this single service
        // instance.
        return new TranscodeBinder();
    }
}
