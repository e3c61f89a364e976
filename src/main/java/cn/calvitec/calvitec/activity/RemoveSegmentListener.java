/*
 * Deletes one segment from the editor's segment list by folding it into a neighbouring segment,
 * keeping three parallel structures in step: the segment maps in segmentData, the cut points held
 * by cutPointView and cutPointManager, and the ClipRange entries in cutRecords. The click handler
 * picks a case by position (first, last or middle), rewrites the surviving neighbour's times and
 * progress percentages, removes the absorbed map and one cut point, and drops the cut records of
 * both old segments. The adapter and badge are refreshed at the end so the list reflects the
 * change.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.edit.ClipRange;

import java.util.Iterator;
import java.util.Map;

/**
 * 删除视频分段点击事件侦听器
 */
class RemoveSegmentListener implements View.OnClickListener {
    /**
     * Shared popup state: it supplies the popup, the file path, the context (an EditorActivity)
     * and the chosen segmentIndex.
     */
    private final PopupWindowInfo outer;

    RemoveSegmentListener(PopupWindowInfo outer) {
        this.outer = outer;
    }

    /**
     * Removes the segment at index outer.segmentIndex by merging it into a neighbour. The index handling
     * below treats cut point i as the one between segments i and i+1.
     */
    @Override
    public void onClick(View v) {
        // The popup is closed before any check, so it disappears even when the click is refused.
        outer.popup.dismiss();
        if (outer.path == null) {
            Toast.makeText(outer.context, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        EditorActivity activity = (EditorActivity) outer.context;
        int position = outer.segmentIndex;
        // At least two segments are needed, because removal works by merging with a neighbour.
        if (activity.segmentData.size() <= 1) {
            Toast.makeText(activity, R.string.can_not_remove_segment, Toast.LENGTH_SHORT).show();
            return;
        }
        // First segment: its data is folded into the second, which then spans from the first
        // segment's start to its own end.
        if (position == 0) {
            Map<String, Integer> first = activity.segmentData.get(0);
            int startTimeFirst = first.get("list_start_time");
            int endTimeFirst = first.get("list_end_time");
            int cutStartTimeFirst = first.get("list_cut_start_time");
            int cutEndTimeFirst = first.get("list_cut_end_time");
            Map<String, Integer> second = activity.segmentData.get(1);
            int startTimeSecond = second.get("list_start_time");
            int endTimeSecond = second.get("list_end_time");
            int cutStartTimeSecond = second.get("list_cut_start_time");
            int cutEndTimeSecond = second.get("list_cut_end_time");
            second.put("list_start_time", startTimeFirst);
            second.put("list_end_time", endTimeSecond);
            second.put("list_cut_start_time", cutStartTimeFirst);
            second.put("list_cut_end_time", cutEndTimeSecond);
            int clipDuration = endTimeSecond - startTimeFirst;
            // Progress marks are percentages of the merged span, with integer division truncating;
            // for example start 0, end 10000 and cut 2000..8000 give low 20 and high 80. The span
            // must be positive or the division fails.
            second.put("list_progress_low", (cutStartTimeFirst - startTimeFirst) * 100 / clipDuration);
            second.put("list_progress_high", (cutEndTimeSecond - startTimeFirst) * 100 / clipDuration);
            // Index 0 is removed only after the second map has been updated, so the survivor
            // shifts to index 0; cut point 0 sat between the two segments.
            activity.segmentData.remove(0);
            activity.cutPointView.removePoint(0);
            activity.cutPointManager.removePoint(0);
            Iterator<ClipRange> it = activity.cutRecords.iterator();
            while (it.hasNext()) {
                ClipRange range = it.next();
                // Records are matched by the segments' old start and end, so the values read
                // before the puts are used here.
                if ((startTimeFirst == range.start && endTimeFirst == range.end)
                        || (startTimeSecond == range.start && endTimeSecond == range.end)) {
                    it.remove();
                }
            }
        } else if (position == activity.segmentData.size() - 1) {
            // Last segment: the second-to-last absorbs it, keeping its own start and cut start and
            // taking the last segment's end and cut end.
            Map<String, Integer> secondToLast = activity.segmentData
                    .get(activity.segmentData.size() - 2);
            int startTimeSecondToLast = secondToLast.get("list_start_time");
            int endTimeSecondToLast = secondToLast.get("list_end_time");
            int cutStartTimeSecondToLast = secondToLast.get("list_cut_start_time");
            int cutEndTimeSecondToLast = secondToLast.get("list_cut_end_time");
            Map<String, Integer> last = activity.segmentData.get(
                    activity.segmentData.size() - 1);
            int startTimeLast = last.get("list_start_time");
            int endTimeLast = last.get("list_end_time");
            int cutStartTimeLast = last.get("list_cut_start_time");
            int cutEndTimeLast = last.get("list_cut_end_time");
            // These puts of the unchanged start and cut start rewrite the same values; only the
            // end, the cut end and the progress marks change.
            secondToLast.put("list_start_time", startTimeSecondToLast);
            secondToLast.put("list_end_time", endTimeLast);
            secondToLast.put("list_cut_start_time", cutStartTimeSecondToLast);
            secondToLast.put("list_cut_end_time", cutEndTimeLast);
            int clipDuration = endTimeLast - startTimeSecondToLast;
            secondToLast.put("list_progress_low",
                    (cutStartTimeSecondToLast - startTimeSecondToLast) * 100 / clipDuration);
            secondToLast.put("list_progress_high",
                    (cutEndTimeLast - startTimeSecondToLast) * 100 / clipDuration);
            activity.segmentData.remove(activity.segmentData.size() - 1);
            // 移除一个裁切节点
            int pointSize = activity.cutPointManager.points.size();
            // The last cut point is found from the size of cutPointManager's list; with no points,
            // nothing is removed.
            if (pointSize > 0) {
                activity.cutPointView.removePoint(pointSize - 1);
                activity.cutPointManager.removePoint(pointSize - 1);
            }
            Iterator<ClipRange> it = activity.cutRecords.iterator();
            while (it.hasNext()) {
                ClipRange range = it.next();
                if ((startTimeSecondToLast == range.start && endTimeSecondToLast == range.end)
                        || (startTimeLast == range.start && endTimeLast == range.end)) {
                    it.remove();
                }
            }
        } else {
            Map<String, Integer> prev = activity.segmentData.get(position - 1);
            int startTimePrev = prev.get("list_start_time");
            int endTimePrev = prev.get("list_end_time");
            int cutStartTimePrev = prev.get("list_cut_start_time");
            int cutEndTimePrev = prev.get("list_cut_end_time");
            Map<String, Integer> current = activity.segmentData.get(position);
            int startTimeCurrent = current.get("list_start_time");
            int endTimeCurrent = current.get("list_end_time");
            int cutStartTimeCurrent = current.get("list_cut_start_time");
            int cutEndTimeCurrent = current.get("list_cut_end_time");
            Map<String, Integer> next = activity.segmentData.get(position + 1);
            int startTimeNext = next.get("list_start_time");
            int endTimeNext = next.get("list_end_time");
            int cutStartTimeNext = next.get("list_cut_start_time");
            int cutEndTimeNext = next.get("list_cut_end_time");
            // Distinct negative sentinels keep the equality tests below false unless matching cut
            // records are found for the segments involved.
            int leftCutPoint = -100;
            int cutPointCurrent = -200;
            int rightCutPoint = -300;
            // Each record fills at most one slot because of the else-if chain; if several records
            // match a segment, the last one wins.
            for (ClipRange range : activity.cutRecords) {
                if (startTimePrev == range.start && endTimePrev == range.end) {
                    leftCutPoint = range.cutPoint;
                } else if (startTimeCurrent == range.start && endTimeCurrent == range.end) {
                    cutPointCurrent = range.cutPoint;
                } else if (startTimeNext == range.start && endTimeNext == range.end) {
                    rightCutPoint = range.cutPoint;
                }
            }
            // When prev and current share a cut point, current is folded into prev and cut point
            // position - 1, the one between them, is removed.
            if (leftCutPoint == cutPointCurrent) {
                prev.put("list_start_time", startTimePrev);
                prev.put("list_end_time", endTimeCurrent);
                prev.put("list_cut_start_time", cutStartTimePrev);
                prev.put("list_cut_end_time", cutEndTimeCurrent);
                int clipDuration = endTimeCurrent - startTimePrev;
                prev.put("list_progress_low",
                        (cutStartTimePrev - startTimePrev) * 100 / clipDuration);
                prev.put("list_progress_high",
                        (cutEndTimeCurrent - startTimePrev) * 100 / clipDuration);
                activity.segmentData.remove(position);
                // 移除一个裁切节点
                activity.cutPointView.removePoint(position - 1);
                activity.cutPointManager.removePoint(position - 1);
                Iterator<ClipRange> it = activity.cutRecords.iterator();
                while (it.hasNext()) {
                    ClipRange range = it.next();
                    if ((startTimePrev == range.start && endTimePrev == range.end)
                            || (startTimeCurrent == range.start && endTimeCurrent == range.end)) {
                        it.remove();
                    }
                }
            } else {
                // Otherwise, if current and next share a cut point, next is folded into current.
                // If neither pair matches, no data changes, though the adapter and badge are still
                // refreshed.
                if (cutPointCurrent == rightCutPoint) {
                    current.put("list_start_time", startTimeCurrent);
                    current.put("list_end_time", endTimeNext);
                    current.put("list_cut_start_time", cutStartTimeCurrent);
                    current.put("list_cut_end_time", cutEndTimeNext);
                    int clipDuration = endTimeNext - startTimeCurrent;
                    current.put("list_progress_low",
                            (cutStartTimeCurrent - startTimeCurrent) * 100 / clipDuration);
                    current.put("list_progress_high",
                            (cutEndTimeNext - startTimeCurrent) * 100 / clipDuration);
                    // current now holds the merged span, so the next entry goes.
                    activity.segmentData.remove(position + 1);
                    // 移除一个裁切节点
                    activity.cutPointView.points.remove(position);
                    // The points lists are edited directly here, so the view is invalidated by
                    // hand to redraw without the removed point.
                    activity.cutPointView.invalidate();
                    // Removing index position takes out the cut point between current and next.
                    activity.cutPointManager.points.remove(position);
                    Iterator<ClipRange> it = activity.cutRecords.iterator();
                    while (it.hasNext()) {
                        ClipRange range = it.next();
                        if ((startTimeCurrent == range.start && endTimeCurrent == range.end)
                                || (startTimeNext == range.start && endTimeNext == range.end)) {
                            it.remove();
                        }
                    }
                }
            }

        }
        // Runs after every branch so the list and the badge reflect the new segment count.
        activity.segmentAdapter.notifyDataSetChanged();
        activity.updateBadge();
    }
}
