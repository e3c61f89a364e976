package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

class WebDAVActivity$33 implements RadioGroup.OnCheckedChangeListener {
    public final /* synthetic */ WebDAVActivity this$0;

    public WebDAVActivity$33(WebDAVActivity activity) {
        super();
        this.this$0 = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SharedPreferences.Editor editor;
        // Every button other than audioOffRadio clears the no-audio flag. A new button added to
        // this group would therefore keep audio on.
        if(checkedId == this.this$0.audioOffRadio.getId()) {
            editor = this.this$0.prefs.edit();
            editor.putBoolean("NAS_PARAM_NOAUDIO_KEY", true);
            editor.commit();
        }
        else {
            editor = this.this$0.prefs.edit();
            editor.putBoolean("NAS_PARAM_NOAUDIO_KEY", false);
            editor.commit();
        }
    }
}
