/*
 * Shares the popup's file through a chooser as a video stream, granting the receiving app read
 * access to a content URI built by ActivityUtil.
 */
package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

class AoutShareListener implements View.OnClickListener {
    //Share
    private AoutPopWindow owner;
    AoutShareListener(AoutPopWindow owner){
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.popupWindow.dismiss();
        if(owner.filePath == null){
            Toast.makeText(owner.context, R.string.pop_toast_checkfile, Toast.LENGTH_SHORT).show();
            return;
        }
        if(owner.filePath == null){
            Toast.makeText(owner.context, R.string.pop_toast_checkfileonly, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(owner.filePath);
        // A path whose file no longer exists does nothing after the popup is dismissed: no toast
        // and no chooser.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, ActivityUtil.contentUri(owner.context, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("video/*");
            // Wrapping in createChooser shows the app picker each time instead of using a
            // remembered default.
            owner.context.startActivity(Intent.createChooser(intent, owner.context.getResources().getText(R.string.share_menu_title)));
        }
    }
}
