/*
 * Server endpoint strings, most formed at compile time by appending a path to BASE_URL. Those
 * ending in "=", "?" or "&" are prefixes: the caller appends a parameter value or further query
 * pairs, for example MESSAGE_URL followed by a user id. The two short-link expansion endpoints do
 * not use BASE_URL.
 */
package cneb.app;

public class InterfaceURL {
	/* 基本的URL */

	public static final String BASE_URL = "http://api.alert-service.example:8080/";

	/** 图片的上传 */
	public static final String UPLOAD_HEAD_URL = BASE_URL
			+ "UploadPhotoServlet";



	/** 求助配置信息 */
	public static final String GET_INFO_URL = BASE_URL + "personalInfo?user_id=";
//注册
	public static final String REGIST_URL = BASE_URL + "appRegist?card=110000199001010000";
//登陆
	public static final String LOGIN_URL = BASE_URL + "appLogin?phonenew=true&";
	//第三方登陆
	public static final String THRID_LOGIN_URL = BASE_URL + "bindLogin?";
//城市
	public static final String CITY_CODE_URL = BASE_URL + "GetJsonServlet";
	/** 国际，国内新闻最新事件*/
	public static final String NATIONAL_NEWS = BASE_URL + "getBreakingNews?pagetype=0&rows=10";
	/**
	 * Same endpoint as NATIONAL_NEWS but with pagetype 1 instead of 0; both ask for 10 rows.
	 */
	public static final String FOREIGN_NEWS = BASE_URL + "getBreakingNews?pagetype=1&rows=10";
	public static final String YUJING_URL = BASE_URL + "getWarningMessages?rows=10";


	/**
	 * KEP_URL and KPINFO_URL resolve to the same string.
	 */
	public final static String KEP_URL = BASE_URL + "getKpInfo";

    public final static String LIUYAN_URL = BASE_URL + "LiuYanServlet?pageid=ARTI1383742862199230&pagetype=1&phoneFlag=true";
	/**
	 * Paging is fixed at start 0 with 10 rows, and further parameters go after the trailing "&".
	 */
	public final static String PINGLUN_URL = BASE_URL + "GetLiuYansServlet?phoneFlag=true&start=0&rows=10&";

	public final static String SOS_UPLOAD_URL = BASE_URL + "GetUploadFileServlet";

	public final static String EMERGENCY_LIST_URL = BASE_URL + "GetPageCollServlet";

	public final static String EMERGENCY_LIST_ITEM_HTML5_URL = BASE_URL + "app/searchPerInfo.jsp";

	public final static String KPINFO_URL = BASE_URL + "getKpInfo";
	/** 修改信息 */

	public final static String SAVE_PSERSON = BASE_URL + "savePerson/";
	/** 更像信息 根据用户Id*/

	public final static String CHANGE_INFO_URL = BASE_URL + "UpdateUserInfoServlet?";
	/**
	 *  短链接
	 *
	 */
	public static final String BAIDU_UPDATE_LONG_URL = "http://dwz.cn/query.php";
	public static final String SINA_UPDATE_LONG_URL = "http://api.weibo.com/2/short_url/expand.json?source=YOUR_WEIBO_APP_KEY&url_short=";

	/**
	 * These four take the user id straight after "user_id=", and any further parameters must be
	 * joined with "&".
	 */
	public static final String MESSAGE_URL = BASE_URL + "getPublishByUserid?user_id=";
    public static final String USER_PINGLUN_URL = BASE_URL + "AppWordsByNew?user_id=";
	public static final String DEL_MESSAGE_URL = BASE_URL + "AppDelPublishByUserid?user_id=";
	public static final String DEL_PINGLUN_URL = BASE_URL + "AppDelWordsByNew?user_id=";

	public static final String VIDEO_PLAY_DETAIL_URL = BASE_URL + "AppVideoDatile";

	public static final String INDEX_URL =  BASE_URL +"getHomePageNew";
	public static final String EMERGENCY_UPLOAD_MESSAGE_URL = BASE_URL + "APPSearchPersonServlet";
	public static final String EMERGENCY_UPLOAD_HEAD_URL = BASE_URL + "imgUploadFilter/ANDROID";
	public static final String MY_EMERGENCY_LIST_URL_DEL = BASE_URL + "AppSearchPersonDel";
	public static final String MY_EMERGENCY_LIST_URL = BASE_URL + "AppSearchPersonColl";

}
