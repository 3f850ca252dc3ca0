/*
 * Shows a comment box over a detail page and posts its text to a comment servlet. The constructor
 * inflates the layout and configures the popup. It wires a back-key handler and a keyboard
 * watcher, then calls initViews and opens the soft keyboard after a delay. Typed text is mirrored
 * into the DetailEntity as a draft, so a later popup built with the same entity starts with it.
 * The send button runs commitComment, which posts the page id, the stored user id and the text. On
 * a "0" result it dismisses the popup and clears the field. The cancel button, the back key, a
 * touch above the content or the keyboard closing all end in dismiss, which also destroys the
 * watcher.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.factory.KeyboardWatcher;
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
 * 弹出窗体：发表评论，详情页
 */
public class DetailCommentView extends PopupWindow implements View.OnClickListener, View.OnTouchListener,
		KeyboardWatcher.OnKeyboardToggleListener {

	private static final String TAG = DetailCommentView.class.getSimpleName();
	private BaseActivity mContext;
	public View mView;
	private Button commit;
	private EditText pinglunView;
	private TextView textSum;
	private TextView tvHint;

	private KeyboardWatcher mKeyboardWatcher;

	private DetailEntity entity;

	// 用于网络请求
	private HttpUtils httpUtils; 
	private String userId;
	private SharePersistent persistent = SharePersistent.getInstance();

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param entity
	 * @param maxSum
	 *            允许输入最多汉字数
	 */
	public DetailCommentView(BaseActivity context, DetailEntity entity, int maxSum, String hint) {
		// 初始化成员变量
		mContext = context;
		this.entity = entity;
		// Read once at construction; if no login id was saved, the empty default is what the POST
		// later sends as user_id.
		userId = persistent.getString(mContext, "LOGIN_USER_ID", "");

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.window_pinglun, null);
		setContentView(mView);
		// 设置属性、外观
		setWidth(LayoutParams.MATCH_PARENT);// 必须在这里设置宽度，屏幕宽度
		// Fixed height of 210 dp, converted to pixels for the current screen density.
		setHeight(Tools.dip2px(context, 210));
		// Focusable so the EditText inside can take input and the soft keyboard can attach to this
		// popup.
		setFocusable(true);
		// 点击pop外部是否能触发pop消失
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Routes every touch on the popup to onTouch, which decides whether a tap above the
		// content dismisses it.
		setTouchInterceptor(this);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 当键盘打开或关闭时，监听器
		mKeyboardWatcher = new KeyboardWatcher(mContext);
		mKeyboardWatcher.setListener(this);
		
		// Back closes the keyboard before dismissing and returns true so the key is consumed here;
		// other keys return false and fall through.
		mView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)  {
					 Tools.closeKeyboard(mContext);
					 dismiss();
	                return true;
	            }
				return false;
			}
		});
		
		// Must run before the delayed post below, because pinglunView is only assigned inside
		// initViews.
		initViews(maxSum, hint);
		// 弹出输入法,需要延迟才生效
		pinglunView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Tools.showKeyboard(mContext);
			}
		}, 200);
	}

	/**
	 * 初始化控件
	 * @param hint 
	 */
	private void initViews(int maxSum, String hint) {
		// 初始化内嵌控件
		commit = (Button) mView.findViewById(R.id.window_pinglun_ok);
		pinglunView = (EditText) mView.findViewById(R.id.pinglun_content);
		mContext.setEtCursorColor(pinglunView);
		textSum = (TextView) mView.findViewById(R.id.tvTips);
		tvHint = (TextView) mView.findViewById(R.id.tv_hint);
		if (entity != null) {
			// Restores the draft saved by the TextWatcher below, so text typed before an earlier
			// dismiss reappears.
			pinglunView.setText(entity.getEditComment());
		}
		// 设置提示语
		if (!TextUtils.isEmpty(String.valueOf(maxSum))) {
			textSum.setText("最多输入" + maxSum + "个汉字");
		}
		
		// 设置提示信息
		if (!TextUtils.isEmpty(hint)) {
			tvHint.setText(hint);
		}

		// 设置输入框的最多文字
		pinglunView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSum) });
		// 添加按钮监听器
		commit.setOnClickListener(this);
		mView.findViewById(R.id.btnCancel).setOnClickListener(this);

		pinglunView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (entity != null) {
					// Stores the trimmed text while the field keeps the untrimmed text; clearing
					// the field after a successful post fires this too, which empties the draft.
					entity.setEditComment(pinglunView.getText().toString().trim());
					LogTools.d(TAG, "保存编辑编辑内容：" + s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 控件点击实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.window_pinglun_ok:
				// 提交评论到服务器
				commitComment();
			break;

		case R.id.btnCancel:
			// 隐藏弹出窗口
			this.dismiss();
			Tools.closeKeyboard(mContext);
			break;

		}

	}

	/**
	 * 提交评论到服务器
	 */
	private void commitComment() {
		String message = pinglunView.getText().toString();
		// 如果文本框没有写东西，不做其他操作
		if (message != null && !"".equals(message)) {
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageid", entity.getId());
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("content", message);
			LogTools.d(TAG, entity.getId(), userId, message);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://comments.example:8080/LiuYanServlet?pagetype=1&phoneFlag=true",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							LogTools.d(TAG, msg);
							ToastUtils.showToast(mContext, R.string.network_fail);
							exception.printStackTrace();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							// 解析json数据
							String result = info.result;
							String returnData = JsonParser.getLiuyanData(result);
							LogTools.d(TAG, returnData);
							// Only the code "0" counts as success; any other non-empty code leaves
							// the popup open with no message, while a null or empty code shows the
							// failure toast.
							if (returnData != null && !"".equals(returnData)) {
								switch (returnData) {
								case "0":
									// 隐藏弹出窗口
									DetailCommentView.this.dismiss();
									Tools.closeKeyboard(mContext);
									ToastUtils.showToast(mContext, R.string.pinglun_success_tips);
									// 评论成功后，清空编辑内容
									pinglunView.setText("");
									break;

								default:
									break;
								}
							} else {
								ToastUtils.showToast(mContext, R.string.pinglun_fail_tips);
							}
						}
					});

		} else {
			// 告诉用户请编辑评论
			ToastUtils.showToast(mContext, R.string.pinglun_please_write);
		}
	}

	/**
	 * 点击PopupWindow之外之内的监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// top is used only in the log line; the dismiss decision below depends on y alone.
		int top = mView.findViewById(R.id.pop_conmment_layout).getTop();
		int y = (int) event.getY();
		LogTools.d(TAG, "点击详情页popupWindow评论框", top, y, event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// y is relative to the popup's content, so a negative y on ACTION_DOWN is a press
			// above the comment box, such as on the dimmed area.
			if (y < 0) {
				Tools.closeKeyboard(mContext);
				dismiss();
			}
		}
		// Returning false lets the popup carry on with its normal touch handling, including
		// outside-touch dismissal.
		return false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mKeyboardWatcher.destroy();
	}

	@Override
	public void onKeyboardShown(int keyboardSize) {
		
	}

	@Override
	public void onKeyboardClosed() {
		// Hiding the keyboard by any means also closes the comment box.
		this.dismiss();
	}

}
