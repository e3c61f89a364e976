/*
 * Radio-group listener for the WebDAV screen: whenever the checked button changes, it stores 101
 * under the audio codec key in the activity's preferences, whichever button was picked.
 */
package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class WebDavAudioCodecListener implements RadioGroup.OnCheckedChangeListener {
    public final /* synthetic */ WebDAVActivity activity;

    public WebDavAudioCodecListener(WebDAVActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.activity.acodecAacRadio.getId();
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        editor.putInt("NAS_PARAM_ACODEC_KEY", 101);
        // commit() writes synchronously, so the value is on disk before the listener returns.
        editor.commit();
    }
}
