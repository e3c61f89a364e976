package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

class ShareClickListener implements View.OnClickListener {

    final ConcatPopWindow owner;

    public ShareClickListener(ConcatPopWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The menu is closed first, even when nothing is shared.
        owner.mPopWindow.dismiss();
        if (owner.mFilePath == null) {
            Toast.makeText(owner.mContext, R.string.szznhlys, Toast.LENGTH_SHORT).show();
            return;
        }
        if (owner.mFilePath == null) {
            Toast.makeText(owner.mContext, R.string.szznhwjjcws, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(owner.mFilePath);
            // A missing file is skipped silently, with no message.
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("video/*");
                owner.mContext.startActivity(Intent.createChooser(intent, owner.mContext.getResources().getText(R.string.share)));
            }
        }
    }
}
