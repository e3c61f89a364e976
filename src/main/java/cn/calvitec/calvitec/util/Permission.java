/*
 * Shows a dialog built from the permission layout, pinned near the top of the screen. It can be
 * cancelled by Back or by touching outside it.
 */
package cn.calvitec.calvitec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import cn.calvitec.calvitec.R;

public class Permission {

   /**
    * Each call to show2 replaces this field; an earlier dialog is not dismissed here.
    */
   public static AlertDialog dialog;
    public static void show2(Context c){
        // The builder's show() creates the window, which must exist before getWindow() can set its
        // layout and position.
        dialog = new AlertDialog.Builder(c,R.style.Transparent)
                .show();
        dialog.getWindow().setContentView(R.layout.widget_dialog_permission);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        // Gravity.TOP plus lp.y sets the dialog a small distance below the top edge, the offset
        // coming from DensityUtil.dip2px(10).
        lp.y = DensityUtil.dip2px(10);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
}
