/*
 * Lets the user pick up to three cities and hands the choice back to the caller. The full list has
 * a blank header row at index 0 that shows the located city, then eleven hot cities, then the
 * database cities, sorted by the first character of their pinyin. Selection state is stored on
 * City objects, and a hot city and a database city can share a name, so each click copies the new
 * state to every City with that name. Typing in the search box filters the database cities into a
 * second adapter. The letter sidebar jumps to letter groups, and confirming saves the chosen
 * cities as JSON and finishes.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.SearchCityListAdapter;
import cneb.app.entity.City;
import cneb.app.entity.CityEntity;
import cneb.app.entity.SearchCityEntity;
import cneb.app.utils.DBTools;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.widget.MyLetterListView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int REUQEST_CITY = 1099;
    private static final String TAG = CityListActivity.class.getSimpleName();

    /**
     * Rows of the full list, in display order: the header placeholder at 0, the hot cities at 1 to
     * 11, then the same City objects that mCityLists holds, so a change made through either list
     * is seen through both.
     */
    private ArrayList<City> mAllCityLists;

    /**
     * Cities built by getCityList. Search and sureCityChoose read only this list, so a hot city is
     * found or saved only through its same-named entry here.
     */
    private ArrayList<City> mCityLists;

    /** 加载左侧导航的大写字母 */
    private MyLetterListView mMyLetterListView;
    /** 显示字母的TextView */
    private TextView mAphlaTv;

    /** 右侧按字母检索城市角标的集合 */
    private HashMap<String, Integer> alphaIndexer;

    private Handler handler;
    private OverlayThread overlayThread;
    /** 每个字母分组起始位置对应的首字母 */
    private String[] mFirstLetterArr;

    /**
     * Current search hits, taken from mCityLists. onItemClick treats a non-empty list as search
     * mode, which is why it is cleared whenever the search text becomes empty.
     */
    private ArrayList<City> mSearchLists;
    private ListView cityListView;
    private WindowManager windowManager;
    private ImageView mIconStar;
    private EditText etSearch;
    private SearchCityListAdapter mSearchCityListAdapter;
    private AllCityListApdater adapter;
    public MyLocationListener mMyLocationListener;
    private LocationClient mLocationClient;
    private LocateIn tin;
    /**
     * Text of the header row. It is replaced by the city name from each location callback and
     * returned as curr_city_name on confirm.
     */
    private String lngCityName = "正在定位所在位置..";
    /** 选择的城市个数 */
    private int mCheckNum = 0;
    private volatile boolean isFristLocation = true;
    /**
     * Cities already chosen, passed in under "to_city_list". This must be non-null, because
     * onCreate takes its size and hotCityInit iterates it to preselect rows by name.
     */
    private ArrayList<CityEntity> mCheckCityList;
    private boolean isPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_activity);
        isPush = getIntent().getBooleanExtra("isPush", false);
        mCheckCityList = (ArrayList<CityEntity>) getIntent().getSerializableExtra("to_city_list");
        // The limit check in onItemClick counts from this starting value, so three passed-in
        // cities leave no room for another until one is unchecked.
        mCheckNum = mCheckCityList.size();		// 已选择的城市个数
        LogTools.d(TAG, "选择城市个数：" + mCheckNum);
        cityListView = (ListView) findViewById(R.id.list_view);
        mAllCityLists = new ArrayList<City>();
        mSearchLists = new ArrayList<City>();
        mMyLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        mMyLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        setLocateIn(new GetCityName());
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        etSearch = (EditText) findViewById(R.id.etSearch);
        setEtCursorColor(etSearch);
        cityListView.setOnItemClickListener(this);
        initAplhaView();
        // This must run before setAdapter, because the adapter constructor builds the letter index
        // from the list contents at that moment; rows added later would have no index entries.
        hotCityInit();

        setAdapter(mAllCityLists);
        // This only creates and configures the client. onStart, which runs after onCreate, starts
        // it and relies on the client already existing.
        getLocation();

        mIconStar = (ImageView) findViewById(R.id.ivStar);

        findViewById(R.id.btnClearChoice).setOnClickListener(this);
        findViewById(R.id.btnConfirmCity).setOnClickListener(this);
        findViewById(R.id.btnCancelSearch).setOnClickListener(this);

        // Each text change rebuilds the search hits from scratch; the other two callbacks do
        // nothing.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence keyChars, int start,
                                      int before, int count) {
                LogTools.d(TAG, keyChars);
                String tData = String.valueOf(keyChars);
                // An empty query returns to the full list and shows the sidebar again. Clearing
                // mSearchLists also switches onItemClick back to full-list positions.
                if (TextUtils.isEmpty(keyChars)) {
                    mSearchLists.clear();
                    mIconStar.setVisibility(View.VISIBLE);
                    mMyLetterListView.setVisibility(View.VISIBLE);
                    cityListView.setAdapter(adapter);
                } else {
                    mIconStar.setVisibility(View.INVISIBLE);
                    mSearchLists.clear();
                    // Matching is a case-sensitive substring test on the Chinese name or the full
                    // pinyin. Only the database cities are searched, never the hot cities or the
                    // header.
                    for (City searchCiy : mCityLists) {
                        if ((!TextUtils.isEmpty(searchCiy.getName()) && searchCiy.getName().contains(tData))
                            || (!TextUtils.isEmpty(searchCiy.getQuanPinYin()) && searchCiy.getQuanPinYin().contains(tData))) {	// 搜索的城市列表
                            LogTools.d(TAG, "搜索到的数据...", searchCiy.getName(), searchCiy.isSelected());
                            mSearchLists.add(searchCiy);
                        }
                    }
                    // The sidebar's positions refer to rows of the full list, so it is hidden
                    // while search results are shown.
                    if (mMyLetterListView.getVisibility() != View.GONE) {
                        mMyLetterListView.setVisibility(View.GONE);
                    }
                    // The search adapter is created on the first non-empty query and reused
                    // afterwards, which is why dataChanged checks it for null.
                    if (mSearchCityListAdapter == null) {
                        mSearchCityListAdapter = new SearchCityListAdapter(CityListActivity.this, mSearchLists);
                        cityListView.setAdapter(mSearchCityListAdapter);
                    } else {
                        cityListView.setAdapter(mSearchCityListAdapter);
                        mSearchCityListAdapter.setData(mSearchLists);
                        mSearchCityListAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Confirm saves and closes, clear unchecks everything, and the cancel-search button closes
        // the screen without saving or setting a result.
        switch (v.getId()) {
            case R.id.btnConfirmCity:
                sureCityChoose();
                break;

            case R.id.btnClearChoice:
                cancelCityChoose();
                break;

            case R.id.btnCancelSearch:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Collects each selected name once from mAllCityLists, so a hot city and its database twin
     * count as a single name.
     */
    private void sureCityChoose() {
        Intent intent = new Intent();
        ArrayList<String> citys = new ArrayList<String>();

        for (City city : mAllCityLists) {
            if (city.isSelected()) {
                if (citys.isEmpty()) {
                    citys.add(city.getName());
                } else {
                    if (!citys.contains(city.getName())) {
                        citys.add(city.getName());
                    }
                }
            }
        }

        List<CityEntity> array = new ArrayList<CityEntity>();
        for (String name : citys) {

            // Each chosen name becomes entries from mCityLists only, using a substring test: every
            // database city whose name is contained in the chosen name is saved with its code and
            // pinyin. A hot city with no database counterpart is not saved, and a name matching
            // several database rows yields several entries.
            for (City cityEntity : mCityLists) {
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cityEntity.getName())
                    && name.contains(cityEntity.getName())) {
                    CityEntity entity = new CityEntity();
                    entity.setId(cityEntity.getCityCode());
                    entity.setName(cityEntity.getName());
                    entity.setPinyin(cityEntity.getPinyi());
                    entity.setSelect(true);

                    array.add(entity);
                }
            }
        }
        // The list is stored as one JSON string under "cityList" through SharePersistent; the
        // result intent carries only the located city name.
        JSONArray jsArr = new JSONArray();
        jsArr.addAll(array);
        SharePersistent.getInstance().putString(
            this, "cityList", jsArr.toJSONString());
        intent.putExtra("curr_city_name", lngCityName);
        // The caller receives result code 2 together with curr_city_name.
        setResult(2, intent);
        finish();
    }

    /**
     * 取消选择
     **/
    private void cancelCityChoose() {
        // Clears every selection flag, including those of the hot cities and their database twins.
        for (int i = 0; i < mAllCityLists.size(); i++) {
            if (mAllCityLists.get(i).isSelected()) {
                mAllCityLists.get(i).setSelected(false);
            }
        }

        if (mSearchLists != null && !mSearchLists.isEmpty()) {
            for (City city : mSearchLists) {
                city.setSelected(false);
            }
        }

        // The counter is reset to match, and both adapters are refreshed so every visible CheckBox
        // redraws unchecked.
        mCheckNum = 0;
        dataChanged();
    }

    /**
     * Refreshes the full adapter, and also the search adapter once a search has created it.
     */
    private void dataChanged() {
        adapter.notifyDataSetChanged();
        if (mSearchCityListAdapter != null) {
            mSearchCityListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the clicked row's CheckBox before toggling it. Its current state decides whether the
     * three-city limit applies, and after the toggle its new state is copied to every City with
     * the same name. Position is relative to whichever adapter is currently shown.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter,
                            View view, int position, long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.item_cb);
        // With no search hits the full list is shown, and position 0 is the located-city header,
        // which cannot be chosen.
        if (mSearchLists.isEmpty()) {
            if (position == 0) {
                return;
            }
        } else {
            // In search mode the hit and its mCityLists twins first get the pre-toggle state here.
            // The hit is itself an element of mAllCityLists, so the loop after the toggle
            // overwrites it with the new state.
            LogTools.d(TAG, mSearchLists.get(position).getName());
            mSearchLists.get(position).setSelected(cb.isChecked());
            for (City city : mCityLists) {
                if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mSearchLists.get(position).getName())) {
                    city.setSelected(cb.isChecked());
                }
            }
        }

        // Only checking a fourth city is refused; unchecking is always allowed. Example: with
        // mCheckNum at 3, clicking an unchecked row shows the toast and returns, while clicking a
        // checked row drops the count to 2.
        if (mCheckNum >= 3 && !cb.isChecked()) {
            ToastUtils.showToast(getApplicationContext(), "所选城市不能大于3");
            return;
        }

        // The view is toggled first and cb.isChecked() is read afterwards, so the CheckBox is the
        // source of the new state written back to the City objects.
        cb.toggle();

        if (cb.isChecked()) {
            mCheckNum++;
        } else {
            mCheckNum--;
        }

        ToastUtils.showToast(getApplicationContext(), "已选中" + mCheckNum + "项");

        // In search mode the new state goes to every mAllCityLists City with the hit's name, which
        // covers the hit itself and any hot city of that name.
        if (mSearchLists != null && !mSearchLists.isEmpty()) {
            for (City city : mAllCityLists) {
                if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mSearchLists.get(position).getName())) {
                    city.setSelected(cb.isChecked());
                }
            }
        } else {
            // In the full list the position indexes mAllCityLists directly, because the adapter
            // shows that list row for row.
            mAllCityLists.get(position).setSelected(cb.isChecked());
            LogTools.e(TAG, position, mAllCityLists.get(position).getName(), mAllCityLists.get(position).isSelected());
            // Copies the state to same-named cities in both lists, so a hot city row and its
            // alphabetical row stay checked together.
            for (City city : mCityLists) {
                if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mAllCityLists.get(position).getName())) {
                    city.setSelected(cb.isChecked());
                }
            }

            for (City city : mAllCityLists) {
                if (!TextUtils.isEmpty(city.getName()) && city.getName().equals(mAllCityLists.get(position).getName())) {
                    city.setSelected(cb.isChecked());
                }
            }
        }
    }

    /**
     * 定位监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes without a city name are ignored and leave the header text unchanged.
            if (location == null || location.getCity() == null) {
                return;
            }
            // A new GetCityName updates lngCityName and refreshes the full adapter, which redraws
            // the header row.
            new GetCityName().getCityName(location.getCity());
            LogTools.d(TAG, "定位回调：" + location.getCity());
            if (isFristLocation) {
                isFristLocation = false;
                Log.i("Location", "create image");
                @SuppressWarnings("unused")
                LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());

            }

        }


    }

    @Override
    protected void onStart() {
        // The client was created in getLocation during onCreate, so it exists here. The isStarted
        // check avoids starting it twice.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stopping here means no callbacks arrive while the activity is not visible; onStart
        // restarts the client.
        mLocationClient.stop();
        super.onStop();
    }

    /**
     * With a scan span of 1000 ms the client reports a fix about every second while started, and
     * each report refreshes the list.
     */
    private void getLocation() {
        mLocationClient = new LocationClient(this);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        // Address lookup is requested so that location.getCity() can carry a name into
        // onReceiveLocation.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 热门城市等
     */
    public void hotCityInit() {
        // Placeholder for row 0. getView draws it with the header layout and onItemClick ignores
        // it, so it must stay first.
        City shCityEntity = new City();	// 上面头布局
        mAllCityLists.add(shCityEntity);
        City shanghai = new City("上海", "");
        shanghai.setCityCode("3101");
        shanghai.setType(1);
        shanghai.setQuanPinYin(PinyinUtil.toPinyin(this, shanghai.getName()));
        // Marks the hot city selected when the passed-in list contains the same name.
        for (CityEntity entity : mCheckCityList) {
            if (shanghai.getName().equals(entity.getName())) {
                shanghai.setSelected(true);
            }
        }
        mAllCityLists.add(shanghai);
        City beijing = new City("北京", "");
        beijing.setCityCode("1101");
        beijing.setType(1);
        beijing.setQuanPinYin(PinyinUtil.toPinyin(this, beijing.getName()));
        for (CityEntity entity : mCheckCityList) {
            if (beijing.getName().equals(entity.getName())) {
                beijing.setSelected(true);
            }
        }
        mAllCityLists.add(beijing);
        City guangzhou = new City("广州", "");
        guangzhou.setCityCode("4401");
        guangzhou.setType(1);
        guangzhou.setQuanPinYin(PinyinUtil.toPinyin(this, guangzhou.getName()));
        for (CityEntity entity : mCheckCityList) {
            if (guangzhou.getName().equals(entity.getName())) {
                guangzhou.setSelected(true);
            }
        }
        mAllCityLists.add(guangzhou);
        City shenzhen = new City("深圳", "");
        shenzhen.setCityCode("4403");
        shenzhen.setType(1);
        shenzhen.setQuanPinYin(PinyinUtil.toPinyin(this, shenzhen.getName()));
        mAllCityLists.add(shenzhen);
        City wuhan = new City("武汉", "");
        wuhan.setCityCode("4201");
        wuhan.setType(1);
        wuhan.setQuanPinYin(PinyinUtil.toPinyin(this, wuhan.getName()));
        mAllCityLists.add(wuhan);
        City tianjin = new City("天津", "");
        tianjin.setCityCode("1201");
        tianjin.setType(1);
        tianjin.setQuanPinYin(PinyinUtil.toPinyin(this, tianjin.getName()));
        mAllCityLists.add(tianjin);
        City xi_an = new City("西安", "");
        xi_an.setCityCode("6101");
        xi_an.setType(1);
        xi_an.setQuanPinYin(PinyinUtil.toPinyin(this, xi_an.getName()));
        mAllCityLists.add(xi_an);
        City nanjing = new City("南京", "");
        nanjing.setCityCode("3201");
        nanjing.setType(1);
        nanjing.setQuanPinYin(PinyinUtil.toPinyin(this, nanjing.getName()));
        mAllCityLists.add(nanjing);
        City hangzhou = new City("杭州", "");
        hangzhou.setCityCode("3301");
        hangzhou.setType(1);
        hangzhou.setQuanPinYin(PinyinUtil.toPinyin(this, hangzhou.getName()));
        mAllCityLists.add(hangzhou);
        City chengdu = new City("成都", "");
        chengdu.setCityCode("5101");
        chengdu.setType(1);
        chengdu.setQuanPinYin(PinyinUtil.toPinyin(this, chengdu.getName()));
        mAllCityLists.add(chengdu);
        chengdu.setType(1);
        chengdu.setQuanPinYin(PinyinUtil.toPinyin(this, chengdu.getName()));
        City chongqing = new City("重庆", "");
        chongqing.setCityCode("5001");
        chongqing.setType(1);
        chongqing.setQuanPinYin(PinyinUtil.toPinyin(this, chongqing.getName()));
        mAllCityLists.add(chongqing);
        // Preselects by name for every hot city; the same is then done for the database cities
        // below.
        for (CityEntity entity : mCheckCityList) {
            for (City city : mAllCityLists) {
                if (entity.getName().equals(city.getName())) {
                    city.setSelected(true);
                }
            }
        }
        mCityLists = getCityList();
        for (CityEntity entity : mCheckCityList) {
            for (City city : mCityLists) {
                if (entity.getName().equals(city.getName())) {
                    city.setSelected(true);
                }
            }
        }
        // Appends the same objects rather than copies, so a selection set through mAllCityLists is
        // visible in mCityLists.
        mAllCityLists.addAll(mCityLists);
    }

    /**
     * Each row of the "city" table is matched against every entry of the searchArea.json asset.
     * Each entry whose city name contains the row's name adds one City, using that entry's id as
     * its code. A row with no containing entry is skipped, and a row contained in two entries is
     * added twice with different codes.
     */
    private ArrayList<City> getCityList() {
        SQLiteDatabase db = DBTools.openDatabase(getApplicationContext());
        ArrayList<City> allCityList = new ArrayList<City>();

        String cityJson = FileUtils.getFromAssets(CityListActivity.this, "searchArea.json");
        ArrayList<SearchCityEntity> searchList = new Gson().fromJson(cityJson,
            new TypeToken<ArrayList<SearchCityEntity>>() {}.getType());
        Cursor cursor = db.query("city", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by index: column 1 is the name, and column 2 supplies both the sort
            // key and the number.
            String name = cursor.getString(1);
            String sortKey = cursor.getString(2);
            String number = cursor.getString(2);
            for (SearchCityEntity entity : searchList) {
                if (entity.getCityName().indexOf(name) > -1) {
                    City city = new City(name, sortKey, number);
                    city.setType(0);
                    city.setCityCode(entity.getCityId());
                    allCityList.add(city);
                }
            }
        }
        // The cursor and database are closed before sorting, since only the built list is needed
        // afterwards.
        cursor.close();
        db.close();
        // Collections.sort is stable, so cities with the same first pinyin character keep their
        // table order.
        Collections.sort(allCityList, comparator);

        return allCityList;
    }

    /**
     * 根据A-Z排序
     */
    Comparator<Object> comparator = new Comparator<Object>() {
        // Compares only the first character of each getPinyi value, so every value must be
        // non-empty; ties return 0.
        @Override
        public int compare(Object lhs, Object rhs) {
            String a = ((City) lhs).getPinyi().substring(0, 1);
            String b = ((City) rhs).getPinyi().substring(0, 1);
            int flag = a.compareTo(b);
            if (flag == 0) {
                return a.compareTo(b);
            } else {
                return flag;
            }
        }
    };

    /**
     * Replacing the adapter also rebuilds alphaIndexer and mFirstLetterArr from the given list.
     */
    private void setAdapter(List<City> list) {
        adapter = new AllCityListApdater(this, list);
        cityListView.setAdapter(adapter);
    }

    /**
     * Adapter for the full list with two view types. Row 0 shows the located city name. Every
     * other row shows a name, a CheckBox bound to isSelected, and a letter heading when its
     * initial differs from the row above.
     */
    public class AllCityListApdater extends BaseAdapter {

        final int VIEW_TYPE = 2;
        private LayoutInflater inflater;
        private List<City> list;
        private Drawable mDrawable;

        public AllCityListApdater(Context context, List<City> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            mDrawable = context.getResources().getDrawable(R.drawable.icon_star);
            int intrinsicWidth = mDrawable.getIntrinsicWidth();
            int intrinsicHeight = mDrawable.getIntrinsicHeight();
            mDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            // Fills the activity's shared letter index: each row whose getAlpha value differs from
            // the previous row's maps that letter to its position. Example: if rows i to i+2 start
            // "a", "a", "b" and row i-1 has another letter, then A maps to i and B to i+2, and
            // mFirstLetterArr[i+1] stays null. A letter that appears in two separate runs maps to
            // the later run.
            alphaIndexer = new HashMap<String, Integer>();
            mFirstLetterArr = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = getAlpha(list.get(i).getPinyi());
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getPinyi()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).getPinyi());
                    alphaIndexer.put(name, i);
                    mFirstLetterArr[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 is the header type and every other position uses the city row layout,
         * matching the two types that getViewTypeCount reports.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < 1) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views come back only for rows of the same type, so the tag cast to
            // TopViewHolder or ViewHolder matches the branch.
            int type = getItemViewType(position);
            ViewHolder holder;
            if (type == 0) {
                if (null == convertView) {
                    // The header holder is kept in the activity's topViewHolder field, so
                    // GetCityName can tell whether the header has been drawn.
                    topViewHolder = new TopViewHolder();
                    convertView = inflater.inflate(R.layout.frist_list_item, null);
                    topViewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                    topViewHolder.name = (TextView) convertView.findViewById(R.id.lng_city);
                    convertView.setTag(topViewHolder);
                } else {
                    topViewHolder = (TopViewHolder) convertView.getTag();
                }
                // The header always shows the latest lngCityName, so notifyDataSetChanged is
                // enough to update it.
                topViewHolder.name.setText(lngCityName);

            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item, null);
                    holder = new ViewHolder();
                    holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (position >= 1) {
                    holder.name.setText(list.get(position).getName());
                    holder.checkBox.setChecked(list.get(position).isSelected());
                    String currentStr = getAlpha(list.get(position).getPinyi());
                    String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getPinyi()) : " ";
                    // Recycled rows must have the heading set or hidden explicitly. Rows whose
                    // getAlpha is "#", meaning blank pinyin or pinyin starting with a non-letter,
                    // get the hot-city label and star icon. Compound drawables are cleared on
                    // other rows because a recycled view may still carry the star.
                    if (!previewStr.equals(currentStr)) {
                        holder.alpha.setVisibility(View.VISIBLE);
                        if (currentStr.equals("#")) {
                            holder.alpha.setText("   热门城市");
                            holder.alpha.setCompoundDrawables(mDrawable, null, null, null);
                        } else {
                            // 重置所有
                            holder.alpha.setCompoundDrawables(null, null, null, null);
                            holder.alpha.setText(currentStr);
                        }
                    } else {
                        holder.alpha.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        private class TopViewHolder {
            TextView name;
            TextView alpha;
            CheckBox checkBox;
        }

        // 复用
        @SuppressWarnings("unused")
        public class ViewHolder {
            TextView name;
            TextView alpha;
            CheckBox checkBox;
        }
    }

    /**
     * Adds a floating TextView to the activity's window as a non-touchable, non-focusable overlay
     * for the touched sidebar letter. It starts invisible and is removed in onDestroy.
     */
    @SuppressLint("InflateParams") private void initAplhaView() {
        mAphlaTv = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        mAphlaTv.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
            .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mAphlaTv, param);
    }

    /**
     * 获取英文首字母
     */
    @SuppressLint("DefaultLocale") private String getAlpha(String str) {
        // Null gives "", "-" gives "&", and blank gives "#". A first character in A–Z or a–z gives
        // that letter upper-cased, and anything else gives "#". Example: " beijing" trims to
        // "beijing" and gives "B".
        if (null == str) {
            return "";
        } else if (str.equals("-")) {
            return "&";
        }
        if (null == str) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no rows in the list are ignored, so the list does not move.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                cityListView.setSelection(position);
                mAphlaTv.setText(mFirstLetterArr[position]);
                mAphlaTv.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one keeps the overlay visible
                // until 1500 ms after the last letter touched.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }


    public interface LocateIn {
        void getCityName(String name);
    }

    public void setLocateIn(LocateIn tin) {
        this.tin = tin;
    }

    /**
     * Sets the header text from a located city name and refreshes the full list.
     */
    private class GetCityName implements LocateIn {

        @Override
        public void getCityName(String name) {
            // The header holder exists only after the first row 0 has been drawn. A fix that comes
            // before that is kept in lngCityName, which row 0 shows when it is drawn.
            if (topViewHolder == null || topViewHolder.name != null) {
                lngCityName = name;
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Holder of the header row; it stays null until getView first draws position 0.
     */
    AllCityListApdater.TopViewHolder topViewHolder;

    // 设置overlay不可见
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            // Hides the letter overlay. It runs on the main thread through the Handler made in
            // onCreate, once the 1500 ms delay has passed.
            mAphlaTv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay view added in initAplhaView, so it does not outlive the activity's
        // window.
        windowManager.removeView(mAphlaTv);
    }
}
