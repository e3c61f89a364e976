/*
 * Opens a full-screen details dialog for the popup's file, stores its six text views on the shared
 * popup, and then asks the popup's handler to fill them.
 */
package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

class AoutInfoListener implements View.OnClickListener {
    private AoutPopWindow owner;
    AoutInfoListener(AoutPopWindow owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        // The menu is dismissed first, so a missing path produces only a toast and no dialog.
        owner.popupWindow.dismiss();
        if (owner.filePath == null) {
            Toast.makeText(owner.context, R.string.pop_toast_checkfile, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(owner.context, R.style.FullscreenDialogTheme).show();
        alertDialog.setContentView(R.layout.detail_dialog);
        alertDialog.setCanceledOnTouchOutside(true);

        // These must be assigned before the message below is posted, because the handler's -100
        // branch writes straight into these fields.
        owner.pathText = alertDialog.getWindow().findViewById(R.id.details_path);
        owner.timeText = alertDialog.getWindow().findViewById(R.id.details_date);
        owner.sizeText = alertDialog.getWindow().findViewById(R.id.details_size);
        owner.nameText = alertDialog.getWindow().findViewById(R.id.details_name);
        owner.durationText = alertDialog.getWindow().findViewById(R.id.details_duration);
        owner.bitrateText = alertDialog.getWindow().findViewById(R.id.details_bitrate);
        owner.handler.sendEmptyMessage(-100);
    }
}
