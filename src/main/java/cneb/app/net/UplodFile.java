/*
 * Uploads one file plus the Task's string parameters as a multipart POST on a background thread,
 * then delivers the outcome to the Task's callback on the main thread. doInBackground builds and
 * sends the request and returns the body only for status 200, otherwise null. onPostExecute parses
 * that body into mType through NetUtil.StringToType, stores it in mResult and calls afterReq.
 * Unlike RequestTask, it calls the callback without checking cancellation and does not test for a
 * network first.
 */
package cneb.app.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class UplodFile extends AsyncTask<Void, Void, String> {

    private static final String TAG = UplodFile.class.getSimpleName();

    private Task taskInfo;

    /**
     * Multipart field name for the file; when null it is replaced by the file's own name.
     */
    private String fileKey;

    public UplodFile(Task taskInfo, String fileKey) {
        this.taskInfo = taskInfo;
        this.fileKey = fileKey;
    }
    @Override
    protected void onPreExecute() {
        Log.d(TAG, " dialog : ");
    }
    @Override
    protected String doInBackground(Void... params) {
        String result;
        HttpResponse response = null;
        try {
            //创建HttpPost对象
            HttpPost httpPost = new HttpPost("http://uc.broadcast.example:8080/UploadPhotoServlet");
            // The request posts to a fixed address rather than taskInfo.mUrl, which is only logged
            // below. Parts added after setEntity are still sent, because the request holds this
            // same entity object.
            MultipartEntity multiPartEntity = new MultipartEntity();
            httpPost.setEntity(multiPartEntity);
            // filePath must be set, as the filePath constructors of Task do; a null path makes new
            // File throw, and the catch turns that into a null result.
            File uploadFilePath = new File(taskInfo.filePath);
            if (fileKey == null) {
                fileKey = uploadFilePath.getName();
            }
            FileBody sendFile = new FileBody(uploadFilePath);
            Log.d(TAG, " file : " + uploadFilePath.getAbsolutePath() + " rul = " + taskInfo.mUrl);
            multiPartEntity.addPart(fileKey, sendFile); // 图片
            HashMap<String, String> paramsmap = taskInfo.mParams;

            if(paramsmap!=null){
                Set<Map.Entry<String,String>> set = paramsmap.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, String> entry = iterator.next();
                    String value = entry.getValue();
                    // Null values are sent as the text "null" in UTF-8, matching NetUtil.request.
                    if (value != null) {
                        multiPartEntity.addPart(entry.getKey(),
                                new StringBody(value, Charset.forName("UTF-8")));
                        Log.d("UploadFile", "key " + entry.getKey() + " value : " + value);
                    } else {
                        multiPartEntity.addPart(entry.getKey(),
                                new StringBody("null", Charset.forName("UTF-8")));
                    }
                }
            }
            HttpClient httpClient = CustomHttpclient.createCustomHttpClient();
            response = httpClient.execute(httpPost);
            // Any code other than 200 returns null. The body is decoded with the response's
            // declared charset rather than a fixed UTF-8.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                HttpEntity httpEntity = response.getEntity();
                result = EntityUtils.toString(httpEntity);//取出应答字符串
                Log.d(TAG, " response : " + result);
                return result;
            }

        } catch (Exception e) {
            // Exceptions are logged and end in a null result, which is delivered like a failed
            // response.
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, " dialog : stop");
        // A non-empty body goes through StringToType when mType is set, so an unparseable body
        // becomes the MSG_405 fallback; with no type the raw string is stored. A null or empty
        // body is stored unchanged, so callbacks must handle a null or empty mResult.
        if (!TextUtils.isEmpty(result)) {
            if(taskInfo.mType!=null){
                taskInfo.mResult = NetUtil.StringToType(result, taskInfo.mType);
            }else {
                taskInfo.mResult = result;
            }
            taskInfo.mCallback.afterReq(taskInfo);
        }else {
            taskInfo.mResult=result;
            taskInfo.mCallback.afterReq(taskInfo);
        }
    }

}
