/*
 * Checks mainland mobile numbers with MOBILE: null gives false, "13812345678" passes,
 * "12812345678" fails on the second digit, and a spaced "138 1234 5678" fails too.
 */
package cneb.app.utils;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class PatternUtils {
    /** 手机号：1开头，第二位3-9，共11位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }
}
