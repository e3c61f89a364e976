/*
 * A tap closes the sort popup, then passes 0 to onSelectSort; the size entry passes 1 through the
 * same callback.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;

/**
 * Sort by time.
 */
class SortByTimeListener implements View.OnClickListener {
    public final SortPopWindow owner;
    public final AdSortListener listener;

    public SortByTimeListener(SortPopWindow owner, AdSortListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        owner.popup.dismiss();
        listener.onSelectSort(0);
    }
}
