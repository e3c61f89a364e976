/*
 * One step of a conversion wizard, in which the user picks an output container. The code stored in
 * CalviTec.containerFormat selects the initial radio button, and each change of selection writes
 * the matching code back at once, so the choice survives leaving the screen. The next-step button
 * reads the shared flags vcodecSelected, acodecSelected and transcodeSelected to decide which
 * screen follows; back and previous simply close this one. Like the help screen, it listens for
 * the shared finish broadcast between onCreate and onDestroy.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyRadioGroup;

// Format 之后可以选择 Vcodec 或者 Acodec 可以跳过
public class FormatActivity extends Activity {

    /**
     * Output container step. The choice is kept as a code in CalviTec.containerFormat: 101 mp4, 102 flv, 103 ts,
     * 104 3gp, 105 mkv, 107 webm.
     */
    public ImageView backImageView;
    public ImageView moreImageView;

    /**
     * Previous closes this screen; next opens the step chosen from the shared CalviTec flags.
     */
    public Button prevStepButton;
    public Button nextStepButton;

    /**
     * Filled from the shared CalviTec.instance in onCreate.
     */
    public CalviTec calviTec;

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "FormatActivity");
            // Any broadcast with the finish action closes this step even when it is not in front,
            // since the receiver stays registered until onDestroy.
            FormatActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the shared static start time on CalviTec each time this step is created, the same
        // as the help screen.
        CalviTec.startTime = 0;

        // 注册接收广播
        IntentFilter filter = new IntentFilter("cn.calvitec.calvitec.finish.activity");
        registerReceiver(finishReceiver, filter);

  		// The custom-title feature must be requested before setContentView or the framework
  		// throws; setFeatureInt then installs the format title layout.
  		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
  		setContentView(R.layout.activity_format);
  		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.mi_custom_format_title);

  		calviTec = CalviTec.instance;

        /* 标题 */
        TextView titleTextView = (TextView)findViewById(R.id.format_title);
        // The heading is not fixed: it shows CalviTec.activityTitle as it stands when this screen
        // is created.
        titleTextView.setText(CalviTec.activityTitle);

        /* 编码列表 */
        final MyRadioGroup formatRadioGroup = (MyRadioGroup)findViewById(R.id.format_radio_group);
        final RadioButton mFormatRadioButtonMp4 = (RadioButton)findViewById(R.id.format_radio_button_mp4);
        final RadioButton mFormatRadioButtonFlv = (RadioButton)findViewById(R.id.format_radio_button_flv);
        final RadioButton mFormatRadioButtonTs = (RadioButton)findViewById(R.id.format_radio_button_ts);
        final RadioButton mFormatRadioButton3gp = (RadioButton)findViewById(R.id.format_radio_button_3gp);
        final RadioButton mFormatRadioButtonMkv = (RadioButton)findViewById(R.id.format_radio_button_mkv);
        final RadioButton mFormatRadioButtonWebm = (RadioButton)findViewById(R.id.format_radio_button_webm);

        // Restores the saved container. Any code other than the six known ones, for example 0 or
        // 106, checks mp4 and also rewrites the stored code to 101, so the stored value matches
        // what is shown.
        int formatRadioButtonChecked = CalviTec.containerFormat;
        if (formatRadioButtonChecked == 101) {
            formatRadioGroup.check(mFormatRadioButtonMp4.getId());
        } else if (formatRadioButtonChecked == 102) {
            formatRadioGroup.check(mFormatRadioButtonFlv.getId());
        } else if (formatRadioButtonChecked == 103) {
            formatRadioGroup.check(mFormatRadioButtonTs.getId());
        } else if (formatRadioButtonChecked == 104) {
            formatRadioGroup.check(mFormatRadioButton3gp.getId());
        } else if (formatRadioButtonChecked == 105) {
            formatRadioGroup.check(mFormatRadioButtonMkv.getId());
        } else if (formatRadioButtonChecked == 107) {
            formatRadioGroup.check(mFormatRadioButtonWebm.getId());
        } else {
            formatRadioGroup.check(mFormatRadioButtonMp4.getId());
            CalviTec.containerFormat = 101;
        }

        // The listener is attached after the initial check, so restoring the selection above does
        // not pass through it; from here on, each change writes its code immediately, with no
        // confirm step.
        formatRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == mFormatRadioButtonMp4.getId()) {
                    CalviTec.containerFormat = 101;
                } else if (checkedId == mFormatRadioButtonFlv.getId()) {
                    CalviTec.containerFormat = 102;
                } else if (checkedId == mFormatRadioButtonTs.getId()) {
                    CalviTec.containerFormat = 103;
                } else if (checkedId == mFormatRadioButton3gp.getId()) {
                    CalviTec.containerFormat = 104;
                } else if (checkedId == mFormatRadioButtonMkv.getId()) {
                    CalviTec.containerFormat = 105;
                } else if (checkedId == mFormatRadioButtonWebm.getId()) {
                    CalviTec.containerFormat = 107;
                } else {
                    // An id matching none of the six buttons falls back to mp4, code 101.
                    CalviTec.containerFormat = 101;
                }
            }
        });

        /* 返回按钮 */
        backImageView = (ImageView)findViewById(R.id.format_back_image_view);
        /* 更多按钮 */
        moreImageView = (ImageView)findViewById(R.id.format_more_image_view);
        /* 上一步按钮 */
        prevStepButton = (Button)findViewById(R.id.format_prev_step_button);
        /* 下一步按钮 */
        nextStepButton = (Button)findViewById(R.id.format_next_step_button);

        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("FormatActivity", "mBackImageView onClick");
                finish();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("FormatActivity", "mMoreImageView onClick");
                // A new popup anchored to the more button is built on every click.
                RightPopWindow popup = new RightPopWindow(FormatActivity.this, moreImageView);
                popup.showPopup();
            }
        });

        prevStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("FormatActivity", "mPrevStepBtn onClick");
                // Does the same as the back button: it only closes this screen, and the chosen
                // code stays in CalviTec.containerFormat for later steps.
                finish();
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("FormatActivity", "mNextStepBtn onClick");

                Activity self = FormatActivity.this;
                // Flags are checked in priority order, so if vcodecSelected and acodecSelected are
                // both true, only the video step opens here. When neither codec flag is set, the
                // transcode step opens whether or not transcodeSelected is true, because the last
                // two branches start the same activity.
                if (CalviTec.vcodecSelected) {
                    // 如果选择了改画面的选项
                    Intent intent = new Intent(self, VcodecActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    self.startActivity(intent);
                } else if (CalviTec.acodecSelected) {
                    // 如果选择了改声音的选项
                    Intent intent = new Intent(self, AcodecActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    self.startActivity(intent);
                } else if (CalviTec.transcodeSelected) {
                    Intent intent;
                    intent = new Intent(self, TranscodeActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    self.startActivity(intent);
                } else {
                    Intent intent;
                    intent = new Intent(self, TranscodeActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    self.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; without it the receiver leaks when this step is
        // destroyed.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports each return to the foreground to CalviTec, including the first showing after
        // onCreate.
        CalviTec.onActivityResumed(this);


    }
}
