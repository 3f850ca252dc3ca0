/*
 * Extends TextView and takes over drawing to justify text. It lets TextView compute the line
 * breaks through getLayout, then draws each line itself at each baseline. Lines that are not the
 * end of a paragraph are spread character by character to fill the width between the total
 * paddings.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView：除段落最后一行外，每行的字符均匀铺满整行宽度。
 * 有省略号的文字按普通 TextView 绘制。
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null || getText() == null || hasEllipsis(layout)) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// Since super.onDraw is skipped, the paint needs the current text color and drawable state
		// set here, or text would ignore color state lists such as pressed colors.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		int left = getTotalPaddingLeft();
		int top = getTotalPaddingTop();
		int lineWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
		int lineCount = layout.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			// The layout offsets index the full text, so each line comes from the same string
			// TextView laid out. Lines are always drawn from the left padding, regardless of
			// gravity.
			String line = text.substring(start, end);
			float baseline = top + layout.getLineBaseline(i);
			boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
			line = line.replace("\n", "");
			// A line with fewer than two characters has no gap to widen, and stretching it would
			// divide by zero in drawJustifiedLine.
			if (paragraphEnd || line.length() < 2) {
				canvas.drawText(line, left, baseline, paint);
			} else {
				drawJustifiedLine(canvas, line, left, baseline, lineWidth, paint);
			}
		}
	}

	/** 把整行宽度与文字宽度之差平均分到各字符之间 */
	private void drawJustifiedLine(Canvas canvas, String line, float x, float baseline,
			int lineWidth, TextPaint paint) {
		// Worked example: a 300px line whose 11 characters measure 270px gets (300-270)/10 = 3px
		// added after each character except the last. A line wider than the space gives a negative
		// gap, which is clamped so characters do not overlap.
		float gap = (lineWidth - paint.measureText(line)) / (line.length() - 1);
		if (gap < 0) {
			gap = 0;
		}
		for (int i = 0; i < line.length(); i++) {
			String c = String.valueOf(line.charAt(i));
			canvas.drawText(c, x, baseline, paint);
			// Each character is measured on its own, so the sum of the steps can differ slightly
			// from measureText of the whole line when kerning applies.
			x += paint.measureText(c) + gap;
		}
	}

	/**
	 * Ellipsized lines end in an ellipsis and hide characters, so splitting them by offset would
	 * not match what TextView shows.
	 */
	private boolean hasEllipsis(Layout layout) {
		for (int i = 0; i < layout.getLineCount(); i++) {
			if (layout.getEllipsisCount(i) > 0) {
				return true;
			}
		}
		return false;
	}
}
