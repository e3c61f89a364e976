package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

/**
 * Closes the menu, then opens ManageVoutActivity with ACTION_MAIN.
 */
class ManageClickListener implements View.OnClickListener {

    final ConcatPopWindow owner;

    public ManageClickListener(ConcatPopWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.mPopWindow.dismiss();
        Intent i = new Intent(owner.mContext, ManageVoutActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        owner.mContext.startActivity(i);
    }
}
