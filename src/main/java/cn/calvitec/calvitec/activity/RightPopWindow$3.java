package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class RightPopWindow$3 implements View.OnClickListener {
    public final RightPopWindow this$0;

    public RightPopWindow$3(RightPopWindow rightPopWindow) {
        this.this$0 = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.this$0.popup.dismiss();
        Intent intent = new Intent(this.this$0.context, HelpActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT: an existing HelpActivity moves to the front
        // instead of a second copy opening.
        intent.addFlags(131072);
        this.this$0.context.startActivity(intent);
    }
}
