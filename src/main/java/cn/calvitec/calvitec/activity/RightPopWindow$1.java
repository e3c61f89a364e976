package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

/**
 * Menu entry for VipActivity; unlike the other entries, it closes the popup only after the launch.
 */
class RightPopWindow$1 implements View.OnClickListener {
    public final RightPopWindow this$0;

    public RightPopWindow$1(RightPopWindow rightPopWindow) {
        this.this$0 = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.this$0.context, VipActivity.class);
        intent.setAction("android.intent.action.MAIN");
        this.this$0.context.startActivity(intent);
        // This runs after startActivity, so the popup stays open if the launch throws.
        this.this$0.popup.dismiss();
    }
}
