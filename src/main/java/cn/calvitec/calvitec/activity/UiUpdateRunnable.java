/*
 * Runs one short step on the UI thread, picked by race and applied to argument0. Race 4 treats the
 * target as a BatchActivity: it builds a fresh adapter over mMapData with a bitmap binder,
 * attaches it to the list view, hides the add image and sets a count title, then hides the
 * progress bar and loads the banner. Any other race treats the target as a Toast and shows it.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

public final class UiUpdateRunnable implements Runnable {
    public final Object argument0;
    public final int race;

    public UiUpdateRunnable(Object target, int i) {
        this.race = i;
        this.argument0 = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.race;
        Object target = this.argument0;
        switch (i) {
            case 4:
                // Posted by TaskRunnable case 0 once mMapData is filled; the adapter is rebuilt
                // from that list every time.
                BatchActivity batchActivity = (BatchActivity) target;
                batchActivity.mAdapter = batchActivity.new CustomSimpleAdapter(batchActivity, batchActivity.mMapData, R.layout.item);
                batchActivity.mAdapter.setViewBinder(new BatchBitmapBinder(batchActivity));
                batchActivity.mVideoListView.setAdapter(batchActivity.mAdapter);
                // The add image is hidden even when mMapData is empty.
                batchActivity.mAddImageView.setVisibility(View.GONE);
                TextView textView = (TextView) batchActivity.findViewById(R.id.title_text);
                batchActivity.mTitleText = textView;
                // The title is the batch title followed by "(0/N)", where N is the row count, so
                // three picked videos give "(0/3)".
                textView.setText(batchActivity.getString(R.string.batchprocessing_title) + "(0/" + batchActivity.mMapData.size() + ")");
                batchActivity.hideProgressBar();
                batchActivity.loadBanner();
                return;
            default:
                ((Toast) target).show();
                return;
        }
    }
}
