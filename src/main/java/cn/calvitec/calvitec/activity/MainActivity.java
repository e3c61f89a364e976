package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.calvitec.calvitec.R;

/**
 * The main screen: the first-start guide, the "more" popup and the tools menu that opens the
 * other screens.
 */
public class MainActivity extends Activity {
    public static int sRequestFlag;

    private SharedPreferences prefs;
    private PopupWindow toolsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);

        findViewById(R.id.main_activity_more_image_view).setOnClickListener(
                v -> new RightPopWindow(this, v).showPopup());
        findViewById(R.id.main_activity_advance_btn_id).setOnClickListener(this::showToolsMenu);
        findViewById(R.id.main_activity_next_btn_id).setOnClickListener(v -> startMode());

        if (prefs.getBoolean("isAppFirstGuide", true)) {
            showFirstGuide();
        }
    }

    /** Accepting is remembered, so the next start takes the splash's ad path; denying leaves. */
    private void showFirstGuide() {
        Dialog guide = new Dialog(this);
        guide.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guide.setContentView(R.layout.first_guide_dialog);
        guide.setCancelable(false);
        guide.findViewById(R.id.main_activity_fist_guide_accept_btn_id).setOnClickListener(v -> {
            prefs.edit().putBoolean("isAppFirstGuide", false).apply();
            guide.dismiss();
        });
        guide.findViewById(R.id.main_activity_fist_guide_deny_btn_id).setOnClickListener(v -> {
            guide.dismiss();
            finish();
        });
        guide.show();
    }

    /** Next: pro opens the wizard's first step, shortcut its size screen, auto converts at once. */
    private void startMode() {
        int checked = ((RadioGroup) findViewById(R.id.main_activity_radiogroup_id)).getCheckedRadioButtonId();
        CalviTec.workMode = checked == R.id.main_activity_pro_radiobutton_id ? 1
                : checked == R.id.main_activity_shortcut_radiobutton_id ? 2 : 0;
        Class<?> screen = CalviTec.workMode == 1 ? FunctionActivity.class
                : CalviTec.workMode == 2 ? ShortcutActivity.class : TranscodeActivity.class;
        startActivity(new Intent(this, screen));
    }

    private void showToolsMenu(View anchor) {
        View menu = LayoutInflater.from(this).inflate(R.layout.menu_popup_window, null);
        toolsMenu = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        toolsMenu.setOutsideTouchable(true);
        addMenuEntry(menu, R.id.menu_popup_window_batch_btn_id, BatchActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_smb_btn_id, SambaActivity.class);
        addMenuEntry(menu, R.id.menu_popup_window_nfs_btn_id, NfsActivity.class);
        toolsMenu.showAsDropDown(anchor);
    }

    /** A tools-menu entry that opens a screen. */
    private void addMenuEntry(View menu, int entryId, Class<?> screen) {
        menu.findViewById(entryId).setOnClickListener(v -> {
            toolsMenu.dismiss();
            startActivity(new Intent(this, screen));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }
}
