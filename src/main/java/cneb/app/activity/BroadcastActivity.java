/*
 * Lets the user enter a three-character broadcast code and registers it as this device's push
 * alias through JPushInterface.setAlias. The OK button is enabled only while the trimmed input is
 * non-blank. A click checks the length, shows a loading dialog and posts CHANGE_DATA to the
 * handler, which calls setJpush. The alias callback then posts SUCCESS or FAIL back to the same
 * handler, which toasts and closes the screen on success. A separate button toggles masked and
 * plain display of the input, and the back key hides the keyboard before finishing.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import java.util.Set;

public class BroadcastActivity extends BaseActivity{
	private static final String TAG = BroadcastActivity.class.getSimpleName();
	/**
	 * Message codes for the handler: CHANGE_DATA carries the entered text in obj, while SUCCESS
	 * and FAIL carry nothing and come from the alias callback.
	 */
	private final int CHANGE_DATA = 0;
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	private EditText input;
	private Button mBtnOk;
	private LinearLayout llBroadCastIcon;
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the activity;
	 * the setAlias callback posts here so toasts and finish() run on that thread.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_DATA:
				dismissLoadingDialog();
				String text = (String) msg.obj;
				// The text is the input that already passed the non-empty and length-3 checks in
				// the OK click listener.
				setJpush(text);
				break;
			case SUCCESS:
				dismissLoadingDialog();
				ToastUtils.showToast(BroadcastActivity.this, "设置成功");
				// Only success closes the screen; on FAIL the dialog is dismissed and the user
				// stays on the form and can try again.
				finish();
				break;
			case FAIL:
				dismissLoadingDialog();
				ToastUtils.showToast(BroadcastActivity.this, "设置失败");
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True means the next tap on the show-plaintext button switches the input to plain display;
	 * each tap flips it.
	 */
	private boolean isHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast);
		setTopTitle(R.string.broadcast_title_text);
		findView();
		showBack();
	}
	
	private void findView(){
		llBroadCastIcon = (LinearLayout) findViewById(R.id.llBroadCastIcon);
		input = (EditText) findViewById(R.id.broadcast_input);
		setEtCursorColor(input);
		mBtnOk = (Button) findViewById(R.id.broadcast_ok_btn);
		mBtnOk.setEnabled(false);//默认未填写，禁用按钮
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if(TextUtils.isEmpty(text))
					ToastUtils.showToast(BroadcastActivity.this, R.string.broadcast_null_tips);
				else{
					// The length is taken on the untrimmed text, so two characters plus a space
					// pass, while "12" gets this toast and returns before any dialog is shown,
					// even though the watcher enabled the button.
					if(text.length() != 3){
						ToastUtils.showToast(BroadcastActivity.this, "口令必须是3位数字");
						return;
					}
					showLoadingDialog();
					Message msg = handler.obtainMessage();
					msg.what = CHANGE_DATA;
					msg.obj = text;
					handler.sendMessage(msg);
				}
			}
		});

		// Posted through the input view's queue with a 200 ms delay instead of being called
		// directly from onCreate.
		input.postDelayed(new Runnable() {
			@Override
			public void run() {
				Tools.showKeyboard(BroadcastActivity.this);
			}
		}, 200);
		
		final View showText=findViewById(R.id.btnShowPlaintext);
		showText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the characters as typed;
				// PasswordTransformationMethod masks them again.
				if(isHidden)		
					input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());		
				else		
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());			
				isHidden=!isHidden;
				input.postInvalidate();	
				//切换后将EditText光标置于末尾
				CharSequence charSequence = input.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		input.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any non-blank character enables the button and switches the icon background;
				// clearing or typing only spaces disables it again.
				String trim = input.getText().toString().trim();
				if(trim.length() >= 1){
					llBroadCastIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					mBtnOk.setEnabled(true);
				}else{
					llBroadCastIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnOk.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			
		});
	}
	
	private void setJpush(final String text){
		// The call returns at once; gotResult reports later, and responseCode 0 is treated as
		// success while any other value posts FAIL.
		JPushInterface.setAlias(this, text, new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				LogTools.d(TAG, "设置广播口令："+text,"接口返回标识："+responseCode);
				if(responseCode != 0){
					handler.sendEmptyMessage(FAIL);
				}else{
					handler.sendEmptyMessage(SUCCESS);
				}
			}
		});
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		//返回键：关闭软键盘并退出
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
    		// The keyboard is closed before finish(); this branch consumes both the press and the
    		// release of the back key.
    		Tools.closeKeyboard(this, input);
    		finish();
    		return true;
    	}
    	return super.dispatchKeyEvent(event);
    }

}
