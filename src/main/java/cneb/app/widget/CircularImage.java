/*
 * Supplies MaskedImage with an oval mask filling the view's bounds: opaque black inside the
 * ellipse and transparent elsewhere in an ARGB_8888 bitmap, so a square view gets a circle.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		// A width or height of 0, as before layout, makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 设置画笔
		paint.setColor(Color.BLACK);
		float widthf = getWidth();// 强制转换
		float heightf = getHeight();
		// 画出一个圆形
		canvas.drawOval(new RectF(0, 0, widthf, heightf), paint);

		return bitmap;
	}
}
