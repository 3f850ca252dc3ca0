/*
 * Logs a user in with phone and password, then loads the user's profile before finishing. Tapping
 * login trims both fields and strips all spaces from the phone, checks them and the network, then
 * reqLogin POSTs the credentials as query parameters. On status 1 it stores the user id and phone
 * in SharePersistent and chains reqUserInfo. That request fills BaseApplication.USER_INFO and
 * hands a display name and gender to loginDone, which stores them and closes with RESULT_OK. One
 * loading dialog spans both requests: it opens in the login onStart and is dismissed on whichever
 * path ends the chain.
 */
package cneb.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.URL;
import cneb.app.entity.Result;
import cneb.app.entity.UserInfoEntity;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 登录：手机号+密码，成功后保存登录用户的信息并关闭（RESULT_OK）
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	/** 注册 */
	private static final int REQUEST_REGIST = 100;

	private EditText mEtPhone;
	private EditText mEtPwd;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		showBack();
		setTopTitle(R.string.login_title_text);
		initView();
		mHttpUtils = new HttpUtils();
	}

	private void initView() {
		mEtPhone = (EditText) findViewById(R.id.etLoginPhone);
		setEtCursorColor(mEtPhone);
		mEtPwd = (EditText) findViewById(R.id.etLoginPwd);
		setEtCursorColor(mEtPwd);
		bindListener(findViewById(R.id.btnLogin));
		bindListener(findViewById(R.id.tvToRegister));
		bindListener(findViewById(R.id.tvFindPwd));
	}

	private void bindListener(View view) {
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnLogin:
			// trim only removes spaces at the ends, so replaceAll drops the inner ones too: " 123
			// 4567 " becomes "1234567".
			String phone = mEtPhone.getText().toString().trim().replaceAll(" ", "");
			String pwd = mEtPwd.getText().toString().trim();
			// Each failed check shows a toast and breaks out of the switch, so no request is sent.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(this, "请输入手机号");
				break;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showToast(this, "请输入密码");
				break;
			}
			if (!NetUtil.hasNetwork(this)) {
				ToastUtils.showToast(this, R.string.common_net_error);
				break;
			}
			reqLogin(phone, pwd);
			break;
		case R.id.tvToRegister:
			// Started for a result so that onActivityResult receives whatever phone the
			// registration flow returns.
			startActivityForResult(new Intent(this, PreRegisterActivity.class), REQUEST_REGIST);
			break;
		case R.id.tvFindPwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册完成后带回手机号，填好等待输入密码
		if (requestCode == REQUEST_REGIST && resultCode == RESULT_OK && data != null) {
			// The data null check above guards this call. A RESULT_OK that arrives without an
			// Intent is ignored.
			mEtPhone.setText(data.getStringExtra(Consts.KEY_TRANS_PHONE));
			mEtPwd.requestFocus();
		}
	}

	/**
	 * 登录请求
	 * @param phone 手机号
	 * @param pwd 密码
	 */
	private void reqLogin(final String phone, String pwd) {
		// Phone and password travel in the query string, each passed through Uri.encode so that
		// characters like & or = cannot split the parameters. The POST body is an empty
		// RequestParams.
		String url = URL.LOGIN_URL + "phone=" + Uri.encode(phone) + "&password=" + Uri.encode(pwd);
		LogTools.d(TAG, "登录...", phone);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						dismissLoadingDialog();
						LogTools.d(TAG, "登录失败...", msg);
						ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Unlike the failure paths, success does not dismiss the dialog up front,
						// because on status 1 the dialog stays open through reqUserInfo.
						String json = info.result;
						LogTools.json(TAG, json);
						Result result = new Gson().fromJson(json, new TypeToken<Result>() {
						}.getType());
						if (result == null) {
							dismissLoadingDialog();
							ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
							return;
						}
						// Any status other than 1 ends the flow here with the server's message as
						// a toast.
						if (result.getStatus() != 1) {
							dismissLoadingDialog();
							ToastUtils.showToast(LoginActivity.this, result.getMessage());
							return;
						}
						SharePersistent persistent = SharePersistent.getInstance();
						// The id and phone are saved before the profile request, so they stay
						// stored even if that request fails; loginDone still runs in that case.
						persistent.putString(getApplicationContext(), "LOGIN_USER_ID", result.getUserId());
						persistent.putString(getApplicationContext(), "LOGIN_PHONE", phone);
						// Control passes to reqUserInfo, which from here on closes the dialog and
						// finishes the activity.
						reqUserInfo(result.getUserId(), phone);
					}
				});
	}

	/**
	 * 取登录用户的个人信息（昵称、性别）
	 */
	private void reqUserInfo(String userId, final String phone) {
		// A GET with the user id appended to URL.GET_INFO_URL. There is no onStart override, since
		// the login request's dialog is still showing.
		mHttpUtils.send(HttpRequest.HttpMethod.GET, URL.GET_INFO_URL + userId,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						dismissLoadingDialog();
						LogTools.d(TAG, "获取个人信息失败...", msg);
						// On failure the login still completes, but the saved name is the phone
						// and the gender is empty.
						loginDone(phone, "");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						dismissLoadingDialog();
						LogTools.json(TAG, info.result);
						// The name defaults to the phone and the gender to "". Only the first
						// parsed entry is used, and only a non-empty name or a non-null gender
						// replaces a default. For example, a profile with an empty name and gender
						// G gives loginDone(phone, G).
						String name = phone;
						String gender = "";
						List<UserInfoEntity> list = JsonParser.getUserInfoData(info.result);
						if (list != null && !list.isEmpty() && list.get(0) != null) {
							UserInfoEntity userInfo = list.get(0);
							// The global profile is set only when an entry parsed; otherwise it
							// keeps whatever it held before.
							BaseApplication.USER_INFO = userInfo;
							if (!TextUtils.isEmpty(userInfo.getName())) {
								name = userInfo.getName();
							}
							if (userInfo.getGender() != null) {
								gender = userInfo.getGender();
							}
						}
						loginDone(name, gender);
					}
				});
	}

	/**
	 * 保存昵称与性别，登录完成
	 */
	private void loginDone(String name, String gender) {
		// Stored next to LOGIN_USER_ID and LOGIN_PHONE, which reqLogin saved earlier.
		SharePersistent.getInstance().putString(getApplicationContext(), "LOGIN_NAME", name);
		SharePersistent.getInstance().putString(getApplicationContext(), "LOGIN_GENDER", gender);
		ToastUtils.showToast(getApplicationContext(), "登录成功");
		// The result carries no Intent. The user details live only in SharePersistent and
		// BaseApplication.USER_INFO.
		setResult(RESULT_OK);
		finish();
	}
}
