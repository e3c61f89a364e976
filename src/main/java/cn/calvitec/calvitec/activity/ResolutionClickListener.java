/*
 * Handles a tap on one option of a resolution popup by dismissing the popup, giving the shared
 * ConcatActivity a target size picked by race, and then calling startConcat. Race 0 to 6 set 240,
 * 360, 480, 576, 720, 960 and 1080. Race 7 first copies the CalviTec source width and height into
 * the output fields and then sets -1. Any other race sets skipScan and -2. Every branch dismisses
 * the popup before it touches the activity.
 */
package cn.calvitec.calvitec.activity;

import android.view.View;
import android.widget.PopupWindow;

public final class ResolutionClickListener implements View.OnClickListener {
    public final ConcatActivity activity;
    public final PopupWindow popupWindow;
    /**
     * Index of the option this listener was built for, fixed at construction, so one instance
     * serves exactly one popup entry.
     */
    public final int race;

    public ResolutionClickListener(ConcatActivity concatActivity, PopupWindow popupWindow, int i) {
        this.race = i;
        this.activity = concatActivity;
        this.popupWindow = popupWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConcatActivity concatActivity = this.activity;
        switch (this.race) {
            case 0:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 240;
                concatActivity.startConcat();
                break;
            case 1:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 360;
                concatActivity.startConcat();
                break;
            case 2:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 480;
                concatActivity.startConcat();
                break;
            case 3:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 576;
                concatActivity.startConcat();
                break;
            case 4:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 720;
                concatActivity.startConcat();
                break;
            case 5:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 960;
                concatActivity.startConcat();
                break;
            case 6:
                this.popupWindow.dismiss();
                concatActivity.targetSize = 1080;
                concatActivity.startConcat();
                break;
            case 7:
                this.popupWindow.dismiss();
                // The output dimensions are copied from the source before startConcat runs, so
                // that call already sees output equal to source, for example 1920 by 1080 stays
                // 1920 by 1080.
                CalviTec.outVideoWidth = CalviTec.srcVideoWidth;
                CalviTec.outVideoHeight = CalviTec.srcVideoHeight;
                concatActivity.targetSize = -1;
                concatActivity.startConcat();
                break;
            default:
                this.popupWindow.dismiss();
                // skipScan is set before startConcat is called, so it is already true when that
                // call begins.
                concatActivity.skipScan = true;
                concatActivity.targetSize = -2;
                concatActivity.startConcat();
                break;
        }
    }
}
