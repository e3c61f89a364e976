/*
 * Shows three quality radio buttons, preselected from the shared CalviTec.videoQuality, and writes
 * each new choice back to it. The next-step button goes to the first enabled later step among
 * frame rate, format, video codec, audio codec and transcode, falling back to transcode. Back and
 * previous-step both just finish. A receiver registered in onCreate and unregistered in onDestroy
 * lets a broadcast close this screen, and onResume reports the activity to CalviTec.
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

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyRadioGroup;

/**
 * Step screen for picking video quality. The choice is kept in CalviTec.videoQuality as 101 for low, 102 for
 * medium and 103 for high.
 */
public class VideoQualityActivity extends Activity {
    public final static  int ZERO = 0;

    static {
        // 返回值未使用
        Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    final static String TAG = "VideoQualityActivity";
    /**
     * Taken from CalviTec.instance; videoQuality is static, so writes through this reference
     * change the same value the switch in onCreate reads.
     */
    public CalviTec calviTec;

    public ImageView mBackImageView;
    public ImageView mMoreImageView;

    public Button mPrevStepBtn;
    public Button mNextStepBtn;

    /**
     * Finishes this activity when the action registered in onCreate is broadcast; active from
     * onCreate until onDestroy unregisters it.
     */
    public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive: " + intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared start time to 0 each time this screen is created.
        CalviTec.startTime = 0L;
        registerReceiver(mFinishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        // requestWindowFeature has to run before setContentView or the framework throws; the
        // custom title layout can only be set afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(2131492928);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 2131493055);
        calviTec = CalviTec.instance;

        // 根据已有的值选中视频质量的选项
        final MyRadioGroup rg = (MyRadioGroup)findViewById(R.id.group);
        final RadioButton mQualityRadioButtonLow = (RadioButton) findViewById(R.id.radio_button_quality_lv_low);
        final RadioButton mQualityRadioButtonMedium = (RadioButton) findViewById(R.id.radio_button_quality_lv_medium);
        final RadioButton mQualityRadioButtonHigh = (RadioButton) findViewById(R.id.radio_button_quality_lv_high);
        // Example: a stored 102 checks the medium button; any value outside 101 to 103, such as 0,
        // checks high and stores 103 so the field and the UI agree.
        switch (CalviTec.videoQuality) {
            case 101:
                rg.check(mQualityRadioButtonLow.getId());
                break;
            case 102:
                rg.check(mQualityRadioButtonMedium.getId());
                break;
            case 103:
                rg.check(mQualityRadioButtonHigh.getId());
                break;
            default:
                rg.check(mQualityRadioButtonHigh.getId());
                CalviTec.videoQuality = 103;
                break;
        }

        // 视频质量部分的切换监听器
        rg.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Any id other than low or medium maps to 103, matching the default above; the
                // listener is attached after the initial check, so that preselection does not pass
                // through it.
                if (checkedId == mQualityRadioButtonLow.getId()) {
                    calviTec.videoQuality = 101;
                } else if (checkedId == mQualityRadioButtonMedium.getId()) {
                    calviTec.videoQuality = 102;
                } else {
                    calviTec.videoQuality = 103;
                }
            }
        });

        // 获取返回按钮
        mBackImageView = (ImageView) findViewById(R.id.img_back);
        // 获取更多菜单按钮
        mMoreImageView = (ImageView) findViewById(R.id.more);
        // 获取上一步的按钮
        mPrevStepBtn = (Button) findViewById(R.id.btn_prev_step);
        // 获取下一步的按钮
        mNextStepBtn = (Button) findViewById(R.id.btn_next_step);

        // 返回按钮点击之后会结束当前Activity
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");
                finish();
            }
        });
        // 更多菜单按钮点击之后会显示对应的选项内容
        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");
                // A new RightPopWindow is built on every tap, anchored to the more icon.
                new RightPopWindow(VideoQualityActivity.this, mMoreImageView).showPopup();
            }
        });
        // 上一步按钮点击之后会返回上一个Activity
        mPrevStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");
                // Same as back: finishing returns to whichever activity started this one.
                finish();
            }
        });
        // 下一步按钮点击之后会根据选择的结果跳转到对应的Activity
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mNextStepBtn onClick");
                final Context context = VideoQualityActivity.this;
                // The flags are tested in a fixed order, so the first true one wins; e.g. with
                // frameRateSelected false and formatSelected true, FormatActivity opens even if
                // vcodecSelected is also true. With no flag set, the last branch still opens
                // TranscodeActivity, just as transcodeSelected does.
                if (CalviTec.frameRateSelected) {
                    Intent i = new Intent(context, FrameRateActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    // This activity is not finished here, so it stays on the back stack and
                    // backing out of the next screen returns to it.
                    startActivity(i);
                } else if (CalviTec.formatSelected) {
                    Intent i = new Intent(context, FormatActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                } else if (CalviTec.vcodecSelected) {
                    Intent i = new Intent(context, VcodecActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                } else if (CalviTec.acodecSelected) {
                    Intent i = new Intent(context, AcodecActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                } else if (CalviTec.transcodeSelected) {
                    Intent i = new Intent(context, TranscodeActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                } else {
                    Intent i = new Intent(context, TranscodeActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                }
            }
        });

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this activity to CalviTec on every resume, not only on first creation.
        CalviTec.onActivityResumed(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving it out would leak the receiver once the
        // activity is destroyed.
        unregisterReceiver(mFinishReceiver);
    }

}
