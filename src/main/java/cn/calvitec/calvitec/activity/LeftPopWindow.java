/*
 * Builds the output-lists menu on demand. show() inflates the popup layout, hands each of its
 * eight rows a listener built around this object, and drops the popup below the anchor view. The
 * context and anchor are fixed at construction, while popup is created anew on each show().
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.calvitec.calvitec.R;

/**
 * The "my outputs" menu of the main screen: one row per kind of output, each opening its list.
 */
public class LeftPopWindow {
    public Context context;
    public View anchor;
    public PopupWindow popup;

    public LeftPopWindow(Context context, View anchor){
        this.context = context;
        this.anchor = anchor;
    }

    public void show() {
        View v = LayoutInflater.from(context).inflate(R.layout.popupwindow_left, null);
        // The popup is focusable, so it takes key events and the back key closes it; with outside
        // touches allowed, a tap elsewhere closes it too.
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // popup is already assigned by this point, so a listener holding this object can reach it
        // once a row is tapped.
        v.findViewById(R.id.popup_window_vout_text_view_id).setOnClickListener(new OpenConvertedVideosListener(this));
        v.findViewById(R.id.popup_window_aout_text_view_id).setOnClickListener(new OpenAudioFilesListener(this));
        v.findViewById(R.id.popup_window_recv_text_view_id).setOnClickListener(new OpenReceivedFilesListener(this));
        v.findViewById(R.id.popup_window_rotate_text_view_id).setOnClickListener(new OpenRotatedVideosListener(this));
        v.findViewById(R.id.popup_window_editor_text_view_id).setOnClickListener(new OpenCutVideosListener(this));
        v.findViewById(R.id.popup_window_crop_text_view_id).setOnClickListener(new OpenCroppedVideosListener(this));
        v.findViewById(R.id.popup_window_gif_text_view_id).setOnClickListener(new OpenGifsListener(this));
        v.findViewById(R.id.popup_window_cover_text_view_id).setOnClickListener(new OpenCoverVideosListener(this));
        popup.showAsDropDown(anchor);
    }
}
