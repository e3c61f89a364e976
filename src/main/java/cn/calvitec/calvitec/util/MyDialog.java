/*
 * Custom AlertDialog that loads its own layout in onCreate and closes when either of its two
 * buttons is pressed. showFileExists builds one, shows it, and then fills in the title, the
 * message and the two button labels.
 */
package cn.calvitec.calvitec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calvitec.calvitec.R;

public class MyDialog extends AlertDialog implements View.OnClickListener {
    public MyDialog(Context context) {
        super(context);
    }

    /** Shown asking what to do with an existing output: cancel keeps both files, confirm overwrites. */
    public static MyDialog showFileExists(Context context) {
        MyDialog dialog = new MyDialog(context);
        // show() has to run first, because onCreate runs during it and sets the content view;
        // before that, the findViewById calls below would find no views.
        dialog.show();
        ((TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id)).setText(R.string.dialog_title);
        ((TextView) dialog.findViewById(R.id.custom_dialog_message_text_view_id)).setText(R.string.dialog_file_exist_affirm);
        ((Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id)).setText(R.string.dialog_btn_cancel);
        ((Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id)).setText(R.string.dialog_btn_ensure);
        // The caller gets the dialog back. Both buttons only dismiss it, so which button was
        // pressed is not reported anywhere.
        return dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Either button id dismisses the dialog, and a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.custom_dialog_cancel_button_id /* 2131296628 */:
            case R.id.custom_dialog_confirm_button_id /* 2131296629 */:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override // android.app.AlertDialog, android.app.Dialog
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // Lets the back key close the dialog as well as the two buttons.
        setCancelable(true);
        TextView msg = findViewById(R.id.custom_dialog_message_text_view_id);
        Button cancel = findViewById(R.id.custom_dialog_cancel_button_id);
        // Both buttons send their clicks to onClick above.
        cancel.setOnClickListener(this);
        Button sure = findViewById(R.id.custom_dialog_confirm_button_id);
        sure.setOnClickListener(this);
    }
}
