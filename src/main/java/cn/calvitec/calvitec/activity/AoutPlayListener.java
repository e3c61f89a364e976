package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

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
        // The path is parsed as-is, so a plain path gives a URI with no scheme.
        Uri uri = Uri.parse(owner.filePath);
        intent.setDataAndType(uri, "video/*");
        owner.context.startActivity(intent);
    }
}
