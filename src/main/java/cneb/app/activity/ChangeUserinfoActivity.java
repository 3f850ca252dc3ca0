/*
 * Edits the logged-in user's profile, prefilling nickname, phone, email and avatar from
 * BaseApplication.USER_INFO. A CapturePhoto helper handles picking or shooting a new avatar and
 * needs this activity to pass on its onCreate, onSaveInstanceState and onActivityResult calls.
 * When a capture finishes, onCaptureDone uploads the file with NetWorkManager, keeps the returned
 * URL in headUrl and shows the image. The confirm button posts only the non-empty fields, plus
 * user_id and headUrl, to an update servlet with xUtils HttpUtils. The code string that JsonParser
 * extracts from the reply then selects a toast, and the screen closes on success.
 */
package cneb.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.R;
import cneb.app.entity.ImageInfo;
import cneb.app.entity.UploadPhotoInfo;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.CapturePhoto;
import cneb.app.utils.JsonParser;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserinfoActivity extends BaseActivity implements
		View.OnClickListener, CapturePhoto.OnCapturePhotoListener {
	private EditText mTextNickName;
	private EditText mTextPassword_N, mTextPassword_O, mTextPhone, mTextEmail;
	private ImageView mAvatarImageView;
	private CapturePhoto mCapturePhoto;
	/**
	 * Null until an avatar upload succeeds; after that it is sent as headimgurl with the next
	 * confirm, so uploading alone does not change the profile.
	 */
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		showBack();
		setTopTitle(R.string.changeinfo_title_text);
		initViews();
		mCapturePhoto = new CapturePhoto(this, this);
		// The saved bundle is passed on so the helper can read back what it wrote in
		// onSaveInstanceState after the activity is recreated.
		mCapturePhoto.onCreate(savedInstanceState);
		bindData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mCapturePhoto.onSaveInstanceState(outState);
	}

	private void initViews() {
		mTextNickName = (EditText) findViewById(R.id.text_nick_name);
		mTextPassword_N = (EditText) findViewById(R.id.text_password);
		mTextPassword_O = (EditText) findViewById(R.id.text_old_password);
		mTextPhone = (EditText) findViewById(R.id.text_phone);
		mTextEmail = (EditText) findViewById(R.id.text_email);
		findViewById(R.id.btn_confirm_update).setOnClickListener(this);
		mAvatarImageView = (ImageView) findViewById(R.id.avatar);
		mAvatarImageView.setOnClickListener(this);
	}

	private void bindData() {
		// With no USER_INFO every field stays empty, and each field is filled only when its stored
		// value is non-empty.
		if (BaseApplication.USER_INFO != null) {
			if (!TextUtils.isEmpty(BaseApplication.USER_INFO.getName())) {
				mTextNickName.setText(BaseApplication.USER_INFO.getName());
			}

			if (!TextUtils.isEmpty(BaseApplication.USER_INFO.getMobile())) {
				mTextPhone.setText(BaseApplication.USER_INFO.getMobile());
			}

			if (!TextUtils.isEmpty(BaseApplication.USER_INFO.getEmail())) {
				mTextEmail.setText(BaseApplication.USER_INFO.getEmail());
			}

			if (!TextUtils.isEmpty(BaseApplication.USER_INFO.getHeadPhotohead())) {
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.display(mAvatarImageView,
						BaseApplication.USER_INFO.getHeadPhotohead());
			}

		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first, then the two ids owned by this screen are handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm_update:
			updateUserInfo();
			break;
		case R.id.avatar:
			editAvatar();
			break;
		default:
			break;
		}
	}

	private void editAvatar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择");
		builder.setItems(new CharSequence[] { "拍照", "从图库选择" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 100：拍照，101：从图库选择
						mCapturePhoto
								.setCaptureSource(which == 0 ? 100 : 101);
						mCapturePhoto.capture();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {

		final ProgressDialog progress = new ProgressDialog(this);

		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
																	// 圆形转圈
																	// 样式
		progress.setCancelable(false);
		progress.show();

		String newPassword = mTextPassword_N.getText().toString().trim();
		String oldPassword = mTextPassword_O.getText().toString().trim();
		String phone = mTextPhone.getText().toString().trim();
		String nickName = mTextNickName.getText().toString().trim();
		String email = mTextEmail.getText().toString().trim();
		// Falls back to an empty string when no login id is stored, and user_id is sent in every
		// case.
		String user_id = SharePersistent.getInstance().getString(this,
				"LOGIN_USER_ID", "");

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// Blank fields are left out instead of sent empty; for example, typing only a nickname
		// posts user_id and name, plus headimgurl if an avatar was uploaded.
		if (!newPassword.equals("")) {
			params.addBodyParameter("password", newPassword);
		}
		if (!oldPassword.equals("")) {
			params.addBodyParameter("oldPassword", oldPassword);
		}
		if (!phone.equals("")) {
			params.addBodyParameter("mobile", phone);
		}
		if (!nickName.equals("")) {
			params.addBodyParameter("name", nickName);
		}
		if (!email.equals("")) {
			params.addBodyParameter("email", email);
		}
		if (!TextUtils.isEmpty(headUrl)) {
			params.addBodyParameter("headimgurl", headUrl);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://userinfo.example:8080/UpdateUserInfoServlet?",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						progress.cancel();
						ToastUtils.showToast(getApplicationContext(),
								R.string.network_fail);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						progress.cancel();
						// A null or empty code means the update succeeded; any other value is an
						// error or status code from the server.
						String message = JsonParser.getChangeInfoData(info
								.result);

						if (message == null || message.equals("")) {
							// 修改成功后的逻辑~
							ToastUtils.showToast(getApplicationContext(), "修改成功");
							ChangeUserinfoActivity.this.finish();
						} else if ("-1".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_01);
						} else if ("-2".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_02);
						} else if ("-3".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_03);
						} else if ("-4".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_04);
						} else if ("-5".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_05);
						} else if ("-6".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_06);
						} else if ("-7".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_07);
						} else if ("1".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_1);
						} else if ("6".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_6);
						} else if ("7".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_7);
						} else if ("9".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_9);
						} else if ("10".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_10);
						} else if ("11".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_11);
						} else if ("12".equals(message)) {
							ToastUtils.showToast(getApplicationContext(),
									R.string.change_tips_12);
						}
					}
				});
	}

	@Override
	public void onStartCompress() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes straight to CapturePhoto; the superclass method is not
		// called.
		mCapturePhoto.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCaptureDone(String path) {
		Log.d("TAG", " onCaptureDone path  : " + path);
		// A null or empty path does nothing, so no dialog and no upload.
		if (!TextUtils.isEmpty(path)) {

			final ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
																		// 圆形转圈
																		// 样式
			progress.setMessage("正在上传头像.");
			progress.setCancelable(false);
			progress.show();
			RequestCallback callback = new RequestCallback() {
				@Override
				public void afterReq(Task task) {
					progress.dismiss();
					// With no result the dialog is closed and the method returns without a toast
					// or a change to headUrl.
					Object mResult = task.mResult;
					if (mResult == null)
						return;

					UploadPhotoInfo info = (UploadPhotoInfo) mResult;
					if (info == null) {
						Toast.makeText(getApplicationContext(),
								"上传失败网络错误", Toast.LENGTH_SHORT).show();
						return;
					}

					// Only the first image of the upload response is used; the list must hold at
					// least one entry.
					ImageInfo imageInfo = info.getImages().get(0);
					JSONObject object = new JSONObject();
					try {
						object.put("path", imageInfo.getPath());
						object.put("url", imageInfo.getUrl());
						object.put("s_path", imageInfo.getS_path());
						object.put("s_url", imageInfo.getS_url());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONArray parent = new JSONArray();
					parent.put(object);

					JSONObject finalObject = new JSONObject();
					try {
						finalObject.put("imageInfo", parent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String json = finalObject.toString();
					if ("-1".equals(json) || "".equals(json)) {
						Toast.makeText(getApplicationContext(), "上传失败",
								Toast.LENGTH_SHORT).show();
					} else {
						// The URL is kept for the next confirm and shown at once as the new avatar
						// preview.
						headUrl = imageInfo.getUrl();
						BitmapUtils bitmapUtils = new BitmapUtils(
								ChangeUserinfoActivity.this);
						bitmapUtils.display(mAvatarImageView,
								imageInfo.getUrl());
					}
				}
			};
			// The upload runs asynchronously, and the callback receives the finished Task with its
			// result in mResult.
			NetWorkManager.getInstance(this).uploadPhoto(callback,
					path);
		}
	}
}
