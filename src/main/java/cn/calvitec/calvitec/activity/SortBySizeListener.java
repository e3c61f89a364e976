/*
 * A tap closes the sort popup, then reports choice 1 to the listener; SortByTimeListener reports 0
 * through the same callback.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;

/**
 * Sort by size.
 */
class SortBySizeListener implements View.OnClickListener {
    public final SortPopWindow owner;
    public final AdSortListener listener;

    public SortBySizeListener(SortPopWindow owner, AdSortListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        owner.popup.dismiss();
        listener.onSelectSort(1);
    }
}
