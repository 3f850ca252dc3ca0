/*
 * Turns the whole screen into a flashing light: fullscreen, kept on, at full brightness, with one
 * view switching between white and red. A single Runnable flips the color and reposts itself every
 * FLASH_GAP ms, so the color changes twice a second. onResume starts the loop, and onPause and
 * onDestroy remove it.
 */
package cneb.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import cneb.app.BaseActivity;
import cneb.app.R;

/**
 * 夜间求救：全屏在白色与红色之间闪烁，屏幕常亮、亮度最大
 */
public class NightSosActivity extends BaseActivity {
	/** 闪烁间隔 */
	private static final long FLASH_GAP = 500;
	private View mLightView;
	private boolean mIsWhite = true;
	private Handler mHandler = new Handler();
	private Runnable mFlashRunnable = new Runnable() {
		@Override
		public void run() {
			// mIsWhite starts true, so the first run paints red.
			mIsWhite = !mIsWhite;
			mLightView.setBackgroundColor(mIsWhite ? Color.WHITE : Color.RED);
			mHandler.postDelayed(this, FLASH_GAP);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f is the top of the 0 to 1 range of screenBrightness and overrides the system setting
		// while this window is shown.
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);
		setContentView(R.layout.activity_night_sos);
		mLightView = findViewById(R.id.vNightSosLight);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing first means repeated resumes never stack a second self-reposting loop, which
		// would double the flash rate.
		mHandler.removeCallbacks(mFlashRunnable);
		mHandler.post(mFlashRunnable);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mFlashRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mFlashRunnable);
		super.onDestroy();
	}
}
