/*
 * Creates image files, turns bitmaps into JPEG streams and uploads images as multipart form posts
 * on a shared, lazily built OkHttp client. uploadImg reports only success or failure to a single
 * static callback registered beforehand with setonResponse, posted to the main thread.
 * uploadEmergencyImg passes the raw response text to the caller's own callback on the activity's
 * UI thread. Network failures and unreadable responses end as a false result or onError.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cneb.app.CachePath;
import cneb.app.interfaces.ImageCallBack;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 图片文件与图片上传
 */
public class PhotoUtil {
    private static final String TAG = PhotoUtil.class.getSimpleName();
    private static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Built once by getClient and then shared by every upload, so all calls use its timeouts and
     * connection pool.
     */
    private static OkHttpClient sClient;
    /**
     * Bound to the main looper so upload results reach sCallBack on the UI thread, not on the
     * OkHttp worker thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** 上传头像的结果回调 */
    private static callBackInter sCallBack;

    /**
     * 上传头像结果的回调
     */
    public interface callBackInter {
        void onResonpse(boolean flag);
    }

    /**
     * Register before calling uploadImg; each call replaces the previous callback, and the
     * callback in place when a result arrives is the one that gets it.
     */
    public static void setonResponse(callBackInter callBack) {
        sCallBack = callBack;
    }

    /**
     * synchronized stops two threads from building two clients at once: 15 s to connect, 30 s for
     * reads and writes.
     */
    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * 在应用的图片目录下新建一个 jpg 文件
     */
    public static File createFile(Context context) {
        File dir = new File(Tools.getExtranlCnebFilePath() + CachePath.SAVE_IMG_PATH);
        // If the directory is missing and cannot be made, the file goes in the app's cache
        // directory instead.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getCacheDir();
        }
        try {
            // createTempFile adds a unique part to the name and creates the empty file on disk.
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            // This fallback only names a File with a nanoTime stamp; nothing is created on disk
            // here.
            return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        }
    }

    /**
     * Bitmap 转为 jpg 格式的输入流
     */
    public static InputStream Bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality, and the whole encoded image sits in memory as a
        // byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    private static Request buildUploadRequest(File file, String url) {
        // The server receives the image in form field "file" under the local file name with type
        // image/jpeg.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(IMAGE_JPEG, file))
                .build();
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * 上传用户头像，结果（返回 {"status":1} 为成功）通过 {@link #setonResponse} 设置的回调在主线程返回
     */
    public static void uploadImg(File file, String url, Activity activity) {
        // enqueue runs the request on OkHttp's thread pool and returns at once; the result comes
        // back later through postResult.
        getClient().newCall(buildUploadRequest(file, url)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTools.e(TAG, "上传头像失败", e);
                postResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = false;
                try {
                    // A missing body reads as ""; the text is read before the finally block closes
                    // the response.
                    String body = response.body() == null ? "" : response.body().string();
                    LogTools.e(TAG, "上传头像返回", response.code(), body);
                    if (response.isSuccessful()) {
                        // Success needs both an HTTP 2xx code and JSON with status 1;
                        // {"status":0}, a non-JSON body or a non-2xx code all report false.
                        success = new JSONObject(body).optInt("status") == 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the response frees its connection even when reading or parsing
                    // failed.
                    response.close();
                }
                postResult(success);
            }
        });
    }

    /**
     * sCallBack is read when the runnable runs on the main thread, not when the result is posted;
     * if none is set, the result is dropped.
     */
    private static void postResult(final boolean success) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sCallBack != null) {
                    sCallBack.onResonpse(success);
                }
            }
        });
    }

    /**
     * 上传寻人照片，成功时回调返回的 json（{"result":"图片地址"}）
     */
    public static void uploadEmergencyImg(final Activity activity, String url, File file,
                                          final ImageCallBack callBack) {
        // Unlike uploadImg, this path reports through the caller's callBack and does not touch
        // sCallBack.
        getClient().newCall(buildUploadRequest(file, url)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTools.e(TAG, "上传照片失败", e);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = null;
                try {
                    // Any 2xx response with a body counts as success and its text is passed on
                    // unchecked; a non-2xx code or a read error leaves text null, which becomes
                    // onError.
                    if (response.isSuccessful() && response.body() != null) {
                        text = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                final String body = text;
                // Both callbacks run on the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            callBack.onResponse(body);
                        } else {
                            callBack.onError();
                        }
                    }
                });
            }
        });
    }
}
