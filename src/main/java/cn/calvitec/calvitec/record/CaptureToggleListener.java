/*
 * Handles taps on the floating capture icon: each tap inverts the service's recording flag, then
 * sets the icon image and shows a short toast that match the new value.
 */
package cn.calvitec.calvitec.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

class CaptureToggleListener implements View.OnClickListener {

    private final RecordService service;
    private final ImageView captureIcon;

    public CaptureToggleListener(RecordService service, ImageView captureIcon) {
        this.service = service;
        this.captureIcon = captureIcon;
    }

    @Override
    public void onClick(View view) {
        // The flag lives on the service, so every holder of that service sees the state this tap
        // sets.
        service.recording = !service.recording;

        if (service.recording) {
            // 切换为开始录屏图标
            captureIcon.setImageResource(R.drawable.ic_recording_start);
            Toast.makeText(service.getApplicationContext(), "开始录屏", Toast.LENGTH_SHORT).show();
        } else {
            captureIcon.setImageResource(R.drawable.ic_record_stop);
            Toast.makeText(service.getApplicationContext(), "结束录屏", Toast.LENGTH_SHORT).show();
        }
    }
}
