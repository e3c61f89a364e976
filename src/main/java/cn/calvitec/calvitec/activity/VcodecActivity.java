/*
 * Restores the screen from CalviTec.containerFormat and CalviTec.videoCodec, and listeners on the
 * two MyRadioGroup groups write codec codes 101 to 104 and profile codes 0 to 3 back as the user
 * clicks. The profile group and its spacer image are visible only while the codec is 101. On next,
 * both codes are turned into names and checked against a per-container table. On success the flow
 * goes to AcodecActivity when CalviTec.acodecSelected is set, otherwise to TranscodeActivity. It
 * closes on the same finish broadcast the other steps listen for.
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
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyRadioGroup;

/**
 * Video codec step of the transcode flow. It shows the chosen container and lets the user pick a
 * codec, plus a profile for H.264 only. It then checks that the pair is allowed before moving on.
 * All choices are written straight into CalviTec static fields.
 */
public class VcodecActivity extends Activity {

    public ImageView backImageView, moreImageView;

    public Button prevStepBtn, nextStepBtn;

    public CalviTec calviTec;
    /**
     * Registered in onCreate on the shared finish action and unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("VcodecActivity", "onReceive: "+intent);
            finish();
        };
    };
    public static final int defaultIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String TAG = "VcodecActivity";
        super.onCreate(savedInstanceState);

        //Finish when onReceive cmd
        CalviTec.startTime = 0;
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_vcodec);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_vcodec_title);

        calviTec = CalviTec.instance;

        TextView mTitleTextView = (TextView) findViewById(R.id.activity_vcodec_titleTextView);
        mTitleTextView.setText(CalviTec.activityTitle);

        TextView containerTextView = (TextView) findViewById(R.id.activity_vcodec_containerTextView);
        String stringTextView = null;
        // Codes follow the case comments, from 101 mp4 to 105 mkv; any other value leaves
        // stringTextView null for the label.
        switch (CalviTec.containerFormat) {
            case 101: // mp4
                stringTextView = getString(R.string.str_container_mp4);
                break;
            case 102: // flv
                stringTextView = getString(R.string.str_container_flv);
                break;
            case 103: // ts
                stringTextView = getString(R.string.str_container_ts);
                break;
            case 104: // 3gp
                stringTextView = getString(R.string.str_container_threegp);
                break;
            case 105: // mkv
                stringTextView = getString(R.string.str_container_mkv);
                break;
        }
        containerTextView.setText(stringTextView);

        final MyRadioGroup vcodecRadiogroup = (MyRadioGroup) findViewById(R.id.activity_vcodec_vcodecRadiogroup);

        final RadioButton mVcodecRadioButtonH264 = (RadioButton) findViewById(R.id.activity_vcodec_vcodecRadioButtonH264);
        final RadioButton mVcodecRadioButtonHevc = (RadioButton) findViewById(R.id.activity_vcodec_vcodecRadioButtonH265);
        final RadioButton mVcodecRadioButtonMp2 = (RadioButton) findViewById(R.id.activity_vcodec_vcodecRadioButtonMP2);
        final RadioButton mVcodecRadioButtonMp4 = (RadioButton) findViewById(R.id.activity_vcodec_vcodecRadioButtonMP4);

        final ImageView mBlanlImageView5 = (ImageView) findViewById(R.id.activity_vcodec_blank5_imageView);

        final MyRadioGroup mProfileRadiogroup = (MyRadioGroup) findViewById(R.id.activity_vcodec_profileRadiogroup);

        final RadioButton mProfileRadioButtonAuto = (RadioButton) findViewById(R.id.activity_vcodec_profileRadioButtonAuto);
        final RadioButton mProfileRadioButtonBaseline = (RadioButton) findViewById(R.id.activity_vcodec_profileRadioButtonBaseline);
        final RadioButton mProfileRadioButtonMain = (RadioButton) findViewById(R.id.activity_vcodec_profileRadioButtonMain);
        final RadioButton mProfileRadioButtonHigh = (RadioButton) findViewById(R.id.activity_vcodec_profileRadioButtonHigh);

        //获取上次结果并回显
        if (CalviTec.videoCodec == 101) {
            vcodecRadiogroup.check(mVcodecRadioButtonH264.getId());
        } else if (CalviTec.videoCodec == 102) {
            vcodecRadiogroup.check(mVcodecRadioButtonHevc.getId());
        } else if (CalviTec.videoCodec == 103) {
            vcodecRadiogroup.check(mVcodecRadioButtonMp2.getId());
        } else if (CalviTec.videoCodec == 104) {
            vcodecRadiogroup.check(mVcodecRadioButtonMp4.getId());
        } else {
            // An unknown or unset codec defaults to H.264, and the fallback is stored so the
            // next-step check sees 101.
            vcodecRadiogroup.check(mVcodecRadioButtonH264.getId());
            CalviTec.videoCodec = 101;
        }

        // The listener is attached after the initial check, so restoring the previous choice does
        // not run it.
        vcodecRadiogroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup vcodecRadiogroup, int radioButtonId) {
                if (radioButtonId == mVcodecRadioButtonH264.getId()) {
                    CalviTec.videoCodec = 101;
                } else if (radioButtonId == mVcodecRadioButtonHevc.getId()) {
                    CalviTec.videoCodec = 102;
                } else if (radioButtonId == mVcodecRadioButtonMp2.getId()) {
                    CalviTec.videoCodec = 103;
                } else if (radioButtonId == mVcodecRadioButtonMp4.getId()) {
                    CalviTec.videoCodec = 104;
                } else {
                    // Ids other than the four codec buttons map back to H.264.
                    CalviTec.videoCodec = 101;
                }

                // The profile row is tied to H.264; picking any other codec hides it.
                if (CalviTec.videoCodec == 101) {
                    mBlanlImageView5.setVisibility(View.VISIBLE);
                    mProfileRadiogroup.setVisibility(View.VISIBLE);
                } else {
                    mBlanlImageView5.setVisibility(View.GONE);
                    mProfileRadiogroup.setVisibility(View.GONE);
                }
            }
        });

        // Unlike the codec, the profile is not restored: opening this screen with H.264 resets it
        // to Auto (0).
        if (CalviTec.videoCodec == 101) {
            mBlanlImageView5.setVisibility(View.VISIBLE);
            mProfileRadiogroup.setVisibility(View.VISIBLE);

            mProfileRadiogroup.check(mProfileRadioButtonAuto.getId());
            CalviTec.videoProfile = 0;
        } else {
            mBlanlImageView5.setVisibility(View.GONE);
            mProfileRadiogroup.setVisibility(View.GONE);
        }

        // Profile codes are 0 Auto, 1 Baseline, 2 Main and 3 High; they are written only on click,
        // so switching away from H.264 keeps the last profile in CalviTec.videoProfile.
        mProfileRadiogroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup vcodecRadiogroup, int radioButtonId) {
                if (radioButtonId == mProfileRadioButtonAuto.getId()) {
                    CalviTec.videoProfile = 0;
                } else if (radioButtonId == mProfileRadioButtonBaseline.getId()) {
                    CalviTec.videoProfile = 1;
                } else if (radioButtonId == mProfileRadioButtonMain.getId()) {
                    CalviTec.videoProfile = 2;
                } else if (radioButtonId == mProfileRadioButtonHigh.getId()) {
                    CalviTec.videoProfile = 3;
                } else {
                    CalviTec.videoProfile = 0;
                }
            }
        });

        backImageView =  findViewById(R.id.activity_vcodec_backImageView);
        moreImageView =  findViewById(R.id.activity_vcodec_moreImageView);

        prevStepBtn = (Button) findViewById(R.id.activity_vcodec_prevStepBtn);
        nextStepBtn = (Button) findViewById(R.id.activity_vcodec_nextStepBtn);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mBackImageView onClick");

                finish();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mMoreImageView onClick");

                RightPopWindow popupWindow = new RightPopWindow(VcodecActivity.this, moreImageView);
                popupWindow.showPopup();
            }
        });

        prevStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mPrevStepBtn onClick");

                // Going back only finishes, so the choices already written to CalviTec stay in
                // place.
                finish();
            }
        });

        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "mNextStepBtn onClick");
                // 检测转码可行性
                String codec = null;
                // Names mirror the codes written by the codec listener; a code outside 101 to 104
                // leaves codec null, which fails the flv and 3gp checks.
                switch (CalviTec.videoCodec) {
                    case 101:
                        codec = "h264";
                        break;
                    case 102:
                        codec = "hevc";
                        break;
                    case 103:
                        codec = "mpeg2";
                        break;
                    case 104:
                        codec = "mpeg4";
                        break;
                }

                String container = null;
                switch (CalviTec.containerFormat) {
                    case 101:
                        container = "mp4";
                        break;
                    case 102:
                        container = "flv";
                        break;
                    case 103:
                        container = "ts";
                        break;
                    case 104:
                        container = "3gp";
                        break;
                    case 105:
                        container = "mkv";
                        break;
                    default:
                        // Unknown container codes fall back to CalviTec.defaultContainer. A name
                        // outside the five cases below passes the check.
                        container = CalviTec.defaultContainer;
                        break;
                }

                // mp4, ts and mkv accept every codec, flv needs h264, and 3gp needs h264 or mpeg4.
                // For example, container 104 with codec 102 gives 3gp and hevc, so isSupport is
                // false and the toast is shown.
                boolean isSupport = true;
                switch (container) {
                    case "mp4":
                        isSupport = true;
                        break;
                    case "flv":
                        isSupport = "h264".equals(codec);
                        break;
                    case "ts":
                        isSupport = true;
                        break;
                    case "3gp":
                        isSupport = "h264".equals(codec) || "mpeg4".equals(codec);
                        break;
                    case "mkv":
                        isSupport = true;
                        break;
                }

                if (isSupport) {
                    // The audio codec step comes next only when it is selected; otherwise the flow
                    // goes straight to TranscodeActivity.
                    if (CalviTec.acodecSelected) {
                        Intent subIntent = new Intent(VcodecActivity.this, AcodecActivity.class);
                        subIntent.setAction(Intent.ACTION_MAIN);
                        startActivity(subIntent);
                    } else {
                        Intent subIntent;
                        if (CalviTec.transcodeSelected) {
                            subIntent = new Intent(VcodecActivity.this, TranscodeActivity.class);
                        } else {
                            subIntent = new Intent(VcodecActivity.this, TranscodeActivity.class);
                        }
                        subIntent.setAction(Intent.ACTION_MAIN);
                        startActivity(subIntent);
                    }
                } else {
                    // An unsupported pair keeps the user on this screen with a short toast.
                    Toast toastInfo = Toast.makeText(getApplicationContext(),
                            R.string.str_unknown_supported_file, Toast.LENGTH_SHORT);
                    toastInfo.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        CalviTec.onActivityResumed(this);
    }
}
