package cn.calvitec.calvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.calvitec.calvitec.activity.MainActivity;
import cn.calvitec.calvitec.transcode.Transcode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test media made at run time with ffmpeg, the engine as the screens bind it, and the screens as a person opens them. */
public final class TestMedia {
    private TestMedia() {}

    /** A clip of test pattern (and a tone when withAudio), h264/aac in the container the name gives. */
    public static File video(File dir, String name, int width, int height, int seconds, boolean withAudio) {
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=25"));
        if (withAudio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", out.getPath()));
        run(cmd);
        return out;
    }

    /** The address a player or share target is given for a local file: the app's file provider's. */
    public static Uri providerUri(File file) {
        try {
            return Uri.parse("content://cn.calvitec.calvitec.fileprovider/root" + file.getCanonicalPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What ffprobe says of one entry, e.g. probe(f, "stream=codec_name", "v:0"). */
    public static String probe(File file, String entries, String streams) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (streams != null) cmd.addAll(Arrays.asList("-select_streams", streams));
        cmd.addAll(Arrays.asList("-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()));
        return run(cmd).trim();
    }

    private static String run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            assertEquals(output, 0, p.waitFor());
            return output;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets bindService hand the screens a real Transcode binder, as on a device. */
    public static void registerTranscode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Transcode.class),
                Robolectric.setupService(Transcode.class).onBind(null));
    }

    /** Main screen (its first-start guide accepted before), tools menu, the given entry: as a person opens the screen. */
    public static <T extends Activity> T openFromToolsMenu(int menuButtonId, Class<T> screen) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .edit().putBoolean("isAppFirstGuide", false).commit();
        return openFromToolsMenu(Robolectric.buildActivity(MainActivity.class).setup().get(), menuButtonId, screen);
    }

    /** The given main screen's tools menu, the given entry. */
    public static <T extends Activity> T openFromToolsMenu(Activity main, int menuButtonId, Class<T> screen) {
        main.findViewById(R.id.main_activity_advance_btn_id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(menuButtonId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the screen's open button and answers the file picker it opens with the files; gives the picker's request. */
    public static ShadowActivity.IntentForResult pick(Activity screen, int openButtonId, File... files) {
        screen.findViewById(openButtonId).performClick();
        return answerPicker(screen, files);
    }

    /** Answers the file picker the screen has opened as the system's does: one file as the data, several as clip data. */
    public static ShadowActivity.IntentForResult answerPicker(Activity screen, File... files) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("picked", data.getData());
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            data = new Intent();
            data.setClipData(clip);
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request;
    }

    /** Runs the main looper until the condition holds; the engine calls back from its own thread. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
