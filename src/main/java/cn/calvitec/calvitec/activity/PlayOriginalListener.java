/*
 * Pop-up item that closes the pop-up and plays the file at the pop-up's path through playVideo.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.io.File;

class PlayOriginalListener implements View.OnClickListener {
    public final PlayPopup outer;

    public PlayOriginalListener(PlayPopup playPopup) {
        outer = playPopup;
    }

    @Override
    public void onClick(View v) {
        outer.popup.dismiss();
        // Unlike the edited-file item, a null or empty path gets its own no-params toast. Only a
        // path that is set but missing gets the no-file toast.
        if (outer.path == null || outer.path.length() == 0) {
            Toast.makeText(outer.context, R.string.msg_fail_to_play_no_params, Toast.LENGTH_SHORT)
                    .show();
        } else if (! new File(outer.path).exists()) {
            Toast.makeText(outer.context, R.string.msg_fail_to_play_no_file, Toast.LENGTH_SHORT).show();
        } else {
            outer.playVideo(outer.path);
        }
    }
}
