package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

class ShareClickListener implements View.OnClickListener {

	public final VoutPopWindow popWindow;

	@Override
	public void onClick(View v) {
		// The popup closes before any check, so every outcome leaves it dismissed.
		popWindow.popupWindow.dismiss();
		if (popWindow.filePath == null) {
			Toast.makeText(popWindow.context, (int) R.string.not_support, (int) Toast.LENGTH_SHORT).show();
		} else {
			if (popWindow.filePath == null) {
				Toast.makeText(popWindow.context, (int) R.string.notfound_file, (int) Toast.LENGTH_SHORT).show();
			} else {
				File f = new File(popWindow.filePath);
				// A missing file ends with no toast and no chooser. An existing one is shared as a
				// file URI, and the chooser lets the user pick the target.
				if (f.exists()) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					shareIntent.setType("video/*");
					Context context = popWindow.context;
					context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.share_menu_title)));
				}
			}
		}
	}

	public ShareClickListener(VoutPopWindow popWindow) {
		this.popWindow = popWindow;
	}
}
