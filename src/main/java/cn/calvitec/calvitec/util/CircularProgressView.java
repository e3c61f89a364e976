/*
 * Draws a light-grey full ring with a green arc over it for the progress. setProgress stores the
 * value and invalidates the view, so onDraw redraws the ring with it.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dip2px(8));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view's bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x01, 0xBC, 0x0D));
        // The sweep is 360 * progress / 100 in float and starts at -90, the top: progress 33 gives
        // 118.8 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
