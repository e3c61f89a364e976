/*
 * Clears the cut on one segment of the editor's segment list without changing its bounds, then
 * refreshes the list adapter and badge. The segment comes from the segmentIndex in the popup state
 * this listener holds.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.util.Map;

/**
 * 恢复被裁切视频分段点击事件侦听器
 */
class ResetCutListener implements View.OnClickListener {
    private final PopupWindowInfo outer;

    ResetCutListener(PopupWindowInfo outer) {
        this.outer = outer;
    }

    /**
     * Returns the segment at index outer.segmentIndex to uncut. Both cut times collapse onto the segment
     * start and both progress marks drop to 0.
     */
    @Override
    public void onClick(View v) {
        outer.popup.dismiss();
        if (outer.path == null) {
            Toast.makeText(outer.context, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        EditorActivity activity = (EditorActivity) outer.context;
        int position = outer.segmentIndex;
        // A reset is refused when at most one segment exists, the same condition the remove
        // listener checks.
        if (activity.segmentData.size() <= 1) {
            Toast.makeText(activity, R.string.must_have_one_segment, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Integer> entry = activity.segmentData.get(position);
        int start = entry.get("list_start_time");
        entry.put("list_cut_start_time", start);
        // Setting both cut times to the start makes the cut empty; for example, a segment starting
        // at 3000 gets the cut 3000..3000.
        entry.put("list_cut_end_time", start);
        entry.put("list_progress_low", 0);
        entry.put("list_progress_high", 0);
        activity.segmentAdapter.notifyDataSetChanged();
        activity.updateBadge();
    }
}
