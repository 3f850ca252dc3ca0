/*
 * Personal-center tab that binds one click listener to every id in itemIds and maps each click to
 * the screen it opens. The profile row goes to SelfInfoActivity when logged in and to
 * LoginActivity otherwise. The SOS-message and find-people rows require login; without it they
 * only show a toast. onResume refreshes the name label so it reflects a login or logout done on
 * other screens.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

/**
 * 首页第四个Tab：个人中心
 */
public class TabUsrActivity extends BaseActivity implements View.OnClickListener {

	/** 列表项，顺序同布局 */
	private int[] itemIds = {R.id.llUsrInfo, R.id.tvUsrCollect, R.id.tvUsrTracks, R.id.tvUsrDownload,
			R.id.tvUsrSosMessage, R.id.tvUsrFindPeople, R.id.tvUsrPushSet, R.id.tvUsrBroadcast,
			R.id.tvUsrVersion, R.id.tvUsrHelp};
	private TextView mTvUsrName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_usr);
		setTopTitle(R.string.usr_title_text);
		mTvUsrName = (TextView) findViewById(R.id.tvUsrName);
		// Each id in itemIds must exist in activity_tab_usr, or findViewById returns null and this
		// loop throws. A new row needs both its id in the array and a case in onClick.
		for (int id : itemIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录、退出后回到本页时刷新
		if (isLogin()) {
			mTvUsrName.setText(getUserName());
		} else {
			mTvUsrName.setText("登录 / 注册");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One Intent is built, and each case only sets its target. Cases that return early, for no
		// login or an unknown id, never reach startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.llUsrInfo:
			intent.setClass(this, isLogin() ? SelfInfoActivity.class : LoginActivity.class);
			break;
		case R.id.tvUsrCollect:
			intent.setClass(this, SelfCollectActivity.class);
			break;
		case R.id.tvUsrTracks:
			intent.setClass(this, SelfTracksActivity.class);
			break;
		case R.id.tvUsrDownload:
			intent.setClass(this, SelfDownloadActivity.class);
			break;
		case R.id.tvUsrSosMessage:
			if (!isLogin()) {
				ToastUtils.showToast(this, Tools.getStr(this, R.string.notLoginTips));
				return;
			}
			intent.setClass(this, SosMessageActivity.class);
			break;
		case R.id.tvUsrFindPeople:
			if (!isLogin()) {
				ToastUtils.showToast(this, Tools.getStr(this, R.string.notLoginTips));
				return;
			}
			intent.setClass(this, MyFindPeopleActivity.class);
			break;
		case R.id.tvUsrPushSet:
			intent.setClass(this, PushSetActivity.class);
			break;
		case R.id.tvUsrBroadcast:
			intent.setClass(this, BroadcastActivity.class);
			break;
		case R.id.tvUsrVersion:
			intent.setClass(this, VersionActivity.class);
			break;
		case R.id.tvUsrHelp:
			intent.setClass(this, HelpActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
