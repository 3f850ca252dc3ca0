/*
 * Changes the logged-in user's password. The finish button requires a non-empty old password, a
 * new password accepted by isModifyPwd, and a network; it then POSTs user_id, oldPassword and
 * password to URL.CHANGE_INFO_URL. JsonParser.getChangeInfoData reduces the response to a message
 * code. An empty code means success and closes the screen. A known code is mapped to its tip
 * string through the parallel CHANGE_CODES and CHANGE_TIPS arrays, and anything else shows the
 * unknown-error string.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.URL;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 修改密码：原密码、新密码、确认新密码
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = UpdatePwdActivity.class.getSimpleName();
	/** 服务器返回的错误码与提示，同 ChangeUserinfoActivity */
	private static final String[] CHANGE_CODES = {"-1", "-2", "-3", "-4", "-5", "-6", "-7",
			"1", "6", "7", "9", "10", "11", "12"};
	/**
	 * Index i here belongs to index i of CHANGE_CODES, so both arrays must gain or lose entries
	 * together and keep the same length, 14 each. For example, code "6" sits at index 8 in both
	 * and shows change_tips_6.
	 */
	private static final int[] CHANGE_TIPS = {R.string.change_tips_01, R.string.change_tips_02,
			R.string.change_tips_03, R.string.change_tips_04, R.string.change_tips_05,
			R.string.change_tips_06, R.string.change_tips_07, R.string.change_tips_1,
			R.string.change_tips_6, R.string.change_tips_7, R.string.change_tips_9,
			R.string.change_tips_10, R.string.change_tips_11, R.string.change_tips_12};

	private EditText mEtOldPwd;
	private EditText mEtNewPwd;
	private EditText mEtAgainPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		showBack();
		setTopTitle(R.string.update_pwd_title_text);
		mEtOldPwd = (EditText) findViewById(R.id.etOldPwd);
		setEtCursorColor(mEtOldPwd);
		mEtNewPwd = (EditText) findViewById(R.id.etNewPwd);
		setEtCursorColor(mEtNewPwd);
		mEtAgainPwd = (EditText) findViewById(R.id.etAgainNewPwd);
		setEtCursorColor(mEtAgainPwd);
		findViewById(R.id.btnUpdatePwdFinish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnUpdatePwdFinish:
			// Only the old password is trimmed. The new one is sent exactly as typed in the first
			// new-password field.
			String oldPwd = mEtOldPwd.getText().toString().trim();
			if (TextUtils.isEmpty(oldPwd)) {
				ToastUtils.showToast(this, "请输入原密码");
				return;
			}
			if (!isModifyPwd(mEtNewPwd, mEtAgainPwd)) {
				return;
			}
			if (!NetUtil.hasNetwork(this)) {
				ToastUtils.showToast(this, R.string.common_net_error);
				return;
			}
			reqUpdatePwd(oldPwd, mEtNewPwd.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码请求
	 */
	private void reqUpdatePwd(String oldPwd, String newPwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", getLoginUserId());
		params.addBodyParameter("oldPassword", oldPwd);
		params.addBodyParameter("password", newPwd);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URL.CHANGE_INFO_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						dismissLoadingDialog();
						LogTools.d(TAG, "修改密码失败...", msg);
						ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						dismissLoadingDialog();
						String message = JsonParser.getChangeInfoData(info.result);
						LogTools.d(TAG, "修改密码...", message);
						// A null or empty message counts as success: a response the parser reduces
						// to "" shows the toast and closes the screen.
						if (TextUtils.isEmpty(message)) {
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							finish();
							return;
						}
						// A linear search with exact string matching. "6" shows change_tips_6,
						// while " 6" or "06" falls through to unknown_error.
						for (int i = 0; i < CHANGE_CODES.length; i++) {
							if (CHANGE_CODES[i].equals(message)) {
								ToastUtils.showToast(getApplicationContext(), CHANGE_TIPS[i]);
								return;
							}
						}
						ToastUtils.showToast(getApplicationContext(), R.string.unknown_error);
					}
				});
	}
}
