/*
 * Holds fixed cache and log directory strings, built once when the class loads. The cache paths
 * start at the separator without ROOT_PATH, so with "/" as the separator SAVE_IMG_PATH is
 * "/cneb/cache/img/". SAVE_LOG_PATH is prefixed with ROOT_PATH from Tools.getExtranlCnebFilePath.
 * Every path ends with a separator, so a file name can be appended directly.
 */
package cneb.app;

import cneb.app.utils.Tools;

import java.io.File;

public class CachePath {
    /**
     * 根目录位置
     */
    public static final String ROOT_PATH = Tools.getExtranlCnebFilePath();

    /**
     * 根缓存目录
     */
    public static final String ROOT_CACHE_PATH = File.separator
            + "cneb" + File.separator
            + "cache" + File.separator;

    /**
     * 根缓存目录下的图片位置
     */
    public static final String SAVE_IMG_PATH = ROOT_CACHE_PATH
            + "img" + File.separator;

    /**
     * 根缓存目录下的json位置
     */
    public static final String SAVE_JSON_PATH = ROOT_CACHE_PATH
            + "json" + File.separator;

    /**
     * 根缓存目录下的apk文件位置
     */
    public static final String SAVE_APK_PATH = ROOT_CACHE_PATH
            + "apk" + File.separator;

    /**
     * 根缓存目录下的vedio文件位置
     */
    public static final String SAVE_vedio_PATH = ROOT_CACHE_PATH
            + "video" + File.separator;
    /**
     * 日志文件保存路径
     */
    public static final String SAVE_LOG_PATH = ROOT_PATH + File.separator
            + "cneb" + File.separator
            + "log" + File.separator;
}
