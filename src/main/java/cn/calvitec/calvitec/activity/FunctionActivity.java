/*
 * Collects which settings the user wants to change, one static CalviTec flag per checkbox, and
 * then starts the first selected step of the wizard. onCreate sets each box from its flag, and
 * only then attaches a listener that writes the flag back on every toggle. Next goes through
 * startNextActivity, which first resets every unselected setting to its default code and then
 * opens the earliest chosen step in a fixed order. When transcode is ticked, a dialog first lets
 * the user keep or drop it. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * closes the screen on request.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyDialog;

/**
 * First wizard step. Each checkbox writes its CalviTec selected flag directly, and the steps that
 * follow read those static flags.
 */
public class FunctionActivity extends Activity
{
    /**
     * Set to CalviTec.instance. The listeners write flags through it, and those writes reach the
     * same static fields that startNextActivity and the later steps read.
     */
    public CalviTec calviTec;
	public CheckBox resolutionCheckBox;
	public CheckBox videoQualityCheckBox;
	public CheckBox formatCheckBox;
	public CheckBox vcodecCheckBox;
	public CheckBox acodecCheckBox;
	public CheckBox transcodeCheckBox;
	public CheckBox frameRateCheckBox;
    public ImageView moreImageView;
    public ImageView backImageView;
    public Button prevStepButton;
    public Button nextStepButton;
	
	/**
	 * Finishes this screen on the finish-activity broadcast. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	Log.i("FunctionActivity", "onReceive: "+intent);
        	finish();
        }
    };
    
    /**
     * Works in two passes. First, every setting whose flag is off goes back to its default code:
     * resolution 100, quality 103, format, video codec and audio codec 101, and frame rate 100;
     * transcode is marked unconfirmed. A value chosen on an earlier visit therefore does not
     * remain once its box is cleared. Then it opens the first selected step.
     */
    public static void startNextActivity(FunctionActivity activity) {
    	if(!CalviTec.resolutionSelected) {
			CalviTec.resolutionCode = 100;
		}
		if(!CalviTec.videoQualitySelected) {
			CalviTec.videoQuality = 103;
		}
		if(!CalviTec.formatSelected) {
			CalviTec.containerFormat = 101;
		}
		if(!CalviTec.vcodecSelected) {
			CalviTec.videoCodec = 101;
		}
		if(!CalviTec.acodecSelected) {
			CalviTec.audioCodec = 101;
		}
		if(!CalviTec.transcodeSelected) {
			CalviTec.transcodeConfirmed = false;
		}
		if(!CalviTec.frameRateSelected) {
			CalviTec.frameRate = 100;
		}

    	// The order is resolution, video quality, frame rate, format, video codec, audio codec,
    	// transcode. Each step continues this same order; FrameRateActivity, for example, goes on
    	// to format, video codec, audio codec, then transcode. So if only frame rate and audio
    	// codec are ticked, this opens FrameRateActivity, and that screen then opens
    	// AcodecActivity.
    	if(CalviTec.resolutionSelected) {
            //跳转分辨率设置
			ActivityHelper.startActivityWithAction(activity, ResolutionActivity.class, "android.intent.action.MAIN");
		} else if(CalviTec.videoQualitySelected) {
            //跳转画质设置
			ActivityHelper.startActivityWithAction(activity, VideoQualityActivity.class, "android.intent.action.MAIN");
		} else if(CalviTec.frameRateSelected) {
			//跳转帧率
			ActivityHelper.startActivityWithAction(activity, FrameRateActivity.class, "android.intent.action.MAIN");
	    }else if(CalviTec.formatSelected) {
    		//跳转格式
			ActivityHelper.startActivityWithAction(activity, FormatActivity.class, "android.intent.action.MAIN");
    	} else if(CalviTec.vcodecSelected) {
    		//跳转视频
			ActivityHelper.startActivityWithAction(activity, VcodecActivity.class, "android.intent.action.MAIN");
    	} else if(CalviTec.acodecSelected) {
    		//跳转音频
			ActivityHelper.startActivityWithAction(activity, AcodecActivity.class, "android.intent.action.MAIN");
    	} else if(CalviTec.transcodeSelected) {
			ActivityHelper.startActivityWithAction(activity, TranscodeActivity.class, "android.intent.action.MAIN");
    	} else {
            // With no box ticked, nothing is started. The user stays on this screen and sees only
            // a short hint.
            Toast.makeText(activity.getApplicationContext(), R.string.function_selsect_function_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0;
        //注册广播
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        // The custom title feature must be requested before setContentView, and setFeatureInt
        // supplies its layout afterwards. The framework rejects a feature request made after
        // content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.function_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.function_top_title_layout);
        calviTec = CalviTec.instance;

		resolutionCheckBox = (CheckBox)findViewById(R.id.function_check_box_resolution);
		// The box is set from the saved flag before its listener is attached, so this initial
		// setChecked does not write back to CalviTec.
		if (CalviTec.resolutionSelected) {
			resolutionCheckBox.setChecked(true);
		} else {
			resolutionCheckBox.setChecked(false);
		}
		// From here on every toggle writes the flag immediately, not when Next is pressed. Backing
		// out therefore still keeps the change in the static CalviTec fields.
		resolutionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.resolutionSelected = isChecked;
			}
		});

		videoQualityCheckBox = (CheckBox)findViewById(R.id.function_check_box_video_quality);
		if (CalviTec.videoQualitySelected) {
			videoQualityCheckBox.setChecked(true);
		} else {
			videoQualityCheckBox.setChecked(false);
		}
		videoQualityCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.videoQualitySelected = isChecked;
			}
		});

		formatCheckBox = (CheckBox)findViewById(R.id.function_check_box_format);
		if (CalviTec.formatSelected) {
			formatCheckBox.setChecked(true);
		} else {
			formatCheckBox.setChecked(false);
		}
		formatCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.formatSelected = isChecked;
			}
		});
				
		vcodecCheckBox = (CheckBox)findViewById(R.id.function_check_box_vcodec);
		if (CalviTec.vcodecSelected) {
			vcodecCheckBox.setChecked(true);
		} else {
			vcodecCheckBox.setChecked(false);
		}
		vcodecCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.vcodecSelected = isChecked;
			}
		});
		
		acodecCheckBox = (CheckBox)findViewById(R.id.function_check_box_acodec);
		if (CalviTec.acodecSelected) {
			acodecCheckBox.setChecked(true);
		} else {
			acodecCheckBox.setChecked(false);
		}
		acodecCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.acodecSelected = isChecked;
			}
		});
		
		transcodeCheckBox = (CheckBox)findViewById(R.id.function_check_box_transcode);
		if (CalviTec.transcodeSelected) {
			transcodeCheckBox.setChecked(true);
		} else {
			transcodeCheckBox.setChecked(false);
		}
		transcodeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.transcodeSelected = isChecked;
			}
		});

		frameRateCheckBox = (CheckBox) findViewById(R.id.function_check_box_frame_rate);
		if (CalviTec.frameRateSelected) {
			frameRateCheckBox.setChecked(true);
		} else {
			frameRateCheckBox.setChecked(false);
		}
		frameRateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calviTec.frameRateSelected = isChecked;
			}
		});
		
		backImageView = (ImageView)findViewById(R.id.function_image_back);
		moreImageView = (ImageView)findViewById(R.id.function_image_more);
		prevStepButton = (Button)findViewById(R.id.function_prev_step_button);
		nextStepButton = (Button)findViewById(R.id.function_next_step_button);
		
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FunctionActivity", "mBackImageView onClick");
				finish();
			}
		});
		
		moreImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FunctionActivity", "mMoreImageView onClick");
				new RightPopWindow(FunctionActivity.this, moreImageView).showPopup();
			}
		});
		
		prevStepButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FunctionActivity", "mPrevStepBtn onClick");
				finish();
			}
		});

		nextStepButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FunctionActivity", "mNextStepBtn onClick");
				// Reads the box rather than the flag; the listener keeps the two equal. A ticked
				// transcode box opens a dialog whose two buttons both continue the wizard. The
				// cancel-side button drops transcode, and the confirm button keeps it and marks it
				// confirmed.
				if (transcodeCheckBox.isChecked()) {
					MyDialog dialog = new MyDialog(FunctionActivity.this);
					dialog.show();
					TextView dialogTitleTextView = (TextView)dialog.findViewById(R.id.custom_dialog_title_text_view_id);
					TextView dialogMessageTextView = (TextView)dialog.findViewById(R.id.custom_dialog_message_text_view_id);
					Button dialogButtonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id);
					Button dialogButtonConfirm = (Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id);
					//btn可以是一个，也可以是两个，其他属性是一样的，所以这里就以两个为列
					dialogTitleTextView.setText(getString(R.string.dialog_title));
					dialogMessageTextView.setText(getString(R.string.function_transcode_tip));
					dialogButtonCancel.setText(getString(R.string.function_transcode_tip_button1));
					dialogButtonConfirm.setText(getString(R.string.dialog_confirm));
					dialogButtonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.v("FunctionActivity", "mDialogButtonCancel onClick");
							dialog.dismiss();
							// setChecked(false) fires the box listener, which writes
							// transcodeSelected false again, so the box and the flag agree. If
							// transcode was the only choice, startNextActivity then shows the hint
							// instead of opening a step.
							calviTec.transcodeSelected = false;
							calviTec.transcodeConfirmed = false;
							transcodeCheckBox.setChecked(false);
							startNextActivity(FunctionActivity.this);
						}
					});
					dialogButtonConfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.v("FunctionActivity", "mDialogButtonConfirm onClick");
							dialog.dismiss();	
							// Both flags are set before navigation. Because transcodeSelected is
							// on, startNextActivity leaves transcodeConfirmed true and can open
							// TranscodeActivity when no earlier step is selected.
							calviTec.transcodeSelected = true;
							calviTec.transcodeConfirmed = true;
							startNextActivity(FunctionActivity.this);
						}
					});
				} else {
					startNextActivity(FunctionActivity.this);
				}
			}
		});
    }

    @Override
    public void onDestroy()
    {
        // Removes the receiver registered in onCreate, so the registration never outlives this
        // activity.
        super.onDestroy();
        //移除广播
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }
}
