/*
 * Extends FrameLayout and drives its own layout height. initExpand sets the state without
 * animation, and toggleExpand flips it by animating between the current height and either 0 or the
 * measured content height. Each step writes the animated value into the layout params, and a
 * non-cancelled animation finishes by writing the final height. Only one animator runs at a time,
 * and starting a new one cancels the old.
 */
package cneb.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可展开/收起的布局：收起时高度为 0，展开时为内容高度，切换时高度做 300ms 动画。
 */
public class ExpandLayout extends FrameLayout {

	private static final long DURATION = 300L;
	/**
	 * Starts expanded, matching a layout that keeps its XML height until initExpand or
	 * toggleExpand changes it.
	 */
	private boolean isExpand = true;
	private ValueAnimator mAnimator;

	public ExpandLayout(Context context) {
		super(context);
	}

	public ExpandLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 设置初始状态，不做动画 */
	public void initExpand(boolean isExpand) {
		this.isExpand = isExpand;
		setViewHeight(isExpand ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** 展开则收起，收起则展开 */
	public void toggleExpand() {
		if (isExpand) {
			collapse();
		} else {
			expand();
		}
	}

	private void expand() {
		isExpand = true;
		// The animation targets the measured pixel height but ends at WRAP_CONTENT, so the layout
		// keeps following its content if the content changes later.
		animateHeight(getHeight(), measureContentHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void collapse() {
		isExpand = false;
		animateHeight(getHeight(), 0, 0);
	}

	/** 按当前宽度测量内容的完整高度 */
	private int measureContentHeight() {
		int width = getWidth();
		// Before the first layout the width is 0. The parent's inner width is used instead, so
		// text-wrapping content measures to its real height.
		if (width <= 0 && getParent() instanceof View) {
			View parent = (View) getParent();
			width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// An UNSPECIFIED height spec asks for the full content height whatever the current layout
		// params say.
		measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return getMeasuredHeight();
	}

	private void animateHeight(int from, int to, final int endHeight) {
		if (mAnimator != null) {
			// Cancelling first makes a quick second toggle start from the height reached so far,
			// read through getHeight, instead of two animators fighting over the layout params.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setViewHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Each animation gets its own listener, so this flag belongs only to that animator. A
			// cancelled animator still receives onAnimationEnd afterwards, and the flag stops it
			// from writing its end height over the new animation.
			private boolean mCanceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 被新的切换打断时由新动画决定最终高度
				if (!mCanceled) {
					setViewHeight(endHeight);
				}
			}
		});
		mAnimator.start();
	}

	private void setViewHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			// When the view has no params yet, MATCH_PARENT width is used, because a height alone
			// cannot build LayoutParams.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		setLayoutParams(params);
	}
}
