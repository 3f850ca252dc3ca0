/*
 * Shows the help screen: loads its layout, enables the back control and sets the help title.
 */
package cneb.app.activity;

import android.os.Bundle;

import cneb.app.BaseActivity;
import cneb.app.R;

/**
 * 帮助界面
 *	
 */
public class HelpActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		showBack();
		setTopTitle(R.string.help_title_text);
	}
}
