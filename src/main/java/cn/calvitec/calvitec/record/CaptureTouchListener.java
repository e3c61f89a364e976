/*
 * Drags the floating capture icon under the finger: each touch event recomputes the icon window's
 * position from raw screen coordinates, writes it into the LayoutParams passed in and applies them
 * through the window manager.
 */
package cn.calvitec.calvitec.record;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

class CaptureTouchListener implements View.OnTouchListener {

    private final RecordService service;
    private final ImageView captureIcon;
    private final WindowManager.LayoutParams params;

    public CaptureTouchListener(RecordService service, WindowManager.LayoutParams params, ImageView captureIcon) {
        this.service = service;
        this.params = params;
        this.captureIcon = captureIcon;
    }

    /**
     * The icon is centred on the finger using integer half-sizes, with 20 more taken off y; a
     * touch at (500, 800) on a 100 by 100 icon moves it to (450, 730).
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //reset position
        params.x = (int) (motionEvent.getRawX() - captureIcon.getMeasuredWidth() / 2);
        //减去状态栏的高度
        params.y = (int) (motionEvent.getRawY() - captureIcon.getMeasuredHeight() / 2 - 20);
        WindowManager windowManager = (WindowManager) captureIcon.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(captureIcon, params);
        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // click detection, still runs.
        return false;
    }
}
