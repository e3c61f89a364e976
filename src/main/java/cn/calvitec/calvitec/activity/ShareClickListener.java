/*
 * onClick branches on popWindow: a VoutPopWindow goes to shareVout, while a ConcatPopWindow is
 * handled inline. Both paths dismiss their menu first and show a toast when the path is null. For
 * an existing file, both send ACTION_SEND with a content URI from ActivityUtil inside a chooser.
 * They differ only in the toast texts and the chooser's title resource.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

/**
 * Shares the file of a ConcatPopWindow or of a VoutPopWindow through the system chooser.
 */
class ShareClickListener implements View.OnClickListener {

    /**
     * Exactly one of owner and popWindow is non-null, depending on which constructor was used.
     */
    final ConcatPopWindow owner;
    public final VoutPopWindow popWindow;

    public ShareClickListener(ConcatPopWindow owner) {
        this.owner = owner;
        this.popWindow = null;
    }

    public ShareClickListener(VoutPopWindow popWindow) {
        this.owner = null;
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View view) {
        if (popWindow != null) {
            shareVout();
            return;
        }
        owner.mPopWindow.dismiss();
        if (owner.mFilePath == null) {
            Toast.makeText(owner.mContext, R.string.szznhlys, Toast.LENGTH_SHORT).show();
            return;
        }
        if (owner.mFilePath == null) {
            Toast.makeText(owner.mContext, R.string.szznhwjjcws, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(owner.mFilePath);
            // As in shareVout, a path whose file is missing ends with no toast and no chooser.
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, ActivityUtil.contentUri(owner.mContext, file));
                // The read grant lets the app chosen in the chooser open the content URI; without
                // it the target cannot read the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("video/*");
                owner.mContext.startActivity(Intent.createChooser(intent, owner.mContext.getResources().getText(R.string.share)));
            }
        }
    }

    private void shareVout() {
        popWindow.popupWindow.dismiss();
        if (popWindow.filePath == null) {
            Toast.makeText(popWindow.context, R.string.not_support, Toast.LENGTH_SHORT).show();
        } else {
            if (popWindow.filePath == null) {
                Toast.makeText(popWindow.context, R.string.notfound_file, Toast.LENGTH_SHORT).show();
            } else {
                File f = new File(popWindow.filePath);
                // A missing file ends with no toast and no chooser. An existing one is shared as a
                // content URI, and the chooser lets the user pick the target.
                if (f.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ActivityUtil.contentUri(popWindow.context, f));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("video/*");
                    Context context = popWindow.context;
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.share_menu_title)));
                }
            }
        }
    }
}
