/*
 * Base activity that other screens extend. On creation it drops the window title, locks portrait
 * and builds one loading dialog that the show and dismiss methods reuse, and every setContentView
 * call recolours the status bar. The top-bar helpers look up views by id in the subclass layout,
 * so setTopTitle must run before showTopTitle or getTopTitleView. The fragment helpers each open
 * and commit their own transaction, and only replaceFragment adds to the back stack. Resume and
 * pause are reported to the Umeng analytics agent.
 */
package cneb.app;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private   LoadingDialog mLoadingDialog;
	protected View back;

	private CommonDialog dialog = null;

	/**
	 * Empty by default; subclasses override it to handle clicks on views that use the activity as
	 * their listener.
	 */
	@Override
	public void onClick(View v)
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so this has to precede the
		// subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The dialog is created here, so the loading dialog methods below can only be used after
		// onCreate has run.
		mLoadingDialog = new LoadingDialog(this);

	}
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the layout is inflated, so every screen gets the status bar colour without
		// calling it itself.
		Tools.setStatusBarColor(BaseActivity.this);
	}
	private TextView topTitle;

	protected void setTopTitle(int titleId)
	{
		// Looks the view up again on each call, so the current layout must contain base_top_title.
		topTitle = (TextView) this.findViewById(R.id.base_top_title);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText(getResources().getString(titleId));
	}

	protected void setTopTitle(String title)
	{
		topTitle = (TextView) this.findViewById(R.id.base_top_title);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText(title);
	}
	protected void addFragment(Fragment fragment, int layoutId)
	{
		if (fragment == null) return;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Added without a back stack entry, so pressing back does not remove this fragment.
		ft.add(layoutId, fragment);
		ft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void showBack()
	{
		back = this.findViewById(R.id.base_top_back);
		// The layout must contain base_top_back; clicking it closes only this activity.
		Tools.expandReturnBtnTouchArea(back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				BaseActivity.this.finish();
			}
		});
	}

	protected final void showFragment(Fragment fragment)
	{
		if (fragment == null) return;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.show(fragment);
		ft.commit();
	}

	protected final void showTopTitle()
	{
		// Depends on topTitle having been set by an earlier setTopTitle call; before that the
		// field is null.
		topTitle.setVisibility(View.VISIBLE);
	}

	protected final TextView getTopTitleView() {return topTitle;}

	protected final void hideFragment(Fragment fragment)
	{
		if (fragment == null) return;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.hide(fragment);
		ft.commit();
	}

	protected final void replaceFragment(Fragment fragment, int layoutId)
	{
		if (fragment == null) return;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(layoutId, fragment);
		// Records the replacement, so the back key restores the previous fragment in that
		// container.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public final void showLoadingDialog() {
		// Uses the default prompt text meaning "Loading…".
		mLoadingDialog.setTiShiYu("加载中…");
		mLoadingDialog.showLoading(this);

	}
	public final void showLoadingDialog(String further) {
		mLoadingDialog.setTiShiYu(further);
		mLoadingDialog.showLoading(this);
	}
	public final void dismissLoadingDialog() {
		mLoadingDialog.closeLoading();
	}
	public final void setOnLoadingDialogCancelListener(DialogInterface.OnCancelListener onCancelListener){
		mLoadingDialog.setOnCancelListener(onCancelListener);
	}
	public final void setLoadingCancelable(boolean cancelable){
		mLoadingDialog.setLoadingCancelable(cancelable);
	}

	/**判断用户登录状态
	 * @return 是否已登录
	 */
	public final boolean isLogin()
	{
		// Delegates to Tools.isLogin, and both branches simply return its result.
		if(Tools.isLogin(BaseActivity.this))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 判断修改密码，两次密码填写是否为正确
	 * @param pswEt
	 * @param caEt
	 */
	public boolean isModifyPwd(EditText pswEt,
			EditText caEt)
	{
		// Checks run in order and stop at the first failure: only ASCII letters and digits, then a
		// length of 8 to 20, then equality with the confirmation. For example "abc12345" typed
		// twice returns true, and an empty string passes the character check but fails on length.
		// "abc_12345" or a mismatch clears both fields.
		boolean isOk = false;

		String pStr = pswEt.getText().toString();
		String caStr = caEt.getText().toString();

		LogTools.d(this.getClass().getSimpleName(), pStr.length(), caStr.length());
		// 匹配是否包含特殊字符
		if (!pStr.matches("[0-9a-zA-Z]*"))
		{
			this.showToastDlg("您输入的密码包含特殊字符,请重新输入");
			pswEt.setText("");
			caEt.setText("");
		}
		else if (pStr.trim().length() < 8 || pStr.trim().length() > 20)
		{
			// Only this failure leaves both fields as typed.
			this.showToastDlg("密码格式错误,请输入8-20位密码");
		}
		else if (!caStr.equals(pStr))
		{
			this.showToastDlg("两次填写的密码不一致,请重新填写");
			pswEt.setText("");
			caEt.setText("");
		}
		else
		{
			isOk = true;
		}

		return isOk;
	}

	/**
	 * 获取 id
	 * @return
	 */
	public String getLoginUserId()
	{
		// Returns "" when no id is stored.
		return SharePersistent.getInstance().getString(BaseActivity.this, "LOGIN_USER_ID", "");
	}

	public String getUserName()
	{
		return SharePersistent.getInstance().getString(BaseActivity.this, "LOGIN_NAME", "");
	}

	/**
	 * 设置edittext cursor 颜色
	 * @param editText
	 */
	public void setEtCursorColor(EditText editText)
	{
		try
		{
			// Sets a private TextView field by reflection. If the field is absent or cannot be
			// set, the exception is swallowed and the default cursor stays.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(editText, R.drawable.et_cursor_bg);
		}
		catch (Exception ignored)
		{
		}
	}
	/**
	 * 弹出提示用户对话框
	 *
	 * @param uStr
	 */
	public void showToastDlg(String uStr)
	{
		// The click handler reads the dialog field at click time, and each call replaces that
		// field with a new dialog.
		dialog = new CommonDialog(this, "", null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				}, "提示", uStr, "", "确认");

		dialog.show();
	}
}
