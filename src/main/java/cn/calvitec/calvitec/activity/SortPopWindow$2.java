package cn.calvitec.calvitec.activity;

import android.view.View;

/**
 * Sort by size.
 */
class SortPopWindow$2 implements View.OnClickListener {
    public final SortPopWindow owner;
    public final AdSortListener listener;

    public SortPopWindow$2(SortPopWindow owner, AdSortListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        owner.popup.dismiss();
        listener.onSelectSort(1);
    }
}
