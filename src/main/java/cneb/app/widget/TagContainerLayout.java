/*
 * Lays tags out in rows. setTags rebuilds the children, onMeasure sums each row's width and takes
 * its tallest tag, and onLayout places the tags with the same break rule, so the positions match
 * the measured size.
 */
package cneb.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cneb.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签容器：把 setTags 给出的文字逐个做成 TagView，从左到右排列，一行放不下时换行。
 * 宽度不受限（如放在 HorizontalScrollView 中）时排成一行。
 */
public class TagContainerLayout extends ViewGroup {

	/**
	 * After setTags this holds the same TagViews as the children, in the same order, so a tag's
	 * index here equals its position.
	 */
	private List<View> mTagViewList = new ArrayList<View>();
	private TagView.OnTagClickListener mOnTagClickListener;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public TagContainerLayout(Context context) {
		this(context, null);
	}

	public TagContainerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mHorizontalSpacing = Tools.dip2px(context, 8.0F);
		mVerticalSpacing = Tools.dip2px(context, 8.0F);
	}

	/** 重新生成全部标签，位置从 0 开始 */
	public void setTags(List<String> tags) {
		removeAllViews();
		mTagViewList.clear();
		if (tags == null) {
			return;
		}
		for (int i = 0; i < tags.size(); i++) {
			TagView tagView = new TagView(getContext(), i, tags.get(i));
			// Each new tag gets the current listener, so a listener set before setTags still
			// reaches the rebuilt tags.
			tagView.setOnTagClickListener(mOnTagClickListener);
			mTagViewList.add(tagView);
			addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnTagClickListener(TagView.OnTagClickListener listener) {
		this.mOnTagClickListener = listener;
		for (View view : mTagViewList) {
			((TagView) view).setOnTagClickListener(listener);
		}
	}

	public List<View> getTagViewList() {
		return mTagViewList;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no line to fill, so every tag goes on one row.
		boolean wrapLines = widthMode != MeasureSpec.UNSPECIFIED;
		int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// lineWidth > 0 keeps at least one tag on each row, even a tag wider than the line.
			// With 8 px spacing and a 300 px line, tags of 120, 120 and 80 give widths of 120,
			// then 248, then 336 > 300, so the third tag starts a second row.
			if (lineWidth > 0 && wrapLines && lineWidth + mHorizontalSpacing + cw > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight + mVerticalSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		// The last row has no spacing below it.
		totalHeight += lineHeight;

		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// x already includes the spacing after the previous tag, so at the measured width this
			// test equals onMeasure's lineWidth + spacing + width > line width.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
