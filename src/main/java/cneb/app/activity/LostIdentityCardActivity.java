/*
 * Shows the lost identity card screen with its title and a back button, and opens
 * LostIdentityEditActivity from clickHead.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.Tools;

import com.orhanobut.logger.Logger;

/**
 * 身份证丢失
 */
public class LostIdentityCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs this activity's task id through Logger at error level.
		Logger.e(String.valueOf(getTaskId()));
		setContentView(R.layout.activity_card_identity_lost);
		Tools.setStatusBarColor(this);
		setTopTitle(R.string.identity_card);
		showBack();
	}

	/**
	 * 跳转到 输入 身份证号界面
	 * @param v
	 */
	public void clickHead(View v){
		startActivity(new Intent(this, LostIdentityEditActivity.class));
	}
}
