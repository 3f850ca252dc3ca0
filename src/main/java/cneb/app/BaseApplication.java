/*
 * Application object that sets up process-wide services and keeps the emergency self-help settings
 * for the signed-in user. onCreate stores the instance for getInstance, creates the database
 * helper and opens three shared preference files. It then configures push, analytics, an OkHttp
 * client, the logger and speech services. Every settings getter and setter first calls
 * creatUserSettingSP, which opens a preferences file named after the current user id, so each
 * user's settings stay separate. Login state is read from the same SharePersistent keys that
 * BaseActivity uses.
 */
package cneb.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;

import cneb.app.db.DBHelper;
import cneb.app.entity.EmergencyContact;
import cneb.app.entity.UserInfoEntity;
import cneb.app.utils.ChannelTools;
import cneb.app.utils.SharePersistent;

import com.iflytek.cloud.SpeechUtility;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.AnalyticsConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends MultiDexApplication
{
	private static final String TAG = BaseApplication.class.getSimpleName();

	private static final String SP_FOR_CACHE = "sp_for_cache";// SharexxPrefercence 缓存
	private static final String SP_CRASH_LOG = "sp_for_crash";// SharexxPrefercence 日志
	private static final String SP_USER_LOGIN = "so_for_user";//用户第三方登录标识
	private static final String SP_SELFHELP_SETTING = "so_for_selfhelp";//自救紧急设置信息
	public static final String ADDRESS = "address";//地址
	public static final String EMERGENCY_WORDS = "emergency_words";//用户自定义短信
	public static final String EMERGENCY_VOICE = "emergency_voice";//语音名称
	public static final String FAILED_UPLOAD_LOG = "falied_upload_log";//上次发送失败的日志
	public static final String EMERGENCY_CONTACT = "emergency_contact";//紧急联系人信息
	public static final String USER_TELNUM = "user_tel_num";//用户输入的电话号码

	/**
	 * These static handles are opened in onCreate, except spSelfHelpSetting, which
	 * creatUserSettingSP sets per user.
	 */
	private static SharedPreferences spUserLogin;
	private static SharedPreferences spCrashlog;
	private static SharedPreferences spCache;
	private static SharedPreferences spSelfHelpSetting;

	public static UserInfoEntity USER_INFO;//用户个人信息

	private static BaseApplication app;
	private SharePersistent persistent = SharePersistent.getInstance();
	/**
	 * 绑定第三方登录特使化标志
	 */
	private Platform mPlatform;

	private static final String LOG_TAG = "CNEB2016";

	/**
	 * @return BaseApplication实例
	 */
	public static BaseApplication getInstance()
	{
		return app;
	}

	public Platform getPlatform()
	{
		return mPlatform;
	}

	public void setPlatform(Platform mPlatform)
	{
		this.mPlatform = mPlatform;
	}

	public String getUserTelNum()
	{
		creatUserSettingSP();
		// Returns "" when nothing was saved.
		return spSelfHelpSetting.getString(USER_TELNUM, "");
	}

	/**
	 * 设置用户的电话号码
	 * @param telNum
	 */
	public void setUserTelNum(String telNum)
	{
		creatUserSettingSP();
		// commit writes synchronously and returns after the value is stored.
		spSelfHelpSetting.edit().putString(USER_TELNUM, telNum).commit();
	}

	/**
	 * 地址
	 * @return
	 */
	public String getAddress()
	{
		creatUserSettingSP();
		return spSelfHelpSetting.getString(ADDRESS, "");
	}
	public void setAddress(String address)
	{
		creatUserSettingSP();
		spSelfHelpSetting.edit().putString(ADDRESS, address).commit();

	}

	/**
	 * 自救求救的短信
	 * @return
	 */
	public  String getEmergencyWords()
	{
		creatUserSettingSP();
		return spSelfHelpSetting.getString(EMERGENCY_WORDS, "");
	}

	/**
	 * 自定义国默认的短信内容
	 * @param words
	 */
	public  void setEmergencyWords(String words)
	{
		creatUserSettingSP();
		spSelfHelpSetting.edit().putString(EMERGENCY_WORDS, words).commit();
	}

	/**
	 * 语音名称
	 * @return
	 */
	public  String getEmergencyVocieName()
	{
		creatUserSettingSP();
		return spSelfHelpSetting.getString(EMERGENCY_VOICE, "");
	}

	/**
	 * 设置语音名称
	 * @param voiceName
	 */
	public  void setEmergencyVoiceName(String voiceName)
	{
		creatUserSettingSP();
		spSelfHelpSetting.edit().putString(EMERGENCY_VOICE, voiceName).commit();
	}

	/**
	 * 获取紧急联系人
	 * @return
	 */
	public  EmergencyContact getEmergencyContact(){
		creatUserSettingSP();
		EmergencyContact contact= new EmergencyContact();
		// Stored as "person1,num1;person2,num2" by setEmergencyContact, where the second pair is
		// optional.
		String contactStr=spSelfHelpSetting.getString(EMERGENCY_CONTACT,"");
		if(!TextUtils.isEmpty(contactStr))
		{
			// split drops trailing empty strings, so "Ann,123;" gives one element and takes the
			// first branch.
			String[] contactArray=contactStr.split(";");
			if(contactArray.length==1)
			{
				contact.person1=contactArray[0].split(",")[0];
				// The -1 limit keeps an empty number. "Ann," splits to ["Ann", ""], so num1
				// becomes "", whereas a plain split would give only ["Ann"]. Each entry must
				// contain a comma.
				contact.num1=contactArray[0].split(",", -1)[1];
				return contact;
			}
			else if(contactArray.length==2)
			{
				contact.person1=contactArray[0].split(",")[0];
				contact.num1=contactArray[0].split(",", -1)[1];
				contact.person2=contactArray[1].split(",")[0];
				contact.num2=contactArray[1].split(",", -1)[1];
				return contact;
			}
		}
		// Reached when nothing is stored, or when the string holds no entries or more than two.
		return null;
	}
	/**
	 * 设置紧急联系人
	 * @param contact
	 */
	public  void  setEmergencyContact(EmergencyContact contact)
	{
		String contactStr="";
		// The first pair always ends with ";", even when it stands alone, and the reader's split
		// discards that trailing separator.
		contactStr+=contact.person1+","+contact.num1+";";
		// The second pair is written only when person2 is non-empty; num2 on its own is dropped.
		if(!TextUtils.isEmpty(contact.person2))
		{
		   contactStr+=contact.person2+","+contact.num2;
		}
		creatUserSettingSP();
		spSelfHelpSetting.edit().putString(EMERGENCY_CONTACT,contactStr).commit();
	}


	public String getUserName(){
		return persistent.getString(this,"LOGIN_NAME", "");
	}
	public String getLoginUserId()
	{
		return persistent.getString(this, "LOGIN_USER_ID", "");
	}
	public boolean isLogin()
	{
		// Counts as logged in when LOGIN_NAME is non-empty; the user id is not checked.
		return !TextUtils.isEmpty(getUserName());
	}
	/**
	 * 创建用户配置文件
	 */
	public void creatUserSettingSP()
	{
		// When no user name is stored the method returns early, and spSelfHelpSetting keeps
		// whatever file it last opened, or null if none was opened. For example, a user id "42"
		// opens the file "42:so_for_selfhelp".
		if(TextUtils.isEmpty(getUserName())) return;
		// 每次取当前登录用户的文件，换了用户不再读写上一个用户的设置
		spSelfHelpSetting = getSharedPreferences(getLoginUserId() + ":"+SP_SELFHELP_SETTING, Context.MODE_PRIVATE);
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		// Set first so that getInstance returns this object for code run during the rest of
		// start-up.
		app = this;

		DBHelper.create(app);
		// These three files are shared by all users, unlike the per-user self-help file.
		spUserLogin = getSharedPreferences(SP_USER_LOGIN, Context.MODE_PRIVATE);
		spCrashlog = getSharedPreferences(SP_CRASH_LOG, Context.MODE_PRIVATE);
		spCache = getSharedPreferences(SP_FOR_CACHE, Context.MODE_PRIVATE);
		super.onCreate();
		JPushInterface.setDebugMode(false); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush

		// The analytics key is taken from ChannelTools.getChannelCode.
		AnalyticsConfig.setAppkey(ChannelTools.getChannelCode(this));

		// Connect and read timeouts are 10000 ms (10 s) each. The client is handed to OkHttpUtils
		// so its requests share these settings.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				/* 超时设置 */
				.connectTimeout(10000L, TimeUnit.MILLISECONDS) //连接超时
				.readTimeout(10000L, TimeUnit.MILLISECONDS) //读取超时

				.build();

		OkHttpUtils.initClient(okHttpClient);
		Logger.init(LOG_TAG);
		// getInstance() already returns this object here because app was assigned at the start of
		// onCreate.
		SpeechUtility.createUtility(getInstance(),
				"appid=YOUR_XUNFEI_APP_ID");
	}
}
