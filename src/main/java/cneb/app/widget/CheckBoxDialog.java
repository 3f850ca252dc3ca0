/*
 * Shows a modal dialog with an optional title, one or two buttons and a two-option radio group,
 * built from checkbox_dialog in onCreate. The constructors only store texts, listeners and the
 * preselected option. Views are looked up in onCreate, so getSelectedGender and the color setters
 * work only after the dialog has been shown. A button click disables that button, dismisses the
 * dialog while the activity is alive, and then runs the caller's listener.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.Tools;

@SuppressLint("ResourceAsColor")
public class CheckBoxDialog extends Dialog{
	private static int style= R.style.advertdialog;

	private String TAG;
	private Activity mActivity;
	private String title;
	private String msg;
	private String left_btn_text, right_btn_text;
	private Button letf_btn, right_btn;
	private TextView title_tv;
	private ScrollView dialog_scroll;
	private View.OnClickListener l_leftBtn, l_rightBtn;

	private RadioGroup genderRadio;
	private RadioButton radio01, radio02;
	/**
	 * whichBtn is "1" or "2" to preselect the first or second option; any other value, null or
	 * empty leaves both options unchecked.
	 */
	private String radio01Text, radio02Text, whichBtn;
	public CheckBoxDialog(Activity context,String TAG,View.OnClickListener l_leftBtn,View.OnClickListener l_rightBtn,String title,String msg,String left_btn_text, String right_btn_text,String whichBtn) {
		super(context,style);
		this.mActivity = context;
		this.TAG = TAG;
		this.msg = msg;
		this.title = title;
		this.l_leftBtn = l_leftBtn;
		this.l_rightBtn = l_rightBtn;
		this.left_btn_text = left_btn_text;
		this.right_btn_text = right_btn_text;
		this.whichBtn = whichBtn;
	}

	public CheckBoxDialog(Activity context,String TAG,View.OnClickListener l_leftBtn,View.OnClickListener l_rightBtn,String title,String msg,String left_btn_text, String right_btn_text,String whichBtn, String radio01Text, String radio02Text) {
		super(context,style);
		this.mActivity = context;
		this.TAG = TAG;
		this.msg = msg;
		this.title = title;
		this.l_leftBtn = l_leftBtn;
		this.l_rightBtn = l_rightBtn;
		this.left_btn_text = left_btn_text;
		this.right_btn_text = right_btn_text;
		this.whichBtn = whichBtn;
		this.radio01Text = radio01Text;
		this.radio02Text = radio02Text;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkbox_dialog);
		// Outside touches never close it, so only a button or the back key does.
		this.setCanceledOnTouchOutside(false);
		letf_btn = (Button)this.findViewById(R.id.checkbox_dialog_left);
		right_btn = (Button)this.findViewById(R.id.checkbox_dialog_right);
		title_tv = (TextView)this.findViewById(R.id.checkbox_dialog_title);
		letf_btn.setText(left_btn_text);
		right_btn.setText(right_btn_text);
		if(!TextUtils.isEmpty(title)) title_tv.setText(title); else title_tv.setVisibility(View.GONE);
		if(l_leftBtn != null) {
			letf_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling first stops a quick second tap from running the listener again.
					letf_btn.setEnabled(false);

					// With no activity the listener is skipped as well, not just the dismiss.
					if (mActivity == null) {
						return;
					}
					// The dismiss is skipped while the activity is finishing or the dialog is not
					// showing; the listener still runs afterwards.
					if (!mActivity.isFinishing() && CheckBoxDialog.this.isShowing()) {
						CheckBoxDialog.this.dismiss();
					}
					if (l_leftBtn != null)
						l_leftBtn.onClick(v);
				}
			});
		}else{
			//单按钮
			letf_btn.setVisibility(View.GONE);
			// Single-button mode: with no left listener the left button is hidden and the right
			// button turns transparent, so the whole llBtn row acts as the button.
			right_btn.setBackgroundColor(Tools.getColor(mActivity, R.color.transparent));
			final LinearLayout llBtn = (LinearLayout)findViewById(R.id.llBtn);
			// A tap anywhere in the row runs the same disable, dismiss and right-listener sequence
			// as the button itself.
			llBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					right_btn.setEnabled(false);

					if (mActivity == null) {
						return;
					}
					if (!mActivity.isFinishing() && CheckBoxDialog.this.isShowing()) {
						CheckBoxDialog.this.dismiss();
					}
					if (l_rightBtn != null)
						l_rightBtn.onClick(view);
				}
			});
			// Swaps the row background for press feedback; returning false lets the button's own
			// click handling still run.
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
		// Set in both modes; in single-button mode both this button and the row lead to
		// l_rightBtn.
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_btn.setEnabled(false);

				if (mActivity == null) {
					return;
				}
				if (!mActivity.isFinishing() && CheckBoxDialog.this.isShowing()) {
					CheckBoxDialog.this.dismiss();
				}
				if (l_rightBtn != null)
					l_rightBtn.onClick(v);
			}
		});

		genderRadio = (RadioGroup) findViewById(R.id.checkbox_radio_group);
		radio01 = (RadioButton) findViewById(R.id.checkbox_dialog_radio01);
		radio02 = (RadioButton) findViewById(R.id.checkbox_dialog_radio02);

		// Both calls need the radio views found just above, so they must stay after those lookups.
		setRadioText();
		setRadioChecked();

	}

	/**
	 * Returns "1" only when the first option is checked and "2" otherwise, including when nothing
	 * is checked; it throws NullPointerException if called before onCreate.
	 */
	public String getSelectedGender() {
		if(genderRadio.getCheckedRadioButtonId() == R.id.checkbox_dialog_radio01) {
			return "1";
		}
		else
			return "2";
	}

	/**
	 * Before onCreate the buttons are null, and the call silently does nothing.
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
	 * 设置RadioButton 对应text
	 */
	private void setRadioText()
	{
		if(radio01Text != null && !radio01Text.equals(""))
		{
			// The three leading spaces pad the label away from the radio mark; null or empty text
			// keeps the layout's own label.
			radio01.setText("   " + radio01Text);
		}
		if(radio02Text != null && !radio02Text.equals(""))
		{
			radio02.setText("   " + radio02Text);
		}
	}

	/**
	 * 默认设置选中项
	 */
	private void setRadioChecked()
	{
		String whichID;
		if(whichBtn != null && !whichBtn.equals(""))
		{
			whichID= whichBtn;
		}else
		{
			return;
		}
		if(whichID.equals("1"))
		{
			radio01.setChecked(true);
		}
		else if(whichID.equals("2"))
		{
			radio02.setChecked(true);
		}

	}

	@Override
	public void cancel() {
		super.cancel();
	}

}
