/*
 * Lets the user pick the audio codec for a conversion whose container was chosen earlier; both
 * choices are held as numeric codes in static CalviTec fields. onCreate shows
 * CalviTec.extensionText and a hint for the container, checks the radio button matching
 * CalviTec.audioCodec, and keeps that field in step with the radio group. The next button turns
 * both codes into names and rejects combinations the container does not accept with a toast;
 * otherwise it starts TranscodeActivity. The previous and back controls finish this screen, the
 * more icon opens a popup, and finishReceiver is registered in onCreate and removed in onDestroy.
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

public class AcodecActivity extends Activity {
	public CalviTec calviTec;

	public static final int DEFAULT_INDEX = 0;

	public ImageView backImage;
	public ImageView moreImage;
	
	public Button prevButton;
	public Button nextButton;

    /**
     * Closes this step when the "cn.calvitec.calvitec.finish.activity" broadcast arrives, so other
     * code can dismiss it.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("AcodecActivity", "onReceive: " + intent);
            AcodecActivity.this.finish();
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CalviTec.startTime = 0L;
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

		// Must precede setContentView; setFeatureInt then installs the sub header layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.acodec);
		final Window ulWin = getWindow();
		ulWin.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.view_header_sub);
		
		calviTec = CalviTec.instance;
		// mAcodecExt
		TextView mAcodecExtTextView = (TextView) findViewById(R.id.acodec_ext_text);
		mAcodecExtTextView.setText(CalviTec.extensionText);

		TextView mAcodecExtTipTextView = (TextView) findViewById(R.id.acodec_ext_tip_text);

		// 容器格式: 101 mp4, 102 flv, 103 ts, 104 3gp, 105 mkv
		if(CalviTec.containerFormat == 101){
			mAcodecExtTipTextView.setText(getString(R.string.audio_format_aac_mp2_ogg_for_mp4));
		} else if(CalviTec.containerFormat == 102){
            mAcodecExtTipTextView.setText(getString(R.string.audio_format_aac_mp2_mp3_ogg_for_flv));
        } else if(CalviTec.containerFormat == 103){
            mAcodecExtTipTextView.setText(getString(R.string.audio_format_aac_mp2_ogg_for_ts));
        } else if(CalviTec.containerFormat == 104){
            mAcodecExtTipTextView.setText(getString(R.string.audio_format_aac_for_3gp));
        } else if(CalviTec.containerFormat == 105){
            mAcodecExtTipTextView.setText(getString(R.string.audio_format_aac_mp2_mp3_ogg_for_mkv));
        } else {
            mAcodecExtTipTextView.setText(null);
        }

		// mAcodecRadioGroup
		final MyRadioGroup mAcodecRadioGroup = (MyRadioGroup) findViewById(R.id.acodec_radio_group);
		final RadioButton mAcodecRadioButtonAAC = (RadioButton) findViewById(R.id.acodec_radio_aac);
		final RadioButton mAcodecRadioButtonMp3 = (RadioButton) findViewById(R.id.acodec_radio_mp3);
		final RadioButton mAcodecRadioButtonMp2 = (RadioButton) findViewById(R.id.acodec_radio_mp2);
		final RadioButton mAcodecRadioButtonOgg = (RadioButton) findViewById(R.id.acodec_radio_ogg);
		
		// 音频编码: 101 aac, 102 mp3, 103 mp2, 104 ogg
		if(CalviTec.audioCodec == 101){
			mAcodecRadioGroup.check(mAcodecRadioButtonAAC.getId());
		} else if (CalviTec.audioCodec == 102) {
			mAcodecRadioGroup.check(mAcodecRadioButtonMp3.getId());
		} else if(CalviTec.audioCodec == 103) {
			mAcodecRadioGroup.check(mAcodecRadioButtonMp2.getId());
		} else if(CalviTec.audioCodec == 104) { 
			mAcodecRadioGroup.check(mAcodecRadioButtonOgg.getId());
		} else {
			// Any code outside 101–104 falls back to AAC and writes 101 back, so the next-step
			// check starts from a known code.
			mAcodecRadioGroup.check(mAcodecRadioButtonAAC.getId());
			CalviTec.audioCodec = 101;
		}
		
		// MyRadioGroup reports the checked button id, and each id is mapped back to the code table
		// above; an unmatched id falls back to 101.
		mAcodecRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				if (checkedId == mAcodecRadioButtonAAC.getId()) {
					// This writes the same static field read elsewhere as CalviTec.audioCodec; a
					// static field reached through an instance reference needs no object, so it
					// works even if instance is null.
					calviTec.audioCodec = 101;
				} else if (checkedId == mAcodecRadioButtonMp3.getId()) {
					calviTec.audioCodec = 102;
				} else if (checkedId == mAcodecRadioButtonMp2.getId()) {
					calviTec.audioCodec = 103;
				} else if (checkedId == mAcodecRadioButtonOgg.getId()) {
					calviTec.audioCodec = 104;
				} else {
					calviTec.audioCodec = 101;
				} 
			}
		});

		backImage = (ImageView) findViewById(R.id.acodec_back_img);
		moreImage = (ImageView) findViewById(R.id.acodec_more_img);
		
		prevButton = (Button) findViewById(R.id.btn_acodec_prev_step);
		nextButton = (Button) findViewById(R.id.btn_acodec_next_step);

		// 为prevButton设置监听
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("AcodecActivity", "mPrevStepBtn onClick");
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("AcodecActivity", "mNextStepBtn onClick");
				// Holds the audio codec name: code 102 maps to mp3 and 103 to mp2, as in the table
				// above. A code outside 101–104 leaves it null, which the "aac".equals checks
				// treat as a mismatch.
				String videoEncoder = null;
				if (CalviTec.audioCodec == 101) {
					videoEncoder = "aac";
				} else if (CalviTec.audioCodec == 103) {
					videoEncoder = "mp2";
				} else if (CalviTec.audioCodec == 102) {
					videoEncoder = "mp3";
				} else if (CalviTec.audioCodec == 104) {
                    videoEncoder = "ogg";
                }

				String container = "";
				if (CalviTec.containerFormat == 101) {
					container = "mp4";
				} else if (CalviTec.containerFormat == 102) {
					container = "flv";
				} else if (CalviTec.containerFormat == 103) {
					container = "ts";
				} else if (CalviTec.containerFormat == 104) {
                    container = "3gp";
                } else if (CalviTec.containerFormat == 105) {
                    container = "mkv";
                } else {
                    // A container code outside 101–105 falls back to CalviTec.defaultContainer,
                    // which then passes through the same name checks.
                    container = CalviTec.defaultContainer;
                }

				// Only 3gp and flv restrict codecs: 3gp needs aac, flv needs aac or mp3, and mp4,
				// ts and mkv pass with any codec. Example: container 102 with codec 103 gives
				// "flv" and "mp2", so isValid becomes false and the toast is shown.
				boolean isValid = true;
				switch (container) {
				case "3gp":
					if (!"aac".equals(videoEncoder)) {
						isValid = false;
					}
					break;	
				case "flv":
					if (!"aac".equals(videoEncoder) && !"mp3".equals(videoEncoder)) {
						isValid = false;
					}
					break;	
				}

				if (!isValid) {
					Toast.makeText(getApplicationContext(),
							R.string.format_or_audio_encoder_error,
							Toast.LENGTH_SHORT).show();
					// Returning here leaves the user on this step to change the codec.
					return;
				}

				Intent intent = null;
				if (CalviTec.transcodeSelected) {
					intent = new Intent(AcodecActivity.this, TranscodeActivity.class);
				} else {
					intent = new Intent(AcodecActivity.this, TranscodeActivity.class);
				}
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
			}
		});
		
		// 为backImageView设置监听
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("AcodecActivity", "mBackImageView onClick");
				finish();
			}
		});

		// 为moreImage设置监听
		moreImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("AcodecActivity", "mMoreImageView onClick");
				// A new popup, anchored to moreImage, is created on each tap.
				RightPopWindow mRightPopWindow = new RightPopWindow(AcodecActivity.this,moreImage);
				mRightPopWindow.showPopup();	
			}
		});

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Notifies CalviTec each time this step is resumed.
		CalviTec.onActivityResumed(this);

	}
}
