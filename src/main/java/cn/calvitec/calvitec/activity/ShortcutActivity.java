/*
 * Lets the user choose an output short side before transcoding. CalviTec.outResolutionMode stores
 * the choice as a code (200 for 240, 211 for 320, 201 for 360, 202 for 480, 203 for 576, 204 for
 * 720, 214 for 960, 205 for 1080, 215 for 1440); onCreate checks the matching radio, and each
 * change writes the code back and calls updateOutVideoSize, which sets CalviTec.outVideoWidth and
 * outVideoHeight from the source size and rotation. Next step warns through MyDialog when the
 * source's short side is below the chosen size, and launchTranscode opens TranscodeActivity unless
 * the last size update set sizeUnavailable.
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
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.MyRadioGroup;

public class ShortcutActivity extends Activity {

	/**
	 * Set by updateOutVideoSize when the source size or target is zero, cleared at the start of
	 * each update, and read by launchTranscode to refuse starting.
	 */
	public boolean sizeUnavailable = false;
	
	public MyRadioGroup resolutionGroup;

	public ImageView backImageView;
	public ImageView moreImageView;

	public Button prevStepButton;
	public Button nextStepButton;

	public RadioButton radio240;
	public RadioButton radio320;
	public RadioButton radio360;
	public RadioButton radio480;
	public RadioButton radio576;
	public RadioButton radio720;
	public RadioButton radio960;
	public RadioButton radio1080;
	public RadioButton radio1440;
	
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("ShortcutActivity", "onReceive: " + intent);
			// Finishes on the shared finish broadcast; onDestroy removes the receiver.
			finish();
		}
	};

	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	/**
	 * On a size failure it repeats the can_not_play toast instead of opening TranscodeActivity, so
	 * the failure shown earlier still blocks the next step.
	 */
	public static void launchTranscode(ShortcutActivity activity) {
		if (activity.sizeUnavailable) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.can_not_play), Toast.LENGTH_LONG)
					.show();
		} 
		else {
			Intent transcodeIntent = new Intent(activity, TranscodeActivity.class);
			transcodeIntent.setAction("android.intent.action.MAIN");
			activity.startActivity(transcodeIntent);
		}
	}

	/**
	 * size is the target short side, and the long side is derived from it; sizeUnavailable is
	 * reset first, so a later valid choice clears an earlier failure.
	 */
	public final void updateOutVideoSize(int size) {
		sizeUnavailable = false;
		// Any zero source dimension or zero size marks the size unavailable and returns before the
		// output fields are touched, so they keep their previous values.
		if (CalviTec.srcVideoWidth == 0 || CalviTec.srcVideoHeight == 0 || size == 0) {
			sizeUnavailable = true;
			Toast.makeText(getApplicationContext(), getString(R.string.can_not_play), Toast.LENGTH_LONG).show();
			return;
		}

		Log.v("ShortcutActivity", "updateOutVidSize , w " + CalviTec.srcVideoWidth + ", h " + CalviTec.srcVideoHeight);
		// who is the short side and whoo the long side; for a square source both equal the width.
		int who = CalviTec.srcVideoWidth > CalviTec.srcVideoHeight ? CalviTec.srcVideoHeight : CalviTec.srcVideoWidth;
		int whoo = CalviTec.srcVideoWidth > CalviTec.srcVideoHeight ? CalviTec.srcVideoWidth : CalviTec.srcVideoHeight;
		// scaled is the output long side, from ActivityUtil.scaleInt given the source long side,
		// the target size and the source short side.
		int scaled = ActivityUtil.scaleInt(whoo, size, who, 2, 2);

		// Landscape sources and rotated sources put the scaled long side in the width. Both the
		// "90" and "270" rotations take this branch. A square, unrotated source goes to
		// else, where width = size.
		if ((CalviTec.srcVideoRotation != null && CalviTec.srcVideoRotation.length() != 0
				&& (CalviTec.srcVideoRotation.contains("90") || CalviTec.srcVideoRotation.contains("270")))
				|| CalviTec.srcVideoWidth > CalviTec.srcVideoHeight) {
			// Example: a 1080x1920 source tagged with rotation 90 takes this branch at size 720,
			// giving width scaled and height 720; the same source with no rotation goes to else,
			// giving width 720.
			CalviTec.outVideoWidth = scaled;
			CalviTec.outVideoHeight = size;
		} else {
			CalviTec.outVideoWidth = size;
			CalviTec.outVideoHeight = scaled;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalviTec.startTime = 0;
		registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
		
		// Cleared before the initial updateOutVideoSize call below, which may set it again.
		sizeUnavailable = false;
		
		// requestWindowFeature must precede setContentView, and setFeatureInt follows it, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shortcut);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_shortcut);

		TextView text1 = (TextView) findViewById(R.id.activity_shortcutbar_resolution_id);
		// qualityLevel 0, 1 and 2 pick normal, high and all; any other value is shown as normal.
		if ((CalviTec.qualityLevel == 0)) {
			text1.setText(getString(R.string.activity_advance_tv_text10) + getString(R.string.activity_quality_normal));
		} else if ((CalviTec.qualityLevel == 1)) {
			text1.setText(getString(R.string.activity_advance_tv_text10) + getString(R.string.activity_quality_high));
		} else if ((CalviTec.qualityLevel == 2)) {
			text1.setText(getString(R.string.activity_advance_tv_text10) + getString(R.string.activity_quality_all));
		} else {
			text1.setText(getString(R.string.activity_advance_tv_text10) + getString(R.string.activity_quality_normal));
		}
		
		CalviTec app = CalviTec.instance;
		 TextView text2 = (TextView) findViewById(R.id.activity_shortcutbar_mediapath_id);
		 text2.setText(CalviTec.mediaPath);
		
		TextView text3 = (TextView) findViewById(R.id.activity_shortcutbar_videoresolutiontips_id);
		text3.setText(getString(R.string.activity_quality_tv_text1));

		backImageView = (ImageView) findViewById(R.id.titlebar_backbtn_id);
		moreImageView = (ImageView) findViewById(R.id.titlebar_morebtn_id);
		prevStepButton = (Button) findViewById(R.id.pre_step_btn_id);
		nextStepButton = (Button) findViewById(R.id.next_step_btn_id);

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mBackImageView onClick");
				finish();
			}
		});

		moreImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mMoreImageView onClick");
				// The popup is anchored to the more button.
				RightPopWindow popWindow = new RightPopWindow(ShortcutActivity.this,moreImageView);
				// 显示窗口
				popWindow.showPopup();
				return;
			}
		});

		prevStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mPrevStepBtn onClick");
				finish();
			}
		});
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("ShortcutActivity", "mNextStepBtn onClick");
				// prompt when the source's short side is below the chosen output resolution
				int shortSide = CalviTec.srcVideoWidth;
				if (shortSide > CalviTec.srcVideoHeight) {
					shortSide = CalviTec.srcVideoHeight;
				}
				int mode = CalviTec.outResolutionMode;
				// Each known mode needs shortSide at least its target; the final clause is true
				// for any mode not listed. Example: a 1280x720 source with mode 205 gives 1080 <=
				// 720, which is false, so the dialog appears.
				boolean sourceLargeEnough = (mode == 200 ? 240 <= shortSide
						: mode == 211 ? 320 <= shortSide
						: mode == 201 ? 360 <= shortSide
						: mode == 202 ? 480 <= shortSide
						: mode == 203 ? 576 <= shortSide
						: mode == 204 ? 720 <= shortSide
						: mode == 214 ? 960 <= shortSide
						: mode == 205 ? 1080 <= shortSide
						: mode != 215 || 1440 <= shortSide);
				if (!sourceLargeEnough) {
					final MyDialog dialog = new MyDialog(ShortcutActivity.this);
					dialog.show();
					TextView title_tv = (TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id);
					TextView content_tv = (TextView) dialog.findViewById(R.id.custom_dialog_message_text_view_id);
					Button ok_button = (Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id);
					Button cancel_button = (Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id);
					title_tv.setText(getString(R.string.activity_dialog_title_tv_text_hint));
					content_tv.setText(getString(R.string.activity_dialog_content_tv_text2));
					ok_button.setText(getString(R.string.activity_dialog_next_step_btn_text));
					cancel_button.setText(getString(R.string.activity_dialog_exit_btn_text));
					// Next step goes on; exit keeps MyDialog's own handler, which only dismisses.
					ok_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.v("ShortcutActivity", "mDialogButtonConfirm onClick");
							// Dismissed first, then the same launchTranscode path as the
							// no-warning case runs.
							dialog.dismiss();
							launchTranscode(ShortcutActivity.this);
						}
					});
				} else {
					// Source large enough: launch directly, still subject to the sizeUnavailable
					// check.
					launchTranscode(ShortcutActivity.this);
				}
			}
		});

		resolutionGroup = (MyRadioGroup) this.findViewById(R.id.shortcutbar_rg_id);
		radio240 = (RadioButton) findViewById(R.id.shortcutbar_rbtn240_id);
		radio320 = (RadioButton) findViewById(R.id.shortcutbar_rbtn320_id);
		radio360 = (RadioButton) findViewById(R.id.shortcutbar_rbtn360_id);
		radio480 = (RadioButton) findViewById(R.id.shortcutbar_rbtn480_id);
		radio576 = (RadioButton) findViewById(R.id.shortcutbar_rbtn576_id);
		radio720 = (RadioButton) findViewById(R.id.shortcutbar_rbtn720_id);
		radio960 = (RadioButton) findViewById(R.id.shortcutbar_rbtn960_id);
		radio1080 = (RadioButton) findViewById(R.id.shortcutbar_rbtn1080_id);
		radio1440 = (RadioButton) findViewById(R.id.shortcutbar_rbtn1440_id);

		// Decodes the stored mode into the target size, or -1 for an unrecognized code.
		int outRes = (CalviTec.outResolutionMode == 200 ? 240
						: (CalviTec.outResolutionMode == 211 ? 320
								: (CalviTec.outResolutionMode == 201 ? 360
										: (CalviTec.outResolutionMode == 202 ? 480
												: (CalviTec.outResolutionMode == 203 ? 576
														: (CalviTec.outResolutionMode == 204 ? 720
																: (CalviTec.outResolutionMode == 214 ? 960
																		: (CalviTec.outResolutionMode == 205 ? 1080
																				: (CalviTec.outResolutionMode == 215 ? 1440 : -1)))))))));
		if (outRes == 240) {
			resolutionGroup.check(radio240.getId());
			updateOutVideoSize(240);
		} else if (outRes == 320) {
			resolutionGroup.check(radio320.getId());
			updateOutVideoSize(320);
		} else if (outRes == 360) {
			resolutionGroup.check(radio360.getId());
			updateOutVideoSize(360);
		} else if (outRes == 480) {
			resolutionGroup.check(radio480.getId());
			updateOutVideoSize(480);
		} else if (outRes == 576) {
			resolutionGroup.check(radio576.getId());
			updateOutVideoSize(576);
		} else if (outRes == 720) {
			resolutionGroup.check(radio720.getId());
			updateOutVideoSize(720);
		} else if (outRes == 960) {
			resolutionGroup.check(radio960.getId());
			updateOutVideoSize(960);
		} else if (outRes == 1080) {
			resolutionGroup.check(radio1080.getId());
			updateOutVideoSize(1080);
		} else if (outRes == 1440) {
			resolutionGroup.check(radio1440.getId());
			updateOutVideoSize(1440);
		} else {
			// An unrecognized mode (outRes -1) is replaced by 201, so the shared code matches the
			// checked 360 radio.
			CalviTec.outResolutionMode = 201;
			resolutionGroup.check(radio360.getId());
			updateOutVideoSize(360);
		}

		// The listener is attached after the initial check() call, so that call does not reach it;
		// the initial size comes from the explicit updateOutVideoSize above.
		resolutionGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				if (checkedId == radio240.getId()) {
					CalviTec.outResolutionMode = 200;
					updateOutVideoSize(240);
				} else if (checkedId == radio320.getId()) {
					CalviTec.outResolutionMode = 211;
					updateOutVideoSize(320);
				} else if (checkedId == radio360.getId()) {
					CalviTec.outResolutionMode = 201;
					updateOutVideoSize(360);
				} else if (checkedId == radio480.getId()) {
					CalviTec.outResolutionMode = 202;
					updateOutVideoSize(480);
				} else if (checkedId == radio576.getId()) {
					CalviTec.outResolutionMode = 203;
					updateOutVideoSize(576);
				} else if (checkedId == radio720.getId()) {
					CalviTec.outResolutionMode = 204;
					updateOutVideoSize(720);
				} else if (checkedId == radio960.getId()) {
					CalviTec.outResolutionMode = 214;
					updateOutVideoSize(960);
				} else if (checkedId == radio1080.getId()) {
					CalviTec.outResolutionMode = 205;
					updateOutVideoSize(1080);
				} else if (checkedId == radio1440.getId()) {
					CalviTec.outResolutionMode = 215;
					updateOutVideoSize(1440);
				} else {
					// An id from none of the nine radios falls back to 201 and 360, the same
					// default as onCreate.
					CalviTec.outResolutionMode = 201;
					updateOutVideoSize(360);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver in onCreate.
		unregisterReceiver(finishReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this activity to CalviTec on each resume.
		CalviTec.onActivityResumed(this);
	}
}
