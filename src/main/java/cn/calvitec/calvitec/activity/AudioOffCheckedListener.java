/*
 * Records the audio-off choice: NAS_PARAM_NOAUDIO_KEY in the activity's prefs becomes true only
 * when audioOffRadio is the checked button, and false for any other id.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class AudioOffCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final SambaActivity activity;
	
	public AudioOffCheckedListener(SambaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SharedPreferences.Editor editor = null;
		if (checkedId == this.activity.audioOffRadio.getId()) {
			editor = this.activity.prefs.edit();
			editor.putBoolean("NAS_PARAM_NOAUDIO_KEY", true);
		} else {
			editor = this.activity.prefs.edit();
			editor.putBoolean("NAS_PARAM_NOAUDIO_KEY", false);
		}
		// commit writes synchronously, so the flag is stored before the handler returns.
		editor.commit();
	}
	

}
