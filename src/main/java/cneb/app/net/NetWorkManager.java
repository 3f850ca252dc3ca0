/*
 * Builds upload requests for photos and SOS reports and hands them off for background execution,
 * from one lazily created shared instance. Photo uploads start at once as an UplodFile AsyncTask.
 * SOS reports become a POST Task queued through TaskService. Both deliver their parsed result to
 * the given RequestCallback through Task.mResult.
 */
package cneb.app.net;

import android.content.Context;

import cneb.app.BaseApplication;
import cneb.app.entity.UploadPhotoInfo;
import cneb.app.entity.User;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NetWorkManager {
	private static NetWorkManager netWork;
	private NetWorkManager() {
	}
	/**
	 * Synchronized so that two threads calling it first at the same moment still get one shared
	 * instance.
	 */
	public synchronized static NetWorkManager getInstance (Context context) {
		if (netWork == null) {
			netWork = new NetWorkManager();
		}
		return netWork;
	}


    /**
     * fileName is used both as the path of the file to read and as the multipart field name, since
     * it goes to the Task as filePath and to UplodFile as the key. The reply is parsed as
     * UploadPhotoInfo. Call this on the main thread, because it starts an AsyncTask.
     */
    public void uploadPhoto(RequestCallback callBlack, String fileName) {
        Type uploadPhotoType = new TypeToken<UploadPhotoInfo>() {}.getType();
        HashMap<String, String> params = new HashMap<String, String>();
          Task taskS = new Task(TaskId.UPLOAD_PHOTO, "http://uc.broadcast.example:8080/UploadPhotoServlet", fileName, params, callBlack, uploadPhotoType);
        UplodFile task = new UplodFile(taskS, fileName);
        task.execute();

    }

    //SOS情况上传
    public void uploadSosInfo(RequestCallback requestCallBlack, String url, String infoDesc, double longitude,
                              double latitude, String userInfo, String userAddress,String city, String province) {
        Type type = new TypeToken<User>() {}.getType();
        // Doubles become text by concatenation, e.g. 116.4 gives "116.4". user_id is added only
        // for a logged-in user, type is always "2", and the reply is parsed as User.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("infoDesc", infoDesc);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("userAddress", userAddress);
        params.put("userinfo", userInfo);
        params.put("city",city);
        params.put("province",province);
        params.put("type", "2");
        BaseApplication app = BaseApplication.getInstance();
        if (app.isLogin()) {
            params.put("user_id",app.getLoginUserId());
        }
        TaskService.addTask(new Task(TaskId.UPLOAD_SOS, "http://uc.broadcast.example:8080/GetUploadFileServlet", params, requestCallBlack, type, NetUtil.HttpMethod.POST));
    }



}
