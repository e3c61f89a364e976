/*
 * Builds and shows the right-hand menu popup under an anchor view, and can open a purchase dialog.
 * showPopup inflates the menu and decides whether the web entry shows from two static flags on
 * CalviTec. It makes back, activity, feedback and update dismiss the popup and hands setting to
 * OpenSettingsListener. showDialog is reached from the web entry and keeps the AlertDialog it
 * creates in mDialog.
 */
package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.DensityUtil;

public class RightPopWindow {
    public Context context;
    public View anchor;
    public PopupWindow popup;

    public AlertDialog mDialog;

    public RightPopWindow(Context context, View anchor){
        new Handler();
        this.context = context;
        this.anchor = anchor;
    }

    /**
     * 展示更多菜单
     */
    public void showPopup() {
        View apView = LayoutInflater.from(context).inflate(R.layout.popupwindow_right, null);
        popup = new PopupWindow(apView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setContentView(apView);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        TextView back = (TextView) ActivityUtil.setPopupBackgroundAndFind(popup, apView, R.id.back);
        final TextView activity = (TextView) apView.findViewById(R.id.activity);
        final TextView feedback = (TextView) apView.findViewById(R.id.feedback);
        final TextView setting = (TextView) apView.findViewById(R.id.setting);
        final TextView web = (TextView) apView.findViewById(R.id.web);
        final TextView update = (TextView) apView.findViewById(R.id.update);
        final ImageView webIcon = (ImageView) apView.findViewById(R.id.web_icon);

        // The sApkUpdate check runs after this one and wins. With sVersion "0" and sApkUpdate "1"
        // the web entry ends up visible. With neither value set, it stays visible but has no click
        // listener.
        if ("0".equals(CalviTec.sVersion)) {
            web.setVisibility(View.GONE);
            webIcon.setVisibility(View.GONE);
        }
        if ("1".equals(CalviTec.sApkUpdate)) {
            web.setVisibility(View.VISIBLE);
            webIcon.setVisibility(View.VISIBLE);
            // Only in this branch does tapping web open the purchase dialog.
            web.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    }
            );
        }

        back.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        // These entries only close the popup; setting opens SettingsActivity.
        activity.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        feedback.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        setting.setOnClickListener(new OpenSettingsListener(this));
        update.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }
        );
        // The popup drops 30 pixels below the anchor's bottom edge.
        popup.showAsDropDown(anchor, 0, 30);
    }

    public final void showDialog() {
        // Builder.show() creates and displays the dialog first; setContentView on its window then
        // replaces the layout the builder put there.
        mDialog = new AlertDialog.Builder(context, R.style.PopWindowDialog).show();
        mDialog.getWindow().setContentView(R.layout.popwindow_purchase);
        final WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        // NO_GRAVITY is zero, so this is effectively TOP, and y then offsets the dialog dip2px(10)
        // down from the top edge.
        attributes.gravity = Gravity.NO_GRAVITY | Gravity.TOP;
        attributes.y = DensityUtil.dip2px(10);
        mDialog.getWindow().setAttributes(attributes);
        // Both a tap outside and the Back key close the dialog, and mDialog is overwritten on each
        // call.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
    }
}
