/*
 * Stores whether the activity's no-audio radio is the checked one as the boolean
 * TRANS_PARAM_NOAUDIO_KEY in its preferences. Any other checked id, including a cleared group,
 * stores false.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class NoAudioListener implements RadioGroup.OnCheckedChangeListener {
	
	private final VidTransActivity activity;
	
	public NoAudioListener(VidTransActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SharedPreferences.Editor shareInfo;
		if (checkedId == activity.noAudioRadio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putBoolean("TRANS_PARAM_NOAUDIO_KEY", true);
		} else {
			shareInfo = activity.prefs.edit();
		  shareInfo.putBoolean("TRANS_PARAM_NOAUDIO_KEY", false);
		}
		// commit writes synchronously, so the flag is stored before the callback returns.
		shareInfo.commit();
	}

}
