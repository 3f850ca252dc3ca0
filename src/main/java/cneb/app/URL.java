/*
 * Holds the app's network endpoints as string constants, so request code builds its addresses from
 * one place. Most point at one server root, and many end in "?", "&" or "=" so that callers append
 * query values or ids directly.
 */
package cneb.app;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written on later fields change nothing. As compile-time constants, their values are inlined into
 * the classes that read them, and those classes must be recompiled after an edit.
 */
public interface URL {
	
	
	String BAIDU_UPDATE_LONG_URL="http://dwz.cn/query.php";
	
	String SINA_UPDATE_LONG_URL="http://api.weibo.com/2/short_url/expand.json?source=YOUR_WEIBO_APP_KEY&url_short=";
	
	/**
	 * Fixed to the first ten entries (start=0, rows=10) and ends with "&", so callers append
	 * further parameters without adding a separator.
	 */
	String PINGLUN_URL="http://uc.cneb.gov.cn:8080/GetLiuYansServlet?phoneFlag=true&start=0&rows=10&";
	String DEL_PINGLUN_URL="http://uc.cneb.gov.cn:8080/AppDelWordsByNew?user_id=";
	
	String LIUYAN_URL="http://uc.cneb.gov.cn:8080/LiuYanServlet?pageid=ARTI1383742862199230&pagetype=1&phoneFlag=true";
	String RECOM_ADD_FOCUS_URL="http://uc.cneb.gov.cn:8080/AppAddfocus?";
	String GET_RECOM_FOCUS_URL="http://uc.cneb.gov.cn:8080/AppSearchfocus?";
	
	String BASE_URL="http://uc.cneb.gov.cn:8080/";
	
	/**
	 * Ends with user_id=, so the id is concatenated straight onto the string, and any further
	 * parameter needs its own "&".
	 */
	String USER_PINGLUN_URL="http://uc.cneb.gov.cn:8080/AppWordsByNew?user_id=";
	String MESSAGE_URL="http://uc.cneb.gov.cn:8080/getPublishByUserid?user_id=";
	
	String DEL_MESSAGE_URL="http://uc.cneb.gov.cn:8080/AppDelPublishByUserid?user_id=";
	
	String LOGIN_URL="http://uc.cneb.gov.cn:8080/appLogin?phonenew=true&";
	String REGIST_URL="http://uc.cneb.gov.cn:8080/appRegist?card=000000000000000000";
	String THRID_LOGIN_URL="http://uc.cneb.gov.cn:8080/bindLogin?";
	String CHANGE_INFO_URL="http://uc.cneb.gov.cn:8080/UpdateUserInfoServlet?";
	String KEP_URL = "http://uc.cneb.gov.cn:8080/getKpInfo";
	
	String SOS_UPLOAD_URL = "http://uc.cneb.gov.cn:8080/GetUploadFileServlet";
	String UPLOAD_HEAD_URL = "http://uc.cneb.gov.cn:8080/UploadPhotoServlet";
	/**
	 * Holds the same text as BASE_URL, so addresses built from one do not follow edits to the
	 * other.
	 */
	public final static String baseUrl = "http://uc.cneb.gov.cn:8080/";
	/**
	 * Callers append the type code after TYPE=. searchUrl below fixes that code to KWORD and
	 * leaves QSTR= open for the search text.
	 */
	public final static String channelUrl = baseUrl+"GetPageCollServlet?TYPE=";
	public final static String searchUrl = baseUrl+"GetPageCollServlet?TYPE=KWORD&QSTR=";
	/**
	 * The three detail pages differ only in the page name, and each takes the item's data address
	 * after dataurl=.
	 */
	public final static String commDetailURL=baseUrl+"app/artiInfo.html?dataurl=";
	public final static String photosDetailURL = baseUrl+"app/photoInfo.html?dataurl="; 
	public final static String audioDetailURL = baseUrl+"app/audioInfo.html?dataurl=";
	public final static String VIDEO_PLAY_DETAIL_URL = "http://uc.cneb.gov.cn:8080/AppVideoDatile";
	
	public final static String testUrl = "http://10.7.0.250:8080/GetPageCollServlet?TYPE=TF";
	
	public final static String shareImgUrl = "http://www.cneb.gov.cn/app/share_100.png";
	/**
	 * Same value as KEP_URL above, so both must be edited together.
	 */
	public final static String KPINFO_URL="http://uc.cneb.gov.cn:8080/getKpInfo";
	
	
	public final static String EMERGENCY_UPLOAD_HEAD_URL="http://uc.cneb.gov.cn:8080/imgUploadFilter/ANDROID";
	public final static String EMERGENCY_LIST_URL="http://uc.cneb.gov.cn:8080/GetPageCollServlet";
	public final static String MY_EMERGENCY_LIST_URL="http://uc.cneb.gov.cn:8080/AppSearchPersonColl";
	public final static String MY_EMERGENCY_LIST_URL_DEL="http://uc.cneb.gov.cn:8080/AppSearchPersonDel";
	public final static String EMERGENCY_LIST_ITEM_HTML5_URL="http://uc.cneb.gov.cn:8080/app/searchPerInfo.jsp";
	public final static String EMERGENCY_UPLOAD_MESSAGE_URL="http://uc.cneb.gov.cn:8080/APPSearchPersonServlet";
	public static final String resPwdUrl = BASE_URL+"savePerson/REPASW/";
	public static final String updateUserInfoUrl =  BASE_URL+"savePerson/";
	public static final String appRegistUrl =  BASE_URL+"AppRegistLast";
	public static final String verifyByCodeUrl =  BASE_URL+"valitdateShortMessage/";
	/**
	 * These two differ only in the REP or REG path segment before phone=, and the number is
	 * appended directly.
	 */
	public static final String verifyByCodeFindPwdUrl =  BASE_URL+"valitdateShortMessage/REP?phone=";
	public static final String verifyByCodeRegistUrl =  BASE_URL+"valitdateShortMessage/REG?phone=";
	public static final String sendSmsCodeUrl =  BASE_URL+"AppShortMessage?";
	public static final String GET_INFO_URL = BASE_URL+"personalInfo?user_id=";

	
	
	/**
	 * The two breaking-news feeds differ only in pagetype, 0 here and 1 below, and each requests
	 * ten rows.
	 */
	public static final String NATIONAL_NEWS = BASE_URL+"getBreakingNews?pagetype=0&rows=10";
	public static final String FOREIGN_NEWS = BASE_URL+"getBreakingNews?pagetype=1&rows=10";
	public static final String INDEX_URL = BASE_URL+"getHomePageNew";
	public static final String YUJING_URL = BASE_URL+"getWarningMessages?rows=10";
	
	public static final String CHILD_LOST_LIST_URL = "http://igongyiad.cnr.cn/daguai/lists.php?";
	public static final String CHILD_LOST_Detial_URL = "http://findchild.cneb.gov.cn/findChild/";
	public static final String CHILD_LOST_PHOTO_URL = "http://igongyiad.cnr.cn/daguai/";
	public static final String H5_LOST_URL = "http://findchild.cneb.gov.cn/findChild/list_h5.html";
	public static final String H5_LOST_URL_Test1 = "http://findchild.cneb.gov.cn/findChild/detail_h5.html?keyId=47";
	/**
	 * Same value as CHILD_LOST_Detial_URL, ending in a slash so a page name can follow.
	 */
	public static final String H5_LOST_URL_DETAIL = "http://findchild.cneb.gov.cn/findChild/";
	
	public static final String SAVE_PSERSON = "http://uc.cneb.gov.cn:8080/savePerson/";
	public static final String CITY_CODE_URL = "http://uc.cneb.gov.cn:8080/GetJsonServlet";
	
}
