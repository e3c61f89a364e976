/*
 * Exactly one owner field is set, chosen by the constructor, and onClick branches on popWindow
 * being non-null. Each branch dismisses the menu and stops with a toast when there is no file
 * path. Otherwise it shows an AlertDialog with a custom layout, stores that layout's text views on
 * the owner and posts message -100 after a short delay. The owner's handler then writes into those
 * views.
 */
package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

/**
 * Opens a details dialog and hands its text views to the owner, whose handler fills them in: the
 * profile dialog for a ConcatPopWindow, the detail dialog for a VoutPopWindow.
 */
class DetailClickListener implements View.OnClickListener {

    final ConcatPopWindow owner;
    public final VoutPopWindow popWindow;

    public DetailClickListener(ConcatPopWindow owner) {
        this.owner = owner;
        this.popWindow = null;
    }

    public DetailClickListener(VoutPopWindow popWindow) {
        this.owner = null;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View view) {
        if (popWindow != null) {
            showVoutDetail();
            return;
        }
        // The menu closes before the path check, so it is gone even when only the toast appears.
        owner.mPopWindow.dismiss();
        if (owner.mFilePath == null) {
            Toast.makeText(owner.mContext, R.string.szznhlys, Toast.LENGTH_SHORT).show();
            return;
        }

        // show() creates the dialog window and setContentView then replaces its content; the
        // findViewById calls below need that layout, so they must follow it.
        AlertDialog dialog =
                new AlertDialog.Builder(owner.mContext,R.style.AlertDialogCustom).show();

        dialog.getWindow().setContentView(R.layout.layout_profile_dialog);
        dialog.setCanceledOnTouchOutside(true);

        owner.titlev = (TextView) dialog.getWindow().findViewById(R.id.title_profile);
        owner.sizev = (TextView) dialog.getWindow().findViewById(R.id.size_profile);
        owner.ratiov = (TextView) dialog.getWindow().findViewById(R.id.ratio_profile);
        owner.typev = (TextView) dialog.getWindow().findViewById(R.id.type_profile);
        owner.detailv = (TextView) dialog.getWindow().findViewById(R.id.detail_profile);
        owner.durv = (TextView) dialog.getWindow().findViewById(R.id.duration_profile);
        owner.bpsv = (TextView) dialog.getWindow().findViewById(R.id.bps_profile);
        owner.datev = (TextView) dialog.getWindow().findViewById(R.id.date_profile);
        owner.pathv = (TextView) dialog.getWindow().findViewById(R.id.path_profile);

        // The handler writes to all nine fields assigned above, so each must be set before this
        // message, which is handled 50 ms later on the handler's thread.
        owner.mHandler.sendEmptyMessageDelayed(-100, 50);
    }

    /**
     * Same sequence for a VoutPopWindow, with its own theme, layout and text views, and a 100 ms
     * delay before its handler's -100 message.
     */
    private void showVoutDetail() {
        popWindow.popupWindow.dismiss();
        if (popWindow.filePath == null) {
            Toast.makeText(popWindow.context, R.string.not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(popWindow.context, R.style.fullDisplaywihDialog).show();
        dialog.getWindow().setContentView(R.layout.home_dialog_detail);
        dialog.setCanceledOnTouchOutside(true);
        popWindow.titleView = (TextView) dialog.getWindow().findViewById(R.id.name);
        popWindow.sizeView = (TextView) dialog.getWindow().findViewById(R.id.size);
        popWindow.extraView = (TextView) dialog.getWindow().findViewById(R.id.extra);
        popWindow.infoView = (TextView) dialog.getWindow().findViewById(R.id.info);
        // this row of the detail layout is not used here
        TextView hiddenView = (TextView) dialog.getWindow().findViewById(2131297865);
        hiddenView.setVisibility(View.GONE);
        popWindow.durationView = (TextView) dialog.getWindow().findViewById(R.id.duration);

        popWindow.bitrateView = (TextView) dialog.getWindow().findViewById(R.id.bitrate);

        popWindow.decoderView = (TextView) dialog.getWindow().findViewById(R.id.decoder);
        popWindow.dateView = (TextView) dialog.getWindow().findViewById(R.id.date);
        popWindow.pathView = (TextView) dialog.getWindow().findViewById(R.id.path);
        // extraView is stored on the popup and then hidden, so any text written there stays out of
        // sight.
        popWindow.extraView.setVisibility(View.GONE);
        popWindow.handler.sendEmptyMessageDelayed(-100, 100);
    }
}
