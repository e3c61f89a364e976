package cn.calvitec.calvitec.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calvitec.calvitec.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests of the NAS screens (Samba, WebDAV, NFS) do alike. */
final class NasScreens {
    private NasScreens() {
    }

    static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen's choose button, which opens its connect dialog. */
    static <T extends Dialog> T openConnectDialog(Activity screen, Class<T> dialogClass) {
        screen.findViewById(R.id.nas_activity_wenjian_text_view_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogClass.cast(ShadowDialog.getLatestDialog());
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * The row of the shown list whose name is given, laid out as on screen: a file's name, or else
     * the text under historyLabelId (the host of a history record).
     */
    static View row(RecyclerView list, int historyLabelId, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(R.id.file_name_text_view);
            if (label == null) label = child.findViewById(historyLabelId);
            if (label.getText().toString().equals(name)) return child;
        }
        return null;
    }
}
