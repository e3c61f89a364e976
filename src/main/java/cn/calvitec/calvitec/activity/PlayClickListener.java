package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

class PlayClickListener implements View.OnClickListener {

	public final VoutPopWindow popWindow;

	@Override
	public void onClick(View v) {
		// The popup closes first, so it is gone even when the path is null and only a toast
		// appears.
		popWindow.popupWindow.dismiss();
		if (this.popWindow.filePath == null) {
			Toast.makeText(this.popWindow.context, R.string.not_support, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A plain path is turned into a content URI of the app's file provider; a value that already
		// has a scheme is kept.
		Uri uri = Uri.parse(this.popWindow.filePath);
		if (uri.getScheme() == null) {
			uri = ActivityUtil.contentUri(this.popWindow.context, new File(this.popWindow.filePath));
		}
		intent.setDataAndType(uri, "video/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		this.popWindow.context.startActivity(intent);
	}

	public PlayClickListener(VoutPopWindow popWindow) {
		this.popWindow = popWindow;
	}
}
