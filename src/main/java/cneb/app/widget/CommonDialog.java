/*
 * Shows a modal dialog with an optional title, an optional message and one or two buttons, laid
 * out from common_dialog in onCreate. The constructors only store texts and listeners, so the
 * color setters reach the buttons only after the dialog is shown. A click disables the pressed
 * control, dismisses the dialog while the activity is alive, then calls the caller's listener.
 * Passing a null left listener switches to a single right button whose whole row is clickable.
 */
package cneb.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;

@SuppressLint("ResourceAsColor")
public class CommonDialog extends Dialog{
	private static int style= R.style.advertdialog;
	private int scrollHeight=0;
	private String TAG;
	private Activity mActivity;
	private String title;
	private String msg;
	private String left_btn_text, right_btn_text;
	private Button letf_btn, right_btn;
	private TextView title_tv;
	private TextView mTvMsg;
	private ScrollView dialog_scroll;
	private View.OnClickListener l_leftBtn, l_rightBtn;

	public CommonDialog(Activity context,String TAG,View.OnClickListener l_leftBtn,View.OnClickListener l_rightBtn,String title,String msg,String left_btn_text, String right_btn_text) {
		super(context,style);
		this.mActivity = context;
		this.TAG = TAG;
		this.msg = msg;
		this.title = title;
		this.l_leftBtn = l_leftBtn;
		this.l_rightBtn = l_rightBtn;
		this.left_btn_text = left_btn_text;
		this.right_btn_text = right_btn_text;
	}

	public CommonDialog(Activity context,String TAG,View.OnClickListener l_leftBtn,View.OnClickListener l_rightBtn,String title,String msg,String left_btn_text, String right_btn_text,int scrollHeight) {
		super(context,style);
		this.mActivity = context;
		this.TAG = TAG;
		this.msg = msg;
		this.title = title;
		this.l_leftBtn = l_leftBtn;
		this.l_rightBtn = l_rightBtn;
		this.left_btn_text = left_btn_text;
		this.right_btn_text = right_btn_text;
		this.scrollHeight=scrollHeight;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_dialog);  
        // Outside touches never dismiss the dialog; only a button or the back key closes it.
        this.setCanceledOnTouchOutside(false);
		letf_btn = (Button)this.findViewById(R.id.common_dialog_left);
		right_btn = (Button)this.findViewById(R.id.common_dialog_right);
		title_tv = (TextView)this.findViewById(R.id.common_dialog_title);
		mTvMsg = (TextView) this.findViewById(R.id.common_dialog_msg);
		letf_btn.setText(left_btn_text);
		right_btn.setText(right_btn_text);
		if(!TextUtils.isEmpty(title)) title_tv.setText(title); else title_tv.setVisibility(View.GONE);
		// The message is logged under TAG before it is displayed; an empty or null message hides
		// the message view.
		if(!TextUtils.isEmpty(msg)){
			LogTools.d(TAG, msg);
			mTvMsg.setText(msg);
			mTvMsg.setTextColor(Tools.getColor(mActivity, R.color.dlgContentColor));
		}
		else
			mTvMsg.setVisibility(View.GONE);
		if(l_leftBtn != null) {
			letf_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled first so that a fast second tap cannot run the listener again.
					letf_btn.setEnabled(false);

					if (mActivity == null) {
						return;
					}
					// The dismiss is skipped when the activity is finishing or the dialog is not
					// showing, but the listener still runs; a null activity skips both.
					if (!mActivity.isFinishing() && CommonDialog.this.isShowing()) {
						CommonDialog.this.dismiss();
					}
					if (l_leftBtn != null)
						l_leftBtn.onClick(v);
				}
			});
		}else{
			//单按钮
			letf_btn.setVisibility(View.GONE);
			// Single-button mode: the right button goes transparent so llBtn's background shows
			// through, and the whole row takes clicks.
			right_btn.setBackgroundColor(Tools.getColor(mActivity, R.color.transparent));
			final LinearLayout llBtn = (LinearLayout)findViewById(R.id.llBtn);
			llBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					right_btn.setEnabled(false);

					if (mActivity == null) {
						return;
					}
					if (!mActivity.isFinishing() && CommonDialog.this.isShowing()) {
						CommonDialog.this.dismiss();
					}
					if (l_rightBtn != null)
						l_rightBtn.onClick(view);
				}
			});
			// Mirrors press and release onto llBtn's background; returning false keeps the
			// button's normal click behaviour.
			right_btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ll_common_dlg_press));
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						llBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ll_common_dlg_bg));
						break;
					}
					return false;
				}
			});
		}
	    // Registered in both modes, so in single-button mode the row and the button both end in
	    // l_rightBtn.
	    right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_btn.setEnabled(false);

				if (mActivity == null) {
					return;
				}
				if (!mActivity.isFinishing() && CommonDialog.this.isShowing()) {
					CommonDialog.this.dismiss();
				}
				if (l_rightBtn != null)
					l_rightBtn.onClick(v);
			}
		});
	}
	
	/**
	 * Has no effect before onCreate, since the buttons are looked up there.
	 */
	public void setLeftBtnTvColor(int color) {
		if (letf_btn != null) {
			letf_btn.setTextColor(color);
		}
	}
	
	public void setRightBtnTvColor(int color) {
		if (right_btn != null) {
			right_btn.setTextColor(color);
		}
	}
	
	/**
	 * Only defers to Dialog.cancel, so cancelling behaves as in the base class and runs no button
	 * listener.
	 */
	@Override
	public void cancel() {
		super.cancel();
	}

}
