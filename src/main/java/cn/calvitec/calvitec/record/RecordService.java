/*
 * Runs screen recording as a foreground service. onCreate sets up the notification helper and
 * projection manager and goes foreground; each start command turns the permission result in the
 * intent extras into a MediaProjection, builds a fixed 1080x1920 AVC video configuration and a
 * timestamped MP4 path under Movies/Screenshots, creates a virtual display from the projection and
 * runs a ScreenRecorder on its own HandlerThread. Recording ends through stopRecording, reached
 * from the recorder's stop callback, the projection's stop callback or the STOP broadcast, and it
 * tears down notifications, recorder, projection and receiver in turn.
 */
package cn.calvitec.calvitec.record;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.calvitec.calvitec.R;

public class RecordService extends Service {

    public static final int NO_FLAGS = 0;

    public Notifications notifications;
    /**
     * Null whenever no recording is set up; stopRecording clears it, and the projection callback
     * checks it to decide whether anything needs stopping.
     */
    public ScreenRecorder recorder;

    public boolean recording;

    public MediaProjectionManager projectionManager;
    /**
     * Kept across start commands so a display left from an earlier start can be released before a
     * new one is made.
     */
    public VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;

    @Override
    public void onCreate() {
        super.onCreate();
        notifications = new Notifications(getApplicationContext());

        projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
        this.notifications.createNotification();
        Notification.Builder builder = this.notifications.builder;
        // Notification id 100 ties the service to the recording notification; if the helper
        // produced no builder, null is passed.
        startForeground(100, builder == null ? null : builder.getNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Both extras carry the screen-capture permission result; a missing resultCode reads as
        // -1.
        int resultCode = intent.getIntExtra("resultCode", -1);
        Intent recordIntent= intent.getParcelableExtra("data");
        MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, recordIntent);
        // Without a projection nothing is recorded and the service stays idle until the next start
        // command.
        if (mediaProjection == null) {
            Log.e("RecordService", "media projection is null");
            return super.onStartCommand(intent, flags, startId);
        }
        // Registered first so that a projection stopped by the system also ends the recording; the
        // new Handler delivers the callback on the calling thread's looper.
        mediaProjection.registerCallback(projectionCallback, new Handler());
        this.mediaProjection = mediaProjection;
        // 记录屏幕配置
        VideoConfig video = new VideoConfig(1080, 1920, 1024*1024, 30, 1, null, MediaFormat.MIMETYPE_VIDEO_AVC, null);
        // create store dir
        File captureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots");
        // If the directory neither exists nor can be created the start is abandoned; a recorder
        // left from an earlier start is stopped with a toast, otherwise nothing is shown.
        if (!captureDir.exists() && !captureDir.mkdirs()) {
            if (recorder != null) {
                Toast.makeText(this, getString(R.string.recorder_permission_denied), Toast.LENGTH_SHORT).show();
                stopRecording();
            }
            return super.onStartCommand(intent, flags, startId);
        }
        // output file name
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        // Gives names of the form Screenshots-yyyyMMdd-HHmmss-1080x1920.mp4, so starts in
        // different seconds get different files.
        final File file = new File(captureDir, "Screenshots-" + format.format(new Date())
                + "-" + video.width + "x" + video.height + ".mp4");
        Log.d("RecordService", "Create recorder with :" + video + " \n " + null + "\n " + file);
        // A display from an earlier start belongs to an earlier projection, so it is released and
        // a new one is created from the current projection.
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.virtualDisplay == null) {
            this.virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    video.width,
                    video.height,
                    1,
                    1,
                    null,
                    null,
                    null);
        } else {
            // resize if size not matched
            Point size = new Point();
            virtualDisplay.getDisplay().getSize(size);
            if (size.x != video.width || size.y != video.height) {
                virtualDisplay.resize(video.width, video.height, 1);
            }
        }

        // The recorder writes to the absolute path built above, which the callbacks below either
        // delete or hand to the media scanner.
        recorder = new ScreenRecorder(video, null, this.virtualDisplay, file.getAbsolutePath());
        recorder.callback = new ScreenRecorder.Callback() {
            long startTime = 0;

            @Override
            public void onStop(Throwable error) {
                // Runs on both normal and failed ends, so notifications, projection and receiver
                // are torn down either way.
                stopRecording();
                // A failed recording's partial file is deleted; a finished one is broadcast to the
                // media scanner so it appears in media apps.
                if (error != null) {
                    Log.e("RecordService", "Recorder error ! See logcat for more details");
                    error.printStackTrace();
                    file.delete();
                } else {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onStart() {
                notifications.updateTime(0);
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                // The first presentation time becomes the origin and microseconds are divided by
                // 1000 into milliseconds: a start at 2,000,000 and a frame at 5,000,000 report
                // 3000.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                long time = (presentationTimeUs - startTime) / 1000;
                notifications.updateTime(time);
            }
        };
        // start the recorder on its own worker thread
        if (recorder.worker != null) {
            // The recorder was created just above, so an existing worker would mean it had already
            // been started.
            throw new IllegalStateException();
        }
        // Recording runs on a dedicated HandlerThread; the CallbackHandler is bound to that
        // thread's looper, and sending message 0 queues work there so onStartCommand returns
        // without waiting.
        recorder.worker = new HandlerThread("ScreenRecorder");
        recorder.worker.start();
        recorder.handler = recorder.new CallbackHandler(recorder.worker.getLooper());
        recorder.handler.sendEmptyMessage(0);
        // Registered only after a recorder is running; stopRecording unregisters it.
        registerReceiver(stopReceiver, new IntentFilter("cn.calvitec.calvitec.action.STOP"));
        return super.onStartCommand(intent, flags, startId);
    }

    public MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // Does nothing once stopRecording has already cleared the recorder.
            if (recorder != null) {
                stopRecording();
            }
        }
    };

    public void stopRecording() {
        Notifications notifications = this.notifications;
        // Clears the helper's builder, stop action and last update time, then cancels every
        // notification the app has posted.
        notifications.lastUpdateTime = 0L;
        notifications.builder = null;
        notifications.stopAction = null;
        notifications.getNotificationManager().cancelAll();
        ScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            // forceQuit is set in both cases; a recorder that is not running is released at once,
            // while a running one is asked to stop through signalStop(false).
            recorder.forceQuit.set(true);
            if (!recorder.running.get()) {
                recorder.release();
            } else {
                recorder.signalStop(false);
            }
        }
        this.recorder = null;
        MediaProjection projection = this.mediaProjection;
        if (projection != null) {
            // Unregistering before stop keeps the projection's onStop from calling back into this
            // method.
            projection.unregisterCallback(projectionCallback);
            projection.stop();
        }
        this.mediaProjection = null;
        try {
            // unregisterReceiver throws when the receiver was never registered, as when a start
            // fails before registration, so the exception is swallowed.
            unregisterReceiver(stopReceiver);
        } catch (Exception ignored) {
            //ignored
        }
    }

    public BroadcastReceiver stopReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.calvitec.calvitec.action.STOP".equals(intent.getAction())) {
                // The saved path is read before stopRecording drops the recorder reference.
                File file = new File(RecordService.this.recorder.savedPath);
                stopRecording();
                Toast.makeText(context, getString(R.string.recorder_stopped) + " " + file, Toast.LENGTH_LONG).show();
                final StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
                try {
                    // disable detecting FileUriExposure on public file
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                } finally {
                    StrictMode.setVmPolicy(vmPolicy);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }
}
