package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import cn.calvitec.calvitec.R;

class AoutPlayListener implements View.OnClickListener {
    //Play
    private AoutPopWindow owner;
    AoutPlayListener(AoutPopWindow owner){
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.popupWindow.dismiss();
        if(owner.filePath == null){
            Toast.makeText(owner.context, R.string.pop_toast_checkfile, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain path is turned into a content URI of the app's file provider; a value that already
        // has a scheme is kept.
        Uri uri = Uri.parse(owner.filePath);
        if (uri.getScheme() == null) {
            uri = ActivityUtil.contentUri(owner.context, new File(owner.filePath));
        }
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        owner.context.startActivity(intent);
    }
}
