package cn.calvitec.calvitec.activity;

import android.content.Intent;
import android.view.View;

class RightPopWindow$6 implements View.OnClickListener {
    public final RightPopWindow this$0;

    public RightPopWindow$6(RightPopWindow rightPopWindow) {
        this.this$0 = rightPopWindow;
    }

    @Override
    public void onClick(View view) {
        this.this$0.popup.dismiss();
        Intent intent = new Intent(this.this$0.context, PointActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // Unlike the help, settings and about entries, this launch sets no reorder-to-front flag
        // on the intent.
        this.this$0.context.startActivity(intent);
    }
}
