/*
 * Runs a two-step password recovery screen: the user verifies a phone number with an SMS code,
 * then enters a new password. Text watchers on each input switch the clear icons, icon backgrounds
 * and button enabled states as fields become empty or non-empty. Clicks go through onClick, which
 * checks the input and network and then calls one of three HTTP requests. A successful
 * verification stores the user id and sign, hides the verify panel and shows the password panel.
 * The final request sends the new password with those stored values and closes the activity on
 * success.
 */
package cneb.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/** 找回密码 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag used by every LogTools call in the request callbacks.
	 */
	private static final String TAG = FindPwdActivity.class.getSimpleName();

	// 校验账号
	private LinearLayout mLlVerify;
	private LinearLayout llIphoneIcon, llVerifyIcon;
	private EditText mEtVerifyPhone, mEtVerifyCode;
	private Button mBtnNextVerify;

	// 设置密码
	private LinearLayout mLlModifyPwd, llNewPwdIcon, llNewAginPwdIcon;
	private EditText mEtNewPwd, mEtAgainNewPwd;
	private Button mBtnFinish;
	private CheckBox mCbShowPwd;

	private BaseActivity mContext;
	private Button mBtnGetVerifyCode;
	private TextView mTvContentTitle;
	/**
	 * Created in initData, after initView, so it exists before any click can send a request.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Non-null only while a countdown is running; the phone watcher reads it to keep the get-code
	 * button disabled, and onFinish sets it back to null.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Filled only by a successful reqVerfiyAccount and placed in the reqModifyPwd URL path.
	 */
	private String mUsrId;
	/**
	 * Set together with mUsrId and sent as the sign parameter when the password is changed.
	 */
	private String mSgin;
	private ImageView ivClearPhone;
	private ImageView ivCleaCode;
	private View mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		showBack();

		mContext = this;

		initView();
		// initData runs after initView, so mHttpUtils is null while the views are wired; this is
		// harmless because the listeners only use it on a later click.
		initData();
	}

	private void initView() {
		mTvContentTitle = (TextView) findViewById(R.id.tvContentTitle);

		mTitleView = (View) findViewById(R.id.title_bar);
		((View) mTitleView.findViewById(R.id.base_top_back))
				.setBackgroundResource(R.drawable.icon_blue_arrow);
		mTitleView.setBackgroundResource(R.color.transparent);

		// 验证帐号
		initVerifyPage();

		// 设置新密码
		initModifyPwdPage();
	}

	private void initData() {
		mHttpUtils = new HttpUtils();
	}

	private void initVerifyPage() {
		mLlVerify = (LinearLayout) findViewById(R.id.llVerify);
		mEtVerifyPhone = (EditText) findViewById(R.id.etPhone);
		setEtCursorColor(mEtVerifyPhone);
		mEtVerifyPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		llIphoneIcon = (LinearLayout) findViewById(R.id.llIphoneIcon);

		llVerifyIcon = (LinearLayout) findViewById(R.id.llVerifyIcon);
		mEtVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		setEtCursorColor(mEtVerifyCode);
		mEtVerifyCode.setInputType(InputType.TYPE_CLASS_PHONE);

		ivClearPhone = (ImageView) findViewById(R.id.ivClearPhone);
		ivCleaCode = (ImageView) findViewById(R.id.ivCleaCode);

		mBtnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode);
		mBtnNextVerify = (Button) findViewById(R.id.btnNext);
		// Next stays disabled until the code watcher sees both the phone and the code as
		// non-empty.
		mBtnNextVerify.setEnabled(false);
		
		// The starting state depends on whether the phone field already holds text when the page
		// is built; an empty field disables the get-code button.
		if(TextUtils.isEmpty(mEtVerifyPhone.getText().toString().trim())) {
			mBtnGetVerifyCode.setEnabled(false);
		} else {
			mBtnGetVerifyCode.setBackgroundResource(R.drawable.btn_get_code_nor);
			mBtnGetVerifyCode.setEnabled(true);
		}

		bindListener(ivClearPhone);
		bindListener(ivCleaCode);
		bindListener(mBtnGetVerifyCode);
		bindListener(mBtnNextVerify);

		// Two watchers are attached to the phone field, and both run on every change:
		// MyTextWatcher first, then the anonymous one below.
		mEtVerifyPhone.addTextChangedListener(new MyTextWatcher(mEtVerifyPhone));
		mEtVerifyPhone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A field that holds only spaces trims to length 0 and is treated as empty.
				if (mEtVerifyPhone.getText().toString().trim().length() >= 1) {
					ivClearPhone.setVisibility(View.VISIBLE);
					llIphoneIcon
							.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					// Next is only enabled here; it is left as it was when the code field is
					// empty, because the code watcher disables it in that case.
					if (mEtVerifyCode.getText().toString().trim().length() >= 1) {
						mBtnNextVerify.setEnabled(true);
					}
					// Even with a valid phone, the button stays disabled while a countdown runs;
					// for example, editing the phone 20 s after a request leaves it off until
					// onFinish clears the timer.
					mBtnGetVerifyCode.setEnabled(mCountDownTimer == null);	// 倒计时中不可再获取
				} else {
					ivClearPhone.setVisibility(View.GONE);
					llIphoneIcon
							.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnNextVerify.setEnabled(false);
					mBtnGetVerifyCode.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mEtVerifyCode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This watcher is the one that disables Next when the phone is empty and the code
				// is not.
				if (mEtVerifyCode.getText().toString().trim().length() >= 1) {
					ivCleaCode.setVisibility(View.VISIBLE);
					llVerifyIcon.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					if (mEtVerifyPhone.getText().toString().trim().length() >= 1) {
						mBtnNextVerify.setEnabled(true);
					} else {
						mBtnNextVerify.setEnabled(false);
					}
				} else {
					ivCleaCode.setVisibility(View.GONE);
					llVerifyIcon
							.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnNextVerify.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	
		// Runs 200 ms after setup; the keyboard opens only when the phone field is still empty,
		// and otherwise the method returns with nothing done.
		mEtVerifyPhone.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(mEtVerifyPhone.getText().toString().trim())) {
					Tools.showKeyboard(FindPwdActivity.this);
				}
				
				String phone = mEtVerifyPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					return;
				}
				
				if (TextUtils.isEmpty(phone)) {
					Tools.showKeyboard(FindPwdActivity.this);
				}
				
				
			}
		}, 200);
	}
	

	private void initModifyPwdPage() {
		mLlModifyPwd = (LinearLayout) findViewById(R.id.llModifyPwd);
		mEtNewPwd = (EditText) findViewById(R.id.etNewPwd);
		setEtCursorColor(mEtNewPwd);
		mEtAgainNewPwd = (EditText) findViewById(R.id.etAgainNewPwd);
		setEtCursorColor(mEtAgainNewPwd);
		mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);

		llNewPwdIcon = (LinearLayout) findViewById(R.id.llNewPwdIcon);
		llNewAginPwdIcon = (LinearLayout) findViewById(R.id.llNewAginPwdIcon);
		mBtnFinish = (Button) findViewById(R.id.btnFinish);

		// Finish needs both password fields to be non-empty after trimming; each watcher below
		// enables it only when the other field also has text.
		mBtnFinish.setEnabled(false);
		bindListener(mBtnFinish);

		mEtNewPwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mEtNewPwd.getText().toString().trim().length() >= 1) {

					llNewPwdIcon
							.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					if (mEtAgainNewPwd.getText().toString().trim().length() >= 1) {
						mBtnFinish.setEnabled(true);
					}
				} else {
					llNewPwdIcon
							.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnFinish.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mEtAgainNewPwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mEtAgainNewPwd.getText().toString().trim().length() >= 1) {

					llNewAginPwdIcon
							.setBackgroundResource(R.drawable.comm_btn_bg_nor);
					if (mEtNewPwd.getText().toString().trim().length() >= 1) {
						mBtnFinish.setEnabled(true);
					}
				} else {
					llNewAginPwdIcon
							.setBackgroundResource(R.drawable.comm_btn_no_focus);
					mBtnFinish.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The checkbox changes only the first password field; the confirm field keeps its own
		// input display.
		mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 设置文本内容为密文，或者显示密码
				if (isChecked) {
					mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else { // 隐藏密码
					mEtNewPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// 定位光标位置使之在文本的尾部
				mEtNewPwd.setSelection(mEtNewPwd.getText().toString().length());
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so its ticks no longer update the button after the activity
		// is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	private void bindListener(View v) {
		v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.ivClearPhone:
			mEtVerifyPhone.setText("");
			break;

		case R.id.ivCleaCode:
			mEtVerifyCode.setText("");
			break;
			
		case R.id.btnGetVerifyCode:
			// Inner spaces are removed as well as outer ones, so " 12 34 " becomes "1234" before
			// the format check.
			String phone = mEtVerifyPhone.getText().toString().trim()
					.replaceAll(" ", "");
			if (!Tools.isPhoneNumber(phone)) {
				showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
				return;
			}

			// 判断网络
			if (!NetUtil.hasNetwork(this)) {
				showToastDlg(Tools.getStr(mContext, R.string.common_net_error));
				return;
			}

			// The countdown starts as soon as the request is sent and does not wait for the reply,
			// so a failed request still locks the button for 60 s.
			reqSmsCode(phone); // 获取验证码
			codeCountDown(); // 倒计时
			break;

		case R.id.btnNext:
			phone = mEtVerifyPhone.getText().toString().trim()
					.replaceAll(" ", "");
			if (!Tools.isPhoneNumber(phone)) {
				showToastDlg(Tools.getStr(this, R.string.phoneFormatErrorTips));
				return;
			}

			// Codes shorter than 4 characters after trimming are refused before any request; "123"
			// shows the code error, while "1234" is sent.
			String verifyCode = mEtVerifyCode.getText().toString().trim();
			if (verifyCode.length() < 4) {
				showToastDlg(Tools.getStr(this, R.string.codeErrorTips));
				return;
			}

			if (!NetUtil.hasNetwork(this)) {
				ToastUtils.showToast(mContext, R.string.common_net_error);
				return;
			}

			reqVerfiyAccount(phone, verifyCode);

			break;

		case R.id.btnFinish:
			// The request goes out only if isModifyPwd returns true for the two fields.
			if (!isModifyPwd(mEtNewPwd, mEtAgainNewPwd)) {
				return;
			}

			if (!NetUtil.hasNetwork(this)) {
				ToastUtils.showToast(mContext, R.string.common_net_error);
				return;
			}

			// The password is taken untrimmed, though the Finish button's enabled state is based
			// on the trimmed text.
			String newPwd = mEtNewPwd.getText().toString();
			reqModifyPwd(newPwd);

			break;

		default:
			break;
		}
	}

	/** 获取验证码倒计时 */
	private void codeCountDown() {
		// The button is disabled before the timer starts, so a second click cannot start another
		// request during the 60 s.
		mBtnGetVerifyCode.setEnabled(false);
		mCountDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, using integer division: 59400 ms left shows "59 秒".
				mBtnGetVerifyCode.setText((millisUntilFinished / 1000) + " 秒");
			}

			@Override
			public void onFinish() {
				// Resets the label, re-enables the button and clears the field, so the phone
				// watcher will allow a new request again.
				mBtnGetVerifyCode.setText("重新获取");
				mBtnGetVerifyCode.setEnabled(true);
				mCountDownTimer = null;
			}
		};

		mCountDownTimer.start();
	}

	/** 获取短信验证码 */
	public void reqSmsCode(String phone) {
		String url = "http://uc.service.example:8080/AppShortMessage?"
				+ "type=YZM" + "&phone=" + phone;
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String data) {
						LogTools.d(TAG, "获取验证码失败...", data);
						showToastDlg(Tools.getStr(mContext,
								R.string.getSmsCodeFail));
						e.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String data = info.result;
						LogTools.d(TAG, "获取验证码...", data);

						// An empty or non-JSON reply leaves this null, and the same failure text
						// is shown as for a network error.
						Result iResult = null;
						try {
							iResult = new Gson().fromJson(data,
									new TypeToken<Result>() {
									}.getType());
						} catch (JsonSyntaxException e) {	// 回复不是JSON：同没有结果
							e.printStackTrace();
						}

						if (iResult == null) {
							showToastDlg(Tools.getStr(mContext,
									R.string.getSmsCodeFail));
							return;
						}

						int status = iResult.getStatus();
						// Status 1 is success and its message appears as a toast; any other status
						// shows the server message in a dialog.
						if (status != 1) {
							showToastDlg(iResult.getMessage());
						} else {
							ToastUtils.showToast(FindPwdActivity.this,
									iResult.getMessage());
						}
					}
				});
	}

	/** 验证身份，成功后保存 userId 与 sign 并切换到设置密码页 */
	private void reqVerfiyAccount(String phone, String code) {
		// The code is URL-encoded; the System.nanoTime() value makes every request URL different.
		String url = "http://uc.service.example:8080/valitdateShortMessage/REP"
				+ "?phone=" + phone + "&cyzm=" + Uri.encode(code) + "&datestamp="
				+ System.nanoTime();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(HttpException e, String data) {
						LogTools.d(TAG, "验证身失败...", data);
						dismissLoadingDialog();
						showToastDlg(Tools.getStr(mContext,
								R.string.verifyAcouutErrorTips));
						e.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String data = info.result;
						LogTools.json(TAG, data);
						// The loading dialog is closed before parsing, so an unparsable reply ends
						// with no dialog and no message, and the verify panel stays on screen.
						dismissLoadingDialog();
						Result result = null;
						try {
							result = new Gson().fromJson(data,
									new TypeToken<Result>() {
									}.getType());
						} catch (JsonSyntaxException e) {	// 回复不是JSON：同没有结果
							e.printStackTrace();
						}

						if (result == null) {
							return;
						}

						int status = result.getStatus();
						if (status != 1) {
							showToastDlg(result.getMessage());
						} else {
							// Only status 1 stores the id and sign and switches the panels; any
							// other status leaves the user on the verify page.
							mUsrId = result.getUserId();
							mSgin = result.getSign();

							mTvContentTitle.setText("请重新填写密码");
							mLlVerify.setVisibility(View.GONE);
							mLlModifyPwd.setVisibility(View.VISIBLE);

							ToastUtils
									.showToast(FindPwdActivity.this,
											result.getMessage());
						}
					}
				});
	}

	/** 修改密码 */
	private void reqModifyPwd(String newPwd) {
		// Uses the id and sign saved by reqVerfiyAccount, so it relies on verification having
		// succeeded first; only the password is URL-encoded.
		String url = "http://uc.service.example:8080/savePerson/REPASW/"
				+ mUsrId + "?" + "modfiy" + "=" + Uri.encode(newPwd) + "&sign=" + mSgin;
		LogTools.d(TAG, "修改密码...", mUsrId);
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(HttpException e, String data) {
						dismissLoadingDialog();
						showToastDlg("修改密码失败...");
						e.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						dismissLoadingDialog();
						String data = info.result;
						LogTools.json(TAG, data);
						Result iResult = null;
						try {
							iResult = new Gson().fromJson(data,
									new TypeToken<Result>() {
									}.getType());
						} catch (JsonSyntaxException e) {	// 回复不是JSON：同没有结果
							e.printStackTrace();
						}

						if (iResult == null) {
							return;
						}

						int status = iResult.getStatus();
						if (status != 1) {
							showToastDlg(iResult.getMessage());
						} else {
							ToastUtils.showToast(FindPwdActivity.this,
									iResult.getMessage());
							// A successful change closes the screen; any other status shows the
							// server message and keeps the user on the form to try again.
							finish();
						}
					}
				});
	}
}
