/*
 * Radio-group listener for the WebDAV screen that keeps the no-audio preference in step with the
 * selection: true when the audio-off button is checked, false for any other button, each change
 * committed at once.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class WebDavNoAudioListener implements RadioGroup.OnCheckedChangeListener {
    public final /* synthetic */ WebDAVActivity activity;

    public WebDavNoAudioListener(WebDAVActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SharedPreferences.Editor editor;
        // Only the audio-off button's id sets true; any other id, including -1 when the group is
        // cleared, stores false.
        if(checkedId == this.activity.audioOffRadio.getId()) {
            editor = this.activity.prefs.edit();
            editor.putBoolean("NAS_PARAM_NOAUDIO_KEY", true);
            editor.commit();
        }
        else {
            editor = this.activity.prefs.edit();
            editor.putBoolean("NAS_PARAM_NOAUDIO_KEY", false);
            editor.commit();
        }
    }
}
