/*
 * Extends ImageView so it draws the image through an alpha mask supplied by a subclass. onDraw
 * renders the normal ImageView output into an offscreen layer, then blends the mask with DST_IN so
 * only the masked area survives, and restores the layer onto the canvas. The mask is created
 * lazily on the first draw with a real size, and onSizeChanged drops it so the next draw builds
 * one for the new size.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按遮罩绘制的 ImageView：图片照常绘制到离屏图层，再只保留 createMask() 不透明的部分。
 * 遮罩按视图大小生成，尺寸变化后重新生成。
 */
public abstract class MaskedImage extends ImageView {

	/**
	 * DST_IN keeps the already drawn image pixels only where the mask is opaque, scaling them by
	 * the mask's alpha.
	 */
	private static final PorterDuffXfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Bitmap mMask;
	private Paint mPaint;

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 生成与视图同样大小的遮罩，只有透明度有意义 */
	public abstract Bitmap createMask();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a reference is cleared here; the new mask is built on the next onDraw, when the new
		// width and height are in place.
		mMask = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 未布局或没有图片时按普通 ImageView 绘制（createMask 在宽高为 0 时无法生成）
		if (getDrawable() == null || getWidth() <= 0 || getHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		if (mMask == null) {
			mMask = createMask();
		}
		if (mPaint == null) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			mPaint.setXfermode(MASK_XFERMODE);
		}
		// The separate layer limits the DST_IN blend to this view's pixels; without it the mask
		// would also erase whatever was already drawn on the canvas beneath the view.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mMask, 0, 0, mPaint);
		canvas.restoreToCount(saveCount);
	}
}
