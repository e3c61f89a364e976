/*
 * On a click, puts fixed text on the clipboard, dismisses the given MyDialog and launches another
 * app by an explicit package and launcher activity, using the VipPopWindow's context. If no such
 * activity is installed, a long toast shows a string resource instead.
 */
package cn.calvitec.calvitec.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.util.MyDialog;

class OpenWeChatListener implements View.OnClickListener {
    public final VipPopWindow popWindow;

    public final MyDialog mDialog;

    @Override
    public void onClick(View v) {
        // The clipboard is written and the dialog closed before the launch attempt, so both happen
        // even when the launch fails.
        ClipboardManager cm = (ClipboardManager) popWindow.context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText("小视频压缩");
        mDialog.dismiss();
        //根据包名和主Activity打开应用
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            popWindow.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(popWindow.context, 2131689986, Toast.LENGTH_LONG).show();
        }
    }

    public OpenWeChatListener(VipPopWindow popWindow, MyDialog dialog) {
        this.popWindow = popWindow;
        mDialog = dialog;
    }
}
