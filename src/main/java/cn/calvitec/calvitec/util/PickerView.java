/*
 * A vertical wheel picker that draws a list of strings around a fixed center index. Each item's
 * size and alpha shrink with distance from the middle. Dragging changes scrollOffset, and moving
 * more than half an item spacing (2.8 × minTextSize) rotates the list by one entry, so the center
 * shows new text while selectedIndex stays put. On release, a Timer ticks every 10 ms through a
 * Handler that steps the offset back to zero and then reports the centered item. Nothing is drawn
 * until onMeasure has run.
 */
package cn.calvitec.calvitec.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
	public interface onSelectListener {
		void onSelect(String text);
	}

	public onSelectListener selectListener;
	public MyTimerTask myTimerTask;
	public Timer timer;
	public Handler updateHandler;
	public Paint paint;
	public List<String> items;
	public int viewWidth, viewHeight;
	public float maxTextSize = 80;
	public float minTextSize = 40;
	public float maxAlpha = 255;
	public float minAlpha = 120;
	/**
	 * Pointer Y at the last event; it is updated on every move so scrollOffset adds up per-event
	 * deltas.
	 */
	public float lastDownY;
	public float scrollOffset = 0;
	public int textColor = 0x333333;
	/**
	 * Index drawn at the center. Rotations move the data, not this index.
	 */
	public int selectedIndex;
	public boolean measured = false;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public final void init() {
		timer = new Timer();
		items = new ArrayList<>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
		// The no-argument Handler uses the creating thread's Looper, so the Timer's ticks change
		// scrollOffset and redraw on that thread.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Eases the offset back toward zero; once settled, stops and reports the selection
				if (Math.abs(scrollOffset) < 2) {
					scrollOffset = 0;
					// The listener fires only while a task is live. Ticks already queued after the
					// cancel find null and do not report again.
					if (myTimerTask != null) {
						myTimerTask.cancel();
						myTimerTask = null;
						if (selectListener != null) {
							selectListener.onSelect(items.get(selectedIndex));
						}
					}
				} else {
					// Steps 2 px toward zero: an offset of 7 goes to 5, 3, 1, then under 2 it
					// snaps to 0.
					scrollOffset -= (scrollOffset / Math.abs(scrollOffset) * 2);
				}
				invalidate();
			}
		};
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already makes a timer, so this runs only after a detach has cancelled
		// it; it then resumes settling if the view was left off center.
		if (timer == null) {
			timer = new Timer();
			if (Math.abs(scrollOffset) >= 1e-4) {
				myTimerTask = new MyTimerTask(updateHandler);
				timer.schedule(myTimerTask, 0, 10);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public class MyTimerTask extends TimerTask {
		public Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				// A release with almost no offset snaps to 0 with no animation and no onSelect
				// call.
				if (Math.abs(scrollOffset) < 1e-4) {
					scrollOffset = 0;
				} else {
					if (myTimerTask != null) {
						myTimerTask.cancel();
						myTimerTask = null;
					}
					myTimerTask = new MyTimerTask(updateHandler);
					timer.schedule(myTimerTask, 0, 10);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastDownY;
				// Example at a height of 400: minTextSize is 50, the spacing is 140 and the
				// threshold is 70, so an offset of 75 rotates the list once and leaves -65.
				if (scrollOffset > 2.8f * minTextSize / 2) {

					shiftRight();
					scrollOffset -= 2.8f * minTextSize;
				} else if (scrollOffset < -2.8f * minTextSize / 2) {

					// Moving up sends the first item to the end, so the next item arrives at the
					// center.
					String item = items.get(0);
					items.remove(0);
					items.add(item);
					scrollOffset += 2.8f * minTextSize;

				}
				lastDownY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_DOWN:
				if (myTimerTask != null) {
					myTimerTask.cancel();
					myTimerTask = null;
				}
				lastDownY = event.getY();
				break;
		}
		return true;
	}

	public void setData(List<String> items) {
		this.items = items;
		// The middle of the list becomes the center: 5 items give index 2.
		selectedIndex = items.size() / 2;
		invalidate();
	}

	public void setSelected(int selected) {
		this.selectedIndex = selected;
		// Rotates the list so the chosen item sits at the middle index. Choosing 4 of [a,b,c,d,e]
		// gives a distance of -2; two left rotations give [c,d,e,a,b] and index 2, which holds e.
		int distance = items.size() / 2 - this.selectedIndex;
		if (distance < 0) {
			for (int i = 0; i < -distance; i++) {
				String item = items.get(0);
				items.remove(0);
				items.add(item);
				selectedIndex--;
			}
		} else if (distance > 0) {
			for (int i = 0; i < distance; i++) {
				shiftRight();
				selectedIndex++;
			}
		}
		invalidate();
	}

	public void setSelected(String item) {
		// The first equal item wins; if there is no match, nothing changes.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(item)) {
				setSelected(i);
				break;
			}
		}
	}

	public final float calculateScale(float deltaY, float offset) {
		// 1 - (offset/deltaY)², floored at 0. An offset of 0 gives 1, half of deltaY gives 0.75,
		// and deltaY or more gives 0.
		float scale = (float) (1.0 - Math.pow(offset / deltaY, 2));
		scale = scale < 0 ? 0 : scale;
		return scale;
	}

	public final void drawItem(Canvas canvas, int staticOffset, int dynamicOffset) {
		// staticOffset counts item slots from the center and dynamicOffset (-1 or 1) gives the
		// side. The y computed below works out to center ± i × spacing + scrollOffset.
		float offset = staticOffset * 2.8f * minTextSize + dynamicOffset * scrollOffset;
		float d = calculateScale(viewHeight / 4f, offset);
		float fontSize = d * (maxTextSize - minTextSize) + minTextSize;
		paint.setTextSize(fontSize);
		float alpha = d * (maxAlpha - minAlpha) + minAlpha;
		paint.setAlpha((int) alpha);
		float y = (float) (viewHeight / 2.0 + dynamicOffset * offset);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// drawText places text on its baseline; subtracting half of top plus bottom centers the
		// glyphs on y.
		y -= fm.bottom / 2.0 + fm.top / 2.0;
		canvas.drawText(items.get(selectedIndex + dynamicOffset * staticOffset), (float) (viewWidth / 2.0), y, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured) {
			float d = calculateScale(viewHeight / 4f, scrollOffset);
			float fontSize = d * (maxTextSize - minTextSize) + minTextSize;
			paint.setTextSize(fontSize);
			float alpha = d * (maxAlpha - minAlpha) + minAlpha;
			paint.setAlpha((int) alpha);
			float y = (float) (viewHeight / 2.0 + scrollOffset);
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			y -= fm.bottom / 2.0 + fm.top / 2.0;
			canvas.drawText(items.get(selectedIndex), (float) (viewWidth / 2.0), y, paint);
			// Items above the center are drawn, then items below, stopping at the list ends with
			// no wrap-around.
			for (int i = 1; (selectedIndex - i) >= 0; i++) {
				drawItem(canvas, i, -1);
			}
			for (int i = 1; (selectedIndex + i) < items.size(); i++) {
				drawItem(canvas, i, 1);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// These replace the starting 80/40: the largest text is a quarter of the height and the
		// smallest is an eighth.
		maxTextSize = viewHeight / 4f;
		minTextSize = maxTextSize / 2f;
		measured = true;
		invalidate();
	}

	public final void shiftRight() {
		String item = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, item);
	}
}
