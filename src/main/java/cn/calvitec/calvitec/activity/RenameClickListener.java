/*
 * Shows a rename dialog for the file behind the popup and, on confirm, moves that file to a new
 * path. The new path is the typed base name plus the old extension, placed in a folder picked by
 * popWindow.mode. Empty names and existing targets are refused with a toast. After the rename both
 * paths are rescanned and ManageVoutActivity's thumbnail grid is rebuilt, so popWindow.context
 * must be that activity.
 */
package cn.calvitec.calvitec.activity;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.CalviTecUtils;
import cn.calvitec.calvitec.util.RenameDialog;

import java.io.File;

class RenameClickListener implements View.OnClickListener {

	/**
	 * Shared popup state: context, filePath, mode, and the PopupWindow that is closed before the
	 * dialog opens.
	 */
	public final VoutPopWindow popWindow;

	@Override
	public void onClick(View v) {
		popWindow.popupWindow.dismiss();

		final RenameDialog dialog = new RenameDialog(popWindow.context);
		dialog.show();
		TextView tx = (TextView) dialog.findViewById(R.id.rename_dialog_title_text_view_id);
		final EditText et = (EditText) dialog.findViewById(R.id.rename_dialog_filename_edit_text_id);
		final Button mDialogButtonCancel = (Button) dialog.findViewById(R.id.rename_dialog_cancel_button_id);
		final Button mDialogButtonConfirm = (Button) dialog.findViewById(R.id.rename_dialog_confirm_button_id);
		String t = popWindow.context.getString(R.string.dialog_title_rename);
		// With a null filePath the edit text stays empty and the title carries no extension.
		if (null != popWindow.filePath) {
			// prefill the current name, show the extension in the title
			et.setText(FileUtil.getFileNameWithoutExtension(popWindow.filePath));
			StringBuilder str = new StringBuilder();
			str.append(t);
			str.append("(.");
			str.append(FileUtil.getFileExtension(popWindow.filePath));
			str.append(")");
			t = str.toString();
		}
		tx.setText(t);
		mDialogButtonCancel.setText(R.string.dialog_cancel);
		mDialogButtonConfirm.setText(R.string.dialog_confirm);

		mDialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(VoutPopWindow.class.getSimpleName(), "mDialogButtonCancel onClick");
				dialog.dismiss();
			}
		});
		mDialogButtonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(VoutPopWindow.class.getSimpleName(), "mDialogButtonConfirm onClick");
				// The extension is read again from filePath at confirm time; the edit text holds
				// only the base name, so the user cannot change the extension.
				String extendName = FileUtil.getFileExtension(popWindow.filePath);
				String filepath = et.getText().toString();
				// An empty name stops here with a toast near the top and the dialog stays open.
				if (filepath == null || filepath.length() == 0) {
					Toast toast = Toast.makeText(popWindow.context, R.string.new_file, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 100);
					toast.show();
					return;
				}
				File newFile = null;
				String newfilepath = "";
				// Modes 1 to 6 each map to a fixed subfolder under external storage, and any other
				// mode uses CalviTecUtils.getVoutDir.
				File destSdcard = Environment.getExternalStorageDirectory();
				if (1 == popWindow.mode) {
					newFile = new File(destSdcard, "cn.calvitec/recv/");
				} else if (2 == popWindow.mode) {
					newFile = new File(destSdcard, "cn.calvitec/rotatevout/");
				} else if (3 == popWindow.mode) {
					newFile = new File(destSdcard, "cn.calvitec/cutout/");
				} else if (4 == popWindow.mode) {
					newFile = new File(destSdcard, "cn.calvitec/cropvout/");
				} else if (5 == popWindow.mode) {
					newFile = new File(destSdcard, "cn.calvitec/gifout/");
				} else if (6 == popWindow.mode) {
					newFile = new File(destSdcard, "cn.calvitec/covervout/");
				} else {
					newFile = CalviTecUtils.getVoutDir(popWindow.context);
				}
				// For example, name "clip" with extension "mp4" in mode 2 gives <external
				// storage>/cn.calvitec/rotatevout/clip.mp4. The file goes there whatever folder it
				// was in before.
				newfilepath = newFile.getAbsolutePath() + "/" + filepath + "." + extendName;
				// Refusing an existing target keeps another file from being overwritten. Keeping
				// the same name in the file's current folder builds the source path itself and is
				// refused too.
				boolean exist = ActivityUtil.fileExists(newfilepath);
				if (exist) {
					Toast toast = Toast.makeText(popWindow.context, R.string.exists_file, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 100);
					toast.show();
					return;
				}
				FileUtil.renameFile(popWindow.filePath, newfilepath);
				// Both the old and the new path go to scanMediaFile, so the vanished entry and the
				// new one are each rescanned.
				FileUtil.scanMediaFile(popWindow.context, popWindow.filePath);
				FileUtil.scanMediaFile(popWindow.context, newfilepath);
				// The grid reload is an inner task of ManageVoutActivity, so the cast throws if
				// the popup was built with any other Context.
				dialog.dismiss();
				((ManageVoutActivity) popWindow.context).new GridviewThumbnailTask().execute();
			}
		});

	}

	public RenameClickListener(VoutPopWindow popWindow) {
		this.popWindow = popWindow;
	}
}
