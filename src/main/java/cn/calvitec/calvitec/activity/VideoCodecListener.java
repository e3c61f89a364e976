/*
 * Saves the video codec picked in a radio group as an int code from 101 to 104 under
 * TRANS_PARAM_VCODEC_KEY in the activity's preferences, committing on every change.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class VideoCodecListener implements RadioGroup.OnCheckedChangeListener {
	
	private final VidTransActivity activity;
	
	public VideoCodecListener(VidTransActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// video codec ids 101-104, 101 is the default
		SharedPreferences.Editor shareInfo;
		// The checked id is compared with the activity's four codec radios. Any other id, such as
		// -1 when the group's check is cleared, falls through to the default 101.
		if (checkedId == activity.h264Radio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_VCODEC_KEY", 101);
		} else if (checkedId == activity.h265Radio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_VCODEC_KEY", 102);
		} else if (checkedId == activity.mpeg2Radio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_VCODEC_KEY", 103);
		} else if (checkedId == activity.mpeg4Radio.getId()) {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_VCODEC_KEY", 104);
		} else {
			shareInfo = activity.prefs.edit();
		  shareInfo.putInt("TRANS_PARAM_VCODEC_KEY", 101);
		}
		// commit writes synchronously, so the new code is stored before this callback returns.
		shareInfo.commit();
	}

}
