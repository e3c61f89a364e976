/*
 * Pop-up item that closes the pop-up and plays the file whose path is held in the pop-up's label
 * field.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

class PlayEditedListener implements View.OnClickListener {
    public final PlayPopup outer;

    public PlayEditedListener(PlayPopup playPopup) {
        outer = playPopup;
    }

    @Override
    public void onClick(View v) {
        outer.popup.dismiss();
        // A null, empty or missing path all give the same no-file toast; only an existing file
        // reaches playVideo.
        if (outer.label == null || outer.label.length() == 0 || ! new File(outer.label).exists()) {
            Toast.makeText(outer.context, R.string.msg_fail_to_play_no_file, Toast.LENGTH_SHORT).show();
        } else {
            outer.playVideo(outer.label);
        }
    }
}
