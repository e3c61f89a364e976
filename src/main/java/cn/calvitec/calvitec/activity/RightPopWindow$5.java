package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class RightPopWindow$5 implements View.OnClickListener {
    public final RightPopWindow this$0;

    public RightPopWindow$5(RightPopWindow rightPopWindow) {
        this.this$0 = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.this$0.popup.dismiss();
        Intent intent = new Intent(this.this$0.context, AboutActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT: a running AboutActivity is reordered to the
        // top instead of being launched again.
        intent.addFlags(131072);
        this.this$0.context.startActivity(intent);
    }
}
