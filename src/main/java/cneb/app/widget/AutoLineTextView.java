/*
 * Draws its text in bold, wrapped by hand into lines that fit the view width minus 15 dp, instead
 * of through TextView's own drawing. The three-argument setText stores the text, color and size,
 * rebuilds the shared Paint through setPaint and invalidates; onDraw then measures with that
 * Paint, splits with autoSplit and draws each line from the left edge.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.utils.Tools;

public class AutoLineTextView extends TextView {

	private Paint mPaint;
	private String mText = "";
	/**
	 * Color 0 is fully transparent, so the text stays invisible until the three-argument setText
	 * supplies a color.
	 */
	private int    mTvColor = 0;
	/**
	 * Passed straight to Paint.setTextSize, so the value is in pixels, not sp.
	 */
	private int    mTvSize = 16;
	private Context mContext;

	public AutoLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public AutoLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public AutoLineTextView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		mPaint = new Paint();
		setPaint();
	}

	/**
	 * 设置Paint
	 */
	private void setPaint() {
		mPaint.setStyle(Paint.Style.FILL); // 填充
		mPaint.setAntiAlias(true); // 消除锯齿
		mPaint.setColor(mTvColor); // 画笔颜色
		mPaint.setTextSize(mTvSize);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontHeight = fontMetrics.descent - fontMetrics.ascent;

		String[] strs = autoSplit(mText, mPaint, getWidth()-Tools.dip2px(mContext, 15.0F));
		try {
			// Starts at one font height so the first baseline sits below the top edge; each later
			// line moves down by leading plus that height.
			float y=fontHeight;
			for (String str:strs){
				canvas.drawText(str, 0, y, mPaint);
				y += fontMetrics.leading + fontHeight;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//重新修改了整个textview的高度
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(layoutParams);
	}

	/**
	 * 根据宽度换行
	 */
	private String[] autoSplit(String content, Paint paint, float width) {
		int length = content.length();
		float textWidth = paint.measureText(content);
		if (textWidth <= width) {
			return new String[] { content };
		}
		int start = 0, end = 1, i = 0, n = 0;
		// Only sizes the array: for example, 250 px of text in a 100 px width gives ceil(2.5) = 3
		// slots.
		int lines = (int) Math.ceil(textWidth / width);// 计算行数
		String[] texts = new String[lines];
		while (start < length) {
			// A chunk is cut as soon as [start, end) measures wider than width, and that chunk
			// keeps the character that made it overflow.
			if (paint.measureText(content, start, end) > width) {
				texts[i++] = (String) content.subSequence(start, end);
				start = end;
				n++;
			}
			if (end == length) {
				texts[n] = (String) content.subSequence(start, end);
				break;
			}
			end++;
		}
		return texts;
	}


	/**
	 * 设置要显示的文本 ，文字颜色
	 * @param text 文本
	 * @param tvColor 文字颜色
	 * @param tvSize 文字大小
	 * @return void
	 */
	public void setText(String text,int tvColor,int tvSize) {
		this.setText(text);
		this.mText = text;
		this.mTvColor = tvColor;
		this.mTvSize = tvSize;
		setPaint();
		invalidate();
	}

}
