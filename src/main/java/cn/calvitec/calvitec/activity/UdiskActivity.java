/*
 * Clears CalviTec.udiskRoot, shows a top toast asking the user to pick the drive, and launches the
 * document-tree picker under request code 31420. Only that request code is handled in
 * onActivityResult.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import storage.TreeDocument;

/**
 * Opens the system folder picker as soon as it is created and finishes after any result. A chosen
 * tree that exists becomes CalviTec.udiskRoot, and the udisk path broadcast is sent.
 */
public class UdiskActivity extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 31420 && data!=null && resultCode==RESULT_OK){
            Uri uri = data.getData();
            // Persisting both read and write grants keeps access to the chosen tree across app
            // restarts.
            getContentResolver().takePersistableUriPermission(uri,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            TreeDocument uDiskFile = TreeDocument.fromTree(UdiskActivity.this,uri);

            if(uDiskFile.exists()){
                CalviTec.udiskRoot = uDiskFile;
                sendBroadcast(new Intent("cn.calvitec.calvitec.udisk.path"));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

        // finish runs for every result, including a cancel or another request code.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_udisk);

        // Cleared first so that a cancelled or non-existent pick leaves no stale root behind.
        CalviTec.udiskRoot = null;

        Toast toastInfo = Toast.makeText(getApplicationContext(),
                R.string.str_selectudisk, Toast.LENGTH_LONG);
        toastInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toastInfo.show();

        Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent1, 31420);

    }
}
