/*
 * Handles the rename dialog's confirm tap. It checks the typed name, picks an output folder from
 * the API level and a stored preference, and builds the target path with the original extension.
 * An empty name or an existing target leaves the dialog open with a toast. Otherwise the copy, the
 * two media rescans, the dismissal and the grid reload run in that order.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.RenameDialog;

import java.io.File;

/**
 * Renaming writes a copy under the new name into cn.calvitec/aout/ and leaves the original in
 * place. Both paths are rescanned, then the grid thumbnails are reloaded.
 */
class AoutConfirmListener implements View.OnClickListener {

    private AoutPopWindow owner;
    private RenameDialog dialog;
    private EditText et_filename;

    AoutConfirmListener(AoutPopWindow owner,EditText etObj, RenameDialog dlgObj){
        this.owner = owner;
        this.et_filename = etObj;
        this.dialog = dlgObj;
    }

    public void onClick(View v) {
        Log.v("AoutPopWindow", "mDialogButtonConfirm onClick");
        String extOfFile = FileUtil.getFileExtension(owner.filePath);
        // Trimming means a name of only spaces counts as empty and is rejected below.
        String newNameOfFile = et_filename.getText().toString().trim();

        if((newNameOfFile == null) || (newNameOfFile.length() == 0)){
            Toast toast = Toast.makeText(owner.context, R.string.new_file, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return;
        }

        SharedPreferences settings = owner.context.getSharedPreferences("CalviTecPreference", 0);
        // The flag is re-read from preferences on every confirm and written back to the shared
        // owner, so a changed setting applies to the next rename.
        owner.supportsAndroidR = settings.getBoolean("isSupportAndroidR", false);

        File externalPath;
        // Only API levels above Q with the flag set use the app-specific Movies folder; every
        // other case uses the shared external storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && owner.supportsAndroidR) {
            externalPath = owner.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            externalPath = Environment.getExternalStorageDirectory();
        }
        File dirOutputFile = new File(externalPath, "cn.calvitec/aout/");
        // For example, name "clip" and original extension "mp4" give
        // <external>/cn.calvitec/aout/clip.mp4.
        String mFilePath = dirOutputFile.getAbsolutePath() + "/" + newNameOfFile + "." + extOfFile;
        // When the target exists, nothing is copied or overwritten, and the dialog stays open so
        // the user can type another name.
        boolean checkDuplication = ActivityUtil.fileExists(mFilePath);

        if (checkDuplication) {
            Toast toast = Toast.makeText(owner.context, R.string.exists_file, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
        } else {
            FileUtil.copyFile(owner.filePath, mFilePath);
            FileUtil.scanMediaFile(owner.context, owner.filePath);
            FileUtil.scanMediaFile(owner.context, mFilePath);
            dialog.dismiss();
            // The popup's context must be a ManageAoutActivity or this cast throws; the thumbnail
            // task is created through that instance because it is an inner class.
            ManageAoutActivity mA = (ManageAoutActivity) owner.context;
            mA.new GridviewThumbnailTask().execute();
        }
    }
}
