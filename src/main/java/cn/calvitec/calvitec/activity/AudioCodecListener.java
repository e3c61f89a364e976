/*
 * Saves the audio codec picked in a radio group as an int code from 101 to 104 under
 * TRANS_PARAM_ACODEC_KEY in the activity's preferences, committing on every change.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class AudioCodecListener implements RadioGroup.OnCheckedChangeListener {
	
	private final VidTransActivity activity;
	
	public AudioCodecListener(VidTransActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// audio codec ids 101-104, 101 is the default
		SharedPreferences.Editor shareInfo;
		// The checked id is compared with the activity's four codec radios. Any other id, such as
		// -1 when the group's check is cleared, falls through to the default 101.
		if (checkedId == activity.aacRadio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_ACODEC_KEY", 101);
		} else if (checkedId == activity.mp3Radio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_ACODEC_KEY", 102);
		} else if (checkedId == activity.mp2Radio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_ACODEC_KEY", 103);
		} else if (checkedId == activity.vorbisRadio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_ACODEC_KEY", 104);
		} else {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_ACODEC_KEY", 101);
		}
		// commit writes synchronously, so the new code is stored before this callback returns.
		shareInfo.commit();
	}

}
