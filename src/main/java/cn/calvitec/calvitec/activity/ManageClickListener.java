package cn.calvitec.calvitec.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileItemAdapter;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.SambaConnectDialog;
import cn.calvitec.calvitec.util.WebDavConnectDialog;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * The owner and data types depend on the mode, and a mismatched pair throws ClassCastException on
 * the cast. Mode -1 (the ConcatPopWindow constructor) closes the menu, then opens
 * ManageVoutActivity with ACTION_MAIN. Mode 0 deletes ManageVoutActivity's checked files, 1 opens
 * a browser dialog's row, 3 shows or hides the Samba password, 4 fills the Samba form from a
 * history row, and every mode above 4 fills the WebDAV form from a history row.
 */
public final class ManageClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object data;

    public ManageClickListener(Object owner, Object data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
    }

    public ManageClickListener(ConcatPopWindow owner) {
        this(owner, null, -1);
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case -1: {
                ConcatPopWindow popWindow = (ConcatPopWindow) owner;
                popWindow.mPopWindow.dismiss();
                Intent i = new Intent(popWindow.mContext, ManageVoutActivity.class);
                i.setAction(Intent.ACTION_MAIN);
                popWindow.mContext.startActivity(i);
                break;
            }
            // Mode 0: owner is a ManageVoutActivity and data is its confirm dialog. Checked
            // entries are deleted from disk and from the list.
            case 0: {
                ManageVoutActivity activity =
                        (ManageVoutActivity) owner;
                AlertDialog dialog = (MyDialog) data;
                int mSource = ManageVoutActivity.DEFAULT_INDEX;
                Log.v("ManageVoutActivity", "mDialogButtonConfirm onClick");
                dialog.dismiss();
                // The iterator's remove() lets entries be dropped during the loop; removing
                // through the list itself would throw ConcurrentModificationException.
                for (Iterator<Map<String, Object>> iterator = activity.voutList.iterator();
                     iterator.hasNext(); ) {
                    Map<String, Object> item = iterator.next();
                    // Every non-null entry must hold a Boolean under gridview_checkbox, because
                    // unboxing a missing value throws NullPointerException.
                    if (item != null && (Boolean) item.get("gridview_checkbox")) {
                        FileUtil.deleteFile(activity, (String) item.get("gridview_file_url"));
                        //删除列表
                        iterator.remove();
                    }
                }
                // The adapter is refreshed once, after all removals.
                activity.adapter.notifyDataSetChanged();
            }
            break;
            case 1: {
                FileItemAdapter adapter = (FileItemAdapter) owner;
                File file = (File) data;
                adapter.listener.onFileClicked(file);
                break;
            }
            // Mode 3 toggles the Samba password between hidden and visible and swaps the eye icon
            // to match.
            case 3:
                SambaConnectDialog dialog = (SambaConnectDialog) owner;
                ImageView imageView = (ImageView) data;
                if (dialog.passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    dialog.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    imageView.setImageResource(R.mipmap.browse_banner_icon_pw_hidden);
                } else {
                    dialog.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageView.setImageResource(R.mipmap.browse_banner_icon_pw_visible);
                }
                // This puts the caret after the last character once the type has changed. For
                // example, "abc" gives index 3.
                int index = dialog.passwordEdit.getText().length();
                dialog.passwordEdit.setSelection(index);
                break;
            case 4:
                SambaConnectDialog.SambaHistoryAdapter sambaAdapter = (SambaConnectDialog.SambaHistoryAdapter) owner;
                SambaConnectDialog.SambaRecord sambaRecord = (SambaConnectDialog.SambaRecord) data;
                SambaConnectDialog.SambaHistoryAdapter.dispatchItemClick(sambaAdapter, sambaRecord, v);
                break;
            // Every mode above 4 is treated as a WebDAV history click.
            default:
                WebDavConnectDialog.WebDavHistoryAdapter adapters = (WebDavConnectDialog.WebDavHistoryAdapter) owner;
                WebDavConnectDialog.WebDavRecord records = (WebDavConnectDialog.WebDavRecord) data;
                WebDavConnectDialog.WebDavHistoryAdapter.dispatchItemClick(adapters, records, v);
        }
    }

}
