/*
 * Draws white vertical bars over a horizontal strip, one for each integer mark in a shared list,
 * scaled to the width left between start and end padding. onMeasure stores the measured size in
 * width and height, which onDraw then reads. Callers change the marks through the public list or
 * getAllPoints, and removePoint redraws after removing one.
 */
package cn.calvitec.calvitec.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class CutPointView extends View {

    public Paint       paint;
    /**
     * Mark values, not pixels; onDraw maps each one to a pixel offset.
     */
    public ArrayList<Integer> points;
    public int width  = 0;
    public int height = 0;


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED falls to default and yields Integer.MAX_VALUE; AT_MOST simply takes the full
        // size offered.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:   //根据父视图或者精确值（如57dp）确定宽度。
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:   //只要不超过父布局允许的最大尺寸即可
                width = Math.min(Integer.MAX_VALUE, widthSize);
                break;
            default:
                width = Integer.MAX_VALUE;
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(Integer.MAX_VALUE, heightSize);
                break;
            default:
                height = Integer.MAX_VALUE;
                break;
        }
        setMeasuredDimension(width, height);
    }

    public CutPointView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        points = new ArrayList<>();

    }

    public CutPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        points = new ArrayList<>();
    }

    public CutPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        points = new ArrayList<>();
    }

    /**
     * Removes by index (ArrayList.remove(int)), not by mark value; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public void removePoint(int position) {
        points.remove(position);
        CutPointView.this.invalidate();
    }

    /**
     * Returns the live list, so changes made through it show only on the next redraw.
     */
    public ArrayList<Integer> getAllPoints() {
        return points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        for (int mark : points) {
            int ruleWidth = width - getPaddingStart() - getPaddingEnd();
            // Example: ruleWidth 1010 and mark 50 give offset 500, and the bar spans
            // paddingStart+500 to paddingStart+510, since ruleWidth/100 is 10.
            int offset = ruleWidth * mark / 101;
            Log.v("CutPointView", "onDraw : offset " + offset + ",mark " + mark + ",ruleWidth " + ruleWidth + ",mWidth " + width + ",mHeight " + height + ",paddingTop "
                    + getPaddingTop() + ",paddingBottom " + getPaddingBottom() +
                    ",getPaddingStart " + getPaddingStart() + ",getPaddingEnd " + getPaddingEnd());
            // The bar starts at the top padding and runs down for the full measured height.
            canvas.drawRect(getPaddingStart() + offset, getPaddingTop(), getPaddingStart() + offset + ruleWidth / 100, getPaddingTop() + height, paint);
        }
    }
}
