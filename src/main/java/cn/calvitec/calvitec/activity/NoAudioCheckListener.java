/*
 * Stores the no-audio choice from a radio group in the activity's shared preferences.
 * NAS_PARAM_NOAUDIO_KEY becomes true only when the checked button is the activity's audioOffRadio,
 * and false for any other id.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class NoAudioCheckListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    public final NfsActivity activity;

    public NoAudioCheckListener(NfsActivity nfsActivity) {
        this.activity = nfsActivity;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        SharedPreferences.Editor edit;
        boolean z;
        if (i == this.activity.audioOffRadio.getId()) {
            edit = this.activity.prefs.edit();
            z = true;
        } else {
            edit = this.activity.prefs.edit();
            z = false;
        }
        // commit() writes synchronously on the calling thread.
        edit.putBoolean("NAS_PARAM_NOAUDIO_KEY", z).commit();
    }
}
