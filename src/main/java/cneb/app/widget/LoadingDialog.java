/*
 * Builds a dialog-backed progress indicator in code: a vertical rounded panel with a ProgressBar
 * over a message line. One instance wraps a single Dialog that can be shown and closed repeatedly,
 * and callers can change the message, cancelability and cancel listener between showings.
 */
package cneb.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cneb.app.utils.Tools;

/**
 * 加载中提示框：半透明圆角框里一个转圈进度条和一行提示语。
 * 由 BaseActivity 创建一次，反复 showLoading / closeLoading。
 */
public class LoadingDialog {

	private Dialog mDialog;
	private TextView mTvTiShiYu;

	public LoadingDialog(Activity activity) {
		// Sizes are converted from dp so the panel keeps the same physical size on every screen
		// density.
		int padding = Tools.dip2px(activity, 16.0F);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setMinimumWidth(Tools.dip2px(activity, 120.0F));
		root.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		// The ARGB value is translucent black, so the content behind the dialog shows faintly
		// through the panel.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(Tools.dip2px(activity, 8.0F));
		root.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(activity);
		root.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// This label is the only view kept after construction, because setTiShiYu must change its
		// text later.
		mTvTiShiYu = new TextView(activity);
		mTvTiShiYu.setTextColor(Color.WHITE);
		mTvTiShiYu.setTextSize(14);
		mTvTiShiYu.setGravity(Gravity.CENTER);
		mTvTiShiYu.setText("加载中…");
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.topMargin = Tools.dip2px(activity, 10.0F);
		root.addView(mTvTiShiYu, tvParams);

		mDialog = new Dialog(activity);
		// The title feature is removed before setContentView; Dialog requires window features to
		// be requested before content is set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root);
		Window window = mDialog.getWindow();
		if (window != null) {
			// The Dialog window's default background is replaced by transparency, so only the
			// rounded panel is visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// 返回键可取消，点外部不取消
		mDialog.setCanceledOnTouchOutside(false);
	}

	/** 设置提示语 */
	public void setTiShiYu(String tiShiYu) {
		mTvTiShiYu.setText(tiShiYu);
	}

	/** 显示；页面正在关闭或已在显示时不做任何事 */
	public void showLoading(Activity activity) {
		// Showing a Dialog for an activity that is finishing can throw, and showing it twice does
		// nothing useful, so both cases return early.
		if (activity == null || activity.isFinishing() || mDialog.isShowing()) {
			return;
		}
		mDialog.show();
	}

	public void closeLoading() {
		// Does nothing when the dialog is not showing, so callers may call it without checking.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mDialog.setOnCancelListener(listener);
	}

	public void setLoadingCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}
}
