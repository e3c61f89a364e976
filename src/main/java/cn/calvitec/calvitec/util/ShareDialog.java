/*
 * Shows a cancelable dialog from dialog_share whose share and cancel buttons both just close it.
 */
package cn.calvitec.calvitec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calvitec.calvitec.R;

public class ShareDialog extends AlertDialog implements View.OnClickListener {
    public ShareDialog(Context context) {
        super(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // The back key can also close the dialog.
        setCancelable(true);
        TextView t1 = findViewById(R.id.shopname);
        Button button = (Button) findViewById(R.id.share_button);
        button.setOnClickListener(this);
        Button b = (Button) findViewById(R.id.share_cancel_button);
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both button ids fall through to the same dismiss; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.share_cancel_button:
            case R.id.share_button:
                dismiss();
                return;
        }
    }
}
