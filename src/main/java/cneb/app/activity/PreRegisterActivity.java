/*
 * Runs the first registration step: the user enters a phone number, requests an SMS code, then has
 * the server verify the pair before moving on to CompleteRegisterActivity. Two text watchers
 * enable the buttons from the field contents. mCountDownTimer is shared state that is non-null
 * only during the 60-second resend wait and keeps the get-code button disabled. Requests go
 * through mHttpUtils, which initData creates after initView. A RESULT_OK from the next screen
 * (request code 100) is passed back to this screen's caller, and this screen closes.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.Result;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 类名：PreRegisterActivity.java
 * 描述：注册界面
 */
public class PreRegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PreRegisterActivity.class.getSimpleName();
	/**------------------------------变量定义区------------------------------------*/
	private BaseActivity mContext;
	/** 手机号码 */
	private EditText mEtPhone;
	private LinearLayout llIphoneIcon;
	private LinearLayout llVerifyIcon;
	
	/** 验证码 */
	private EditText mEtSmsCode;
	/** 下一步 */
	private Button mBtnNext;
	/** 获取验证码 */
	private Button mBtnGetSmsCode;
	/** 返回按钮 */
	private Button mBtnReturn;
	/** 头部容器视图 */
	private View mTitleView;

	/**
	 * Non-null only while the resend countdown runs; onFinish resets it to null, and the phone
	 * watcher checks that.
	 */
	private CountDownTimer mCountDownTimer;
	
	 /**------------------------------初始化方法区------------------------------------*/
	/**
	 * @see Activity#onCreate(Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_register);
		showBack();
		mContext = this;
		setTopTitle(R.string.preRegisterPage);
		initView();
		initData();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleView = findViewById(R.id.title_bar);
		mTitleView.findViewById(R.id.base_top_back).setBackgroundResource(R.drawable.icon_blue_arrow);
		mTitleView.setBackgroundResource(R.color.transparent);
		
		mEtPhone = (EditText) findViewById(R.id.etPrePhone);
		//输入框光标颜色
		setEtCursorColor(mEtPhone);
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		
		llIphoneIcon = (LinearLayout) findViewById(R.id.llIphoneIcon);
		llVerifyIcon = (LinearLayout) findViewById(R.id.llVerifyIcon);
		
		mEtSmsCode = (EditText) findViewById(R.id.etPreSmsCode);
		//输入框光标颜色
		setEtCursorColor(mEtSmsCode);
		mEtSmsCode.setInputType(InputType.TYPE_CLASS_PHONE);
		
		mBtnGetSmsCode = (Button) findViewById(R.id.btnPreGetSmsCode);
		// Both action buttons start disabled, and the watchers below turn them on once the fields
		// have text.
		mBtnGetSmsCode.setEnabled(false);
		mBtnNext = (Button) findViewById(R.id.btnPreNext);
		mBtnNext.setEnabled(false);
		mBtnReturn = (Button) findViewById(R.id.btnPreReturn);
		
		bindListener(mBtnGetSmsCode);
		bindListener(mBtnNext);
		bindListener(mBtnReturn);
		
		mEtPhone.addTextChangedListener(new MyTextWatcher(mEtPhone));
		//文本改变监听
		mEtPhone.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed length is used, so input made only of spaces counts as empty and
				// disables both buttons.
				if(mEtPhone.getText().toString().trim().length() >=1 ){
					llIphoneIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					if(mEtSmsCode.getText().toString().trim().length() >= 1){
						// Next is not turned off here when the code is empty, because the code
						// watcher already disabled it when that field emptied.
						mBtnNext.setEnabled(true);
					}
					// Editing the phone during the countdown keeps get-code off: with 30 s left
					// the timer is non-null, so this is setEnabled(false).
					mBtnGetSmsCode.setEnabled(mCountDownTimer == null);	// 倒计时中不可再获取
				}else{
					llIphoneIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnNext.setEnabled(false);
					mBtnGetSmsCode.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mEtSmsCode.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next needs both fields to be non-empty after trimming; a code of "1234" with an
				// empty phone leaves it disabled.
				if(mEtSmsCode.getText().toString().trim().length() >= 1){
					llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					if(mEtPhone.getText().toString().trim().length() >= 1){
						mBtnNext.setEnabled(true);
					}else{
						mBtnNext.setEnabled(false);
					}
				}else{
					llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnNext.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		mEtPhone.postDelayed(new Runnable() {
			
			public void run() {
				Tools.showKeyboard(PreRegisterActivity.this);
			}
		}, 200L);
		
	}
	/**
	 * 初始化业务数据
	 */
	private void initData() {
		mHttpUtils = new HttpUtils();
	}
	
	/*
	 *绑定监听方法
	 * @param view
	 */
	private void bindListener(View view) {
		view.setOnClickListener(this);
	}
	/**
	 * 绑定视图点击事件
	 * @see OnClickListener#onClick(View)
	 */
	public void onClick(View v) {
		super.onClick(v);
		// Spaces inside the number are removed as well, so "138 0013 8000" becomes "13800138000"
		// before Tools.isPhoneNumber checks it.
		String phone = mEtPhone.getText().toString().trim().replaceAll(" ", "");
		switch (v.getId()) {
		case R.id.btnPreNext:
			// 判断手机号合法
			if (Tools.isPhoneNumber(phone)) {
				String code = mEtSmsCode.getText().toString().trim();
				// Codes shorter than 4 characters, such as "123", are rejected locally without any
				// request.
				if (code.length() < 4) {
					showToastDlg(Tools.getStr(PreRegisterActivity.this,
							R.string.codeErrorTips));
					break;
				} else {
					if (!NetUtil.hasNetwork(PreRegisterActivity.this)) {
						ToastUtils.showToast(mContext, R.string.common_net_error);
						break;
					} else {
						//验证账号
						reqVerfiyAccount(phone, code);
					}
				}
			} else {
				showToastDlg(Tools.getStr(PreRegisterActivity.this,
						R.string.phoneFormatErrorTips));
			}
			break;
		case R.id.btnPreGetSmsCode:
			if (Tools.isPhoneNumber(phone)) {
				if (!NetUtil.hasNetwork(PreRegisterActivity.this)) {
					showToastDlg(Tools.getStr(mContext, R.string.common_net_error));
					break;
				}
				// The countdown starts as soon as the request is sent, without waiting for the
				// reply, so a failed request still locks the button for 60 seconds.
				reqSmsCode(phone);
				codeCountDown();
			} else {
				showToastDlg(Tools.getStr(PreRegisterActivity.this,
						R.string.phoneFormatErrorTips));
			}
			break;
		case R.id.btnPreReturn:
			finish();
			break;
		default:
			break;
		}
	}

	private HttpUtils mHttpUtils;
	/**
	 * 同步加载
	 * @param url 地址
	 */
	private void syncReq(String url) {
		// An empty or null url throws before the network check; with no network it shows a toast
		// and returns.
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("url == null");
		}
		if (!NetUtil.hasNetwork(PreRegisterActivity.this)) {
			ToastUtils.showToast(PreRegisterActivity.this, R.string.common_net_error);
			return;
		}
	}
	
	/**
	 * 获取验证码按钮倒计时
	 */
	private void codeCountDown(){
		mBtnGetSmsCode.setEnabled(false);
		// The timer runs 60000 ms in total with a tick every 1000 ms, so the label counts down
		// about once per second.
		mCountDownTimer = new CountDownTimer(60000L, 1000L) {
			/*
			 * @see android.os.CountDownTimer#onTick(long)
			 */
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the remainder: 45300 ms left shows "45 秒".
				mBtnGetSmsCode.setText(millisUntilFinished/1000+" 秒");
			}
			
			/*
			 * @see android.os.CountDownTimer#onFinish()
			 */
			@Override
			public void onFinish() {
				mBtnGetSmsCode.setText("重新获取");
				mBtnGetSmsCode.setEnabled(true);
				// Setting the timer back to null lets the phone watcher enable the button again on
				// the next edit.
				mCountDownTimer = null;
			}
		};
		mCountDownTimer.start();
	}
	
	/*
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LogTools.d(TAG, "requestCode:"+requestCode,"resultCode:"+resultCode);
		// Only the request-100 result with RESULT_OK is relayed; its data goes back unchanged to
		// this screen's caller, and this screen closes.
		if (RESULT_OK==resultCode&&100==requestCode) {
			setResult(RESULT_OK, data);
			finish();
		}
		
	}
	
	/**
	 * 获取短信验证码请求
	 * @param phone 电话号码
	 */
	public void reqSmsCode(String phone) {
		// The phone is appended to the query string unencoded, after type=YZM.
		String url = "http://uc.portal.example:8080/AppShortMessage" + "?type="+"YZM"+"&phone="+ phone ;
		LogTools.d(TAG, url);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url,
			new RequestCallBack<String>(){

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					LogTools.d(TAG, "获取验证码失败...",msg);
					showToastDlg(Tools.getStr(mContext, R.string.codeErrorTips));
					e.printStackTrace();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String json = info.result;
					LogTools.d(TAG, "获取验证码...",json);
					Gson gson = new Gson();
					Result result = null;
					try {
						// Gson returns null for an empty body and throws JsonSyntaxException for
						// non-JSON; both end as a null result handled below.
						result = gson.fromJson(json, new TypeToken<Result>(){}.getType());
					} catch (JsonSyntaxException e) {	// 回复不是JSON：同没有结果
						e.printStackTrace();
					}
					if (null == result) {
						showToastDlg(Tools.getStr(mContext, R.string.getSmsCodeFail));
						return;
					}
					// Status 1 means success and shows the server message as a toast; any other
					// status shows it in a dialog.
					if (result.getStatus() != 1) {
						showToastDlg(result.getMessage());
					} else {
						ToastUtils.showToast(PreRegisterActivity.this, result.getMessage());
					}
				}
			});
	}
	
	/**
	 * 验证用户账号请求
	 * @param phone 手机号码
	 * @param code 短信验证码
	 */
	private void reqVerfiyAccount(final String phone,final String code){
		// phone and code are final because the callback reads phone. nanoTime makes each URL
		// distinct, so two checks of the same phone and code never send identical requests.
		String url = "http://uc.portal.example:8080/valitdateShortMessage/REG" + "?phone="+phone+"&cyzm="+code+"&datestamp="+System.nanoTime();
		mHttpUtils.send(
			HttpRequest.HttpMethod.GET,
			url,
			new RequestCallBack<String>() {
				
				public void onStart() {
					super.onStart();
					// The loading dialog opened here is dismissed at the start of both onFailure
					// and onSuccess.
					showLoadingDialog();
				}
				
				public void onFailure(HttpException exception, String msg) {
					dismissLoadingDialog();
					showToastDlg(Tools.getStr(mContext, R.string.verifyAcouutErrorTips));
					exception.printStackTrace();
				}
				
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissLoadingDialog();
					String json = responseInfo.result;
					LogTools.json(TAG,json);
					dismissLoadingDialog();
					Result result = null;
					try {
						result = new Gson().fromJson(json,
								new TypeToken<Result>() {}.getType());
					} catch (JsonSyntaxException e) {	// 回复不是JSON：同没有结果
						e.printStackTrace();
					}
					// An unparseable or empty reply ends here with no message to the user.
					if (result == null) {
						return;
					} else if (result.getStatus() != 1) {
						showToastDlg(result.getMessage());
					} else {
						Intent intent = new Intent();
						intent.putExtra("key_trans_phone", phone);
						intent.setClass(PreRegisterActivity.this,CompleteRegisterActivity.class);
						// onActivityResult matches request code 100 to relay the final
						// registration result.
						startActivityForResult(intent, 100);
						ToastUtils.showToast(PreRegisterActivity.this,
								result.getMessage());
					}
				}
			});
	}
	
}
