/*
 * Static helpers that Android screens call directly, and none of them keeps state except the last
 * accepted click time. They cover resource and unit lookups, the version name and login check,
 * status bar and keyboard handling, touch-area expansion, double-click suppression, bitmap
 * cropping, full-width character conversion and URL encoding. The keyboard helpers fall back to
 * the window's decor view when nothing has focus, and the delayed variant posts onto the main
 * looper.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cneb.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 通用工具类
 */
public class Tools {
    private static final String TAG = Tools.class.getSimpleName();

    /** 上一次点击的时间 */
    private static long sLastClickTime;

    /**
     * 外部存储根目录，应用的文件夹（cneb、cneb2016 等）都建在它下面
     */
    public static String getExtranlCnebFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStr(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 15dp at density 1.5 is 22.5 +
     * 0.5 = 23.0, so it gives 23 rather than 22.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 当前apk的版本名，取不到时为 ""
     */
    public static String getVersion(Context context) {
        // Any exception, such as the package lookup failing, is printed and turned into the empty
        // string, so callers never receive null.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否已登录：登录后保存的用户id不为空
     */
    public static boolean isLogin(Context context) {
        // The id is read with "" as its default, so a missing key and a stored empty id both count
        // as logged out.
        return !TextUtils.isEmpty(SharePersistent.getInstance().getString(context, "LOGIN_USER_ID", ""));
    }

    /**
     * 状态栏设置为应用的主题色（5.0及以上）
     */
    public static void setStatusBarColor(Activity activity) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The platform draws the status bar color only when translucent status is off and the
        // window draws system bar backgrounds, so both flags must be set before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(activity, R.color.appThemBg));
    }

    /**
     * 扩大返回按钮的可点击范围
     */
    public static void expandReturnBtnTouchArea(final View view) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posting to the parent defers the work until after layout, when getHitRect returns real
        // bounds rather than zeros.
        parent.post(new Runnable() {
            @Override
            public void run() {
                // The hit rect grows by 20dp on every side; at density 2 a 40x40 px button becomes
                // 120x120 px.
                int expand = dip2px(view.getContext(), 20);
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= expand;
                bounds.top -= expand;
                bounds.right += expand;
                bounds.bottom += expand;
                // A view holds a single TouchDelegate, so calling this for another child of the
                // same parent replaces the earlier expansion.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view stands in when nothing has focus, so there is still a window token to
            // hide the keyboard from.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 弹出软键盘（给当前获得焦点的控件）
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 延迟弹出软键盘
     */
    public static void delayShowKeyBoard(final Activity activity, int ms) {
        // Posting on the main looper lets this be called from any thread, and the activity stays
        // referenced until the delay runs out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(activity);
            }
        }, ms);
    }

    /**
     * 500毫秒内的重复点击
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    public static boolean isFastDouble600Click() {
        return isFastDoubleClick(600);
    }

    /**
     * The timestamp is shared by every threshold and every caller, and the method is synchronized
     * on the class. The first call returns false because the time is still 0. A call counted as a
     * double click does not move the timestamp. With 500ms and calls at 1000, 1300 and 1600, the
     * first is accepted, the second is rejected because its delta is 300, and the third is
     * accepted because its delta is 600 from the first.
     */
    public static synchronized boolean isFastDoubleClick(int ms) {
        long time = System.currentTimeMillis();
        long delta = time - sLastClickTime;
        // Requiring delta > 0 means a call in the same millisecond, or after the clock moves
        // backwards, is not reported as a double click.
        if (sLastClickTime != 0 && 0 < delta && delta < ms) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    /**
     * 手机号：见 PatternUtils.isMobileNO
     */
    public static boolean isPhoneNumber(String phone) {
        return PatternUtils.isMobileNO(phone);
    }

    /**
     * 点击的位置不在当前获得焦点的输入框内时，应隐藏软键盘
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText can ask for the keyboard to be hidden; any other view, including null,
        // returns false.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            // The bounds are in window coordinates, so the event must carry coordinates in the
            // same space, for example one received in Activity.dispatchTouchEvent. The comparisons
            // are strict, so a touch exactly on an edge counts as outside.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 从中间裁成宽:高 = 3:4 的图片
     *
     * @param recycle 是否回收原图
     */
    public static Bitmap dealImg3_4(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = width;
        int newHeight = height;
        // Cross-multiplying avoids floating point. For 1000x1000, 4000 > 3000, so the width is cut
        // to 750 and the crop starts at x = 125. For 600x1000, 2400 <= 3000, so the height becomes
        // 800 and the crop starts at y = 100.
        if (width * 4 > height * 3) {
            newWidth = height * 3 / 4;
        } else {
            newHeight = width * 4 / 3;
        }
        // Very small bitmaps can round to a zero side; 1x1 gives newWidth 0, and the original
        // bitmap is returned as it is.
        if (newWidth <= 0 || newHeight <= 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, (width - newWidth) / 2, (height - newHeight) / 2,
                newWidth, newHeight);
        // Bitmap.createBitmap may hand back the source itself when nothing is cropped, so
        // recycling is skipped in that case to avoid destroying the result.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 裁成圆形图片（以短边为直径，居中）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The shorter side sets the diameter and the source rect is the centered square. A 200x100
        // bitmap gives diameter 100 and source (50,0,150,100). The input bitmap is not recycled.
        int diameter = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The canvas is cleared to transparent and the circle is drawn first. With SRC_IN, the
        // bitmap drawn afterwards shows only where the circle is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect((width - diameter) / 2, (height - diameter) / 2,
                (width + diameter) / 2, (height + diameter) / 2);
        Rect dst = new Rect(0, 0, diameter, diameter);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 全角字符转半角
     */
    public static String toDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * 按 UTF-8 进行 URL 编码
     */
    public static String ChangeUTF8Str(String str) throws UnsupportedEncodingException {
        // URLEncoder produces form encoding, so spaces become '+' and every non-ASCII character
        // becomes %XX bytes of its UTF-8 form.
        return URLEncoder.encode(str, "UTF-8");
    }
}
