/*
 * Shows one offline item in a WebView. The item's JSON arrives in the "TO_OFFLINE_KEPU_DETAIL"
 * extra, its "title" becomes the top title, and a bundled asset page is loaded. The JSON is handed
 * to an ActivityFacory registered to scripts as "activityFacory", through which the page reads it.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cneb.app.BaseWebViewActivity;
import cneb.app.R;
import cneb.app.factory.ActivityFacory;
import cneb.app.utils.LogTools;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 离线科普详情：本地页面通过 activityFacory.getOffLineKePuJson() 取得所点条目的json并显示
 */
public class OffLineWebViewActivity extends BaseWebViewActivity {
	private static final String TAG = "OffLineWebViewActivity";
	/** 显示离线科普的本地页面 */
	private static final String OFFLINE_KEPU_URL = "file:///android_asset/offline_kepu.html";
	private WebView mWebView;
	private HashMap<String,Object> mHashMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		showBack();
		String json = getIntent().getStringExtra("TO_OFFLINE_KEPU_DETAIL");
		LogTools.d(TAG, json);
		String pageTitle = null;
		// A missing or non-JSON extra throws here and leaves pageTitle null. A missing "title" key
		// gives "" from optString. Both cases fall back to the default title string.
		try {
			pageTitle = new JSONObject(json).optString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(pageTitle)) {
			setTopTitle(pageTitle);
		} else {
			setTopTitle(R.string.detail_title_tips);
		}
		mWebView = (WebView) findViewById(R.id.h5WebView);
		ActivityFacory mfacory = new ActivityFacory(this);
		// Set before registration and loading, so the object the page reaches already holds the
		// JSON.
		mfacory.setOffLineKepuJson(json);
		mHashMap.put("activityFacory", mfacory);
		initWebViewSetting(mWebView, mHashMap);
		loadH5(OFFLINE_KEPU_URL);
	}
}
