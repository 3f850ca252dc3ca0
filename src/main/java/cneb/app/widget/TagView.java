/*
 * Draws one tag as centred single-line text on a rounded GradientDrawable, and reports clicks and
 * long clicks with the position given at construction and the current text.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.Tools;

/**
 * 单个标签：圆角背景上的一行文字，点击、长按时把自己在 TagContainerLayout 中的位置和文字交给监听。
 * 默认为主题色背景、白色文字。
 */
public class TagView extends TextView {

	private int mPosition;
	private OnTagClickListener mOnTagClickListener;
	/**
	 * Kept so setTagBackgroundColor can recolour the same drawable without building a new
	 * background.
	 */
	private GradientDrawable mBackground;

	public TagView(Context context, int position, String text) {
		super(context);
		// The position stays fixed for the tag's life; TagContainerLayout.setTags makes new tags
		// to number them again.
		this.mPosition = position;
		int paddingH = Tools.dip2px(context, 10.0F);
		int paddingV = Tools.dip2px(context, 5.0F);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setTextSize(14);
		setText(text);
		mBackground = new GradientDrawable();
		mBackground.setCornerRadius(Tools.dip2px(context, 3.0F));
		mBackground.setColor(context.getResources().getColor(R.color.appThemBg));
		setBackgroundDrawable(mBackground);
		setTextColor(context.getResources().getColor(R.color.white));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTagClickListener != null) {
					// The listener field is read at click time, so a listener set after
					// construction still applies; with no listener the click does nothing.
					mOnTagClickListener.onTagClick(mPosition, getText().toString());
				}
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onTagLongClick(mPosition, getText().toString());
					// True is returned only when a listener handled the long press; false leaves
					// the long press unhandled.
					return true;
				}
				return false;
			}
		});
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.mOnTagClickListener = listener;
	}

	public void setTagBackgroundColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	public void setTagTextColor(int color) {
		setTextColor(color);
	}

	public interface OnTagClickListener {
		void onTagClick(int position, String text);

		void onTagLongClick(int position, String text);

		/** 点击标签上的删除叉号；这里的标签不显示叉号 */
		void onTagCrossClick(int position);
	}
}
