/*
 * Shared string keys and integer codes used by screens for intents, preferences, cached file names
 * and page identifiers. Nested interfaces group related values, and fields declared in an
 * interface are implicitly public static final. The top-level message codes 1 to 9 are all
 * distinct, so a receiver can switch on them.
 */
package cneb.app;

public class Consts {

	/** 向页面携带额外参数的,检测向哪个页面携带参数 */
	public static final String TO_TAB_INDEX_PAGE = "to_tab_indext_page";
	/**
	 * Unlike its neighbours this field is not final, so any code can reassign the key at run time.
	 */
	public static String USR_HEAD_KEY = "user_head_url"; // 用户头像的URL
	/** 对应@IdentityActivity的键值 */
	public static final String IDENTITY_NAME = "name"; // 认证 姓名

	/** 选择城市页面 to_city_list*/
	public static final String TO_CITY_LIST = "to_city_list";

	/**切换城市标志*/
	public static final String IS_SLEFHELP_ENTER = "is_slefhelp_enter";
	/** 对应@IdentityActivity的键值 */
	public static final String IDENTITY_PHONE = "phone"; // 认证 手机号
	/** 对应@IdentityActivity的键值 */
	public static final String IDENTITY_OTHER_PHONE = "other_phone"; // 认证 工作/家里 电话
	/** 对应@IdentityActivity的键值 */
	public static final String IDENTITY_HEAD_PHOTO = "head_path"; // 头像位置
	/** 对应@IdentityActivity的键值 */
	public static final String IDENTITY_FINAL_PHOTO = "identity_final_photo"; // 认证完成后头像位置
	public static final String IDENTITY_IS_SAVE = "is_setup"; // 当前认证的信息是否保存了

	/** 紧急求助第二部分的相关常量 */
	public static final String NAME_1 = "name_1";
	/**
	 * Name and phone keys pair by suffix: NAME_1 goes with PHONE_1, and so on up to 3.
	 */
	public static final String PHONE_1 = "phone_1";
	public static final String NAME_2 = "name_2";
	public static final String PHONE_2 = "phone_2";
	public static final String NAME_3 = "name_3";
	public static final String PHONE_3 = "phone_3";

	public static final String SAVE_SEARCH_HISTORY = "search_history"; // 保存搜索记录
	public static final String MY_Loco_City = "loca_city";// 自定义判断本地城市
	public static final String CURR_CITY_NAME = "curr_city_name";// 判断当前城市名称

	public static final String KEY_TRANS_PHONE = "key_trans_phone";// 拨打的电话
	public static final String INIT_NEWS_TABLE = "init_news_tab";// 是否已初始数据表
	/**
	 * Preference key names, whose values are the literal strings stored.
	 */
	public interface TAG {
		String sIsFirstUseApp = "sIsFirstUseApp";
		String sFromPage = "sFromPage";
		String sVERSION_CODE = "sVERSION_CODE";//版本名
		String sISV3_1_3FcousRecomChannel = "V3_1_3FCOUSRECOMCHANNEL";//是否初始化
	}

	//顶部channel 分类

	/*主要是首页的频道的种类*/
	public interface TabType {
		/** 动态*/
		String sYujin = "PAGE1409368873582889";
		/** 全国突发*/
		String sNationTufa = "PAGE1409369001114938";
		/** 本地突发*/
		String sLocalTufa = "PAGE1409368985486924";
		/** 公共卫生 */
		String sPublicHealth = "PAGE1446256179934398";
		/** 意外事故 */
		String sAccident = "PAGE1446255552328891";
		/** 自然灾害*/
		String sNatural = "PAGE1446188697537187";
		/** 救助福利*/
		String sWelfare = "PAGE1446256449922875";
	}
	/**
	 * Four-letter type codes, compared as exact strings.
	 */
	public interface detailType {
		String ARTI = "arti";
		String AUDIO = "audi";
		String VIDEO = "vide";
		String PHOA = "phoa";
	}

	/**
	 * 文章收藏类型
	 */
	public interface saveDetailType {
		/**
		 * Kinds of saved article; the values 1, 2 and 3 are distinct, so stored records can be
		 * told apart by kind.
		 */
		int TRACKS_TYPE = 1;
		int COLLECT_TYPE = 2;
		int DOWNLOAD_TYPE = 3;
	}

	/**
	 * Empty-layout states: Def (0) is the default, and 1 to 4 name specific reasons.
	 */
	public interface EmptyType {
		int Def = 0;
		/** 空布局类型  无网络*/
		int NO_NET = 1;
		/** 空布局类型  无显示数据*/
		int NET_NO_SHOW_DATA = 2;
		/** 空布局类型  无从网络请求到数据*/
		int NET_NO_DATA = 3;
		/** 没有某省份的页面 */
		int NO_LOC_PAGE = 4;
	}

	/**
	 * File names for cached channel lists and list items; only THIRDLOGIN has no .json suffix.
	 */
	public interface Suffix {
		/**  新闻分类的文件名字 */
		String OTHER_NEWS_CHANNEL = "OTHER_NEWS_CHANNEL.json";
		String USR_NEWS_CHANNEL = "USR_NEWS_CHANNEL.json";
		String USR_RECOM_CONCERN_CHANNEL = "USR_RECOM_CONCERN_CHANNEL.json";
		//文章下载后解析的数据的json文件
		String LIST_ITEM = "list_item.json";
		String THIRDLOGIN = "thirdLogin";
	}


	/**
	 * Chinese colour names for red, orange, yellow and blue.
	 */
	public interface YuJinTitleType {
		String sRed = "红色";
		String sOrange = "橙色";
		String sYellow = "黄色";
		String sBlue = "蓝色";
	}


	public static final String QQPhotoeKey = "figureurl_qq_1";
	public static final String DOWNLOAD_APK_PATH = "downloadApkPath";
	/**
	 * Query parameter names, including the paging ones page, size and start.
	 */
	public final static String JSONP = "jsonp";
	public final static String PAGE = "page";
	public final static String SIZE = "size";
	public final static String START = "start";
	public final static String TYPE = "TYPE";
	public final static String URL_KEY = "DETAIL_URL";
	public static final String PAGE_TITLE = "pageTitle";
	//新浪短链接
	public static final String sSINA_SHORT_URL = "http://t.cn/";
	//百度短连接
	public static final String sBAIDU_SHORT_URL = "http://dwz.cn/";
	//可选择的城市
	public static final String sCITY_LIST_KEY = "sCITY_LIST_KEY";
	/** 自助页面置顶*/
	public static final int sTO_TAB_SELF = 8;

	/**
	 * These codes, together with sTO_TAB_SELF (8) and sUPDATE_RECOM_CONCERN_TAG (9), cover 1 to 9
	 * with no value repeated.
	 */
	public static final int sUpadteCitySuc = 1;
	public static final int sUpadteKepuFilterSuc = 2;
	public static final int sSelfHelpSFSound = 3;
	public static final int sTO_TAB_INDEX = 4;
	public static final int sREGIST_SUC = 5;
	public static final int sNET_CHANGE = 6;
	public static final int sSET_LOCA = 7;
	/**
	 * 自定义通知-通知用户--更新推荐+关注的标签
	 */
	public final static int sUPDATE_RECOM_CONCERN_TAG = 9;

}
