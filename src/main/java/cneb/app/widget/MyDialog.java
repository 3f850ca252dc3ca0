/*
 * Creates a Dialog with the advertdialog style resource and adds no behaviour of its own.
 */
package cneb.app.widget;

import android.app.Dialog;
import android.content.Context;

import cneb.app.R;

/**
 * 无边框对话框（与 CommonDialog 同一样式），内容、大小和位置由调用方设置。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.advertdialog);
	}
}
