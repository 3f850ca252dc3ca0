/*
 * Lets the user turn push notifications and automatic location on or off, and keeps the chosen
 * cities as JPush tags. Both switch states and the city list (as a JSON string under "cityList")
 * are stored through SharePersistent, read back in initViews and written again on back and
 * destroy. A city name is POSTed to the server, and the "id" in the reply's "mc" object becomes a
 * tag. Location results go through reqCityCode, which stores locationId; reqCitesCode and the
 * location switch merge ids into the shared set before calling setTags. Observers are told when
 * the city list or the location setting changes.
 */
package cneb.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.CityEntity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.service.LocateService;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推送设置
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = PushSetActivity.class.getSimpleName();

	private TextView tips1;
	private TextView tips2;
	private TextView tips3;

	private SwitchCompat switcher1;
	private SwitchCompat switcher2;
	// 设置是否开启推送
	private boolean isPushOn;
	// 设置是否自动定位
	private boolean isAutoLocation;
	// 定位客户端
	private LocationClient client;
	// 显示选择的城市名称
	private TextView mSelectCity;
	/**
	 * One client is shared by reqCitesCode and reqCityCode.
	 */
	private HttpUtils http = new HttpUtils();
	// 自动定位到的城市名称，默认为北京
	private String locationName = "北京";

	private MyOnCheckedChangeListener mMyOnCheckedChangeListener;

	/**
	 * Replaced, not refilled, whenever stored JSON is parsed, so other code must not hold on to
	 * the old list.
	 */
	private List<CityEntity> cityList = new ArrayList<CityEntity>(5);

	private SharePersistent persistent = SharePersistent.getInstance();
	/**
	 * Tag ids that build up across reqCitesCode calls; only the location switch handler clears it.
	 */
	private Set<String> set = new HashSet<String>();
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	/**
	 * Server id of the located city, set by reqCityCode; reqCitesCode adds it to the set, and it
	 * is reset to "" when the set is rebuilt.
	 */
	private String locationId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		setTopTitle(R.string.push_setting_title);
		initViews();
	}

	/**
	 * setLocationJpushCity:(定位设置推送城市). <br/>
	 * 
	 */
	private void setLocationJpushCity(Set<String> cities)
	{
		// Results go to the handler only when code is 0; other codes are only logged.
		JPushInterface.setTags(this, cities, new TagAliasCallback()
		{
			@Override
			public void gotResult(int code, String alias, Set<String> tags)
			{
				LogTools.d(TAG, code, alias);
				switch (code)
				{
				case 0:
					Message msg = handler.obtainMessage();
					msg.obj = tags;
					handler.sendMessage(msg);
					break;
				}
			}
		});
	}

	/**
	 * setJpushCity:(设置极光推送城市). <br/>
	 * 
	 */
	private void setJpushCity(final Set<String> set)
	{
		// Unlike setLocationJpushCity, every result code is forwarded, with the code in msg.what.
		JPushInterface.setTags(this, set, new TagAliasCallback()
		{
			@Override
			public void gotResult(int code, String alias, Set<String> tags)
			{
				LogTools.d(TAG, "设置极光推送城市成功...");
				Message msg = handler.obtainMessage();
				msg.what = code;
				msg.obj = tags;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * initViews:初始化控件. <br/>
	 * 
	 */
	private void initViews()
	{
		back = findViewById(R.id.base_top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// onBackPressed saves the city list and notifies observers; finish then closes the
				// screen.
				onBackPressed();
				finish();
			}
		});

		mMyOnCheckedChangeListener = new MyOnCheckedChangeListener();
		tips1 = (TextView) findViewById(R.id.push_tips_1);
		tips2 = (TextView) findViewById(R.id.push_tips_2);
		tips3 = (TextView) findViewById(R.id.push_tips_3);
		switcher1 = (SwitchCompat) findViewById(R.id.switcher1);
		switcher2 = (SwitchCompat) findViewById(R.id.switcher2);

		// The listeners are attached before setChecked below, so restoring a saved state that
		// differs from the current one also runs the handler, which persists the value and starts
		// or stops push or location.
		switcher1.setOnCheckedChangeListener(mMyOnCheckedChangeListener);
		switcher2.setOnCheckedChangeListener(mMyOnCheckedChangeListener);

		isPushOn = persistent.getBoolean(this, "isPushOn", true);
		isAutoLocation = persistent.getBoolean(this, "isAutoLocation", true);
		LogTools.d(TAG, "isPushOn" + isPushOn, "isAutoLocation" + isAutoLocation);

		// 选择城市
		findViewById(R.id.llAddOrDel).setOnClickListener(this);
		mSelectCity = (TextView) findViewById(R.id.push_city);

		Resources resources = getResources();

		SpannableStringBuilder managerTips1 = new SpannableStringBuilder(resources.getString(R.string.push_tips1_left) + resources.getString(R.string.push_tips1_center)
				+ resources.getString(R.string.push_tips1_right));

		SpannableStringBuilder managerTips2 = new SpannableStringBuilder(resources.getString(R.string.push_tips2_left) + resources.getString(R.string.push_tips2_center)
				+ resources.getString(R.string.push_tips2_right));

		SpannableStringBuilder managerTips3 = new SpannableStringBuilder(resources.getString(R.string.push_tips3_left) + resources.getString(R.string.push_tips3_center)
				+ resources.getString(R.string.push_tips3_right));

		// The offsets are fixed character positions in the joined resource strings; editing those
		// strings means these ranges must be updated to match.
		ForegroundColorSpan span = new ForegroundColorSpan(Tools.getColor(this, R.color.appThemTv));
		managerTips1.setSpan(span, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		managerTips2.setSpan(span, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		managerTips3.setSpan(span, 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tips1.setText(managerTips1);
		tips2.setText(managerTips2);
		tips3.setText(managerTips3);

		if (isPushOn)
		{
			switcher1.setChecked(true);
		}
		else
		{
			switcher1.setChecked(false);
		}

		String list = persistent.getString(this, "cityList", "");

		if (!TextUtils.isEmpty(list))
		{
			// With a stored list the label shows it, and no location or city request starts here
			// even if auto location is on.
			cityList = JSON.parseArray(list, CityEntity.class);
			LogTools.d(TAG, "已选择城市...", list, cityList.size());
			setCitiesName();
		}

		if (isAutoLocation)
		{
			switcher2.setChecked(true);

			if (cityList == null || cityList.isEmpty())
			{
				mSelectCity.setText("未选择");
				// Location starts asynchronously, so reqCitesCode runs at once with the default
				// name; the fix later reaches the server through reqCityCode.
				openOrCloseLocation(isAutoLocation);
				reqCitesCode(locationName);
			}
		}
		else
		{
			switcher2.setChecked(false);

		}

	}

	/**
	 * openOrCloseJpuh:(开启或关闭推送). <br/>
	 * 
	 */
	private void openOrCloseJpuh(boolean isPushOn)
	{
		LogTools.d(TAG, "是否关掉推送服务 true:打开 false:关掉" + isPushOn);
		if (isPushOn)
		{
			JPushInterface.resumePush(this);
		}
		else
		{
			JPushInterface.stopPush(this);
		}
	}

	/**
	 * openOrCloseLocation:(开启或关闭定位). <br/>
	 * 
	 */
	private void openOrCloseLocation(boolean isLocationOn)
	{
		if (isLocationOn)
		{
			// A new client is created on each enable; the listener stops it after the first fix
			// that has a non-null city.
			client = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// With a 1000 ms scan span, fixes keep arriving until one with a non-null city stops
			// the client.
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			client.setLocOption(option);

			client.registerLocationListener(new BDLocationListener()
			{
				@Override
				public void onReceiveLocation(BDLocation location)
				{
					if (location == null)
					{
						return;
					}
					locationName = location.getCity();
					if (locationName != null)
					{
						// An empty city name falls back to the default only while auto location is
						// on; otherwise the empty name is sent as is.
						if ("".equals(locationName) && isAutoLocation)
						{
							locationName = "北京";
						}
						// Drops a trailing 市, so "北京市" becomes "北京".
						if (!TextUtils.isEmpty(locationName) && locationName.endsWith("市"))
						{
							locationName = locationName.substring(0, locationName.length() - 1);
						}

						if (cityList == null || cityList.isEmpty())
						{
							mSelectCity.setText("未选择");
						}
						// The located name gets its id through reqCityCode, which tags only that
						// one id.
						reqCityCode(locationName);
						client.stop();
					}
				}
			});
			client.start();
		}
		else
		{
			// 关闭自动定位时停止后台定位
			stopService(new Intent(this, LocateService.class));
			if (client != null)
			{
				client.stop();
			}
		}
	}

	/**
	 * reqCitesCode:(请求城市code). <br/>
	 * 
	 */
	private void reqCitesCode(String city)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", city);
		RequestCallBack<String> callBack = new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				String result = response.result;
				if (result == null)
				{
					return;
				}
				JSONObject object = JSON.parseObject(result);
				// The reply must hold an "mc" object with "name" and "id"; the result is ignored
				// only when it is null.
				JSONObject json = object.getJSONObject("mc");
				String name = json.getString("name");

				if (name.endsWith("市"))
				{
					name = name.substring(0, name.length() - 1);
				}
				String id = json.getString("id");
				// 构成选中的城市实体
				CityEntity cty = new CityEntity();
				cty.setId(id);
				cty.setName(name);
				// The located id, if known, is added next to the new id, and the whole shared set
				// is sent, so earlier ids stay in it.
				if (!TextUtils.isEmpty(locationId))
				{
					set.add(locationId);
				}
				set.add(id);
				setJpushCity(set);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{

			}
		};
		http.send(HttpRequest.HttpMethod.POST, "http://push-service.example:8080/GetJsonServlet", params, callBack);
	}

	/**
	 * setCitiesName:(显示选择城市的名称). <br/>
	 * 
	 */
	private void setCitiesName()
	{
		// Returning early here also keeps the substring below from running on an empty string.
		if (cityList.size() == 0)
		{
			mSelectCity.setText("未选择");
			return;
		}

		String cityNames = "";
		for (int i = 0; i < cityList.size(); i++)
		{
			// Each name is prefixed with the separator, and the leading one is cut below:
			// ["A","B"] gives "、A、B", then "A、B".
			cityNames += "、" + cityList.get(i).getName();
		}
		cityNames = cityNames.substring(1, cityNames.length());
		mSelectCity.setText(cityNames);
	}

	/**
	 * reqCityCode:(请求城市code). <br/>
	 * 
	 */
	private void reqCityCode(String city)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("mc", city);
		RequestCallBack<String> callBack = new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				String result = response.result;
				if (result == null)
				{
					return;
				}
				JSONObject object = JSON.parseObject(result);
				JSONObject json = object.getJSONObject("mc");
				String name = json.getString("name");

				// Stored so that later reqCitesCode calls include this city in the shared set.
				locationId = json.getString("id");
				if (name.endsWith("市"))
				{
					name = name.substring(0, name.length() - 1);
				}

				// A new local set holds only the located id, apart from the shared field.
				Set<String> set = new HashSet<String>();
				set.add(locationId);

				setLocationJpushCity(set);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{

			}
		};
		http.send(HttpRequest.HttpMethod.POST, "http://push-service.example:8080/GetJsonServlet", params, callBack);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The client exists only if location was turned on in this screen.
		if (client != null)
		{
			client.stop();
		}
		// 存储城市列表
		JSONArray array = new JSONArray();
		// The list is saved again here, so it persists even when the screen closes without the
		// back button.
		array.addAll(cityList);
		persistent.putString(this, "cityList", array.toJSONString());
	}

	@Override
	public void onBackPressed()
	{
		// Saves the list and sends it to observers as a JSON string under Consts.sUpadteCitySuc.
		super.onBackPressed();
		// 存储城市列表
		JSONArray array = new JSONArray();
		array.addAll(cityList);
		persistent.putString(this, "cityList", array.toJSONString());
		// 返回通知
		AppObserverFactory.getInstance().notifyAppObservers(Consts.sUpadteCitySuc, array.toJSONString());
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId())
		{
		// 添加或删除城市
		case R.id.llAddOrDel:
			// Sends the current list and the push flag; the result comes back in onActivityResult
			// with request code 0x02.
			intent.setClass(this, CityListActivity.class);
			intent.putExtra("isPush", true);
			intent.putExtra("to_city_list", (Serializable) cityList);
			startActivityForResult(intent, 0x02);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Returns with no data or with a result code other than 0x02 leave the list and tags
		// unchanged.
		if (data == null)
		{
			return;
		}

		if (resultCode != 0x02)
		{
			return;
		}

		// The new selection is read from persistence, not from the returned Intent; if nothing is
		// stored the list stays empty and only the label is reset.
		cityList.clear();
		String list = persistent.getString(this, "cityList", "");
		LogTools.d(TAG, "所选城市回调...", list);
		if (!TextUtils.isEmpty(list))
		{
			cityList = JSON.parseArray(list, CityEntity.class);

			LogTools.d(TAG, "已选择城市...", list, cityList.size());
			setCitiesName();
			// Every selected city id is sent in one set; the located id is not added here.
			Set<String> ids = new HashSet<String>();
			for (CityEntity cityEntity : cityList)
			{
				ids.add(cityEntity.getId());
			}

			setLocationJpushCity(ids);
		}
		else
		{
			mSelectCity.setText("未选择");
		}
	}

	/**
	 * 开启或关闭推送、自动定位. <br/>
	 */
	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			switch (buttonView.getId())
			{
			// 设置是否开启推送
			case R.id.switcher1:
				isPushOn = isChecked;
				openOrCloseJpuh(isPushOn);
				persistent.putBoolean(PushSetActivity.this, "isPushOn", isPushOn);
				LogTools.d(TAG, "isPushOn:" + isPushOn);

				break;
			// 是否开启自动定位
			case R.id.switcher2:
				isAutoLocation = isChecked;

				if (isAutoLocation)
				{
					// A non-empty set means earlier requests added ids, so it is rebuilt from only
					// the selected cities, and locationId is cleared so the next reqCitesCode does
					// not add an old located city.
					if (set.size() != 0)
					{
						// 防止之前定位城市一直叠加
						set.clear();
						locationId = "";

						for (int i = 0; i < cityList.size(); i++)
						{
							String id = cityList.get(i).getId();
							// 将所有选择城市的id存入极光推送
							LogTools.d(TAG, id, cityList.get(i).getName());
							set.add(id);
						}
						setJpushCity(set);
					}
					else
					{
						set.add("");
						setJpushCity(set);
					}
				}

				// Runs for both on and off: the state is saved, and location is started, or the
				// background LocateService and client are stopped.
				persistent.putBoolean(PushSetActivity.this, "isAutoLocation", isAutoLocation);
				LogTools.d(TAG, "isAutoLocation:" + isAutoLocation);
				openOrCloseLocation(isAutoLocation);
				// With no selected cities, turning auto location on also requests the code for the
				// current locationName.
				if (cityList == null || cityList.isEmpty())
				{
					if (isAutoLocation)
					{
						reqCitesCode(locationName);
					}
					mSelectCity.setText("未选择");
				}

				// 通知观察者推送设置已变更
				AppObserverFactory.getInstance().notifyAppObservers(Consts.sSET_LOCA, null);

				break;
			default:
				break;
			}
		}
	}
}
