/*
 * Runs the one-key SOS screen. It shows the user's position on a Baidu map, their profile and
 * their preset emergency contacts, voice clip, words and address, and uploads them when confirmed.
 * onCreate binds views and listeners, then every onResume runs checkLogin, which either covers the
 * screen with a login frame or loads the stored settings, requests the profile and starts
 * locating. The location listener and the avatar thread post numbered messages to a main-thread
 * handler, which updates the views. Setting dialogs save through BaseApplication, and the confirm
 * button plays the voice clip on a loop at full volume while uploading.
 */
package cneb.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.EmergencyContact;
import cneb.app.entity.User;
import cneb.app.entity.UserInfoEntity;
import cneb.app.net.NetUtil;
import cneb.app.net.NetWorkManager;
import cneb.app.net.RequestCallback;
import cneb.app.net.Task;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;
import cneb.app.widget.CircularImage;
import cneb.app.widget.MyDialog;
import cneb.app.widget.RoundedImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * 一键求助
 */
public class OneKeySosActivity extends BaseActivity implements
        OnClickListener {
    private static final String TAG = "OneKeySosActivity";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BitmapUtils mBitmapUtils;
    LocationClient mLocClient;
    private ImageView ivPlayBtn;
    private TextView tvEmergencyContact;
    private TextView tvEmergencyVoice;
    private TextView tvEmergencyWords;
    private TextView tvAddress;
    private TextView tvNum;
    private TextView tvLonLat;
    private TextView tvName;
    private TextView tvContactSetting;
    private TextView tvVoiceSetting;
    private TextView tvWordsSetting;
    private TextView tvAddressSetting;
    private TextView tvmLocation;
    private RoundedImageView ivLocation;
    /**
     * Receives fixes from the LocationClient built in initMapView; it is registered again each
     * time initMapView runs.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private CircularImage mUserIcon;// 用户头像图标
    private CircularImage mIvSmallIcon;// 定位点的用户头像图标
    private BitmapDescriptor mCurrentMarker;
    private Marker mMarker;
    private MyDialog dialog;
    private String person1;// 紧急联系人1
    private String person2;// 紧急联系人2
    private String num1;// 紧急联系电话1
    private String num2;// 紧急联系电话2
    private String address;// 地址
    private String emergencyWord;// 紧急文字信息
    private Button btnConfirm;
    /**
     * Stays 0 until the first fix arrives, so an upload or overlay made before that uses 0 for
     * both coordinates.
     */
    private double mLongitude;//经度
    private double mLantitude;//纬度
    private AudioManager audioManager;
    /**
     * Music-stream volume read once in initView; stopPlay restores it after playMedia raised the
     * stream to its maximum.
     */
    private int currentVolume;
    private String telNum;// 用户手机号码
    private FrameLayout frame;
    private ImageView ivGoToLogin;
    private FrameLayout flLoading;
    private Bitmap mHeadBitmap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private String mAddrs;//地址信息
    private String city;//城市
    private String mCurrentLongitude;//当前经度
    private String mCurrentLantitude;
    /**
     * Set to false after the first fix, so only that fix recenters the map, even when later
     * resumes start a new LocationClient.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private MediaPlayer mPlayer;
    /**
     * Set by playMedia and cleared by stopPlay; onClick and onDestroy read it to choose between
     * starting and stopping playback.
     */
    private boolean isPlaying = false;
    private boolean stop = false;
    /**
     * Path of the stored emergency recording, built only in initData and sent with the SOS upload.
     */
    private String voicePath;
    private HttpUtils http = new HttpUtils();
    private String province;//省份

    /**
     * Bound to the main looper so the network callback and the avatar thread can post UI updates
     * here: 5 shows the rounded avatar, 10 adds the avatar marker, 22 shows contact text from
     * msg.obj, and 33 shows the formatted coordinates and the address.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 5:
                    mIvSmallIcon.setImageBitmap(mHeadBitmap);
                    break;
                case 10:
                    addInfosOverlay();
                    break;
                case 22:
                    tvEmergencyContact.setText(msg.obj.toString());
                    break;
                case 33:
                    // The two strings come from convertToSexagesimal, which the listener fills in
                    // before it sends message 33.
                    tvLonLat.setText("东经：" + mCurrentLongitude + "  北纬：" + mCurrentLantitude);
                    // The address stays unchanged when a fix carries no address text.
                    if (!TextUtils.isEmpty(mAddrs)) {
                        tvmLocation.setText(mAddrs);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        // The layout holds the MapView, so this has to run after SDK initialization.
        setContentView(R.layout.activity_one_key_sos);
        LogTools.d(TAG,
                "百度地图版本号：" + VersionInfo.getApiVersion(),
                "百度地图版本描述：" + VersionInfo.getVersionDesc());
        // The views must be bound before initEvent attaches listeners to them, or it would throw
        // on null fields.
        initView();
        initEvent();
        setTopTitle(R.string.selfhelp_menu1);
        showBack();
        // Created here, before the first onResume, because initUserInfo uses it once the profile
        // response arrives.
        mBitmapUtils = new BitmapUtils(this);
    }

    /**
     * 检测是否已经登录
     */
    private void checkLogin() {
        // Runs on every resume, so logging in from LoginActivity and returning unlocks the screen
        // without recreating the activity.
        if (BaseApplication.getInstance().isLogin()) {
            frame.setVisibility(View.INVISIBLE);
            frame.setClickable(false);
            // Builds the view that later becomes the map marker icon, sized to the background
            // drawable's minimum size so the bitmap made from it has that size.
            mIvSmallIcon = new CircularImage(this);
            Drawable descriptor = getResources().getDrawable(R.drawable.iv_descriptor_bg);
            int width = descriptor.getMinimumWidth();
            int height = descriptor.getMinimumHeight();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            mIvSmallIcon.setLayoutParams(params);
            mIvSmallIcon.setBackgroundResource(R.drawable.iv_descriptor_bg);
            // The order is local settings first, then the profile request, then the map and
            // location client that the overlay and coordinates depend on.
            initData();
            initNetWork();
            initMapView();
        } else {
            // The visible frame takes taps itself; its id matches no case in onClick, so taps stop
            // there and the login image is the way forward.
            frame.setVisibility(View.VISIBLE);
            frame.setOnClickListener(this);
            frame.setClickable(true);
        }
    }

    private void initNetWork() {
        // Without a user id no request is sent, so no profile, avatar or marker appears.
        String user_id = BaseApplication.getInstance().getLoginUserId();
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        String url = "http://uc.example:8080/personalInfo?user_id=" + user_id;
        // The response is parsed into a list and only its first entry is used; a failure is
        // ignored and leaves the locally stored name and avatar in place.
        http.send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> respinfo){
                        String result = respinfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            List<UserInfoEntity> list = JsonParser.getUserInfoData(result);
                            if (list != null && list.size() > 0) {
                                UserInfoEntity userinfo = list.get(0);
                                initUserInfo(userinfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * 设置用户信息
     *
     * @param userinfo
     */
    protected void initUserInfo(UserInfoEntity userinfo) {
        if (userinfo == null)
            return;
        // When the server gives no head photo, the URL saved by an earlier run is used instead, so
        // the avatar still appears.
        if (TextUtils.isEmpty(userinfo.getHeadPhoto())) {
            userinfo.setHeadPhotohead(SharePersistent.getInstance().getString(
                    this, Consts.USR_HEAD_KEY, ""));
        }
        if (!TextUtils.isEmpty(userinfo.getHeadPhotohead())) {
            // Saving the URL is needed because reqHeadPhotoBitmap reads it back from preferences,
            // not from this object.
            SharePersistent.getInstance().putString(this, Consts.USR_HEAD_KEY,
                    userinfo.getHeadPhotohead());
            mBitmapUtils.display(mUserIcon, userinfo.getHeadPhotohead());
            reqHeadPhotoBitmap();
        }
        if (!TextUtils.isEmpty(userinfo.getName())) {
            tvName.setText(userinfo.getName());
        }
        // The marker is added 1.5 s later, giving the first fix and the avatar download time to
        // arrive; onStop removes this message if the screen leaves first.
        mhandler.sendEmptyMessageDelayed(10, 1500);
    }

    private void initMapView() {
        // NORMAL mode draws the location point without following or rotating the map.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 设置地图放大程度
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(14F);
        mBaiduMap.setMapStatus(update);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms, but the listener stops the client after the first
        // callback, so in effect one fix is taken per initMapView call.
        option.setScanSpan(1000);
        // Needed for getAddrStr, getCity and getProvince to return values in the listener.
        option.setIsNeedAddress(true);
        // Runs before start so the controls are gone before fixes arrive.
        hideMapControl();
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 隐藏地图的缩放控件
     */
    private void hideMapControl() {
        // Scans the map's children for the built-in ZoomControls and hides the first one found.
        int count = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null) {
            zoom.setVisibility(View.GONE);
        }

        int count2 = mMapView.getChildCount();
        View logo = null;
        for (int i = 0; i < count2; i++) {
            View child2 = mMapView.getChildAt(i);
            if (child2 instanceof ZoomControls) {
                logo = child2;
                break;
            }
        }
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
        // Turns the compass on even though the zoom buttons are hidden.
        mBaiduMap.getUiSettings().setCompassEnabled(true);
        // Removes the child at index 1 when there is more than one child, whatever view that is.
        if (mMapView != null && mMapView.getChildCount() > 1) {
            mMapView.removeViewAt(1);
        }
    }

    private void initData() {
        // Checked again here because initData can be reached on its own; logged-out users keep the
        // layout's default texts.
        if (!BaseApplication.getInstance().isLogin()) {
            return;
        }
        String name = BaseApplication.getInstance().getUserName();
        String telnum = BaseApplication.getInstance().getUserTelNum();
        tvName.setText(name);
        if (!TextUtils.isEmpty(telnum)) {
            tvNum.setText(telnum);
        }

        // The second contact is shown only when its name is set; the first is printed even if its
        // fields are empty.
        EmergencyContact contact = BaseApplication.getInstance()
                .getEmergencyContact();
        if (contact != null) {
            String text = "紧急联系人:\r\n";
            text += contact.person1 + ": " + contact.num1 + "\r\n";
            if (!TextUtils.isEmpty(contact.person2)) {
                text += contact.person2 + ": " + contact.num2;
            }
            tvEmergencyContact.setText(text);
        }
        String fileName = BaseApplication.getInstance().getEmergencyVocieName();
        if (!TextUtils.isEmpty(fileName)) {
            tvEmergencyVoice.setText(fileName);
            // The trimmed stored name is mapped to an .amr file, for example a name " help " gives
            // <external path>/cneb2016/sosarm/help.amr.
            voicePath = Tools.getExtranlCnebFilePath()
                    + "/cneb2016/sosarm/" + fileName.trim() + ".amr";
        }
        String words = BaseApplication.getInstance().getEmergencyWords();
        if (!TextUtils.isEmpty(words)) {
            tvEmergencyWords.setText(words);
        }
        String addr = BaseApplication.getInstance().getAddress();
        if (!TextUtils.isEmpty(addr)) {
            tvAddress.setText(addr);
        }
    }

    private void initEvent() {
        // Taps on several of these views (icon, address, words, coordinates, name) reach onClick's
        // default branch and do nothing.
        mUserIcon.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvEmergencyContact.setOnClickListener(this);
        tvEmergencyVoice.setOnClickListener(this);
        tvEmergencyWords.setOnClickListener(this);
        tvLonLat.setOnClickListener(this);
        tvName.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        tvContactSetting.setOnClickListener(this);
        tvVoiceSetting.setOnClickListener(this);
        tvWordsSetting.setOnClickListener(this);
        tvAddressSetting.setOnClickListener(this);
        tvNum.setOnClickListener(this);
        ivGoToLogin.setOnClickListener(this);
        ivPlayBtn.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Captured before any playback so stopPlay can bring the user's volume back.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mUserIcon = (CircularImage) findViewById(R.id.iv_user_icon);
        mMapView = (MapView) findViewById(R.id.bmapView);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvEmergencyContact = (TextView) findViewById(R.id.tv_emergency_contact);
        tvEmergencyVoice = (TextView) findViewById(R.id.tv_emergency_voice);
        tvEmergencyWords = (TextView) findViewById(R.id.tv_emergency_words);
        tvLonLat = (TextView) findViewById(R.id.tv_lon_lat);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNum = (TextView) findViewById(R.id.tv_num);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        tvContactSetting = (TextView) findViewById(R.id.tv_click_contact);
        tvVoiceSetting = (TextView) findViewById(R.id.tv_click_voice);
        tvWordsSetting = (TextView) findViewById(R.id.tv_click_word);
        tvAddressSetting = (TextView) findViewById(R.id.tv_click_address);
        tvmLocation = (TextView) findViewById(R.id.tv_mlocation);
        frame = (FrameLayout) findViewById(R.id.fl_frame);
        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        ivGoToLogin = (ImageView) findViewById(R.id.iv_to_login);
        ivPlayBtn = (ImageView) findViewById(R.id.iv_play_btn);
        // The loading overlay is shown only while an SOS upload is running.
        flLoading.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Runs before mMapView.onResume because checkLogin can create and configure the map for
        // the first time.
        checkLogin();
        // The map exists only after a logged-in resume has run initMapView, hence the null check.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops a pending overlay message from running after the screen is hidden.
        mhandler.removeMessages(10);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used to open RecordVoiceActivity.
        if (requestCode == 111) {
            if (data != null) {
                boolean flag = data.getBooleanExtra("hasSave",
                        false);
                // Only the label changes; playMedia and the play button build their path from this
                // label, so the new recording plays from here on.
                if (flag) {// 录音成功
                    String audioName = data
                            .getStringExtra("saveName");
                    tvEmergencyVoice.setText(audioName);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // Stops looping playback and restores the music volume before the activity goes away.
        if (isPlaying) {
            stopPlay();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }

        if (mMapView != null) {
            // The field is cleared after destruction so that a late location callback sees null
            // and returns early.
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Address, city and province are kept for the overlay text and the SOS upload.
            mAddrs = location.getAddrStr();
            city = location.getCity();
            province = location.getProvince();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            mLongitude = location.getLongitude();
            mLantitude = location.getLatitude();
            // Degrees are turned into the degree-minute-second strings that message 33 shows.
            mCurrentLantitude = convertToSexagesimal(mLantitude);
            mCurrentLongitude = convertToSexagesimal(mLongitude);

            // The custom location icon is configured again on every fix.
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_descriptor);
            MyLocationConfiguration config = new MyLocationConfiguration(
                    mCurrentMode, true, mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            mhandler.sendEmptyMessage(33);
            Log.i("zhangsan", "city = " + location.getCity() + "addr " + location.getAddrStr());
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(status);
            }
            // Stopping here means one fix per start; the next start only happens on a later resume
            // while logged in.
            mLocClient.stop();
        }
    }

    /**
     * 十进制坐标转换成六十进制分秒坐标
     */
    public String convertToSexagesimal(double du) {
        int du_int;
        int f_int;
        int m_int;
        double f;
        double m;
        String result = null;
        // Works on the absolute value and restores the sign as text. For example, 116.5 gives 116
        // degrees, then 0.5 × 60 = 30 minutes, then 0 × 60 = 0 seconds, so "116 ° 30 ′ 0 ″ ".
        du_int = (int) Math.floor(Math.abs(du));
        f = getdPoint(Math.abs(du)) * 60;
        f_int = (int) Math.floor(f);
        m = getdPoint(f) * 60;
        // Seconds are cut down, not rounded.
        m_int = (int) m;
        // Negative input gets a leading " -", for example -33.25 gives " -33 ° 15 ′ 0 ″ ".
        if (du < 0)
            result = " -" + du_int + " ° " + f_int + " ′ " + m_int + " ″ ";
        else
            result = du_int + " ° " + f_int + " ′ " + m_int + " ″ ";
        return result;
    }

    /**
     * Returns the fractional part: it subtracts the integer part with BigDecimal from the decimal
     * string form, then narrows the result to float. For example, 116.5 gives 0.5.
     */
    public double getdPoint(double d) {
        String f_str = Double.toString(d);
        BigDecimal f_bd = new BigDecimal(f_str);
        String f_int_str = Integer.toString((int) d);
        BigDecimal f_int_bd = new BigDecimal(f_int_str);
        return f_bd.subtract(f_int_bd).floatValue();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_to_login:
                Intent intent = new Intent(OneKeySosActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_num:
                showTelnumEditDialog();
                break;
            // The play image and the voice label both toggle playback; the label also clears the
            // stop flag.
            case R.id.iv_play_btn:
                if (isPlaying) {
                    stopPlay();
                } else {
                    playMedia(tvEmergencyVoice.getText().toString());
                }
                break;
            case R.id.tv_click_word:
                showEmergencyWordSettingDialog();
                break;
            case R.id.tv_click_address:
                showAddressSettingDialog();
                break;
            case R.id.tv_click_voice:
                // The result comes back in onActivityResult under the same code, 111.
                Intent intent2 = new Intent(this, RecordVoiceActivity.class);
                startActivityForResult(intent2, 111);
                break;
            case R.id.tv_click_contact:
                showEmergencyContactSettingDialog();
                break;
            case R.id.btn_confirm:
                sendSosInfo();
                break;
            case R.id.tv_emergency_voice:
                if (!isPlaying) {
                    stop = false;
                    playMedia(tvEmergencyVoice.getText().toString());
                } else {
                    stopPlay();
                }
                break;
            case R.id.tv_emergency_contact:
                showEmergencyContactSettingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 发送sos信息
     */
    private void sendSosInfo() {
        // The loading overlay stays up until afterReq hides it.
        flLoading.setVisibility(View.VISIBLE);
        String words = tvEmergencyWords.getText().toString();
        String address = tvAddress.getText().toString();
        EmergencyContact contact = BaseApplication.getInstance()
                .getEmergencyContact();
        // Contacts are joined as "name:number", with a second pair after a comma, for example
        // "A:1,B:2"; with no contact the string stays empty.
        String tel = "";
        if (contact != null) {
            tel = contact.person1 + ":" + contact.num1;
            if (!TextUtils.isEmpty(contact.person2)) {
                tel += ("," + contact.person2 + ":" + contact.num2);
            }
        }
        // The alarm starts playing when the upload starts and keeps looping until the user stops
        // it.
        playMedia(tvEmergencyVoice.getText().toString());
        NetWorkManager.getInstance(this).uploadSosInfo(new RequestCallback() {
            @Override
            public void afterReq(Task task) {
                flLoading.setVisibility(View.GONE);
                User user = (User) task.mResult;
                // A null result and code -1 give the same server-error message; codes other than
                // 0, -5 and -6 show nothing.
                if (user == null || user.getResult() == -1) {
                    Toast.makeText(OneKeySosActivity.this, "服务器异常，上传失败!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (user.getResult() == 0) {
                    Toast.makeText(OneKeySosActivity.this, "上传成功！",
                            Toast.LENGTH_SHORT).show();
                } else if (user.getResult() == -5) {
                    Toast.makeText(OneKeySosActivity.this, "上传失败！",
                            Toast.LENGTH_SHORT).show();
                } else if (user.getResult() == -6) {
                    Toast.makeText(OneKeySosActivity.this, "您还没有登录，请先登录!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, voicePath, words, mLongitude, mLantitude, tel, address, city, province);

    }

    private void stopPlay() {
        // Does nothing unless a player exists and is playing, so the saved volume is not reapplied
        // twice.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            // After release the player cannot be reused, so the field is nulled and playMedia
            // makes a new one.
            mPlayer.release();
            mPlayer = null;
            stop = true;
            isPlaying = false;
            // Restores the volume captured in initView, undoing the maximum set by playMedia.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    currentVolume, 0);
            ivPlayBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void playMedia(String s) {
        // The flag is set before the file check and cleared again when the file is missing.
        isPlaying = true;
        String path = Tools.getExtranlCnebFilePath()
                + "/cneb2016/sosarm/" + s.trim() + ".amr";
        Log.i("zhangsan", "path =" + path);
        File file = new File(path);
        if (!file.exists()) {
            isPlaying = false;
            Toast.makeText(OneKeySosActivity.this, "找不到该录音文件，请重新录入。",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            // A player that is already playing is left alone, so repeated calls do not restart the
            // clip.
            if (!mPlayer.isPlaying()) {
                // Reset returns a reused player to its idle state, which setDataSource needs.
                mPlayer.reset();
                mPlayer.setDataSource(path);
                mPlayer.setLooping(true);
                // prepare runs on the calling (main) thread and blocks until the local file is
                // ready.
                mPlayer.prepare();
                // The music stream is raised to its maximum so the alarm is loud; stopPlay puts it
                // back.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        0);
                mPlayer.start();
                ivPlayBtn.setVisibility(View.VISIBLE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void showTelnumEditDialog() {
        // The keyboard is asked for 200 ms later, after the dialog below is shown.
        Tools.delayShowKeyBoard(this, 200);
        dialog = new MyDialog(this);
        View view = View.inflate(this, R.layout.save_dialog, null);
        // The title feature has to be requested before setContentView, or the window refuses the
        // change.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText et = (EditText) view.findViewById(R.id.et_savename);
        et.setHint("请填写联系电话");
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView confirm = (TextView) view.findViewById(R.id.tv_ok);
        TextView title = (TextView) view.findViewById(R.id.tv_tittle);
        title.setText("联系电话");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry leaves the shown and stored number unchanged, but still closes
                // the dialog.
                telNum = et.getText().toString();
                if (!TextUtils.isEmpty(telNum)) {
                    tvNum.setText(telNum);
                    BaseApplication.getInstance().setUserTelNum(telNum);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showAddressSettingDialog() {
        Tools.delayShowKeyBoard(this, 200);
        dialog = new MyDialog(this);
        View view = View.inflate(this, R.layout.save_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        // Unlike the phone dialog, this one is anchored to the bottom of the screen.
        dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText et = (EditText) view.findViewById(R.id.et_savename);
        et.setHint("请填写您的常住地址");
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView confirm = (TextView) view.findViewById(R.id.tv_ok);
        TextView title = (TextView) view.findViewById(R.id.tv_tittle);
        title.setText("常住地址");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is stored in BaseApplication and in the field; sendSosInfo reads the
                // label text instead.
                address = et.getText().toString();
                if (!TextUtils.isEmpty(address)) {
                    tvAddress.setText(address);
                    BaseApplication.getInstance().setAddress(address);

                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 设置紧急文字对话框
     */
    private void showEmergencyWordSettingDialog() {
        Tools.delayShowKeyBoard(this, 200);
        dialog = new MyDialog(this);
        View view = View.inflate(this, R.layout.save_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText et = (EditText) view.findViewById(R.id.et_savename);
        et.setHint("请预设紧急文字");
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView confirm = (TextView) view.findViewById(R.id.tv_ok);
        TextView title = (TextView) view.findViewById(R.id.tv_tittle);
        title.setText("紧急文字设置");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry keeps the previous words and still closes the dialog.
                emergencyWord = et.getText().toString();
                if (!TextUtils.isEmpty(emergencyWord)) {
                    tvEmergencyWords.setText(emergencyWord);
                    BaseApplication.getInstance().setEmergencyWords(
                            emergencyWord);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 设置紧急联系人对话框
     */
    private void showEmergencyContactSettingDialog() {
        Tools.delayShowKeyBoard(this, 200);
        dialog = new MyDialog(this);
        View view = View.inflate(this, R.layout.emergency_contact_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText etPerson1 = (EditText) view
                .findViewById(R.id.et_contact1);
        final EditText etPerson2 = (EditText) view
                .findViewById(R.id.et_contact2);
        final EditText etNum1 = (EditText) view.findViewById(R.id.et_number1);
        final EditText etNum2 = (EditText) view.findViewById(R.id.et_number2);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView confirm = (TextView) view.findViewById(R.id.tv_ok);

        // The dialog is filled with the stored contacts so the user edits them rather than
        // starting empty.
        EmergencyContact contact = BaseApplication.getInstance()
                .getEmergencyContact();
        if (contact != null) {
            etPerson1.setText(contact.person1);
            etNum1.setText(contact.num1);
            if (!TextUtils.isEmpty(contact.person2)) {
                etPerson2.setText(contact.person2);
                etNum2.setText(contact.num2);
            }
        }

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EmergencyContact contact = new EmergencyContact();
                // The label is updated through handler message 22, which carries the formatted
                // text in obj.
                Message msg = new Message();
                msg.what = 22;
                person1 = etPerson1.getText().toString();
                person2 = etPerson2.getText().toString();
                num1 = etNum1.getText().toString();
                num2 = etNum2.getText().toString();
                // First case: both pairs are complete, so both are saved and shown.
                if (!TextUtils.isEmpty(person1) && !TextUtils.isEmpty(person2)
                        && !TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2)) {
                    contact.person1 = person1;
                    contact.num1 = num1;
                    contact.person2 = person2;
                    contact.num2 = num2;
                    String value = "紧急联系人: \r\n" + person1 + ": " + num1
                            + "\r\n" + person2 + ": " + num2;
                    msg.obj = value;
                    mhandler.sendMessage(msg);
                    BaseApplication.getInstance().setEmergencyContact(contact);
                    dialog.dismiss();
                } else if (!TextUtils.isEmpty(person1)
                        && !TextUtils.isEmpty(num1)) {
                    if ((!TextUtils.isEmpty(person2) || !TextUtils.isEmpty(num2))
                            && (TextUtils.isEmpty(person2) || TextUtils.isEmpty(num2))) {
                        Toast.makeText(OneKeySosActivity.this, "请您补全紧急联系人信息",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    contact.person1 = person1;
                    contact.num1 = num1;
                    String value = "紧急联系人:\r\n" + person1 + ": " + num1;
                    msg.obj = value;
                    mhandler.sendMessage(msg);
                    BaseApplication.getInstance().setEmergencyContact(contact);
                    dialog.dismiss();
                } else if (!TextUtils.isEmpty(person2)
                        && !TextUtils.isEmpty(num2)) {

                    // The both-filled half of this test cannot be reached, because a complete
                    // first pair is handled by the earlier branches.
                    if ((TextUtils.isEmpty(person1) && TextUtils.isEmpty(num1))
                            || (!TextUtils.isEmpty(person1) && !TextUtils
                            .isEmpty(num1))) {
                        contact.person1 = person2;
                        contact.num1 = num2;
                        String value = "紧急联系人:\r\n" + person2 + ": " + num2;
                        msg.obj = value;
                        mhandler.sendMessage(msg);
                        BaseApplication.getInstance()
                                .setEmergencyContact(contact);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(OneKeySosActivity.this, "请您补全紧急联系人信息",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(OneKeySosActivity.this, "请您填写紧急联系人信息",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.show();
    }

    /**
     * 添加针对用户的地图覆盖物
     */
    public void addInfosOverlay() {
        // The marker sits 0.0012 degrees of latitude north of the fix so it appears above the
        // location point; without a fix it lands near latitude 0.0012, longitude 0.
        LatLng llD = new LatLng(mLantitude + 0.0012, mLongitude);
        MarkerOptions ooD = new MarkerOptions().position(llD).icon(
                BitmapDescriptorFactory.fromView(mIvSmallIcon)).zIndex(5);
        if (mBaiduMap != null) {
            // Each call adds another overlay; mMarker keeps only the latest one.
            mMarker = (Marker) mBaiduMap.addOverlay(ooD);
        }
    }

    private void reqHeadPhotoBitmap() {
        // The download runs on a worker thread because network I/O is not allowed on the main
        // thread; the result goes to the UI only through message 5.
        new Thread() {

            public void run() {
                super.run();
                LogTools.d(
                        TAG,
                        SharePersistent.getInstance().getString(
                                OneKeySosActivity.this, Consts.USR_HEAD_KEY, ""));
                // The URL is read back from preferences, where initUserInfo has just saved it; an
                // empty value ends the thread without any UI change.
                String url = SharePersistent.getInstance().getString(
                        OneKeySosActivity.this, Consts.USR_HEAD_KEY, "");
                if (TextUtils.isEmpty(url))
                    return;
                mHeadBitmap = NetUtil.getNetWorkBitmap(url);
                // The downloaded image is scaled to a 56×56 thumbnail and then made round before
                // it is shown.
                mHeadBitmap = ThumbnailUtils.extractThumbnail(mHeadBitmap, 56,
                        56);
                mHeadBitmap = Tools.toRoundBitmap(mHeadBitmap);
                // The shared mHeadBitmap field is written here and read in the handler on the main
                // thread.
                mhandler.sendEmptyMessage(5);
            };
        }.start();
    }
}
