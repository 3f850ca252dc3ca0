/*
 * Takes a phone number passed in under Consts.KEY_TRANS_PHONE, shows it, and collects a password
 * typed twice. On the finish button, the two entries go through isModifyPwd and a network check,
 * then reqRegist POSTs phone and password to URL.appRegistUrl. A loading dialog covers the
 * request. On status 1 the activity returns RESULT_OK with the phone and the server's userId; any
 * other status shows the server message, and a transport failure or an empty body shows the
 * network-failure toast.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.URL;
import cneb.app.entity.Result;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 注册第二步：为验证过的手机号设置密码并注册
 */
public class CompleteRegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CompleteRegisterActivity.class.getSimpleName();

	/** 验证过的手机号 */
	private String mPhone;
	private EditText mEtPwd;
	private EditText mEtAgainPwd;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_register);
		showBack();
		setTopTitle(R.string.register_title_text);
		// Read once here and reused for both the label and the request, so the number registered
		// is exactly the one handed in.
		mPhone = getIntent().getStringExtra(Consts.KEY_TRANS_PHONE);
		((TextView) findViewById(R.id.tvRegisterPhone)).setText(mPhone);
		mEtPwd = (EditText) findViewById(R.id.etRegisterPwd);
		setEtCursorColor(mEtPwd);
		mEtAgainPwd = (EditText) findViewById(R.id.etRegisterAgainPwd);
		setEtCursorColor(mEtAgainPwd);
		findViewById(R.id.btnRegisterFinish).setOnClickListener(this);
		mHttpUtils = new HttpUtils();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnRegisterFinish:
			// isModifyPwd, inherited from BaseActivity, decides whether the two entries are
			// acceptable. When it returns false, nothing is sent.
			if (!isModifyPwd(mEtPwd, mEtAgainPwd)) {
				return;
			}
			if (!NetUtil.hasNetwork(this)) {
				ToastUtils.showToast(this, R.string.common_net_error);
				return;
			}
			// Only the first field's text is sent, untrimmed. The second field serves only the
			// match check above.
			reqRegist(mPhone, mEtPwd.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 注册请求
	 * @param phone 手机号
	 * @param pwd 密码
	 */
	private void reqRegist(final String phone, String pwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", pwd);
		LogTools.d(TAG, "注册...", phone);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL.appRegistUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						dismissLoadingDialog();
						LogTools.d(TAG, "注册失败...", msg);
						ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						dismissLoadingDialog();
						String json = info.result;
						LogTools.json(TAG, json);
						// Gson returns null for an empty body, and that case is handled like a
						// network failure rather than a server answer.
						Result result = new Gson().fromJson(json, new TypeToken<Result>() {
						}.getType());
						if (result == null) {
							ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
						} else if (result.getStatus() != 1) {
							// Status 1 is the only success value. Any other status shows the
							// server's message in a dialog and leaves the user on this screen to
							// try again.
							showToastDlg(result.getMessage());
						} else {
							ToastUtils.showToast(getApplicationContext(), "注册成功");
							// The caller gets the phone back under the same key it passed in, plus
							// "userId" from the response. LoginActivity reads that phone to
							// prefill its field.
							Intent data = new Intent();
							data.putExtra(Consts.KEY_TRANS_PHONE, phone);
							data.putExtra("userId", result.getUserId());
							setResult(RESULT_OK, data);
							finish();
						}
					}
				});
	}
}
