package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

/**
 * 播放文件
 */
class BatchPlayListener implements View.OnClickListener {
    public final BatchPopWindow owner;

    public BatchPlayListener(BatchPopWindow supera) {
        this.owner = supera;
    }

    @Override
    public void onClick(View view) {
        this.owner.popupWindow.dismiss();
        Intent intent = new Intent("android.intent.action.VIEW");
        if (CalviTec.useDocumentTree) {
            // A missing source shows its own toast, one for the document-tree case and another for
            // the path case, and nothing starts.
            if (this.owner.fileUri == null) {
                Toast.makeText(this.owner.context, R.string.noDownUrlTip, Toast.LENGTH_SHORT).show();
                return;
            }
            intent.setDataAndType(this.owner.fileUri, "video/*");
            intent.addFlags(1);
        } else if (this.owner.filePath == null) {
            Toast.makeText(this.owner.context, R.string.noDownPathTip, Toast.LENGTH_SHORT).show();
            return;
        } else {
            intent.setDataAndType(ActivityUtil.contentUri(this.owner.context, new File(this.owner.filePath)), "video/*");
            // In path mode read permission on the content URI is granted to the receiving player.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With no app to handle the intent a toast shows instead, because startActivity would
        // throw ActivityNotFoundException.
        if (this.owner.context.getPackageManager().resolveActivity(intent, 65536) != null) {
            this.owner.context.startActivity(intent);
        } else {
            Toast.makeText(this.owner.context, R.string.noVideoPlayerTip, Toast.LENGTH_SHORT).show();
        }
    }
}
