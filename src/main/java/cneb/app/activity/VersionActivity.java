/*
 * Shows the app version screen and uses a tap counter on the debug button to switch the shared
 * debug-toast flag in Config on or off.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.view.View;

import cneb.app.BaseActivity;
import cneb.app.Config;
import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

/**
 * Version screen; tapping the debug button ten times toggles debug toast logging.
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VersionActivity.class.getSimpleName();

    /**
     * Counts taps since the last toggle. Each toggle resets it to 0, so every tenth tap flips the
     * flag.
     */
    private int mOpenDebugLog = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        showBack();
        setTopTitle(R.string.version_title_text);
        findViewById(R.id.btnDebug).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnDebug:
                mOpenDebugLog ++;
                LogTools.d(TAG, mOpenDebugLog);
                // On the tenth tap the Config flag is inverted and a toast reports the new state.
                // The counter lives only in this instance, so leaving the screen starts the count
                // over.
                if (mOpenDebugLog == 10) { // toggle debug toast logging
                    if (!Config.isOpenDebugToastLog) {
                        mOpenDebugLog = 0;
                        ToastUtils.showToast(VersionActivity.this, "打开Toast 调试 log");
                        Config.isOpenDebugToastLog = true;
                    } else {
                        mOpenDebugLog = 0;
                        ToastUtils.showToast(VersionActivity.this, "关闭Toast 调试 log");
                        Config.isOpenDebugToastLog = false;
                    }
                }
                break;
        }

    }
}
