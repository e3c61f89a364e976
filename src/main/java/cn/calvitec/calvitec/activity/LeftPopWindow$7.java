package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class LeftPopWindow$7 implements View.OnClickListener {
    public final LeftPopWindow popWindow;

    @Override
    public void onClick(View paramView) {
        popWindow.popup.dismiss();
        Intent localIntent = new Intent(popWindow.context, ManageVoutActivity.class);
        localIntent.setAction("android.intent.action.MAIN");
        localIntent.putExtra("from", "GifActivity");
        popWindow.context.startActivity(localIntent);
    }

    public LeftPopWindow$7(LeftPopWindow popWindow) {
        this.popWindow = popWindow;
    }
}
