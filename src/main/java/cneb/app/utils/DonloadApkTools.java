/*
 * Downloads an update APK through the system DownloadManager and hands it to the package
 * installer. Download enqueues the request and keeps the manager and the task id in static fields.
 * checkDownloadStatus and installAPK read those fields, so Download must have run earlier in the
 * same process. On install the downloaded file's path is stored in SharePersistent, and the next
 * Download passes it to removeOldApk for deletion.
 */
package cneb.app.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import cneb.app.CachePath;

import java.io.File;

/**
 * APK 更新下载,使用系统自带的下载器实现
 *
 */

public class DonloadApkTools {

    private static final String TAG = DonloadApkTools.class.getSimpleName();
    private static DownloadManager mManagerLoadManger;
    /**
     * The id returned by enqueue; it stays 0 until Download runs.
     */
    private static long taskId;
    private static String versionName="cneb3.2.1.apk";

    private DonloadApkTools() {

    }

    public static void Download(Context context) {
        String url = "https://updates.example/app/client.apk";
        //Environment.DIRECTORY_DOWNLOADS="Download"
        //存储路径为 外部存储设备 Android/data/PACKAGE_NAME/files/Download/目录当中
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        req.setTitle("下载");
        req.setDescription("示例应用正在下载");
        //不允许漫游时候下载
        req.setAllowedOverRoaming(false);
        // Below this API level the download is still enqueued, just without media scanning or the
        // visibility setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //允许媒体扫描器扫描下载的文件
            req.allowScanningByMediaScanner();
            //下载过程中显示通知
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        // The MIME type is looked up from the URL's file extension.
        req.setMimeType(MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        // The file lands under the app's external files Download directory, at SAVE_APK_PATH
        // followed by the file name as the relative subpath.
        String localUrl= CachePath.SAVE_APK_PATH+versionName;
        //getExternalFilesDir
        req.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, localUrl);
        //获取下载manager
        mManagerLoadManger = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        //操作请求下载数据
        taskId = mManagerLoadManger.enqueue(req);
        //检查并删除老apk
        removeOldApk(context);
        // removeOldApk runs after enqueue and deletes only the path saved by an earlier install.
        LogTools.e(TAG,url,localUrl,"下载测试apk...");

    }

    public static void checkDownloadStatus(Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        // The query is restricted to the stored task, so Download must have set taskId and the
        // manager first.
        query.setFilterById(taskId);
        Cursor c = mManagerLoadManger.query(query);
        // An empty cursor, such as for an unknown id, produces no log and no install.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            //暂停、延迟状态依次落入后续分支的日志输出
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    LogTools.e(TAG, ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    LogTools.e(TAG, ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    LogTools.i(TAG, ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogTools.i(TAG, ">>>下载完成");
                    // Each call that sees the successful status starts the installer again.
                    installAPK(context);
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogTools.e(TAG, ">>>下载失败");
                    break;
            }
        }
    }

    protected static void installAPK(Context context) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The value stored is this URI's path component, which removeOldApk later opens as a File.
        Uri downloadUri = mManagerLoadManger.getUriForDownloadedFile(taskId);
        //记录本次新建的文件路径绝对值
        SharePersistent.getInstance().putString(context,"downloadApkPath",downloadUri.getPath());
        LogTools.d(TAG,downloadUri.getPath(),taskId);
        install.setDataAndType(downloadUri,
                "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Context that may not be an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 安装器要读这个 content:// 地址的文件
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }


    //废弃无用的安装包
    private static void removeOldApk(Context context) {
        // A stored path that does not name an existing regular file is ignored, and nothing is
        // deleted.
        String oldDownloadDirPath= SharePersistent.getInstance().getString(context,"downloadApkPath","");
        LogTools.e(TAG,oldDownloadDirPath);
        File oldDowonfile=new File(oldDownloadDirPath);
        if(oldDowonfile!=null&&oldDowonfile.exists()&&oldDowonfile.isFile()){
            oldDowonfile.delete();
            LogTools.i(TAG,"存储器内存在老APK，进行删除操作");
        }

    }

}
