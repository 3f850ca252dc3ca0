/*
 * Shows a bottom-docked comment box for the article passed in as DETAIL_ENTITY and posts the typed
 * text to the comment servlet. onCreate reads the entity and the stored user id before initViews
 * runs. While an entity is present, initViews restores its saved draft and hands the current text
 * back to the caller as the EIDT_COMMENT result on each edit. A send whose reply parses to "0"
 * clears the box and closes it; cancel and the back key close it without posting.
 */
package cneb.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 类名：PinglunDialogActivity.java
 * 描述：评论窗口界面
 */
public class PinglunDialogActivity extends BaseActivity {

	private static final String TAG = PinglunDialogActivity.class.getSimpleName();
	
	private Button commit;			// 确认评论按钮
	private EditText pinglunView; 	// 评论内容
	private HttpUtils httpUtils;
	private SharePersistent persistent = SharePersistent.getInstance();
	private String userId;
	private DetailEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_pinglun);
		entity = (DetailEntity) getIntent().getSerializableExtra("DETAIL_ENTITY");
		// Falls back to "" when no login id is stored, and that value is sent as user_id as is.
		userId = persistent.getString(this, "LOGIN_USER_ID", "");
		initParams();
		initViews();
	}

	private void initViews() {
		commit = (Button) findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText) findViewById(R.id.pinglun_content);
		// Without an entity there is no draft to restore, and the text watcher below stores
		// nothing either.
		if (entity!=null) {
			pinglunView.setText(entity.getEditComment());
		}
		commit.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		pinglunView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(entity!=null){
					pinglunView.getText().toString().trim();
					LogTools.d(TAG, "保存编辑编辑内容：" + s.toString());
					Intent intent = getIntent();
					// The same launch intent's extra is overwritten on every change, so the caller
					// gets only the latest text: typing "ab" leaves "ab", not "a".
					intent.putExtra("EIDT_COMMENT", s.toString());
					setResult(RESULT_OK, intent);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		pinglunView.postDelayed(new Runnable() {
			
			public void run() {
				Tools.showKeyboard(PinglunDialogActivity.this);
			}
		}, 200L);
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnCancel) {	// 取消：不发表，关闭窗口
			Tools.closeKeyboard(this);
			finish();
			return;
		}
		// The text is not trimmed, so a comment made only of spaces passes the empty check and is
		// posted.
		String content = pinglunView.getText().toString();
		if(content != null && !"".equals(content)){
			if (entity == null) {	// 没有文章，评论无处可发
				ToastUtils.showToast(getApplicationContext(), R.string.pinglun_fail_tips);
				return;
			}
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageid", entity.getId());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", content);
			// Each send builds a new HttpUtils, and the reply arrives later in the callback below.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://uc.portal.example:8080/LiuYanServlet?pagetype=1&phoneFlag=true",
					params, new RequestCallBack<String>() {

				public void onFailure(HttpException e, String msg) {
					LogTools.d(TAG, msg);
					ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
					e.printStackTrace();
				}

				public void onSuccess(ResponseInfo<String> info) {
					// Only a parsed value of "0" counts as a successful post.
					String data = JsonParser.getLiuyanData(info.result);
					LogTools.d(TAG, data);
					if(data != null && !"".equals(data)){
						if("0".equals(data)){
							Tools.closeKeyboard(PinglunDialogActivity.this);
							ToastUtils.showToast(getApplicationContext(), R.string.pinglun_success_tips);
							// Clearing the box fires the text watcher, which sets EIDT_COMMENT to
							// "", so the caller's saved draft is emptied after a successful post.
							pinglunView.setText("");
							finish();
						}
					}else{
						// Reached only for a null or empty parsed value; any other value besides
						// "0" leaves the window open and shows no toast.
						ToastUtils.showToast(getApplicationContext(), R.string.pinglun_fail_tips);
					}
				}
			});
		}else{
			ToastUtils.showToast(getApplicationContext(), R.string.pinglun_please_write);
		}
	}

	// 窗口宽度铺满屏幕并停靠在底部
	private void initParams() {
		Window mWindow = getWindow();
			// 定义一个WindowManager对象
			// 用于获取屏幕的大小
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
		mParams.width = mWindowManager.getDefaultDisplay().getWidth();
		mWindow.setAttributes(mParams);
		mWindow.setGravity(Gravity.BOTTOM);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both ACTION_DOWN and ACTION_UP match, so the first back event closes the window and is
		// consumed instead of reaching the default back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
			Tools.closeKeyboard(this);
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
