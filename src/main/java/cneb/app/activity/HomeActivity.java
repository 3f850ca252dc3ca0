/*
 * Runs the app's home screen: a TabHost of four embedded activities switched by a RadioGroup, plus
 * startup work for location, push tags and push-driven navigation. On create it checks launch
 * extras for a push payload, starts the Umeng update check, then either starts Baidu location
 * updates and LocateService or falls back to a stored city. Either way, a city name with its
 * trailing 市 removed is posted to a server for a city code, which becomes this device's JPush tag.
 * isFirstLocation lets only the first request through, and GetCityName clears it after the first
 * location fix. Push payloads of type "0" carry a link that is expanded when it is a short link
 * and then opened in DetailActivity.
 */
package cneb.app.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.SinaUpdateUrls;
import cneb.app.net.NetUtil;
import cneb.app.service.LocateService;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.TimeTools;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App首页activity 内部含有几个Tab切换
 */
public class HomeActivity extends ActivityGroup {
	/**
	 * The four tab tags are used both when tabs are added and in setCurrentTabByTag, so each pair
	 * must match exactly.
	 */
	private static final String TAG = HomeActivity.class.getSimpleName();
	private static final String TAG_NEWS = "TAG_NEWS";
	private static final String TAG_KEPU = "TAG_KEPU";
	private static final String TAG_SELFHELP = "TAG_SELFHELP";
	private static final String TAG_USR = "TAG_USR";

	private Intent mIntentNews = null;
	private Intent mIntentKepu = null;
	private Intent mIntentSelfHelp = null;
	private Intent mIntentUsr = null;

	private TabHost mTabHost;

	private RadioGroup mMainGraoup;
	private RadioButton mTabNews;
	private RadioButton mTabKepu;
	private RadioButton mTabSelfHelp;
	private RadioButton mTabUsr;

	private TabHost.TabSpec mTsYuJin;
	private TabHost.TabSpec mTsNews;
	private TabHost.TabSpec mTsKepu;
	private TabHost.TabSpec mTsSelfHelp;
	private TabHost.TabSpec mTsUsr;
	private HttpUtils utils;

	private SharePersistent persistent = SharePersistent.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 配置推送跳转的页面
		initPushToPage(null);
		setContentView(R.layout.activity_home);
		Tools.setStatusBarColor(this);
		// Lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		utils = new HttpUtils();
		// 是否开启 自动定位开关
		if (persistent.getBoolean(this, "isAutoLocation", true)) {
			getLocation();
			// 后台定时定位，更新推送城市
			startService(new Intent(this, LocateService.class));
		} else {
			// LOCATE_CITY is written by requestCityCode, so this is the last city sent for a code,
			// already stripped of its trailing 市.
			String LOCATE_CITY = persistent.getString(this,
					"LOCATE_CITY", "");
			if (TextUtils.isEmpty(LOCATE_CITY)) {
				LOCATE_CITY = "北京市";
			}
			if (LOCATE_CITY != null && !"".equals(LOCATE_CITY)) {
				// Strips the trailing 市 so the server gets the bare name; a three-character name
				// ending in 市 becomes its first two characters.
				if (LOCATE_CITY.endsWith("市")) {
					LOCATE_CITY = LOCATE_CITY.substring(0,
							LOCATE_CITY.length() - 1);
				}
				// 缓存在本地的城市名字
				SharePersistent.getInstance().putString(this,
						"loca_city", LOCATE_CITY);
				// 请求城市编码
				requestCityCode(LOCATE_CITY);
			}
		}
		// Runs after setContentView because initTab looks up views from that layout.
		initTab();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initPushToPage reads extras through getIntent(), so the new intent must be set first or
		// the old payload would be parsed again.
		setIntent(intent);
		LogTools.d(TAG, "已存在在HomeActivity接收到再次启动的标识");
		if (intent != null) {
			// A missing extra gives 0, which falls to the default branch and is treated as a push;
			// 4 shows the news tab and 8 shows the user tab.
			int leftEventType = intent.getIntExtra(
					"to_tab_indext_page", 0);
			switch (leftEventType) {
			case 4:
				mTabUsr.setChecked(false);
				mTabNews.setChecked(true);
				// Index 0 is the news tab and index 3 is the user tab, following the order
				// addMenuItem is called in initTab.
				mTabHost.setCurrentTab(0);
				break;
			case 8:
				mTabNews.setChecked(false);
				mTabKepu.setChecked(false);
				mTabSelfHelp.setChecked(false);
				mTabUsr.setChecked(true);
				mTabHost.setCurrentTab(3);
				break;
			default:
				initPushToPage(intent);
				break;
			}
		}
	}

	private void initTab() {
		mMainGraoup = (RadioGroup) findViewById(R.id.rootRl);
		mTabNews = (RadioButton) findViewById(R.id.tabNews);
		mTabKepu = (RadioButton) findViewById(R.id.tabKepu);
		mTabSelfHelp = (RadioButton) findViewById(R.id.tabSelfHelp);
		mTabUsr = (RadioButton) findViewById(R.id.tabUser);
		mIntentNews = new Intent(this, TabNewsActivity.class);
		mIntentKepu = new Intent(this, TabKepuActivity.class);
		mIntentSelfHelp = new Intent(this, TabSlefHelpActivity.class);
		mIntentUsr = new Intent(this, TabUsrActivity.class);
		mTabHost = (TabHost) findViewById(R.id.m_tabHost);
		// Intent-content tabs inside an ActivityGroup need the LocalActivityManager, or addTab
		// cannot launch the tab activities.
		mTabHost.setup(this.getLocalActivityManager());
		addMenuItem(mTsNews, TAG_NEWS, "首 页 ", R.drawable.ic_launcher,
				mIntentNews);
		addMenuItem(mTsKepu, TAG_KEPU, "科 普", R.drawable.ic_launcher,
				mIntentKepu);
		addMenuItem(mTsSelfHelp, TAG_SELFHELP, "自 救", R.drawable.ic_launcher,
				mIntentSelfHelp);
		addMenuItem(mTsUsr, TAG_USR, "个 人", R.drawable.ic_launcher,
				mIntentUsr);
		// Choosing index 2 first makes TabHost launch the self-help activity now, before the news
		// tab is shown.
		mTabHost.setCurrentTab(2);
		// 选择预进页面，然后切换到首页
		mTabHost.setCurrentTab(0);
		mMainGraoup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button id to its tab tag; any other id changes nothing.
						switch (checkedId) {
						case R.id.tabNews:
							LogTools.d(TAG, "TAG_NEWS");
							mTabHost.setCurrentTabByTag(TAG_NEWS);
							break;
						case R.id.tabKepu:
							LogTools.d(TAG, "TAG_KEPU");
							mTabHost.setCurrentTabByTag(TAG_KEPU);
							break;
						case R.id.tabSelfHelp:
							LogTools.d(TAG, "TAG_SELFHELP");
							mTabHost.setCurrentTabByTag(TAG_SELFHELP);
							break;
						case R.id.tabUser:
							LogTools.d(TAG, "TAG_USR");
							mTabHost.setCurrentTabByTag(TAG_USR);
							break;
						}
					}
				});
	}

	/**
	 * Builds a new spec from tag, label, icon and intent; tab indices follow the order of calls.
	 */
	public void addMenuItem(TabHost.TabSpec ts, String tag, String lable,
			int iconResId, Intent intent) {
		TabHost.TabSpec tsn = mTabHost.newTabSpec(tag);
		tsn.setIndicator(lable, getResources().getDrawable(iconResId));
		tsn.setContent(intent);
		mTabHost.addTab(tsn);
	}


	@Override
	protected void onStart() {
		// locationClient exists only when automatic location is on. Starting it here and stopping
		// it in onStop limits updates to while the screen is visible.
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private LocationClient locationClient;

	/**
	 * Only configures the client; the first start happens in onStart, which runs after onCreate.
	 */
	private void getLocation() {
		// 定位初始化
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation locationInfo) {
				// 定位中心点
				if (locationInfo == null || locationInfo.getCity() == null) {
					return;
				}
				String city = locationInfo.getCity();// 获取城市名
				// An empty city name falls back to the same default city used when automatic
				// location is off.
				if (TextUtils.isEmpty(city)) {
					city = "北京市";
				}
				if (city != null && !"".equals(city)) {
					if (city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					// Runs before GetCityName clears isFirstLocation, so the first fix still gets
					// its request through.
					requestCityCode(city);
					new GetCityName().getCityName(locationInfo.getCity());
					Log.i("Locationcity", locationInfo.getCity());
					// Stores the city as reported, with its trailing 市, whereas the manual branch
					// stores the stripped name.
					SharePersistent.getInstance().putString(HomeActivity.this,
							"loca_city", locationInfo.getCity());
				}

			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms; only the first one leads to a city-code request.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	// 加载城市 code
	private boolean isFirstLocation = true;
	private String mCityKey;

	private void requestCityCode(String city) {
		// Returns once a location fix has been handled, so repeated fixes don't send repeated
		// requests.
		if (!isFirstLocation) {
			return;
		}
		// Saved so the next launch with automatic location off can reuse this city.
		persistent.putString(this, "LOCATE_CITY", city);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", city);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.broadcast.example:8080/GetJsonServlet", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						LogTools.e(TAG, "获取城市编码失败", "http://api.broadcast.example:8080/GetJsonServlet", msg);
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						LogTools.e(TAG, "获取城市编码成功...", "http://api.broadcast.example:8080/GetJsonServlet",
								result.result);
						// An empty code means no city id was found, and the push tag is left
						// unchanged.
						String cityCode = JsonParser.getCityId(result.result);
						if (!TextUtils.isEmpty(cityCode)) {
							setCityTag(cityCode);
						}

					}
				});
	}

	private void setCityTag(String cityCode) {
		Set<String> set = new HashSet<String>();
		set.add(cityCode);
		// setTags replaces the device's whole tag set, so the device is tagged with this single
		// city code. The result code is ignored.
		JPushInterface.setTags(this, set, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}

	/**
	 * 初始化推送跳转到具体页面
	 */
	private void initPushToPage(Intent pushIntent) {
		Intent newIntent = null; // 用于判断是否推送跳转的新页面
		// 1.判断接收到推送的intent
		if (pushIntent == null) {
			newIntent = getIntent();
		} else {
			newIntent = pushIntent;
		}
		if (newIntent == null) {
			return;
		}
		// 2.接收intent数据
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		// 3.获取json数据
		String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			JSONObject jsonObject = new JSONObject(str);
			// 4.解析json数据
			String type = jsonObject.getString("type");
			String link = jsonObject.getString("link");
			LogTools.d(TAG, "type" + type, "type：" + link);
			// 5.根据不同json数据 处理业务
			switch (type) {
			// 5.1.0://单篇新闻
			case "0":
				// 具体的事件
				if (!NetUtil.hasNetwork(this))
					return;
				if (!TextUtils.isEmpty(link)) {
					LogTools.d(TAG, "短连接tmpUrl:" + link);
					// 短链接转换len链接
					if (link.startsWith("http://t.cn/")) {//新浪短链接的域名
						sinaUpdateLongUrl(bundle, link);
					} else if (link.startsWith("http://dwz.cn/")) {//百度短链接的域名
						baiduUpdateLongUrl(bundle, link);
					} else {//文章中普通链接
						toDetailActivity(bundle, link);
					}
				} else {
					// 空链接：没有文章可打开，toDetailActivity 不跳转
					toDetailActivity(bundle, link);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the short link to the short-link service and opens the returned longurl only when
	 * status parses to 0.
	 */
	private void baiduUpdateLongUrl(final Bundle bundle, final String tinyurl) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tinyurl", tinyurl);
		utils.send(HttpRequest.HttpMethod.POST, "http://dwz.cn/query.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						LogTools.e(TAG, "长连接转换短连接失败...", msg);
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						com.alibaba.fastjson.JSONObject jsonObject = JSON
								.parseObject(result);
						int status = Integer.valueOf(jsonObject
								.getString("status"));
						String longUrl = jsonObject.getString("longurl");
						LogTools.d(TAG, "长连接转换短连接请求接口成功...", tinyurl,
								"返回json数据：" + result, "status:" + status,
								"longUrl:" + longUrl);
						if (status != 0) {
							LogTools.e(TAG, "长连接转换短连接失败...");
							return;
						} else {
							toDetailActivity(bundle, longUrl);
						}

					}
				});

	}


	/**
	 * Appends the short link to the expand query and opens url_long from the first entry of the
	 * returned urls list.
	 */
	private void sinaUpdateLongUrl(final Bundle bundle, final String link) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils
				.send(HttpRequest.HttpMethod.GET,
						"http://api.weibo.com/2/short_url/expand.json?source=YOUR_WEIBO_APP_KEY&url_short="
								+ link, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								LogTools.e(TAG, "长连接转换短连接失败...", msg);
								exception.printStackTrace();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								SinaUpdateUrls suu = new Gson().fromJson(
										result,
										new TypeToken<SinaUpdateUrls>() {
										}.getType());
								String url_long = suu.getUrls().get(0)
										.getUrl_long();
								LogTools.e(TAG, "长连接转换短连接成功...", link,
										"返回json数据：" + result, "长连接url:" + url_long);
								toDetailActivity(bundle, url_long);
							}
						});
	}

	/**
	 * Turns a pushed article link into a DetailEntity and opens DetailActivity with it.
	 */
	private void toDetailActivity(Bundle bundle, String link) {
		if (TextUtils.isEmpty(link)) {	// 没有链接，停在首页
			return;
		}
		// 其他具体的事件
		String title = bundle.getString(JPushInterface.EXTRA_ALERT);
		Intent intent = new Intent(this, DetailActivity.class);
		DetailEntity detailEntity = new DetailEntity();
		LogTools.d(TAG, "link" + link);
		// The id is the text between the last '/' and the last '.'; a link ending in
		// "/ABCD123456789XYZ.html" gives the id "ABCD123456789XYZ".
		String id = link.substring(link.lastIndexOf("/") + 1,
				link.lastIndexOf("."));
		detailEntity.setId(id);
		// 时间
		String publishdate = TimeTools
				.getTime(Integer.parseInt(id.substring(4, 13)));
		detailEntity.setPublishdate(publishdate);
		detailEntity.setId(id);
		detailEntity.setTitle(title);
		detailEntity.setBrief(title);
		detailEntity.setUrl(link);

		intent.putExtra("DETAIL_ENTITY", detailEntity);
		intent.putExtra("DETAIL_URL", link);
		intent.putExtra("pageTitle", "国家应急广播");
		startActivity(intent);
		LogTools.d(TAG, "跳转详情页", "brief" + detailEntity.getBrief(),
				"id:" + detailEntity.getId(),
				"publishdate:" + detailEntity.getPublishdate(),
				"main:" + detailEntity.getTitle(),
				"url:" + detailEntity.getUrl());
	}

	/**
	 * 定位回调获取城市，仅记录首次定位结果
	 *
	 */
	private class GetCityName implements CityListActivity.LocateIn {
		@Override
		public void getCityName(String cityName) {
			// Only the first call records the city and clears the flag, which stops later
			// requestCityCode calls. Later calls change nothing.
			if (isFirstLocation) {
				mCityKey = cityName;
				isFirstLocation = false;
			}
		}
	}
}
