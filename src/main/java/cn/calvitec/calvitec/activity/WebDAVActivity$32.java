package cn.calvitec.calvitec.activity;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

/**
 * Listener for the audio codec radio group. Whichever button is checked, it always stores the same
 * value.
 */
class WebDAVActivity$32 implements RadioGroup.OnCheckedChangeListener {
    public final /* synthetic */ WebDAVActivity this$0;

    public WebDAVActivity$32(WebDAVActivity activity) {
        super();
        this.this$0 = activity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.this$0.acodecAacRadio.getId();
        SharedPreferences.Editor editor = this.this$0.prefs.edit();
        // The value 101 is written no matter what checkedId is, and commit() writes it
        // synchronously.
        editor.putInt("NAS_PARAM_ACODEC_KEY", 101);
        editor.commit();
    }
}
