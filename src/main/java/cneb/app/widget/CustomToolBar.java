/*
 * Builds a title bar from layout_common_toolbar, configured entirely by XML attributes read once
 * in initView. Those attributes decide which of the left button, left text, right button, right
 * text and title are shown, their texts, the two button backgrounds and whether the theme
 * background is painted. The inflated bar becomes this layout's first child, and the getters hand
 * its buttons and containers to callers for listeners or further changes.
 */
package cneb.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.Tools;

/**
 * 自定义标题栏
 * 
 */
public class CustomToolBar extends LinearLayout {
	private Button mLeftBtn;
	private TextView mRightBtn;
	private TextView mRightTv;
	private LinearLayout mllRightBtn;
	private LinearLayout mLlRightTv;

	private String titleText;
	private Boolean isTitleVisible;

	private String leftTvText;
	private Boolean isLeftBtnVisible;
	private Boolean isLeftTvVisible;
	private int leftResId;

	private int rightResId;
	private Boolean isRightBtnVisible;
	private Boolean isRightTvVisible;
	private String rightTvText;

	private int backgroundResId;

	public CustomToolBar(Context context) {
		this(context, null);
	}

	public CustomToolBar(Context context, AttributeSet atters) {
		this(context, atters, 0);
	}

	public CustomToolBar(Context context, AttributeSet atters, int defStyle) {
		super(context, atters, defStyle);
		initView(atters);
	}

	public void initView(AttributeSet attrs) {
		// The numeric indices below are positions in the CustomToolBar styleable array, so
		// reordering the attributes in that declaration changes what each read returns.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomToolBar);
		isLeftBtnVisible = typedArray.getBoolean(2, false);
		// A value of -1 means the attribute is absent, which leaves the layout's own background in
		// place.
		leftResId = typedArray
				.getResourceId(1, -1);
		isLeftTvVisible = typedArray.getBoolean(4, false);
		if (typedArray.hasValue(3))
			leftTvText = typedArray.getString(3);

		isRightBtnVisible = typedArray.getBoolean(6, false);
		rightResId = typedArray
				.getResourceId(5, -1);
		isRightTvVisible = typedArray.getBoolean(8, false);
		if (typedArray.hasValue(7))
			rightTvText = typedArray.getString(7);

		isTitleVisible = typedArray.getBoolean(10, false);
		if (typedArray.hasValue(9))
			titleText = typedArray.getString(9);

		backgroundResId = typedArray.getResourceId(0, -1);

		// All reads must happen before recycle; the TypedArray cannot be used afterwards.
		typedArray.recycle();
		View view = View.inflate(getContext(), R.layout.layout_common_toolbar, null);

		mLeftBtn = (Button) view.findViewById(R.id.toolbar_left_btn);
		TextView mLeftTv = (TextView) view.findViewById(R.id.toolbar_left_tv);
		TextView mTitleTv = (TextView) view.findViewById(R.id.toolbar_title_tv);
		mllRightBtn = (LinearLayout) view.findViewById(R.id.llRigthBtn);
		mRightBtn = (TextView) view.findViewById(R.id.toolbar_right_btn);
		mRightTv = (TextView) view.findViewById(R.id.toolbar_right_tv);
		mLlRightTv = (LinearLayout)view.findViewById(R.id.llRightTv);
		RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.toolbar_content_rlyt);

		// These flags only switch views on; a false flag leaves whatever visibility the layout
		// file gives.
		if (isLeftBtnVisible) {
			mLeftBtn.setVisibility(View.VISIBLE);
		}
		if (isLeftTvVisible) {
			mLeftTv.setVisibility(View.VISIBLE);
		}
		if (isRightBtnVisible) {
			mRightBtn.setVisibility(View.VISIBLE);
		}
		if (isRightTvVisible) {
			mLlRightTv.setVisibility(View.VISIBLE);
			mRightTv.setVisibility(View.VISIBLE);
		}
		if (isTitleVisible) {
			mTitleTv.setVisibility(View.VISIBLE);
		}

		// Texts are set even on hidden views, and a missing attribute passes null, which TextView
		// shows as empty.
		mLeftTv.setText(leftTvText);
		mRightTv.setText(rightTvText);
		mTitleTv.setText(titleText);

		if (leftResId != -1) {
			mLeftBtn.setBackgroundResource(leftResId);
		}
		if (rightResId != -1) {
			mRightBtn.setBackgroundResource(rightResId);
		}
		// Any background resource counts only as a switch: the color applied is always
		// R.color.appThemBg, not the referenced resource.
		if (backgroundResId != -1) {
			rLayout.setBackgroundColor(Tools.getColor(getContext(), R.color.appThemBg));
		}

		addView(view, 0);

	}

	public Button getLeftBtn() {
		return mLeftBtn;
	}

	public TextView getRightBtn() {
		return mRightBtn;
	}

	/**
	 * mllRightBtn's visibility is never changed in initView, so callers show or hide it
	 * themselves.
	 */
	public LinearLayout getLLRightBtn() {
		return mllRightBtn;
	}

	public TextView getRightTv() {
		return mRightTv;
	}

	public LinearLayout getllRightTv() {
		return mLlRightTv;
	}
}
