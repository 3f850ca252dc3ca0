/*
 * Runs a take-or-pick image flow for an activity. capture launches the camera or the gallery,
 * using the source value as the request code. onActivityResult turns the reply into a file path
 * and hands it to the listener. onSaveInstanceState and onCreate carry the source and the camera
 * path across activity recreation. The host must forward all three calls, or a photo taken across
 * a recreation loses its path.
 */
package cneb.app.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从图库选择图片，得到图片的文件路径
 */
public class CapturePhoto {
    private static final String TAG = CapturePhoto.class.getSimpleName();

    /** 拍照 */
    private static final int SOURCE_CAMERA = 100;
    /** 从图库选择 */
    private static final int SOURCE_GALLERY = 101;

    private static final String KEY_SOURCE = "capture_photo_source";
    private static final String KEY_PATH = "capture_photo_path";

    private final Activity mActivity;
    private final OnCapturePhotoListener mListener;
    /**
     * Defaults to the camera, so any source value other than 101 also takes the camera branch in
     * capture.
     */
    private int mCaptureSource = SOURCE_CAMERA;
    /** 拍照时照片保存的位置 */
    private String mCameraPath;

    public interface OnCapturePhotoListener {
        /** 开始处理图片 */
        void onStartCompress();

        /** 得到图片路径（失败时为 null） */
        void onCaptureDone(String path);
    }

    public CapturePhoto(Activity activity, OnCapturePhotoListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * @param source 100 拍照，101 从图库选择
     */
    public void setCaptureSource(int source) {
        mCaptureSource = source;
    }

    public void capture() {
        if (mCaptureSource == SOURCE_GALLERY) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent, SOURCE_GALLERY);
        } else {
            File file = PhotoUtil.createFile(mActivity);
            // The path is stored before launching because the camera writes to the given file and
            // does not return its own path; onSaveInstanceState keeps it across recreation.
            mCameraPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            mActivity.startActivityForResult(intent, SOURCE_CAMERA);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores state only when a saved bundle exists; a missing source key falls back to
            // the camera.
            mCaptureSource = savedInstanceState.getInt(KEY_SOURCE, SOURCE_CAMERA);
            mCameraPath = savedInstanceState.getString(KEY_PATH);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SOURCE, mCaptureSource);
        outState.putString(KEY_PATH, mCameraPath);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns without calling the listener, so no onCaptureDone
        // arrives in that case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == SOURCE_CAMERA) {
            path = mCameraPath;
        } else if (requestCode == SOURCE_GALLERY) {
            if (data == null || data.getData() == null) {
                return;
            }
            path = parseFilePath(mActivity, data.getData());
        } else {
            // Request codes this class did not issue are ignored, so the host can route every
            // result here.
            return;
        }
        LogTools.d(TAG, "图片路径", path);
        mListener.onStartCompress();
        // onStartCompress always comes before onCaptureDone, and both run on the calling thread;
        // path may still be null when the gallery lookup fails.
        mListener.onCaptureDone(path);
    }

    /**
     * 由图片的 Uri 得到文件路径：file 直接取路径；content 先查 MediaStore 的 _data 列，
     * 查不到时把内容复制到应用的图片目录
     */
    public static String parseFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A missing scheme is treated as a plain file path; for example, a Uri parsed from
        // /x/a.jpg returns /x/a.jpg.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, yields null instead of a download.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // The column value is used only if that file actually exists on disk;
                    // otherwise the code falls through to copying the content.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Copies the stream in 8192-byte chunks into the file from PhotoUtil.createFile and
            // returns that file's path.
            File file = PhotoUtil.createFile(context);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
