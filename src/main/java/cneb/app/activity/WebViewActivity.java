/*
 * Shows a web page in a WebView. onCreate reads the target URL and an optional title from the
 * launching intent and sets the title bar. It then hands the WebView to the base class, together
 * with an ActivityFacory stored under the key "activityFacory", and loads the URL.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cneb.app.BaseWebViewActivity;
import cneb.app.R;
import cneb.app.factory.ActivityFacory;
import cneb.app.utils.LogTools;

import java.util.HashMap;

public class WebViewActivity extends BaseWebViewActivity {
	private static final String TAG = "WebViewActivity";
	private WebView mWebView;
	private String mUrl;
	/**
	 * Extra objects for initWebViewSetting; it is filled in onCreate just before that call.
	 */
	private HashMap<String,Object> mHashMap = new HashMap<String, Object>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		showBack();
		mUrl = getIntent().getStringExtra("DETAIL_URL");
		String  pageTitle = getIntent().getStringExtra("pageTitle");
		LogTools.e(TAG,pageTitle,mUrl);
		if(!TextUtils.isEmpty(pageTitle)){
			// Every space is removed, e.g. "News Detail" becomes "NewsDetail"; an empty or missing
			// title falls back to the string resource instead.
			pageTitle = pageTitle.replace(" ", "");
			setTopTitle(pageTitle);
		}else{
			setTopTitle(R.string.detail_title_tips);
		}
		mWebView = (WebView) findViewById(R.id.h5WebView);
		ActivityFacory mfacory = new ActivityFacory(this);
		mHashMap.put("activityFacory", mfacory);
		// The map is passed in here, so the factory must be put into it before this call, and the
		// settings are applied before loadH5 starts the page.
		initWebViewSetting(mWebView, mHashMap);
		loadH5(mUrl);
	}
}
