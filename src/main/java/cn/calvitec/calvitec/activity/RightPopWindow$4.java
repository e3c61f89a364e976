package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class RightPopWindow$4 implements View.OnClickListener {
    public final RightPopWindow this$0;

    public RightPopWindow$4(RightPopWindow rightPopWindow) {
        this.this$0 = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.this$0.popup.dismiss();
        Intent intent = new Intent(this.this$0.context, SettingsActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so repeated taps bring the existing
        // SettingsActivity forward rather than adding copies.
        intent.addFlags(131072);
        this.this$0.context.startActivity(intent);
    }
}
