/*
 * Offers playback of a video file through an external player. show() inflates a two-entry
 * drop-down under the anchor and passes this object to both entry listeners, and playVideo hands a
 * file to whichever app handles video.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;

import cn.calvitec.calvitec.R;

public class PlayPopup {
    public Context context;
    public View anchor;
    public PopupWindow popup;
    public String path;
    public String label;

    public PlayPopup(Context context, View anchor, String path, String label){
        this.context = context;
        this.anchor = anchor;
        this.path = path;
        this.label = label;
    }

    /**
     * resolveActivity with MATCH_DEFAULT_ONLY checks for a handler first, so a device without a
     * player gets a toast instead of ActivityNotFoundException. The read-grant flag lets the
     * player open the URI returned by ActivityUtil.contentUri.
     */
    public void playVideo(String path){
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(ActivityUtil.contentUri(context, new File(path)),"video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.pls_install_player, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows "play edited" and "play original" under the anchor. */
    public void show() {
        // Every call builds a new PopupWindow and overwrites popup; an earlier popup that is still
        // showing is not dismissed here.
        View view = LayoutInflater.from(context).inflate(R.layout.editor_play_popup, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.popup_window_play_edit_text_view_id).setOnClickListener(new PlayEditedListener(this));
        view.findViewById(R.id.popup_window_play_noedit_text_view_id).setOnClickListener(new PlayOriginalListener(this));
        popup.showAsDropDown(anchor);
    }
}
