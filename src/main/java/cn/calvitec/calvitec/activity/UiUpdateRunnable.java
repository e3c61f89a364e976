package cn.calvitec.calvitec.activity;

import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

/**
 * Runs UI-thread work posted by other classes. race picks the job, and argument0 is cast to the
 * type that job needs.
 */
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
            // Cases 0 to 3 only forward the target to a static method of its class.
            case 0:
                BatchActivity$25.b((BatchActivity$25) target);
                return;
            case 1:
                BatchH265Activity$25.b((BatchH265Activity$25) target);
                return;
            case 2:
                ConcatActivity$16.b((ConcatActivity$16) target);
                return;
            case 3:
                VipActivity$23.a((VipActivity$23) target);
                return;
            case 4:
                // Posted by TaskRunnable case 0 once itemData is filled; the adapter is rebuilt
                // from that list every time.
                BatchActivity batchActivity = (BatchActivity) target;
                batchActivity.adapter = batchActivity.new CustomSimpleAdapter(batchActivity, batchActivity.itemData, R.layout.batch_video_list_layout);
                batchActivity.adapter.setViewBinder(new BatchActivity$24(batchActivity));
                batchActivity.listView.setAdapter(batchActivity.adapter);
                // 8 is View.GONE, which hides the add image and frees its space.
                batchActivity.addImageView.setVisibility(8);
                TextView textView = (TextView) batchActivity.findViewById(R.id.title_text);
                batchActivity.titleText = textView;
                // The count starts at zero done; with three items the title ends in "(0/3)".
                textView.setText(batchActivity.getString(R.string.batch) + "(0/" + batchActivity.itemData.size() + ")");
                batchActivity.hideProgressBar();
                batchActivity.loadBanner();
                return;
            case 5:
                // Same steps as case 4, for the activity filled by TaskRunnable case 1.
                BatchH265Activity batchH265Activity = (BatchH265Activity) target;
                batchH265Activity.adapter = batchH265Activity.new CustomSimpleAdapter(batchH265Activity, batchH265Activity.itemData, R.layout.batch_video_list_layout);
                batchH265Activity.adapter.setViewBinder(new BatchH265Activity$24(batchH265Activity));
                batchH265Activity.listView.setAdapter(batchH265Activity.adapter);
                batchH265Activity.addImage.setVisibility(8);
                TextView textView2 = (TextView) batchH265Activity.findViewById(R.id.title_text);
                batchH265Activity.progressText = textView2;
                textView2.setText(batchH265Activity.getString(R.string.compressor) + "(0/" + batchH265Activity.itemData.size() + ")");
                batchH265Activity.hideProgressBar();
                batchH265Activity.loadBannerAd();
                return;
            // Every other race value treats the target as a Toast and shows it.
            default:
                ((Toast) target).show();
                return;
        }
    }
}
