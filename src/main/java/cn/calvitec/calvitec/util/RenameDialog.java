/*
 * Shows a rename layout with a filename field and two buttons. Both buttons only dismiss the
 * dialog, and nothing here reads the entered text.
 */
package cn.calvitec.calvitec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.calvitec.calvitec.R;

public class RenameDialog extends AlertDialog
        implements View.OnClickListener {

    public RenameDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_rename);
        // An AlertDialog window can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
        // away from its fields; clearing it lets the EditText take typing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCancelable(true);

        EditText filename = findViewById(R.id.rename_dialog_filename_edit_text_id);
        Button btCancel = findViewById(R.id.rename_dialog_cancel_button_id);
        Button btnConfirm = findViewById(R.id.rename_dialog_confirm_button_id);
        btCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm falls through to cancel, so both just close the dialog.
            case R.id.rename_dialog_confirm_button_id:
            case R.id.rename_dialog_cancel_button_id:
                dismiss();
                break;
            default:
                break;

        }
    }
}
