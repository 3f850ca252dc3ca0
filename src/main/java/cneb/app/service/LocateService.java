/*
 * Periodically locates the device, turns the city name into a city code through an HTTP lookup and
 * registers that code as the device's JPush tag. A Timer fires one second after onCreate and every
 * 30 minutes after that; each tick posts to mHandler, so getLocation runs on the thread that
 * created the service. The location callback fills the city field, requestCityCode posts it,
 * setCityTag tags the device, and the tag callback finally saves city in SharePersistent.
 */
package cneb.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LocateService extends Service {
	private static final String TAG = "LocateService";
	private LocationClient locationClient;
	private TimerTask mTask;
	private Timer mTimer;
	private HttpUtils mHttpUtils;
	/**
	 * Last located city name with a trailing 市 removed; written by the location callback and read
	 * later when the tag result arrives.
	 */
	private String city;
	/**
	 * Created with the service, so it is bound to the main looper; the Timer thread only posts
	 * empty messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getLocation();
		}
	};
	private SharePersistent mPersistent;

	/**
	 * 获得位置
	 */
	private void getLocation() {
		// A new client and listener are made on each timer tick.
		locationClient = new LocationClient(LocateService.this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || location.getCity() == null) {
					return;
				}
				city = location.getCity();
				// A null city has already returned above, so this fallback only applies to an
				// empty name.
				if (TextUtils.isEmpty(city)) {
					city = "北京市";
				}
				if (city != null && !"".equals(city)) {
					// Strips the trailing 市 before the lookup, e.g. 北京市 becomes 北京.
					if (city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					requestCityCode(city);
					// 一次定位即可，等下一次定时
					locationClient.stop();
				}
				LogTools.d(TAG, location.toString());
			}

		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms until stop() runs after the first usable city.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/**
	 * 根据名称获取城市code
	 */
	private void requestCityCode(String city) {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", city);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://citycode.example:8080/GetJsonServlet", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogTools.e(TAG, msg);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a non-empty code reaches setCityTag; a failed request is just logged.
				String cityCode = JsonParser.getCityId(responseInfo.result);
				LogTools.d(TAG, cityCode);
				if (!TextUtils.isEmpty(cityCode)) {
					setCityTag(cityCode);
				}

			}

		});
	}

	/**
	 * 设置城市标签
	 */
	private void setCityTag(String cityCode) {
		final Set<String> tag = new HashSet<String>();
		// The tag set holds just the current city code.
		tag.add(cityCode);
		JPushInterface.setTags(LocateService.this, tag, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				// Saves the city whatever responseCode reports.
				mPersistent.putString(LocateService.this, "LOCATE_CITY", city);
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPersistent = SharePersistent.getInstance();
		mTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		};
		mTimer = new Timer();
		/** 第一次执行等待1s，之后每30分钟一次 */
		mTimer.schedule(mTask, 1000, 30 * 60 * 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;// 黏性
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
