/*
 * Gives MaskedImage its mask through createMask: a new ARGB bitmap the size of the view, holding
 * an opaque black anti-aliased rounded rectangle over its whole area.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import cneb.app.utils.Tools;

/**
 * 圆角图片：遮罩为与视图同样大小、四角半径 8dp 的圆角矩形。
 */
public class RoundedImageView extends MaskedImage {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		// The size is read when createMask runs, so it must run after layout; Bitmap.createBitmap
		// throws on a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		float radius = Tools.dip2px(getContext(), 8.0F);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
		return bitmap;
	}
}
