package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

class DetailClickListener implements View.OnClickListener {

	public final VoutPopWindow popWindow;

	@Override
	public void onClick(View v) {
		popWindow.popupWindow.dismiss();
		if (popWindow.filePath == null) {
			Toast.makeText(popWindow.context, (int) R.string.not_support, (int) Toast.LENGTH_SHORT).show();
			return;
		}
		// The content view is replaced only after show(), once the dialog window exists.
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
		popWindow.extraView.setVisibility(View.GONE);
		// The 100 ms delay posts the fill after this click returns. Every view the handler touches
		// must be assigned above, since it writes into them without checks.
		popWindow.handler.sendEmptyMessageDelayed(-100, 100);
	}

	public DetailClickListener(VoutPopWindow popWindow) {
		this.popWindow = popWindow;
	}
}
