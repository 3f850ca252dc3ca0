/*
 * Draws a vertical strip of 27 index letters and turns touches into letter callbacks. onTouchEvent
 * maps the touch's y to a letter by splitting the height into equal slots, stores it in choose and
 * calls the listener when the slot changes. onDraw highlights that slot and shades the strip while
 * a touch is in progress, and lifting the finger clears both.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cneb.app.utils.Tools;

/**
 * 城市列表右侧的竖向字母索引："#"（热门城市）和 A-Z。
 * 按下或滑过某个字母时回调 onTouchingLetterChanged，同一字母只回调一次。
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 when no touch is active.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showBkg = false;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		// The text size is converted from dp on every draw, so letters keep a steady physical size
		// while each slot's height depends on the view height.
		paint.setTextSize(Tools.dip2px(getContext(), 12.0F));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline
			// down and centers each glyph vertically in its slot.
			float yPos = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight();
		// The index comes from the touch's fraction of the height times 27; with a height of 540
		// and y = 100 this gives 5.0, so "E". The cast truncates toward zero, so slightly above
		// the top still maps to 0 ("#"). Indexes of 27 or more, from below the bottom, are ignored
		// by the range check.
		int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				showBkg = true;
				// Comparing with choose reports each letter only once while the finger stays
				// within its slot.
				if (index != choose && index >= 0 && index < LETTERS.length) {
					choose = index;
					if (onTouchingLetterChangedListener != null) {
						onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
					}
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				showBkg = false;
				// Resetting to -1 makes the next press on the same letter report again.
				choose = -1;
				invalidate();
				break;
		}
		// Every event is consumed, so this view keeps receiving the move and up events of a touch
		// it started.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
