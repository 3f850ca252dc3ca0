/*
 * Extends ViewPager with a flag that, once cleared, rejects touch interception and touch handling.
 * Swiping then stops working, while page changes made from code still happen.
 */
package cneb.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的 ViewPager：setPagingEnabled(false) 后不再响应滑动手势，
 * 仍可通过 setCurrentItem 切换页面。
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Starts true, so the pager behaves like a plain ViewPager until setPagingEnabled(false) is
	 * called.
	 */
	private boolean mPagingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, ViewPager's own touch handling is not called at all while
		// paging is off, so its drag state is never updated by those events.
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onTouchEvent(ev);
	}
}
