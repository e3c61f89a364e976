/*
 * Click listener that is bound to one adapter row and one action. It forwards the click to the
 * matching static handler on ConcatActivity.CustomSimpleAdapter.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;

public final class CustomAdapterClickListener implements View.OnClickListener {
    public final int mode;
    public final int position;
    public final ConcatActivity.CustomSimpleAdapter adapter;
    public CustomAdapterClickListener(ConcatActivity.CustomSimpleAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 moves the row up and mode 1 moves it down; any other value, not just 2, removes
        // the row.
        switch(mode) {
            case 0:
                ConcatActivity.CustomSimpleAdapter.onMoveUpClick(adapter, position, v);
                break;
            case 1:
                ConcatActivity.CustomSimpleAdapter.onMoveDownClick(adapter, position, v);
                break;
            default:
                ConcatActivity.CustomSimpleAdapter.onRemoveClick(adapter, position, v);

        }
    }
}
