/*
 * Robolectric tests of screen recording. RecordActivity asks for capture consent with request code
 * 1, and a RESULT_OK reply starts RecordService carrying that result code. The service then runs
 * in the foreground under notification id 100. Other tests place an idle ScreenRecorder into the
 * service by hand, then stop it through the notification's action or the screen's stop button.
 * They check that the worker thread ends, the notification is cleared and a toast names the saved
 * file. VideoConfig's mapping to a MediaFormat and the once-a-second throttling of the
 * notification text are checked separately.
 */
package cn.calvitec.calvitec.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.os.Looper;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.activity.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    /**
     * Shared application; its shadow records the services the activity starts, which the first
     * test reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startAsksForConsentAndTheGrantStartsTheRecordingService() {
        // setup() drives create, start and resume, so the layout and its buttons exist before the
        // click.
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        screen.findViewById(R.id.record_activity_start_record_btn_id).performClick();
        // The consent screen is captured rather than shown; its request code must be 1 for the
        // reply below to reach the activity's handler.
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);

        Intent grant = new Intent();
        // Delivers the reply as if the user granted consent, matching it to the captured request
        // intent.
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, grant);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), start.getComponent().getClassName());
        // RESULT_OK is -1, so the default 0 would only come back if the extra were missing.
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));

        // The service runs in the foreground; this grant carries no projection, so nothing records.
        RecordService service = Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1).get();
        // The same id 100 is used by Notifications, so the foreground notification is the one that
        // later shows the time and the stop action.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        assertNull(service.recorder);
        assertTrue(ShadowLog.getLogsForTag("RecordService").stream()
                .anyMatch(log -> log.msg.equals("media projection is null")));
    }

    /** Restarted by the system after it was killed, the sticky service gets no intent and records nothing. */
    @Test
    public void aRestartWithNoIntentRecordsNothing() {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertNull(service.recorder);
    }

    /** The notification's stop action, and the screen's stop button, end a recording. */
    @Test
    public void stopActionStopsTheRecording() throws Exception {
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        // The stop action is taken from the builder before any recorder exists; its PendingIntent
        // is sent below to trigger the stop.
        Notification.Action stop = service.notifications.builder.build().actions[0];
        startIdleRecorder(service, "/sdcard/Movies/Screenshots/a.mp4");
        // The worker reference is kept because stopping sets service.recorder to null, and the
        // thread must still be checked afterwards.
        HandlerThread worker = service.recorder.worker;

        // The broadcast reaches stopReceiver only after the main looper is idled on the next line.
        stop.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.recorder);
        // Waits up to 2000 ms for the stop path to quit the worker; if it is still alive, the stop
        // did not end the thread.
        worker.join(2000);
        assertFalse(worker.isAlive());
        // A count of 0 shows the recording notification was cancelled on stop.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .size());
        // The toast names the path given to the recorder, so each recording reports its own file.
        assertEquals("Recording stopped, saved to /sdcard/Movies/Screenshots/a.mp4", ShadowToast.getTextOfLatestToast());

        // a second recording, stopped from the screen; a repeated stop finds nothing to stop
        startIdleRecorder(service, "/sdcard/Movies/Screenshots/b.mp4");
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // This button belongs to a separate activity instance, yet after the looper idles the
        // service's recorder is gone, so the stop reaches the running service.
        screen.findViewById(R.id.record_activity_stop_record_btn_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.recorder);
        // A second stop with no recorder must return without throwing; any exception here fails
        // the test.
        service.stopRecording();
    }

    /** A recorder as onStartCommand makes it once the projection's display exists, not yet recording. */
    private static void startIdleRecorder(RecordService service, String path) {
        // Width 1080, height 1920, bit rate 1024 * 1024 = 1048576, 30 fps, a key frame every 1
        // second, AVC, and no profile.
        VideoConfig video = new VideoConfig(1080, 1920, 1024 * 1024, 30, 1, null, MediaFormat.MIMETYPE_VIDEO_AVC, null);
        // Built with null projection parts and never started, so it encodes nothing; only the stop
        // path is exercised.
        service.recorder = new ScreenRecorder(video, null, null, path);
        // A live worker thread gives the stop path something to quit, which the test checks with
        // join and isAlive.
        service.recorder.worker = new HandlerThread("ScreenRecorder");
        service.recorder.worker.start();
        // Registers the receiver for the STOP action, so the notification's broadcast can reach
        // the service.
        service.registerReceiver(service.stopReceiver, new IntentFilter("cn.calvitec.calvitec.action.STOP"));
    }

    @Test
    public void encoderFormatFollowsTheConfig() {
        MediaFormat format = new VideoConfig(1080, 1920, 1024 * 1024, 30, 1, null,
                MediaFormat.MIMETYPE_VIDEO_AVC, null).toFormat();
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, format.getString(MediaFormat.KEY_MIME));
        assertEquals(1080, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1920, format.getInteger(MediaFormat.KEY_HEIGHT));
        // The surface color format means frames reach the encoder through an input surface rather
        // than as byte buffers.
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
        assertEquals(1024 * 1024, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(30, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(1, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        // With a null profile, neither KEY_PROFILE nor, by the second case, KEY_LEVEL is set,
        // leaving the codec to choose.
        assertFalse(format.containsKey(MediaFormat.KEY_PROFILE));

        // When a profile and level are given, both are copied into the format.
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        format = new VideoConfig(720, 1280, 2000000, 25, 2, null, MediaFormat.MIMETYPE_VIDEO_AVC, high).toFormat();
        assertEquals(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, format.getInteger(MediaFormat.KEY_PROFILE));
        assertEquals(MediaCodecInfo.CodecProfileLevel.AVCLevel41, format.getInteger(MediaFormat.KEY_LEVEL));
    }

    /** The notification shows the time recorded, at most once a second. */
    @Test
    public void notificationShowsTheTimeRecorded() {
        Notifications notifications = new Notifications(app);
        notifications.createNotification();
        // 0 ms recorded is shown as "00:00".
        notifications.updateTime(0);
        NotificationManager manager = notifications.getNotificationManager();
        assertEquals("Recorded 00:00", text(manager));
        // This call comes within a second of the last update, so the text stays "00:00" instead of
        // becoming "00:03".
        notifications.updateTime(3000);
        assertEquals("Recorded 00:00", text(manager));
        // Moves the last update a second into the past, so the next call passes the once-a-second
        // check.
        notifications.lastUpdateTime -= 1000;
        // 65000 ms is 65 s, which is 1 minute 5 seconds, shown as "01:05".
        notifications.updateTime(65000);
        assertEquals("Recorded 01:05", text(manager));
        // The shown notification keeps the stop action's PendingIntent.
        assertNotNull(shadowOf(manager).getNotification(100).actions[0].actionIntent);
    }

    /**
     * Reads the body text of notification id 100.
     */
    private static String text(NotificationManager manager) {
        return shadowOf(manager).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
