/*
 * Shows one article passed in the starting Intent, together with its comments and toolbar actions.
 * onCreate sets the title, then initViews reads the entity and sets the collect and download icons
 * from the local database. setWebView then builds the page URL from the entity type and loads it
 * in a WebView that has a JavaScript bridge, and initData fetches the first page of comments into
 * the list below. Toolbar taps go through onClick to collect, download, share or comment. Collect
 * and download store copies of the entity in one DbUtils database, keyed by article id.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.PinglunAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.PinglunEntity;
import cneb.app.factory.ActivityFacory;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.DetailCommentView;
import cneb.app.widget.ScrollListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情
 */
public class DetailActivity extends BaseActivity {

	private static final String TAG = DetailActivity.class.getSimpleName();
	/**
	 * Article read from the Intent under DETAIL_ENTITY; its id keys every database lookup and the
	 * comment request, and its type picks the page template.
	 */
	private DetailEntity entity;

	private WebView mWebView;
	private WebSettings webSettings;
	private TextView pinglunBtn;
	private ImageView downloadImg;
	private ImageView collectImg;
	private ImageView shardImg;
	private ScrollListView listview;
	private PinglunAdapter adapter;
	private List<PinglunEntity> list;
	private DbUtils dbUtils;
	/**
	 * Full page URL built in setWebView; link filtering compares hosts against it and sharing
	 * appends a flag to it.
	 */
	private String url;

	/**
	 * Set by onPageFinished; download refuses to save an article until some page has finished
	 * loading.
	 */
	private boolean isDownload = false;
	/**
	 * Default page template; setWebView may replace it for audio and photo types, and the entity
	 * URL is appended as the dataurl query value.
	 */
	private String URL_PREFIX = "http://uc.newsportal.example:8080/app/artiInfo.html?dataurl=";
	private ClipboardManager mClipboard = null;
	private DetailCommentView mDetailCommentView;
	private HttpUtils httpUtils;
	/**
	 * Top and bottom bars, passed to ActivityFacory through saveAllView before that object is
	 * exposed to page script.
	 */
	private ArrayList<View> mViewLists = new ArrayList<View>();

	private View mTitleView;
	private View mLlRootInput;
	/**
	 * Entity type copied in initViews; "audi" and "phoa" select other templates, and "vide" or
	 * "audi" hide the download button.
	 */
	private String mType;
	private boolean mIsDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		showBack();

		// An optional pageTitle extra, with spaces removed, overrides the default title resource.
		String str = getIntent().getStringExtra("pageTitle");
		if (!TextUtils.isEmpty(str)) {
			setTopTitle(str.replace(" ", ""));
		} else {
			setTopTitle(R.string.detail_title_tips);
		}

		// Both helpers must exist before initViews (database lookups) and initData (HTTP), and
		// initData must follow initViews because it reads the entity set there.
		dbUtils = DbUtils.create(this);
		httpUtils = new HttpUtils();
		initViews();
		initData();
	}

	private static final int GO_TO_COMMENT_DIALOG = 101;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is hidden and its history cleared before destroy; the zoom controls timeout
		// is only logged, and any exception from destroy is printed instead of thrown.
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.setVisibility(View.GONE);
			mWebView.getSettings().setBuiltInZoomControls(true);
			long controlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			LogTools.e(TAG, "延迟destroy时间："+controlsTimeout);
			try {
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description 初始化数据
	 */
	private void initData() {
		// Asks for up to 10 comments from row 0 for this article id; there is no paging beyond
		// this first request.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://uc.newsportal.example:8080/GetLiuYansServlet?phoneFlag=true&start=0&rows=10&pageid="
				+ entity.getId(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				LogTools.d(TAG, "获取新闻评论数据...", result);
				// A null or empty parse result shows a placeholder text instead of an adapter.
				list = JsonParser.getPinglunListData(info.result);
				if (list == null || list.size() == 0) {
					TextView emptyView = new TextView(DetailActivity.this);
					emptyView.setText("暂时没有相关评论");
					emptyView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					emptyView.setPadding(0,
							Tools.dip2px(DetailActivity.this, 20), 0,
							Tools.dip2px(DetailActivity.this, 20));
					emptyView.setGravity(Gravity.CENTER);
					emptyView.setTextColor(Tools.getColor(DetailActivity.this,
							R.color.itemTv));
					((ViewGroup) listview.getParent()).addView(emptyView);
					listview.setEmptyView(emptyView);
					return;
				}
				adapter = new PinglunAdapter(DetailActivity.this, list);
				listview.setAdapter(adapter);
			}

			// Failures are ignored, so the list stays blank, with neither an adapter nor a
			// placeholder.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initViews() {
		// Bars are collected here so setWebView can hand the list to the bridge object.
		mTitleView = findViewById(R.id.detail_top_view);
		mLlRootInput = findViewById(R.id.detail_bottom_view);
		
		mViewLists.add(mTitleView);
		mViewLists.add(mLlRootInput);

		mWebView = (WebView) findViewById(R.id.detail_content_layout);
		listview = (ScrollListView) findViewById(R.id.detail_pinglun_listview);
		downloadImg = (ImageView) findViewById(R.id.detail_download);
		
		entity = (DetailEntity) getIntent().getSerializableExtra(
				"DETAIL_ENTITY");
		if (entity != null) {
			mType = entity.getType();
		}
		if (!TextUtils.isEmpty(entity.getType())) {
			// Video and audio articles get no offline download button.
			if (entity.getType().equals("vide")
					|| entity.getType().equals("audi")) {
				downloadImg.setVisibility(View.GONE);
			}
		}
		collectImg = (ImageView) findViewById(R.id.detail_collect);
		// A stored DetailEntity with this id marks the article as collected, and a stored
		// DownloadEntity marks it as saved offline; each icon reflects its own lookup.
		try {
			DetailEntity e = dbUtils.findById(DetailEntity.class,
					entity.getId());
			DownloadEntity download = dbUtils.findById(DownloadEntity.class,
					entity.getId());
			if (e == null) {
				collectImg.setImageResource(R.drawable.collection_image);
			} else {
				collectImg.setImageResource(R.drawable.collection_image_pressed);
			}
			if (download == null) {
				mIsDownload = true;
				downloadImg.setImageResource(R.drawable.downloud_image);
			} else {
				mIsDownload = true;
				downloadImg.setImageResource(R.drawable.downloud_image_pressed);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Settings are captured here; setWebView and setDownloadCacheWebView both change this same
		// object.
		webSettings = mWebView.getSettings();
		shardImg = (ImageView) findViewById(R.id.detail_share);
		pinglunBtn = (TextView) findViewById(R.id.detail_pinglun_btn);

		downloadImg.setOnClickListener(this);
		pinglunBtn.setOnClickListener(this);
		downloadImg.setOnClickListener(this);
		collectImg.setOnClickListener(this);
		shardImg.setOnClickListener(this);

		setWebView();
	}

	/**
	 * @description 离线下载网页
	 * 
	 * @param id
	 */
	private void setDownloadCacheWebView(String id) {
		// Turns on app cache, DOM storage and database storage with a 10 MB limit (1024 * 1024 *
		// 10 = 10,485,760 bytes), all stored under webViewCache in the app cache directory, so
		// loaded pages can be served later without network.
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 10);

		mWebView.getSettings().setDatabasePath(
				getCacheDir().getAbsolutePath() + "/webViewCache");
		webSettings.setAppCachePath(getCacheDir().getAbsolutePath()
				+ "/webViewCache");
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setNeedInitialFocus(true);
		LogTools.e("databasepath", getCacheDir().getAbsolutePath()
				+ "/webViewCache", mWebView.getSettings().getDatabasePath());

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override 
	        public void onReachedMaxAppCacheSize(long requiredStorage, 
	                                            long quota, 
	                                            WebStorage.QuotaUpdater quotaUpdater) { 
	            // When the cache is full, the quota is raised to twice what the page needs, for
	            // example 6 MB needed grants 12 MB.
	            quotaUpdater.updateQuota(requiredStorage * 2); 
	        } 

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// 视频播放相关的方法
			private View myView = null;
			// Holds the full-screen video view and its callback while one is shown, so
			// onHideCustomView can undo the swap.
			private CustomViewCallback myCallback = null;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				LogTools.d(TAG, "");
				// If a custom view is already showing, a second request only hides the old one and
				// returns without showing the new one.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}

				// The WebView is removed from its parent and the video view takes its place;
				// onHideCustomView puts the WebView back into the video view's parent.
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				parent.removeView(mWebView);
				parent.addView(view);
				myView = view;
				myCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				LogTools.d(TAG, "");
				if (myView != null) {
					if (myCallback != null) {
						myCallback.onCustomViewHidden();
						myCallback = null;
					}

					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(mWebView);
					myView = null;
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				LogTools.d(TAG, "title:" + view.getTitle(), "url:" + url,
						"message:" + message);
				// Alerts are logged and confirmed at once, so the script waiting on the alert
				// continues.
				result.confirm();
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	/**
	 * @description 允许保存,缓存和一些其他设置
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// Online, normal HTTP caching applies; offline, any cached copy is used even if stale,
		// which is what the download cache supplies.
		if (NetUtil.hasNetwork(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSettings.setJavaScriptEnabled(true);
		ActivityFacory facory = new ActivityFacory(this);
		facory.saveAllView(mViewLists);
		// Page script reaches the bridge object under the name activityFacory.
		mWebView.addJavascriptInterface(facory, "activityFacory");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重定向回调
				LogTools.d(TAG, "加载Url...", "title:" + view.getTitle(), "url:"
						+ url);
				// Links on the same host as the article URL load inside this WebView; all other
				// links go to an external app through ACTION_VIEW, so they never get the bridge.
				// Returning true stops the WebView from loading the URL itself.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(DetailActivity.this.url).getHost())) {
					view.loadUrl(url);
				} else {
					// 站外页面交给浏览器打开，不把 activityFacory 接口交给它
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// 这里加载URL由自己处理
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogTools.d(TAG, "页面加载完成...", "title:" + view.getTitle(),
						"url:" + url);
				// Any finished page, including pages reached by later navigation, enables
				// download.
				isDownload = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogTools.e(TAG, "页面加载错误...", "title:" + view.getTitle(),
						"url:" + view.getUrl(), errorCode, "description:" + description, failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// This local url is the entity's data URL and shadows the field. Example: type "audi",
		// entity url "a/b" and pageId "7" give the audio template followed by "a/b&pageId=7".
		String url = entity.getUrl();
		if(!TextUtils.isEmpty(mType)) {
			if(mType.equals("audi")) {
				// The URL_PREFIX field itself is overwritten, so later reads and the log below
				// show the audio template.
				URL_PREFIX = "http://uc.newsportal.example:8080/app/audioInfo.html?dataurl=";
				this.url = URL_PREFIX + url;
				if (!TextUtils.isEmpty(entity.getPageId())) {
					this.url += ("&pageId="+entity.getPageId());
				}
			} else if(mType.equals("phoa")){
				URL_PREFIX = "http://uc.newsportal.example:8080/app/photoInfo.html?dataurl=";
				this.url = URL_PREFIX + url;
			} else {
				this.url = URL_PREFIX + url;
			}
		} else {
			this.url = URL_PREFIX + url;
		}
		
		mWebView.loadUrl(this.url);
		LogTools.d(TAG, "URL_PREFIX:" + URL_PREFIX, "tmpUrl:" + url, "url:"
				+ this.url);
	}

	@Override
	public void onBackPressed() {
		LogTools.e(TAG, mWebView.canGoBack());
		if (mWebView.canGoBack() && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first; the ids below are then handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.detail_collect:
			collect();
			break;
		case R.id.detail_pinglun_btn:
			showCommentView(v);
			break;
		case R.id.detail_share:
			showShare();
			break;
		case R.id.detail_download:
			download();
			break;
		default:
			break;
		}
	}
	

	private void download() {
		if(isDownload) {
			try {
				DownloadEntity downloadEntity = dbUtils.findById(
						DownloadEntity.class, entity.getId());
				// Only the first download does work; if a row already exists, the user just gets
				// an "already saved" toast.
				if(downloadEntity == null){
					// Cache settings are applied only at this point, so only content loaded after
					// the first download is stored for offline use.
					setDownloadCacheWebView(entity.getId());
					downloadImg
							.setImageResource(R.drawable.downloud_image_pressed);
					// Copies the entity's fields into a DownloadEntity with the same id and the
					// current user's id.
					DownloadEntity download = new DownloadEntity();
					download.setLoginUserId(getLoginUserId());
					download.setBrief(entity.getBrief());
					download.setId(entity.getId());
					download.setUrl(entity.getUrl());
					download.setImgUrl(entity.getImgUrl());
					download.setPublishdate(entity.getPublishdate());
					download.setTitle(entity.getTitle());
					download.setType(entity.getType());
					download.setBigImg(entity.isBigImg());
					download.setPageId(entity.getPageId());
					dbUtils.save(download);
					mIsDownload = true;
					ToastUtils.showToast(getApplicationContext(), R.string.download_success_text);
				} else {
					mIsDownload = true;
					ToastUtils.showToast(getApplicationContext(), R.string.download_success_old_text);
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), R.string.download_loading_now);
		}
	}

	private void showShare() {

		// The SDK is initialised on every share, before the share menu is built.
		ShareSDK.initSDK(this);

		// The page URL already has a query string, so the share flag is joined with &.
		String shareUrl = url + "&isShare=1";
		OnekeyShare share = new OnekeyShare();

		share.disableSSOWhenAuthorize();
		share.setTitle(entity.getTitle());
		share.setTitleUrl(shareUrl);
		share.setText(entity.getBrief());
		// Articles without an image are shared with a fixed default image.
		if (TextUtils.isEmpty(entity.getImgUrl())) {
			share.setImageUrl("http://www.newsportal.example/app/share_100.png");
		} else {
			share.setImageUrl(entity.getImgUrl());
		}
		share.setUrl(shareUrl);
		share.setComment("");
		share.setSite(getString(R.string.app_name));
		share.setSiteUrl(shareUrl);

		LogTools.d(TAG, "title:" + entity.getTitle(),
				"titleUrl是标题的网络链接，仅在人人网和QQ空间使用:" + url,
				"text是分享文本:" + entity.getBrief(),
				"shareImgUrl:" + entity.getImgUrl(),
				"imgUrl:" + entity.getImgUrl(),
				"shareUrl仅在微信（包括好友和朋友圈）中使用:" + shareUrl,
				"site:" + getString(R.string.app_name),
				"siteUrl是分享此内容的网站地址，仅在QQ空间使用:" + shareUrl);

		// Adds a "copy link" entry that puts shareUrl on the clipboard as a URI clip; the
		// clipboard manager is fetched on first use and kept in mClipboard.
		share.setCustomerLogo(
				BitmapFactory.decodeResource(getResources(), R.drawable.copy),
				"复制链接", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 复制分享链接
						if (mClipboard == null) {
							mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						}
						ClipData clip = ClipData.newUri(getContentResolver(),
								"URI", Uri.parse(shareUrl));// 保存uri
						mClipboard.setPrimaryClip(clip);
					}
				});
		// 启动分享GUI
		share.show(this);

	}

	private void collect() {

		try {
			// Toggles the collected state: with no row, the entity is saved with the current
			// user's id; with an existing row of the same id, that row is deleted and the icon
			// reset.
			DetailEntity e = dbUtils.findById(DetailEntity.class,
					entity.getId());
			if (e == null) {
				entity.setLoginUserId(getLoginUserId());
				dbUtils.save(entity);
				collectImg
						.setImageResource(R.drawable.collection_image_pressed);
				ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_success);
				LogTools.d(TAG, R.string.detail_collect_success);
			} else {
				if (entity.getId().equals(e.getId())) {
					dbUtils.deleteById(DetailEntity.class, e.getId());
					collectImg.setImageResource(R.drawable.collection_image);
					ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_fail);
					LogTools.d(TAG, R.string.detail_collect_fail);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only logged; no request code is acted on.
		LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
	}

	private void showCommentView(View v) {
		int[] location = new int[2];
		// Centres the popup horizontally above the button: x = left + width/2 - popupWidth/2 and y
		// = top - popupHeight. For a button at (100, 1800) with width 200 and a 300x400 popup,
		// this gives x = 50 and y = 1400. It relies on mView already having measured sizes.
		v.getLocationOnScreen(location);
		mDetailCommentView = new DetailCommentView(this, entity,
				150, null);
		mDetailCommentView.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2
				- mDetailCommentView.mView.getMeasuredWidth() / 2, location[1]
				- mDetailCommentView.mView.getMeasuredHeight());
	}

}
