/*
 * A screen that starts and stops screen recording. The start button asks the system for
 * screen-capture consent through MediaProjectionManager, and onActivityResult passes the outcome
 * to RecordService. The stop button sends a STOP broadcast. A permission result with request code
 * 2 also leads to the consent request when nothing was denied. The finish broadcast closes the
 * screen.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.record.RecordService;

import java.util.Locale;

public class RecordActivity extends Activity {

    public MediaProjectionManager projectionManager;

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "TransferActivity");
            finish();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CalviTec.startTime = 0L;
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        requestWindowFeature(7);
        setContentView(R.layout.record);
        getWindow().setFeatureInt(7, R.layout.custom_title);
        // Used by both the start button and the permission result, and each of them creates a
        // fresh capture intent.
        projectionManager =
                (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        ((Button) findViewById(R.id.record_activity_start_record_btn_id)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Log.v("TransferActivity", "mStartReordBtn onClick");
                // Request code 1 ties this consent screen to the branch in onActivityResult.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
            }
        });

        ((Button) findViewById(R.id.record_activity_stop_record_btn_id)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Log.v("TransferActivity", "mStopReordBtn onClick");
                // The activity holds no link to the service, so stopping travels as a broadcast
                // with this action.
                Intent intent = new Intent("cn.calvitec.calvitec.action.STOP");
                sendBroadcast(intent);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // OR-ing the results leaves 0 only when every entry is PERMISSION_GRANTED (0). Any
            // denial (-1) makes the sum non-zero, for example {0, -1} gives -1. An empty array
            // also gives 0 and starts the capture request.
            int sum = 0;
            for (int result : grantResults) {
                sum |= result;
            }
            if (sum == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                return;
            }
            // The duration value is 1 when the default locale's country is BR, otherwise 0.
            Toast toast = Toast.makeText(this, getString(R.string.record_has_no_permission), Locale.getDefault().getCountry().equals("BR") ? 1 : 0);
            // Off the main looper, the toast is shown through UiUpdateRunnable on the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new UiUpdateRunnable(toast, 6));
                return;
            }
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // resultCode is forwarded whatever its value, and data may be null when the user
            // refuses consent.
            Intent serviceIntent = new Intent(this, RecordService.class);
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("data", data);
            startService(serviceIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        BroadcastReceiver broadcastReceiver = finishReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }
}
