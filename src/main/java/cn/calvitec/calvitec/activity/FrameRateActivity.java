/*
 * Lets the user pick an output frame rate, stored as one code in the shared static
 * CalviTec.frameRate, and then moves on to the next selected wizard step. onCreate shows the
 * source rate and checks the radio button that matches the stored code; any unknown code is reset
 * to 100. A change listener writes the new code back and shows a tip only for code 101. The Next
 * button compares the chosen rate with CalviTec.sourceFrameRate, and when the chosen rate is
 * higher it asks for confirmation in a MyDialog before calling startNextActivity.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.MyRadioGroup;

/**
 * Frame-rate step of the wizard. The choice is kept in CalviTec.frameRate as a code: 100 keeps the
 * source rate, and 101 to 108 pick 15, 24, 25, 30, 50, 60, 100 and 120 in that order.
 */
public class FrameRateActivity extends Activity
{
	public static final int defaultValue = 0;
    public CalviTec calviTec;
    public ImageView moreImageView;
    public ImageView backImageView;
    public Button prevStepButton;
    public Button nextStepButton;
    public TextView tipTextView;
    
    /**
     * Closes this screen when the finish-activity broadcast arrives. It is registered once in
     * onCreate and removed once in onDestroy, so each instance holds exactly one registration
     * while it lives.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	Log.i("FrameRateActivity", "onReceive: "+intent);
        	finish();
        }
    };
    
    /**
     * Picks the step after frame rate from the static selection flags, in the fixed order format,
     * video codec, audio codec, then the transcode screen. This continues the order
     * FunctionActivity starts with. Both inner branches open TranscodeActivity, so with no later
     * step chosen the wizard still lands there whatever transcodeSelected holds.
     */
    public static void startNextActivity(FrameRateActivity activity) {
    	if(CalviTec.formatSelected) {
			//跳转格式
			Intent intent = new Intent(activity,FormatActivity.class);
			intent.setAction("android.intent.action.MAIN");
			activity.startActivity(intent);
		} else if(CalviTec.vcodecSelected) {
			//跳转视频
			Intent intent =new Intent(activity,VcodecActivity.class);
			intent.setAction("android.intent.action.MAIN");
			activity.startActivity(intent);
		} else if(CalviTec.acodecSelected) {
			//跳转音频
			Intent intent =new Intent(activity,AcodecActivity.class);
			intent.setAction("android.intent.action.MAIN");
			activity.startActivity(intent);
		} else {
			//跳转转码参数
			if (CalviTec.transcodeSelected) {
				Intent intent = new Intent(activity, TranscodeActivity.class);
				intent.setAction("android.intent.action.MAIN");
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, TranscodeActivity.class);
				intent.setAction("android.intent.action.MAIN");
				activity.startActivity(intent);
			}
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CalviTec.startTime = 0;
        //注册广播
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
        // requestWindowFeature has to come before setContentView, and setFeatureInt for the custom
        // title after it. The framework rejects a feature request made once content has been
        // added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.frame_rate_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.frame_rate_top_title_layout);
        calviTec = CalviTec.instance;
		TextView mFrameRateFromTextView = (TextView) findViewById(R.id.frame_rate_from_text_view);
		// The source rate string is shown as is. isSelectFrameRateLargerSource parses the same
		// string as a float.
		mFrameRateFromTextView.setText(CalviTec.sourceFrameRate);
		tipTextView = (TextView) findViewById(R.id.frame_rate_tip_text_view);
		MyRadioGroup mFrameRateMyRadioGroup =(MyRadioGroup) findViewById(R.id.frame_rate_my_radio_group);
		final RadioButton mOriginalRadioButton = (RadioButton) findViewById(R.id.frame_rate_original_radio_button);
		final RadioButton mFrameRateRadioButton15= (RadioButton) findViewById(R.id.frame_rate_15_radio_button);
		final RadioButton mFrameRateRadioButton24= (RadioButton) findViewById(R.id.frame_rate_24_radio_button);
		final RadioButton mFrameRateRadioButton25= (RadioButton) findViewById(R.id.frame_rate_25_radio_button);
		final RadioButton mFrameRateRadioButton30= (RadioButton) findViewById(R.id.frame_rate_30_radio_button);
		final RadioButton mFrameRateRadioButton50= (RadioButton) findViewById(R.id.frame_rate_50_radio_button);
		final RadioButton mFrameRateRadioButton60= (RadioButton) findViewById(R.id.frame_rate_60_radio_button);
		final RadioButton mFrameRateRadioButton100= (RadioButton) findViewById(R.id.frame_rate_100_radio_button);
		final RadioButton mFrameRateRadioButton120= (RadioButton) findViewById(R.id.frame_rate_120_radio_button);
		// Restores the saved choice: codes 100 to 108 check their own button. Any other value, for
		// example 0, checks the original-rate button and stores 100, so the field holds a valid
		// code from here on. This runs before the change listener is attached, so these check()
		// calls do not rewrite the code.
		if(CalviTec.frameRate == 100){
			mFrameRateMyRadioGroup.check(mOriginalRadioButton.getId());
		} else if(CalviTec.frameRate == 101){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton15.getId());
		} else if(CalviTec.frameRate == 102){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton24.getId());
		} else if(CalviTec.frameRate == 103){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton25.getId());
		} else if(CalviTec.frameRate == 104){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton30.getId());
		} else if(CalviTec.frameRate == 105){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton50.getId());
		} else if(CalviTec.frameRate == 106){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton60.getId());
		} else if(CalviTec.frameRate == 107){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton100.getId());
		} else if(CalviTec.frameRate == 108){
			mFrameRateMyRadioGroup.check(mFrameRateRadioButton120.getId());
		} else {
			mFrameRateMyRadioGroup.check(mOriginalRadioButton.getId());
			CalviTec.frameRate = 100;
		}
		
		// The tip is shown only for code 101, which is 15 fps. The listener below repeats the same
		// rule after each change, so entry and later changes agree.
		if(CalviTec.frameRate == 101) {
			tipTextView.setVisibility(View.VISIBLE);
		} else {
			tipTextView.setVisibility(View.GONE);
		}
		
		// Every selection writes the code at once, before Next is pressed. Leaving with back
		// therefore still keeps the new code in CalviTec for the next visit.
		mFrameRateMyRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(MyRadioGroup group,
					int checkedId) {
				// Maps the checked button back to its code, and an unknown id gives 100.
				// calviTec.frameRate and CalviTec.frameRate name the same static field, so the tip
				// check below sees the new value.
				if(checkedId == mFrameRateRadioButton15.getId()){
					calviTec.frameRate = 101;
				} else if(checkedId == mFrameRateRadioButton24.getId()){
					calviTec.frameRate = 102;
				} else if(checkedId == mFrameRateRadioButton25.getId()){
					calviTec.frameRate = 103;
				} else if(checkedId == mFrameRateRadioButton30.getId()){
					calviTec.frameRate = 104;
				} else if(checkedId == mFrameRateRadioButton50.getId()){
					calviTec.frameRate = 105;
				} else if(checkedId == mFrameRateRadioButton60.getId()){
					calviTec.frameRate = 106;
				} else if(checkedId == mFrameRateRadioButton100.getId()){
					calviTec.frameRate = 107;
				} else if(checkedId == mFrameRateRadioButton120.getId()){
					calviTec.frameRate = 108;
				} else {
					calviTec.frameRate = 100;
				}
				if(CalviTec.frameRate == 101) {
					tipTextView.setVisibility(View.VISIBLE);
				} else {
					tipTextView.setVisibility(View.GONE);
				}
			}
		});
		backImageView = (ImageView)findViewById(R.id.frame_rate_image_back);
		moreImageView = (ImageView)findViewById(R.id.frame_rate_image_more);
		prevStepButton = (Button)findViewById(R.id.frame_rate_prev_step_button);
		nextStepButton = (Button)findViewById(R.id.frame_rate_next_step_button);
		
		// The back arrow and the previous-step button both just finish. Either one returns to
		// whichever step launched this screen, and the code chosen so far stays stored.
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FrameRateActivity", "mBackImageView onClick");
				finish();
			}
		});
		
		moreImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FrameRateActivity", "mMoreImageView onClick");
				// Opens the popup menu anchored to the more icon, with this activity as its
				// context.
				new RightPopWindow(FrameRateActivity.this, moreImageView).showPopup();
			}
		});
		
		prevStepButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FrameRateActivity", "mPrevStepBtn onClick");
				finish();
			}
		});

		nextStepButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("FrameRateActivity", "mNextStepBtn onClick");
				// When the chosen rate is above the source rate, the dialog shows the frame-rate
				// tip. Its confirm button dismisses the dialog and then continues to the next
				// step. Otherwise navigation happens at once, with no dialog.
				if (isSelectFrameRateLargerSource()) {
					MyDialog dialog = new MyDialog(FrameRateActivity.this);
					dialog.show();
					TextView title = (TextView)dialog.findViewById(R.id.custom_dialog_title_text_view_id);
					TextView message = (TextView)dialog.findViewById(R.id.custom_dialog_message_text_view_id);
					Button btn1 = (Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id);
					Button btn2 = (Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id);
					//btn可以是一个，也可以是两个，其他属性是一样的，所以这里就以两个为列
					title.setText(getString(R.string.dialog_title));
					message.setText(getString(R.string.frame_rate_tip));
					btn1.setText(getString(R.string.dialog_cancel));
					btn2.setText(getString(R.string.dialog_confirm));
					btn2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.v("FrameRateActivity", "mDialogButtonCancel onClick");
							dialog.dismiss();
							startNextActivity(FrameRateActivity.this);
						}
					});
				}
				else {
					startNextActivity(FrameRateActivity.this);
				}
			}
		});
    }

    //判断是否选择比源帧率大的帧率
	private boolean isSelectFrameRateLargerSource() {
        // Returns true only when the chosen code maps to a rate strictly above the source rate.
        // With source "23.976" and code 102, 24f > 23.976f is true and the dialog appears. With
        // code 103 and source "25", 25f > 25f is false, so the wizard moves on directly. Code 100,
        // the original rate, matches no branch and gives false, as does a null source.
        String sourceFrmaeRate = CalviTec.sourceFrameRate;
        if (null == sourceFrmaeRate) {
            Log.v("FrameRateActivity", "isSelectFrameRateLargerSource getSourceFrameRate null");
            return false;
        } else {
            float sourceFrameRateFloat = Float.valueOf(sourceFrmaeRate);
			if ((CalviTec.frameRate == 101) && (15f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 102) && (24f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 103) && (25f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 104) && (30f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 105) && (50f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 106) && (60f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 107) && (100f > sourceFrameRateFloat)) {
				return true;
			} else if ((CalviTec.frameRate == 108) && (120f > sourceFrameRateFloat)) {
				return true;
			} else {
			    return false;
			}
        }
	}

    @Override
    public void onDestroy()
    {
        // Removes the receiver registered in onCreate, pairing the two lifecycle calls.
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
