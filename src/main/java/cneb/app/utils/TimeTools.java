/*
 * Parses and formats time strings in the DATE_FORMAT pattern; unparseable or empty input makes
 * comparisons return false.
 */
package cneb.app.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间字符串格式为 "yyyy-MM-dd HH:mm:ss"
 */
public class TimeTools {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // SimpleDateFormat is not thread-safe, so each call makes its own; trim lets
            // surrounding spaces through.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return date1 不早于 date2 时为 true；任一时间无法解析时为 false
     */
    public static boolean compareDate(String date1, String date2) {
        Date d1 = parse(date1);
        Date d2 = parse(date2);
        if (d1 == null || d2 == null) {
            return false;
        }
        // Equal times give true, since not before means later or the same.
        return !d1.before(d2);
    }

    /**
     * 由文章id中的时间戳得到发布时间。
     * id 形如 "ARTI" + 13位毫秒时间戳 + 随机数，调用方取的是时间戳的前9位，
     * 即以 10 秒为单位的时间。
     */
    public static String getTime(int time) {
        // The 10000L factor keeps the product in long, where int math would overflow for any time
        // above 214748.
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(time * 10000L));
    }

    /**
     * @return 时间在24小时以内时为 true；时间为空或无法解析时为 false
     */
    public static boolean judgment24Date(String time) {
        Date date = parse(time);
        if (date == null) {
            return false;
        }
        // ONE_DAY is 86,400,000 ms; exactly 24 hours ago still counts, and a future time gives a
        // negative difference, so it also returns true.
        return System.currentTimeMillis() - date.getTime() <= ONE_DAY;
    }
}
