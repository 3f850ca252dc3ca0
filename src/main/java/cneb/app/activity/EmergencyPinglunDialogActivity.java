/*
 * Bottom-anchored, full-width comment window that lets the user type text about an entity and POST
 * it to a server with the logged-in user id. onCreate reads the entity and user id, sizes the
 * window in initParams, and then builds the views in initViews, which prefills any saved draft.
 * Every edit is returned to the caller as an OK result carrying the current text, so the draft
 * survives the window closing. The back key closes the keyboard and finishes the window.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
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
import cneb.app.entity.EmergencyDetailEntity;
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

/** 评论框*/
public class EmergencyPinglunDialogActivity extends BaseActivity {
	private static final String TAG = EmergencyPinglunDialogActivity.class.getSimpleName();
	/**
	 *  对话窗口中的点击【确定】控件
	 */
	private Button commit ;
	/**
	 *  评论内容
	 */
	private EditText pinglunView;
	/** 
	 *  网络请求连接对象
	 */
	private HttpUtils httpUtils;
	
	private EmergencyDetailEntity entity;
	/** 共享类对象 */
	private SharePersistent persistent= SharePersistent.getInstance();
	
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_pinglun);
		
		entity = (EmergencyDetailEntity)getIntent().getSerializableExtra("DETAIL_ENTITY");
		
		// Defaults to an empty string when no user has logged in; the value is sent as user_id.
		userId=persistent.getString(this, "LOGIN_USER_ID", "");
		
		initParams();
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews(){
		// 获取控件对象
		commit = (Button)findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText)findViewById(R.id.pinglun_content);
		if(entity!=null){
			// Prefills the field with the draft the caller kept on the entity.
			pinglunView.setText(entity.getEditComment());
		}
		
		commit.setOnClickListener(this);
		pinglunView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit overwrites the result with the full current text, so the caller
				// receives the latest draft however the window is closed.
				if(entity!=null){
				 pinglunView.getText().toString().trim();
				 LogTools.d(TAG, "保存编辑编辑内容："+s.toString());
				 Intent intent = getIntent();
				 intent.putExtra("EIDT_COMMENT", s.toString());
				 setResult(RESULT_OK, intent);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Delayed by 200 ms so the keyboard is requested after the window has laid out.
		pinglunView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Tools.showKeyboard(EmergencyPinglunDialogActivity.this);
				
			}
		}, 200);
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = pinglunView.getText().toString();
		// Empty text only shows a "please write" toast and sends nothing.
		if(content!=null&&!"".equals(content)){
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The page id comes from the entity's pid, together with the user id and the typed
			// content.
			params.addBodyParameter("pageid", entity.getPid());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", content);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://uc.newsportal.example:8080/LiuYanServlet?pagetype=1&phoneFlag=true",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							String backValue = JsonParser.getLiuyanData(result);
							LogTools.d(TAG, backValue);
							// A null or empty parsed value means failure, while "0" means success;
							// any other value shows nothing and keeps the window open.
							if(backValue==null||"".equals(backValue)){
								ToastUtils.showToast(getApplicationContext(), R.string.pinglun_fail_tips);
							}else if("0".equals(backValue)){
								ToastUtils.showToast(getApplicationContext(), R.string.pinglun_success_tips);
								// Clearing the field triggers onTextChanged, which replaces the
								// result with an empty draft before finish.
								pinglunView.setText("");
								finish();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network errors keep the window open with the typed text intact.
							LogTools.d(TAG, msg);
							ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
							error.printStackTrace();
						}
					});
		}else{
			ToastUtils.showToast(getApplicationContext(), R.string.pinglun_please_write);
		}
		
	}
	
	private void initParams(){
		Window window = getWindow();
		WindowManager wm = (WindowManager)(getSystemService(Context.WINDOW_SERVICE));
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the window to the full display width and pins it to the bottom of the screen.
		lp.width = wm.getDefaultDisplay().getWidth();
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
	}

	/** 按返回键时关闭键盘并结束页面 */
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Both the down and the up events are consumed, so the window finishes on whichever
			// one arrives first.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					|| event.getAction() == KeyEvent.ACTION_UP) {
				Tools.closeKeyboard(this);
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
