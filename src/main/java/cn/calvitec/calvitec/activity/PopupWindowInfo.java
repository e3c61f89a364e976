/*
 * Carries one segment's file path, index and two int cut bounds, plus the context and anchor a
 * popup needs. show() inflates the segment menu as a focusable drop-down and gives each of its six
 * entries a listener built around this object. Those listeners can therefore reach every field
 * here, including popup once show() has run.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calvitec.calvitec.R;
import android.widget.PopupWindow;

public class PopupWindowInfo {
    public Context context;
    public View anchor;
    public PopupWindow popup;
    public String path;
    public int segmentIndex;
    public int cutStartMs;
    public int cutEndMs;

    /**
     * All values are stored exactly as given; no range or ordering check is made between the two
     * cut bounds.
     */
    public PopupWindowInfo(Context context, View anchor, String path, int segmentIndex, int cutStartMs, int cutEndMs ){
        this.context = context;
        this.anchor = anchor;
        this.path = path;
        this.segmentIndex = segmentIndex;
        this.cutStartMs = cutStartMs;
        this.cutEndMs = cutEndMs;
    }

    /** Shows the segment's actions under the anchor. */
    public void show() {
        // Each call creates a fresh PopupWindow and replaces popup, so any reference to the
        // previous one goes stale.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_popup_window, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.fragment_popup_window_play_text_view_id).setOnClickListener(new PlayFragmentListener(this));
        view.findViewById(R.id.fragment_popup_window_playall_text_view_id).setOnClickListener(new PlayAllFragmentsListener(this));
        view.findViewById(R.id.fragment_popup_window_fastforward_text_view_id).setOnClickListener(new FastPlayFragmentListener(this));
        view.findViewById(R.id.fragment_popup_window_fastforwardall_text_view_id).setOnClickListener(new FastPlayAllFragmentsListener(this));
        view.findViewById(R.id.fragment_popup_window_delete_text_view_id).setOnClickListener(new RemoveSegmentListener(this));
        view.findViewById(R.id.fragment_popup_window_cancel_text_view_id).setOnClickListener(new ResetCutListener(this));
        popup.showAsDropDown(anchor);
    }
}
