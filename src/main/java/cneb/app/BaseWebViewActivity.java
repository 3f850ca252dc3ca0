/*
 * Sets up a WebView for subclasses. It turns JavaScript on, makes UTF-8 the default text encoding,
 * attaches a plain WebViewClient and WebChromeClient, and exposes each map entry to page scripts
 * under its key. initWebViewSetting must run before loadH5, because loadH5 loads through the
 * WebView stored there.
 */
package cneb.app;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cneb.app.utils.LogTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载H5页面的Activity基类：打开JavaScript，并把给定的对象以其键名注册给页面脚本
 */
public class BaseWebViewActivity extends BaseActivity {
	private static final String TAG = BaseWebViewActivity.class.getSimpleName();
	private WebView mWebView;

	/**
	 * 设置WebView
	 * @param webView 页面的WebView
	 * @param jsInterfaces 键：脚本中的对象名，值：提供给脚本的对象
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	protected void initWebViewSetting(WebView webView, HashMap<String, Object> jsInterfaces) {
		// Kept so that loadH5 can reach the same WebView. Calling loadH5 before this assignment
		// would find the field null.
		mWebView = webView;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Each value becomes a script object named by its key. For example, the key
		// "activityFacory" puts that object on the page's window under that name. A null map would
		// throw here.
		for (Map.Entry<String, Object> entry : jsInterfaces.entrySet()) {
			webView.addJavascriptInterface(entry.getValue(), entry.getKey());
		}
	}

	/**
	 * 加载H5页面
	 * @param url 页面地址
	 */
	protected void loadH5(String url) {
		LogTools.d(TAG, "loadH5", url);
		mWebView.loadUrl(url);
	}
}
