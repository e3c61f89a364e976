/*
 * Receives ExtractFrameThread results: each finished bitmap is saved as <counter>.cache under
 * BitmapSaver's SD card path, and each progress report moves the owner's progress bar. When
 * progress reaches max, it switches to the UI thread and hides the progress. It then shows a red
 * badge with the duration on the segment list and seeds one full-length segment if the list is
 * empty. Finally it refreshes the adapter, sets state 100 and pushes an undo state.
 */
package cn.calvitec.calvitec.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.edit.ExtractFrameThread;
import cn.calvitec.calvitec.util.BitmapSaver;
import cn.calvitec.calvitec.util.DensityUtil;
import cn.calvitec.calvitec.util.TimeFormatter;

import java.util.HashMap;

class ExtractCallback implements ExtractFrameThread.BitmapCallBack {

    final EditorActivity owner;

    public ExtractCallback(EditorActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Bitmap bitmap,long value) {
        // The name takes the counter before the increment, so frames get consecutive names in
        // completion order, e.g. 3.cache then 4.cache.
        BitmapSaver.save(bitmap, BitmapSaver.getSdCardParentPath(), owner.thumbCounter
                + ".cache");
        owner.thumbCounter++;
    }

    @Override
    public void onProgress(int progress, int max) {
        // With a null progressBar nothing happens, not even the finishing block. progress is
        // treated as zero-based: with max 10, progress 9 sets the bar to 10 and triggers the
        // finish.
        if (owner.progressBar != null) {
            owner.progressBar.setProgress(progress + 1);
            if ((progress + 1) >= max) {
                owner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.hideProgress();
                        owner.statusText.setText(owner.getString(R.string.xzsc));
                        owner.badgeView.setBadgeBackgroundColor(Color.RED);
                        owner.badgeView.bindTarget(owner.segmentListView);
                        owner.badgeView.setBadgeText(owner.getString(R.string.szszcsj) + TimeFormatter.formatMinuteSecond(owner.durationMs));
                        owner.badgeView.setBadgeGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                        owner.badgeView.badgePadding =
                                DensityUtil.dip2px(10.0F);
                        owner.badgeView.updateBadgeBounds();
                        owner.badgeView.invalidate();

                        owner.badgeView.badgeOffset = DensityUtil.dip2px(2.0F);
                        owner.badgeView.invalidate();

                        if (owner.badgeView.getVisibility() != View.VISIBLE) {
                            owner.badgeView.setVisibility(View.VISIBLE);
                        }

                        // Only an empty list is seeded, so a repeated finish keeps existing
                        // segments. With durationMs 90000 the seed spans 0 to 90000 for both the
                        // full and the cut range, with progress bounds 0 and 100.
                        if (owner.segmentData.size() == 0) {
                            HashMap<String, Integer> map = new HashMap<String, Integer>();
                            map.put("list_start_time", 0);
                            map.put("list_end_time",
                                    owner.durationMs);
                            map.put("list_cut_start_time", 0);
                            map.put(
                                    "list_cut_end_time",
                                    owner.durationMs);
                            map.put("list_progress_low", 0);
                            map.put("list_progress_high", 100);
                            owner.segmentData.add(map);
                        }

                        owner.segmentAdapter.notifyDataSetChanged();
                        owner.state = 100;

                        // pushUndoState runs after the list, adapter and state have been updated.
                        owner.pushUndoState();
                    }
                });
            }
        }
    }
}
