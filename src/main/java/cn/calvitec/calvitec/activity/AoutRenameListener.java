/*
 * Opens the rename dialog for the popup's file, prefilling the edit box with the name without its
 * extension and showing the extension in the title. Cancel and confirm are handed to their own
 * listeners, which share this popup and dialog.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.RenameDialog;

class AoutRenameListener implements View.OnClickListener {
    //rename
    private AoutPopWindow owner;

    AoutRenameListener(AoutPopWindow owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.popupWindow.dismiss();
        final RenameDialog dialog = new RenameDialog(owner.context);
        dialog.show();

        final TextView topic_Title = dialog.findViewById(R.id.rename_dialog_title_text_view_id);
        final EditText et_filename = dialog.findViewById(R.id.rename_dialog_filename_edit_text_id);
        final Button cancel = dialog.findViewById(R.id.rename_dialog_cancel_button_id);
        final Button confirm = dialog.findViewById(R.id.rename_dialog_confirm_button_id);

        String mTopic_File = owner.context.getString(R.string.dialog_title_rename);
        if (owner.filePath != null) {
            String baseName = FileUtil.getFileNameWithoutExtension(owner.filePath);
            String extension = FileUtil.getFileExtension(owner.filePath);
            // Only the base name is editable; AoutConfirmListener appends the original extension
            // again, so a rename cannot change the file type.
            et_filename.setText(baseName);
            StringBuilder mTopic = new StringBuilder();
            mTopic.append(mTopic_File);
            mTopic.append("(.");
            mTopic.append(extension);
            mTopic.append(")");
            // For example, a path ending in clip.mp4 gives the title text followed by (.mp4); with
            // a null path the title has no extension and the box starts empty.
            mTopic_File = mTopic.toString();
        }
        topic_Title.setText(mTopic_File);
        cancel.setText(R.string.dialog_cancel);
        confirm.setText(R.string.dialog_confirm);

        cancel.setOnClickListener(new AoutCancelListener(owner, dialog));
        confirm.setOnClickListener(new AoutConfirmListener(owner, et_filename, dialog));
    }
}
