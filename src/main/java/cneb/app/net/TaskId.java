/*
 * Integer tags that say which request a Task belongs to, so a callback that handles several
 * requests can branch on Task.mTaskID. NetWorkManager uses UPLOAD_PHOTO and UPLOAD_SOS. Every
 * value listed is distinct, but they are not in numeric order, so check the whole list before
 * adding one.
 */
package cneb.app.net;

public class TaskId {

    //上传求助信息
    public static final int UPLOAD_SOS = 30;

    public static final int SELF_PUBLISH = 29;

    /** 新版本更新*/
    public static final int APP_VERSION = 31;
    //获取灾害信息
    public static final int GET_WARNING_MSG = 11;
    //获取灾害周边信息
    public static final int GET_AROUND_INFO = 16;
    //获取灾害救助知识
    public static final int GET_SELF_HELP_KNOWLEDGE = 15;
    //获取留言板的留言
    public static final int GET_COMMENT = 12;
    //发表留言
    public static final int SEND_LIU_YAN = 13;
    //获取首页图片及文字
    public static final int MAIN_PAGE_IMG = 14;
    //登陆接口
    public static final int LOGIN = 17;
    //注册接口
    public static final int REGISTER = 18;
    //获取用户信息
    public static final int GETUSERINFO = 25;
    /**修改个人信息*/
    public static final int CHANGEUSEINFO = 26;
    public static final int UPLOAD_FINLE_URL = 10;
    /**上传图片*/
    public static final int UPLOAD_PHOTO = 32;
    /**得到首页数据*/
    public static final int MAINPAGE = 19;

    /**得到周边资源地址*/
    public static final int UPLOAD_AROUND_FILE = 33;

    /**得到城市名字对应的code**/
    public static final int GET_CITY_CODE = 34;
    /**上传日志**/
    public static final int UPLOAD_CRASH_LOG = 35;

}
