package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

/**
 * Opens the profile dialog and hands its text views to the owner, whose handler fills them in.
 */
class DetailClickListener implements View.OnClickListener {

    final ConcatPopWindow owner;

    public DetailClickListener(ConcatPopWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.mPopWindow.dismiss();
        if (owner.mFilePath == null) {
            Toast.makeText(owner.mContext, R.string.szznhlys, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog dialog =
                new AlertDialog.Builder(owner.mContext,R.style.AlertDialogCustom).show();

        // The layout is set on the window after show(), so the findViewById calls below search
        // this layout.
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

        // Posted rather than filled inline. All nine view fields above must be assigned first,
        // since the handler writes to them directly.
        owner.mHandler.sendEmptyMessageDelayed(-100, 50);
    }
}
