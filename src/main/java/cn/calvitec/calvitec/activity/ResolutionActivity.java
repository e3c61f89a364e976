/*
 * Lets the user pick the output resolution for a video job, either as a fixed short-edge size or
 * as a fraction of the source size. The choice is stored as a numeric code in
 * CalviTec.resolutionCode, and the derived size goes to CalviTec.outVideoWidth and outVideoHeight.
 * onCreate restores the screen from an existing code, or picks a default fraction that brings the
 * longer edge under 700 pixels, and only then attaches the radio listener that records later
 * changes. The next button may warn that a fixed size is larger than the source before
 * launchNextActivity opens the next enabled step. finishReceiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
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
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.MyRadioGroup;

/**
 * Step screen for choosing the output resolution. The choice and the derived output size are kept
 * in static CalviTec fields rather than in this activity, so they outlive it.
 */
public class ResolutionActivity extends Activity {

    public static final int defaultIndex;

    static {
        defaultIndex = 0;
    }

    /**
     * Closes this screen when the "cn.calvitec.calvitec.finish.activity" broadcast arrives. This
     * lets another screen end the whole step sequence.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("ResolutionActivity", "onReceive: " + intent);
            finish();
        }
    };

    /**
     * Views bound in onCreate. sizeTextView shows the chosen output size and is written only by
     * applyOutputHeight, setOutputSize and the auto branch of the radio listener.
     */
    public TextView sizeTextView;
    public ImageView backImageView;
    public ImageView moreImageView;
    public Button prevStepButton;
    public Button nextStepButton;
    public MyRadioGroup resolutionGroup;
    /**
     * One radio per option. Each one maps to exactly one resolutionCode in three places: the
     * warning switch, the restore switch and the radio listener. A new option needs all three
     * updated together.
     */
    public RadioButton autoRadio;
    public RadioButton radio240;
    public RadioButton radio320;
    public RadioButton radio360;
    public RadioButton radio480;
    public RadioButton radio576;
    public RadioButton radio720;
    public RadioButton radio960;
    public RadioButton radio1080;
    public RadioButton radio1440;
    public RadioButton radioThreeQuarters;
    public RadioButton radioTwoThirds;
    public RadioButton radioHalf;
    public RadioButton radioThird;
    public RadioButton radioQuarter;
    public RadioButton radioFifth;
    public RadioButton radioSixth;
    public RadioButton radioSeventh;

    /**
     * The order matters here. requestWindowFeature must run before setContentView, or Android
     * rejects the feature request, and setFeatureInt can only apply the custom title layout after
     * the content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalviTec.startTime = 0L;
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.resolution);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

        TextView modeText = (TextView) findViewById(R.id.mode_text);

        // titleMode 0, 1 and 2 choose the transform, compress and trim labels. Any other value
        // falls back to the transform label.
        if (CalviTec.titleMode == 0){
            modeText.setText(getString(R.string.media_io) + getString(R.string.mode_transform));
        }else if (CalviTec.titleMode == 1){
            modeText.setText(getString(R.string.media_io) + getString(R.string.mode_compress));
        }else if (CalviTec.titleMode == 2){
            modeText.setText(getString(R.string.media_io) + getString(R.string.mode_trim));
        }else{
            modeText.setText(getString(R.string.media_io) + getString(R.string.mode_transform));
        }

        CalviTec calviTec = CalviTec.instance;
        TextView fileNameTv = (TextView) findViewById(R.id.file_name_text);
        fileNameTv.setText(CalviTec.fileName);

        sizeTextView = (TextView) findViewById(R.id.size_text);

        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(getString(R.string.resolution_title));

        backImageView = (ImageView) findViewById(R.id.back_icon);
        moreImageView = (ImageView) findViewById(R.id.text_more);
        prevStepButton = (Button) findViewById(R.id.left_button);
        nextStepButton = (Button) findViewById(R.id.right_button);

        // The back icon and the previous-step button both just finish this screen. Because it was
        // started on the normal back stack, finishing it returns to whatever screen launched it.
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ResolutionActivity", "mBackImageView onClick");
                finish();
            }
        });

        // Opens a RightPopWindow anchored to the more icon. A new one is built on each tap.
        moreImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ResolutionActivity", "mMoreImageView onClick");
                (new RightPopWindow(ResolutionActivity.this, moreImageView)).showPopup();
            }
        });

        prevStepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ResolutionActivity", "mPrevStepBtn onClick");
                finish();
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("ResolutionActivity", "mNextStepBtn onClick");

                // Shorter edge of the source, used to test whether a fixed size would upscale. For
                // 1280x720 min is 720. When width equals height, the width is used, which is the
                // same value.
                int min = CalviTec.srcVideoWidth > CalviTec.srcVideoHeight ? CalviTec.srcVideoHeight : CalviTec.srcVideoWidth;

                // Warn when the chosen fixed size is larger than the source's shorter edge
                boolean o = false;

                // Only the fixed-size codes can warn. Fractions and auto fall to default and never
                // do. Example: a 1280x720 source with code 106 gives 1080 > 720, so the dialog
                // appears. With both source dimensions at 0, min is 0 and every fixed size warns.
                switch (CalviTec.resolutionCode) {
                case 101:
                    o = 240 > min;
                    break;

                case 202:
                    o = 320 > min;
                    break;

                case 102:
                    o = 360 > min;
                    break;

                case 103:
                    o = 480 > min;
                    break;

                case 104:
                    o = 576 > min;
                    break;

                case 105:
                    o = 720 > min;
                    break;

                case 205:
                    o = 960 > min;
                    break;

                case 106:
                    o = 1080 > min;
                    break;

                case 206:
                    o = 1440 > min;
                    break;

                default:
                    break;
                }

                // With no warning the next step opens at once. With a warning it opens only from
                // the dialog's continue button.
                if (o) {
                    final MyDialog dialog = new MyDialog(ResolutionActivity.this);
                    dialog.show();
                    TextView titleText = (TextView) dialog.findViewById(R.id.custom_dialog_title_text_view_id);
                    TextView contentText = (TextView) dialog.findViewById(R.id.custom_dialog_message_text_view_id);
                    Button confirmButton = (Button) dialog.findViewById(R.id.custom_dialog_confirm_button_id);
                    Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_cancel_button_id);
                    titleText.setText(getString(R.string.alert));
                    contentText.setText(getString(R.string.invalid_video_will_be_produced));
                    confirmButton.setText(getString(R.string.continue_text));
                    cancelButton.setText(getString(R.string.dialog_cancel));
                    // Continue goes on; cancel keeps MyDialog's own handler, which only dismisses.
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.v("ResolutionActivity", "mDialogButtonConfirm onClick");
                            dialog.dismiss();
                            // This screen is not finished, so it stays on the stack under the next
                            // step and can be returned to.
                            launchNextActivity(ResolutionActivity.this);
                        }
                    });
                } else {
                    launchNextActivity(ResolutionActivity.this);
                }
            }
        });

        this.resolutionGroup = (MyRadioGroup) findViewById(R.id.resolution_group);
        this.autoRadio = (RadioButton) findViewById(R.id.auto);
        this.radio240 = (RadioButton) findViewById(R.id.radio_240w);
        this.radio320 = (RadioButton) findViewById(R.id.radio_320w);
        this.radio360 = (RadioButton) findViewById(R.id.radio_360w);
        this.radio480 = (RadioButton) findViewById(R.id.radio_480w);
        this.radio576 = (RadioButton) findViewById(R.id.radio_576w);
        this.radio720 = (RadioButton) findViewById(R.id.radio_720w);
        this.radio960 = (RadioButton) findViewById(R.id.radio_960w);
        this.radio1080 = (RadioButton) findViewById(R.id.radio_1080w);
        this.radio1440 = (RadioButton) findViewById(R.id.radio_1440w);
        this.radioThreeQuarters = (RadioButton) findViewById(R.id.three_quarters);
        this.radioTwoThirds = (RadioButton) findViewById(R.id.two_thirds);
        this.radioHalf = (RadioButton) findViewById(R.id.half);
        this.radioThird = (RadioButton) findViewById(R.id.third);
        this.radioQuarter = (RadioButton) findViewById(R.id.quarter);
        this.radioFifth = (RadioButton) findViewById(R.id.fifth);
        this.radioSixth = (RadioButton) findViewById(R.id.sixth);
        this.radioSeventh = (RadioButton) findViewById(R.id.seventh);

        // Restores the radio selection and output size from the code already stored in CalviTec.
        // Returning to this screen therefore keeps the earlier choice.
        final ResolutionActivity resolutionActivity = this;
        // Fixed sizes are recomputed from the current source dimensions rather than reused, so a
        // different source gives a matching size. Every check() call here runs before the listener
        // is attached below, so restoring never fires it.
        switch (CalviTec.resolutionCode) {
        case 100:
            // Auto computes no size, so sizeTextView keeps the text from the layout.
            resolutionGroup.check(autoRadio.getId());
            break;

        case 101:
            resolutionGroup.check(radio240.getId());
            resolutionActivity.applyOutputHeight(240);
            break;

        case 202:
            resolutionGroup.check(radio320.getId());
            resolutionActivity.applyOutputHeight(320);
            break;

        case 102:
            resolutionGroup.check(radio360.getId());
            resolutionActivity.applyOutputHeight(360);
            break;

        case 103:
            resolutionGroup.check(radio480.getId());
            resolutionActivity.applyOutputHeight(480);
            break;

        case 104:
            resolutionGroup.check(radio576.getId());
            resolutionActivity.applyOutputHeight(576);
            break;

        case 105:
            resolutionGroup.check(radio720.getId());
            resolutionActivity.applyOutputHeight(720);
            break;

        case 205:
            resolutionGroup.check(radio960.getId());
            resolutionActivity.applyOutputHeight(960);
            break;

        case 106:
            resolutionGroup.check(radio1080.getId());
            resolutionActivity.applyOutputHeight(1080);
            break;

        case 206:
            resolutionGroup.check(radio1440.getId());
            resolutionActivity.applyOutputHeight(1440);
            break;

        case 107:
            resolutionGroup.check(radioThreeQuarters.getId());
            // Multiplying before dividing keeps precision. For a width of 1366, 1366*3/4 = 1024,
            // while 1366/4*3 would give 1023. setOutputSize then rounds each edge down to even.
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth * 3 / 4, CalviTec.srcVideoHeight * 3 / 4);
            break;

        case 108:
            resolutionGroup.check(radioTwoThirds.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth * 2 / 3, CalviTec.srcVideoHeight * 2 / 3);
            break;

        case 109:
            resolutionGroup.check(radioHalf.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 2, CalviTec.srcVideoHeight / 2);
            break;

        case 110:
            resolutionGroup.check(radioThird.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 3, CalviTec.srcVideoHeight / 3);
            break;

        case 111:
            resolutionGroup.check(radioQuarter.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 4, CalviTec.srcVideoHeight / 4);
            break;

        case 112:
            resolutionGroup.check(radioFifth.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 5, CalviTec.srcVideoHeight / 5);
            break;

        case 113:
            resolutionGroup.check(radioSixth.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 6, CalviTec.srcVideoHeight / 6);
            break;

        case 114:
            resolutionGroup.check(radioSeventh.getId());
            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 7, CalviTec.srcVideoHeight / 7);
            break;

        // Runs for any code not handled above, and stores the code it picks. Example: for
        // 1920x1080 the longer edge goes 1920, then 1440 at 3/4, 1280 at 2/3 and 960 at 1/2, and
        // reaches 640 at 1/3, which is under 700. That selects code 110 with output 640x360. A
        // 3840x2160 source first drops below 700 at 1/6, giving code 113 and 640x360.
        default:
            // Pick the largest scale whose longer edge drops below 700
            int maxEdge = larger(CalviTec.srcVideoWidth, CalviTec.srcVideoHeight);

            // Also taken when the source dimensions are still 0, since maxEdge is then 0.
            if (maxEdge < 700) {
                resolutionGroup.check(autoRadio.getId());
                CalviTec.resolutionCode = 100;
            } else {
                int maxThreeQuarterEdge = larger(CalviTec.srcVideoWidth * 3 / 4, CalviTec.srcVideoHeight * 3 / 4);

                if (maxThreeQuarterEdge < 700) {
                    resolutionGroup.check(radioThreeQuarters.getId());
                    CalviTec.resolutionCode = 107;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth * 3 / 4, CalviTec.srcVideoHeight * 3 / 4);
                } else {
                    int maxTwoThirdEdge = larger(CalviTec.srcVideoWidth * 2 / 3, CalviTec.srcVideoHeight * 2 / 3);

                    if (maxTwoThirdEdge < 700) {
                        resolutionGroup.check(radioTwoThirds.getId());
                        CalviTec.resolutionCode = 108;
                        resolutionActivity.setOutputSize(CalviTec.srcVideoWidth * 2 / 3, CalviTec.srcVideoHeight * 2 / 3);
                    } else {
                        int maxHalfEdge = larger(CalviTec.srcVideoWidth / 2, CalviTec.srcVideoHeight / 2);

                        if (maxHalfEdge < 700) {
                            resolutionGroup.check(radioHalf.getId());
                            CalviTec.resolutionCode = 109;
                            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 2, CalviTec.srcVideoHeight / 2);
                        } else {
                            int maxThirdEdge = larger(CalviTec.srcVideoWidth / 3, CalviTec.srcVideoHeight / 3);

                            if (maxThirdEdge < 700) {
                                resolutionGroup.check(radioThird.getId());
                                CalviTec.resolutionCode = 110;
                                resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 3, CalviTec.srcVideoHeight / 3);
                            } else {
                                int maxQuarterEdge = larger(CalviTec.srcVideoWidth / 4, CalviTec.srcVideoHeight / 4);

                                if (maxQuarterEdge < 700) {
                                    resolutionGroup.check(radioQuarter.getId());
                                    CalviTec.resolutionCode = 111;
                                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 4, CalviTec.srcVideoHeight / 4);
                                } else {
                                    int maxFifthEdge = larger(CalviTec.srcVideoWidth / 5, CalviTec.srcVideoHeight / 5);

                                    if (maxFifthEdge < 700) {
                                        resolutionGroup.check(radioFifth.getId());
                                        CalviTec.resolutionCode = 112;
                                        resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 5, CalviTec.srcVideoHeight / 5);
                                    } else {
                                        int maxSixthEdge = larger(CalviTec.srcVideoWidth / 6, CalviTec.srcVideoHeight / 6);

                                        if (maxSixthEdge < 700) {
                                            resolutionGroup.check(radioSixth.getId());
                                            CalviTec.resolutionCode = 113;
                                            resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 6, CalviTec.srcVideoHeight / 6);
                                        } else {
                                            int maxSeventhEdge = larger(CalviTec.srcVideoWidth / 7, CalviTec.srcVideoHeight / 7);

                                            if (maxSeventhEdge < 700) {
                                                resolutionGroup.check(radioSeventh.getId());
                                                CalviTec.resolutionCode = 114;
                                                resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 7, CalviTec.srcVideoHeight / 7);
                                            } else {
                                                // Reached only when even a seventh is 700 or more,
                                                // which needs a longer edge of at least 4900. Auto
                                                // is selected, and as in case 100 no size is
                                                // computed.
                                                resolutionGroup.check(autoRadio.getId());
                                                CalviTec.resolutionCode = 100;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Attached only after the restore above, so it reacts to user taps alone. Each branch
        // stores the code first and then recomputes the size. The final local resolutionActivity
        // is what lets this anonymous class call the size helpers.
        this.resolutionGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(MyRadioGroup radioGroup, int checkedId) {
                // Auto changes only the code and the label. outVideoWidth and outVideoHeight keep
                // whatever an earlier choice set.
                if (checkedId == autoRadio.getId()) {
                    CalviTec.resolutionCode = 100;
                    sizeTextView.setText(R.string.auto);
                } else if (checkedId == radio240.getId()) {
                    CalviTec.resolutionCode = 101;
                    resolutionActivity.applyOutputHeight(240);
                } else if (checkedId == radio320.getId()) {
                    CalviTec.resolutionCode = 202;
                    resolutionActivity.applyOutputHeight(320);
                } else if (checkedId == radio360.getId()) {
                    CalviTec.resolutionCode = 102;
                    resolutionActivity.applyOutputHeight(360);
                } else if (checkedId == radio480.getId()) {
                    CalviTec.resolutionCode = 103;
                    resolutionActivity.applyOutputHeight(480);
                } else if (checkedId == radio576.getId()) {
                    CalviTec.resolutionCode = 104;
                    resolutionActivity.applyOutputHeight(576);
                } else if (checkedId == radio720.getId()) {
                    CalviTec.resolutionCode = 105;
                    resolutionActivity.applyOutputHeight(720);
                } else if (checkedId == radio960.getId()) {
                    CalviTec.resolutionCode = 205;
                    resolutionActivity.applyOutputHeight(960);
                } else if (checkedId == radio1080.getId()) {
                    CalviTec.resolutionCode = 106;
                    resolutionActivity.applyOutputHeight(1080);
                } else if (checkedId == radio1440.getId()) {
                    CalviTec.resolutionCode = 206;
                    resolutionActivity.applyOutputHeight(1440);
                } else if (checkedId == radioThreeQuarters.getId()) {
                    CalviTec.resolutionCode = 107;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth * 3 / 4, CalviTec.srcVideoHeight * 3 / 4);
                } else if (checkedId == radioTwoThirds.getId()) {
                    CalviTec.resolutionCode = 108;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth * 2 / 3, CalviTec.srcVideoHeight * 2 / 3);
                } else if (checkedId == radioHalf.getId()) {
                    CalviTec.resolutionCode = 109;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 2, CalviTec.srcVideoHeight / 2);
                } else if (checkedId == radioThird.getId()) {
                    CalviTec.resolutionCode = 110;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 3, CalviTec.srcVideoHeight / 3);
                } else if (checkedId == radioQuarter.getId()) {
                    CalviTec.resolutionCode = 111;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 4, CalviTec.srcVideoHeight / 4);
                } else if (checkedId == radioFifth.getId()) {
                    CalviTec.resolutionCode = 112;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 5, CalviTec.srcVideoHeight / 5);
                } else if (checkedId == radioSixth.getId()) {
                    CalviTec.resolutionCode = 113;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 6, CalviTec.srcVideoHeight / 6);
                } else if (checkedId == radioSeventh.getId()) {
                    CalviTec.resolutionCode = 114;
                    resolutionActivity.setOutputSize(CalviTec.srcVideoWidth / 7, CalviTec.srcVideoHeight / 7);
                } else {
                    // An id that matches no known radio falls back to code 100 and leaves the
                    // label and output size unchanged.
                    CalviTec.resolutionCode = 100;
                }
            }
        });
    }

    /**
     * Picks the next screen by checking the step flags in a fixed order: video quality, frame
     * rate, format, video codec, then audio codec. The first flag that is true wins. When none is
     * set, TranscodeActivity is started. It is static and takes the activity to use as the Intent
     * context and launcher.
     */
    public static void launchNextActivity(ResolutionActivity resolutionActivity) {
        if (CalviTec.videoQualitySelected) {
            Intent intent2 = new Intent(resolutionActivity, VideoQualityActivity.class);
            intent2.setAction("android.intent.action.MAIN");
            resolutionActivity.startActivity(intent2);
        } else if (CalviTec.frameRateSelected) {
            Intent intent2 = new Intent(resolutionActivity, FrameRateActivity.class);
            intent2.setAction("android.intent.action.MAIN");
            resolutionActivity.startActivity(intent2);
        } else if (CalviTec.formatSelected) {
            Intent intent2 = new Intent(resolutionActivity, FormatActivity.class);
            intent2.setAction("android.intent.action.MAIN");
            resolutionActivity.startActivity(intent2);
        } else if (CalviTec.vcodecSelected) {
            Intent intent2 = new Intent(resolutionActivity, VcodecActivity.class);
            intent2.setAction("android.intent.action.MAIN");
            resolutionActivity.startActivity(intent2);
        } else if (CalviTec.acodecSelected) {
            Intent intent2 = new Intent(resolutionActivity, AcodecActivity.class);
            intent2.setAction("android.intent.action.MAIN");
            resolutionActivity.startActivity(intent2);
        } else {
            Intent intent2 = CalviTec.transcodeSelected ?
                    new Intent(resolutionActivity, TranscodeActivity.class) :
                    new Intent(resolutionActivity, TranscodeActivity.class);
            intent2.setAction("android.intent.action.MAIN");
            resolutionActivity.startActivity(intent2);
        }
    }

    /**
     * Returns the larger of the two values. On a tie it returns i, which equals i2.
     */
    public final int larger(int i, int i2) {
        return i < i2 ? i2 : i;
    }

    // Scales the source so its shorter edge becomes shortEdge, keeping the aspect ratio
    public final void applyOutputHeight(int shortEdge) {
        // With an unknown source size or a zero target, nothing is written, so the previous output
        // size and label stay as they were.
        if (CalviTec.srcVideoWidth == 0 || CalviTec.srcVideoHeight == 0 || shortEdge == 0) {
            return;
        }

        Log.v("ResolutionActivity", "updateOutVidSize , w " + CalviTec.srcVideoWidth + ", h " + CalviTec.srcVideoHeight);

        // The ratio comes from the larger edge divided by the shorter one, so the aspect ratio
        // holds whatever the orientation.
        int min = CalviTec.srcVideoWidth > CalviTec.srcVideoHeight ? CalviTec.srcVideoHeight : CalviTec.srcVideoWidth;
        // The long edge is scaled by shortEdge/min, then rounded down to even by /2*2. Example:
        // 1920x1080 at 720 gives 1920*720/1080 = 1280, which stays 1280. 1280x720 at 480 gives
        // 614400/720 = 853, which becomes 852. The multiplication happens first so the integer
        // division doesn't lose the ratio.
        int longEdge = larger(CalviTec.srcVideoWidth, CalviTec.srcVideoHeight) * shortEdge / min / 2 * 2;

        // A rotation of 90 or 270 puts the long edge on the width even when the stored width is
        // the smaller edge. For example, a source of 1080x1920 with rotation "90" at 720 gives
        // 1280x720.
        String rotation = CalviTec.srcVideoRotation;
        // && binds tighter than ||, so the long edge goes to the width when the rotation string is
        // non-empty and contains "90" or "270", or when the source is landscape. A square source
        // with no such rotation takes the else branch, where both edges are equal.
        if (rotation != null && rotation.length() != 0 && (rotation.contains("90") || rotation.contains("270")) || CalviTec.srcVideoWidth > CalviTec.srcVideoHeight) {
            CalviTec.outVideoWidth = longEdge;
            CalviTec.outVideoHeight = shortEdge;
        } else {
            CalviTec.outVideoWidth = shortEdge;
            CalviTec.outVideoHeight = longEdge;
        }
        // The label is the auto string followed by "(WxH)" of the values just stored, for example
        // "(1280x720)".
        sizeTextView.setText(getString(R.string.auto) + " (" + CalviTec.outVideoWidth + "x" + CalviTec.outVideoHeight + ")");
    }

    /**
     * Used by the fraction options. Unlike applyOutputHeight it takes the size as given, applies
     * no rotation swap and skips the zero check, so a zero source gives 0x0.
     */
    public final void setOutputSize(int width, int height) {
        // Each edge is rounded down to an even number on its own. Example: two thirds of 1280x720
        // arrives as 853x480 and is stored as 852x480. A seventh of 1280x720 arrives as 182x102,
        // which is already even.
        int outW = width / 2 * 2;
        int outH = height / 2 * 2;
        CalviTec.outVideoWidth = outW;
        CalviTec.outVideoHeight = outH;

        sizeTextView.setText(getString(R.string.auto) + " (" + outW + "x" + outH + ")");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity with CalviTec on every resume, so it is attached again whenever
        // it returns to the foreground.
        CalviTec.onActivityResumed(this);
    }

    /**
     * Pairs with registerReceiver in onCreate. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, so both calls must stay in these lifecycle methods.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
