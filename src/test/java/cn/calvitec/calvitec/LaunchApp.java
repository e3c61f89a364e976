package cn.calvitec.calvitec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app for a person under Robolectric: the launcher activity from the manifest, followed
 * to the next screens. For each screen it prints the texts shown and writes target/launch/NN-Name.png.
 * -Dsteps=a,b,... then acts in order: a view id name clicks that view (in the shown dialog, popup or
 * screen), "restart" starts the launcher again, "open=cn.x.SomeActivity" starts that screen by its
 * intent, "pick=/path/file" answers the open picker with that file (or files: "pick=/a+/b"),
 * "put=folder:/path/file" copies a file into that folder of the shared storage and lists it in the
 * media store, "item=list_id:n" taps row n of a list, grid or recycler view ("item=list_id:n:view_id"
 * a view in that row), "wait=N" lets N
 * seconds pass for work in the background (probing, converting, the network), "set=id:value"
 * drags a seek bar to value or types value into a text field. A screen that closes hands its
 * result to the one below. Not a test: surefire's default patterns skip it; run it with
 * -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowFfprobeRetriever.class)
public class LaunchApp {
    private int shot;
    private Activity current;
    /** The screens under the current one, each with the intent that started the next. */
    private final Deque<Activity> below = new ArrayDeque<>();
    private final Map<Activity, Intent> startedBy = new HashMap<>();
    private int toasts;

    @Test
    public void launch() throws Exception {
        TestMedia.registerTranscode();
        DeviceMedia.install();
        start();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (step.isEmpty()) continue;
            System.out.println("== step: " + step);
            if (step.equals("restart")) {
                start();
            } else if (step.startsWith("wait=")) {
                long end = System.currentTimeMillis() + 1000 * Long.parseLong(step.substring(5));
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                settle();
            } else if (step.startsWith("open=")) {
                // as the host starts a screen by its intent; a device has an ANDROID_ID, Robolectric's gets one
                Settings.Secure.putString(current.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
                shadowOf(current).clearNextStartedActivities();
                current.startActivity(new Intent().setClassName(current, step.substring(5)));
                settle();
            } else if (step.startsWith("pick=")) {
                shadowOf(current).getNextStartedActivity();
                TestMedia.answerPicker(current, Arrays.stream(step.substring(5).split("\\+")).map(File::new).toArray(File[]::new));
                settle();
            } else if (step.startsWith("put=")) {
                String[] folderAndFile = step.substring(4).split(":", 2);
                File dir = new File(Environment.getExternalStorageDirectory(), folderAndFile[0]);
                dir.mkdirs();
                File file = new File(folderAndFile[1]);
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                DeviceMedia.add(new File(dir, file.getName()));
            } else if (step.startsWith("item=")) {
                String[] listAndRow = step.substring(5).split(":");
                View list = find(listAndRow[0]);
                int row = Integer.parseInt(listAndRow[1]);
                if (listAndRow.length > 2) { // a view in that row, such as its check box
                    ((ViewGroup) list).getChildAt(row).findViewById(current.getResources()
                            .getIdentifier(listAndRow[2], "id", "cn.calvitec.calvitec")).performClick();
                } else if (list instanceof AdapterView) {
                    ((AdapterView<?>) list).performItemClick(((ViewGroup) list).getChildAt(row), row, row);
                } else { // a RecyclerView: its rows take the taps
                    ((ViewGroup) list).getChildAt(row).performClick();
                }
                shadowOf(Looper.getMainLooper()).idle(); // lays out a changed row before the picture
                settle();
            } else if (step.startsWith("set=")) {
                String[] idAndValue = step.substring(4).split(":", 2);
                View view = find(idAndValue[0]);
                if (view instanceof SeekBar) {
                    SeekBar bar = (SeekBar) view;
                    bar.setProgress(Integer.parseInt(idAndValue[1]));
                    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress(), true);
                } else {
                    ((TextView) view).setText(idAndValue[1]);
                }
                settle();
            } else {
                find(step).performClick();
                settle();
            }
        }
    }

    private void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.calvitec.calvitec");
        ShadowLog.clear();
        current = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TecentSplashAD")) {
            System.out.println("   splash ad: " + item.msg);
        }
    }

    /** The view with that id name in the shown dialog, popup or screen. */
    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", "cn.calvitec.calvitec");
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) view = dialog.findViewById(id);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) view = popup.getContentView().findViewById(id);
        if (view == null) view = current.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view shown with id " + idName);
        return view;
    }

    /** Runs what is due, follows started activities and shows what is on screen. */
    private void settle() {
        show(current.getClass().getSimpleName(), current.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next;
        while ((next = shadowOf(current).peekNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(current.getPackageName())) {
                // a picker or consent screen of another app: left for a "pick=" step
                System.out.println("   asks another app: " + next.getAction() + " " + next.getType());
                break;
            }
            shadowOf(current).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(current).getNextStartedActivityForResult();
            } else {
                forResult = null;
            }
            below.push(current);
            current = Robolectric.buildActivity(activityClass(next), next).setup().get();
            if (forResult != null) startedBy.put(current, forResult.intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(current.getClass().getSimpleName(), current.getWindow().getDecorView());
        }
        if (current.isFinishing() && !below.isEmpty()) {
            // back to the screen below, with the answer of the one that closed
            Activity done = current;
            current = below.pop();
            if (startedBy.containsKey(done)) {
                shadowOf(current).receiveResult(startedBy.remove(done), shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            settle();
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) show("dialog", dialog.getWindow().getDecorView());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) show("popup", popup.getContentView());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(String name, View root) {
        System.out.println("== " + name);
        printTexts(root);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/launch");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("   picture: " + out);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String id = "";
            if (view.getId() != View.NO_ID) try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // a view without a named id
            }
            System.out.println("   [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
