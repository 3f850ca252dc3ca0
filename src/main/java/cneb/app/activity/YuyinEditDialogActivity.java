/*
 * Dialog-style screen that asks for a name. onCreate first widens the window to the display width
 * and then wires the save button to onClick. onClick returns the typed text to the caller under
 * "SAVE_NAME" with result code 0; when the field is empty it shows a toast and keeps the dialog
 * open.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.ToastUtils;

/**
 * 语音名称输入窗口，保存后将输入的名称返回
 */
public class YuyinEditDialogActivity extends BaseActivity {

	private EditText edit;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_yuyin_edit);
		// Runs before initViews; it changes only window attributes, not the content views.
		initParams();
		initViews();
	}

	private void initViews() {
		save = (Button) findViewById(R.id.yuyin_window_save);
		edit = (EditText) findViewById(R.id.yuyin_window_edit);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String name = edit.getText().toString();
		// isEmpty rejects only null or zero length, so a name made only of spaces is accepted.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(getApplicationContext(), R.string.yuyin_please_write);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SAVE_NAME", name);
		// The caller receives code 0, the same value as Activity.RESULT_CANCELED; the name travels
		// in the data intent.
		setResult(0, intent);
		finish();
	}

	/**
	 * 重新设置宽度
	 */
	private void initParams() {
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Only the width is changed, to the display's pixel width; the height keeps the value the
		// window already had.
		p.width = d.getWidth();
		getWindow().setAttributes(p); // 设置生效
	}

}
