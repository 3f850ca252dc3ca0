/*
 * Sends HTTP requests and turns their response bodies into strings or Gson-built objects. It also
 * offers a few device network checks and two direct HttpURLConnection helpers. Every verb wrapper
 * and every ForObject method ends up in request. request builds an Apache HttpClient request, runs
 * it synchronously on the calling thread and returns the body only for status 200. StringToType
 * then parses that body with one shared Gson instance. Request and parse failures are caught and
 * logged and come back as null or a fallback object, not as exceptions. Because every call blocks,
 * callers must run them off the Android main thread.
 */
package cneb.app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cneb.app.utils.LogTools;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtil {

    private final static String TAG = NetUtil.class.getSimpleName();

    /**
     * One Gson instance shared by all static calls; Gson is thread-safe, so concurrent requests
     * can parse with it at the same time.
     */
    private static Gson sGson = new Gson();
    /**
     * Only GET, POST, PUT and DELETE have a case in request; RequestTask sends POSTONLY and
     * DOMAIN2 through postForObject, so they reach request as POST.
     */
    public static enum HttpMethod{
        GET,
        POST,
        PUT,
        DELETE,
        POSTONLY,
        DOMAIN2;
    }
    /**
     * Post请求 获取结果字符串
     * @param url 请求路径
     * @param params 请求参数
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String post(Map<String, String> params, String url){
        return request(params,url,HttpMethod.POST);
    }

    /**
     * Put请求 获取结果字符串
     * @param params 请求参数
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String put(Map<String, String> params, String url){
        return request(params,url,HttpMethod.PUT);
    }

    /**
     * Get请求 获取结果字符串
     * @param params 请求参数
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String get(Map<String, String> params, String url) {
        return request(params,url,HttpMethod.GET);
    }

    /**
     * Delete请求 获取结果字符串
     * @param params 请求参数
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String delete(Map<String, String> params, String url) {
        return request(params,url,HttpMethod.DELETE);
    }

    /**
     * Post请求 获取结果字符串
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String post(String url){
        // Passing null params sends POST and PUT with no body and leaves GET and DELETE URLs
        // unchanged, unlike an empty map (see generateUrl).
        return post(null,url);
    }

    /**
     * Put请求 获取结果字符串
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String put(String url){
        return put(null,url);
    }

    /**
     * Get请求 获取结果字符串
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String get(String url) {
        return get(null,url);
    }

    /**
     * Delete请求 获取结果字符串
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String delete(String url) {
        return delete(null,url);
    }
    /**
     * Post请求 转化为对象返回
     * @param url 请求路径
     * @param params 请求参数
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T postForObject(String url, Map<String, String> params,
                                      Type type){
        // A failed request gives a null string here, which StringToType turns into null (or passes
        // through as null when type is null).
        String jsonResp =  post(params, url);
        return StringToType(jsonResp, type);
    }
    /**
     * Get请求 转化为对象返回
     * @param url 请求路径
     * @param params 请求参数
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getForObject(String url, Map<String, String> params,
                                     Type type) {
        String jsonResp =  get(params, url);
        return StringToType(jsonResp, type);
    }
    /**
     * Delete请求 转化为对象返回
     * @param url 请求路径
     * @param params 请求参数
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T deleteForObject(String url, Map<String, String> params,
                                        Type type) {
        String jsonResp =  delete(params, url);
        return StringToType(jsonResp, type);
    }
    /**
     * Put请求 转化为对象返回
     * @param url 请求路径
     * @param params 请求参数
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T putForObject(String url, Map<String, String> params,
                                        Type type) {
        String jsonResp =  put(params, url);
        return StringToType(jsonResp, type);
    }
    /**
     * Post请求 转化为对象返回
     * @param url 请求路径
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T postForObject(String url, Type type){
        String jsonResp =  post(url);
        return StringToType(jsonResp, type);
    }

    /**
     * Get请求 转化为对象返回
     * @param url 请求路径
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getForObject(String url,Type type) {
        String jsonResp =  get(url);
        return StringToType(jsonResp, type);
    }
    /**
     * Delete请求 转化为对象返回
     * @param url 请求路径
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T deleteForObject(String url,Type type) {
        String jsonResp =  delete(url);
        return StringToType(jsonResp, type);
    }
    /**
     * Put请求 转化为对象返回
     * @param url 请求路径
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T putForObject(String url, Type type) {
        String jsonResp =  put(url);
        return StringToType(jsonResp, type);
    }
    /**
     * 按指定方法请求 转化为对象返回
     * @param method
     * @param url 请求路径
     * @param type Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 请求成功 返回对象  否则 返回null
     */
    public static <T> T requestForObject(Map<String, String> params, String url,HttpMethod method, Type type) {
        String jsonResp =  request(params, url, method);
        return StringToType(jsonResp, type);
    }
    /**
     * 请求
     * @param method
     * @param url 请求路径
     * @return 请求成功 返回字符串  否则 返回null
     */
    public static String request(Map<String, String> params, String url, HttpMethod method){
        // Everything, including the null-method check, sits inside one try. Any failure, whether a
        // bad URL, a network error or an encoding problem, is logged and the method returns null
        // instead of throwing.
        try {

            HttpRequestBase httpReqeust = null;
            if (method == null) {
                // This exception is caught by the catch below, so a null method also just yields
                // null.
                throw new IllegalArgumentException(" http mehtod is null");
            }
            // 创建HttpClient对象
            HttpClient httpclient = CustomHttpclient.getHttpClient();
            // 获得HttpResponse对象
            HttpResponse httpResp = null;
            // The pairs are built once and serve as the form body for POST and PUT or the query
            // string for GET and DELETE; their order follows the map's iteration order.
            ArrayList<BasicNameValuePair> nameValues = null;
            if (params != null){
                nameValues = new ArrayList<BasicNameValuePair>();
                Set<Map.Entry<String, String>> set = params.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String value = entry.getValue();
                    if (value != null) {
                        nameValues.add(new BasicNameValuePair(entry.getKey(), value));
                    } else {
                        // A null value is sent as the literal text "null", e.g. {a=null} encodes
                        // as a=null, so the key is never dropped.
                        nameValues.add(new BasicNameValuePair(entry.getKey(),
                                "null"));
                    }
                }
            }

            // 当method为GET，POST，PUT,DELETE执行对应的请求
            switch (method) {
                case POST:// 执行Post方法
                    httpReqeust = new HttpPost(url);
                    // Without params the request goes out with no entity at all.
                    if (nameValues != null)
                        ((HttpPost) httpReqeust).setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
                    break;
                case PUT:// 执行Put方法
                    httpReqeust = new HttpPut(url);
                    if (nameValues != null)
                        ((HttpPut) httpReqeust).setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
                    break;
                case GET:// 执行GET方法
                    // GET and DELETE carry the params in the URL instead of a body.
                    httpReqeust = new HttpGet(generateUrl(url,nameValues));
                    break;
                case DELETE:// 执行Delete方法
                    httpReqeust = new HttpDelete(generateUrl(url,nameValues));
                    break;
            }
            // Logs the form-encoded params, e.g. {q=a b} logs as q=a+b.
            if (nameValues != null) {
                Log.d(TAG, "request params = "+URLEncodedUtils.format(nameValues, "utf-8"));
            }
            // Blocks until the response arrives or the client fails.
            httpResp = httpclient.execute(httpReqeust);

            int statusCode = httpResp.getStatusLine().getStatusCode();

            Log.d(TAG, "code = " + statusCode);
            // 如果返回的状态码为200则返回序列化字符串，否则返回null
            if (statusCode == HttpStatus.SC_OK) {
                // Only status 200 counts as success; any other code, including 201 or 204, falls
                // through to return null. The body is decoded as UTF-8 regardless of the
                // response's declared charset.
                String responseStr = EntityUtils.toString(httpResp.getEntity(), "utf-8");
                Log.d(TAG, "response string = " + responseStr);
                return responseStr;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }
    /**
     * Fallback payload used by StringToType when a body cannot be parsed. It is not strict JSON
     * (unquoted keys, single quotes) and relies on Gson's lenient fromJson(String). A target type
     * receives these values only if it has fields named errcode and errmsg.
     */
    private static final String MSG_405 = "{errcode:405, errmsg:'" +  "数据解析出错"
            + "'}";
    /**
     * 将字符串转化为对象
     * @param jsonResp 请求返回的字符串
     * @param type  Type--返回的对象{@link com.google.gson.reflect.TypeToken<type>}
     * @return 转化后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T StringToType(String jsonResp, Type type) {
        // With type null the string is returned unchanged through an unchecked cast, so T must
        // then be String. Otherwise Gson parses it, and a body that fails to parse is replaced by
        // the MSG_405 object.
        try{
            // An empty or null body is only logged here; it still goes on to Gson, which returns
            // null for it.
            if (TextUtils.isEmpty(jsonResp)) {
                Log.d(TAG, "404");
            }
            if (type == null) {
                return (T) jsonResp;
            } else {
                return sGson.fromJson(jsonResp, type);
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
            try {
                return sGson.fromJson(MSG_405, type);
            } catch (Exception e1) {
                // 列表等非对象类型装不下这条错误信息
                return null;
            }
        }

    }

    /**拼接url字符串和拼接http请求参数，
     * 主要应用于Get和Delete请求*/
    private static String generateUrl(String url,ArrayList<BasicNameValuePair> nameValues){
        // Appends the encoded pairs with & when the URL already has a query and with ? otherwise.
        // For example, "a?x=1" with [k=v] gives "a?x=1&k=v", and "a" gives "a?k=v". An empty list
        // still appends the separator, giving "a?"; null leaves the URL as is.
        if(nameValues != null){
            String nv = URLEncodedUtils.format(nameValues, "utf-8");
            if(url.contains("?")){
                url += "&"+nv;
            }else{
                url += "?"+nv;
            }
        }
        return url;
    }
    /**
     * 检测网络是否连接
     * @param context
     * @return
     */
    public static boolean hasNetwork(Context context){
        // Returns false when no network is active or the active one reports itself unavailable.
        // The call needs the ACCESS_NETWORK_STATE permission.
        NetworkInfo networkinfo = null;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkinfo = cm.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            LogTools.d(TAG, "网络不可用请检测网络设置...");
            return false;
        }
        return true;

    }

    /**
     * 检测WIFI是否开启
     * @param context
     * @return
     */
    public static boolean hasWifiNetWork(Context context) {
        // Only checks that the Wi-Fi radio is switched on, not that it is connected (isWifiActive
        // checks that). Any state other than enabled, including enabling, returns false.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        } else
            return false;
    }

    /**
     * 检测WIFI网络是否已连接
     * @return
     */
    public static boolean isWifiActive(Context icontext) {
        // Scans every network, matches the exact type name "WIFI" and returns true on the first
        // one that is connected. Returns false when the manager or the list is null.
        ConnectivityManager manager = (ConnectivityManager) icontext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info[] = manager.getAllNetworkInfo();
            if (info != null) {

                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Downloads and decodes an image synchronously. Returns null for a malformed URL, an I/O
     * error, or data BitmapFactory cannot decode.
     */
    public static Bitmap getNetWorkBitmap(String imgUrl) {
        Bitmap bitmap = null;
        URL url;
        try {
            url = new URL(imgUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            System.out.println("[getNetWorkBitmap->]MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("[getNetWorkBitmap->]IOException");
            e.printStackTrace();
        }
        return bitmap;

    }
    /**
     * POSTs signJsonStr as a UTF-8 body and returns the response read line by line. Line breaks
     * are dropped, so "a\nb" comes back as "ab". On a non-200 code or any exception it sends a
     * message with what = 404 to mHandler and returns null, so mHandler must be non-null whenever
     * a failure can occur.
     */
    public static String  httpClientStream(String signJsonStr, String urlPath, final Handler mHandler) {
        BufferedWriter streamWriter = null;
        BufferedReader streamReader = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setDoOutput(true);
            httpConn. setUseCaches(false);
            // Bounds the connect phase at 5000 ms.
            httpConn.setConnectTimeout(5000);
            httpConn.connect();
            streamWriter = new BufferedWriter(new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8"));
            streamWriter.write(signJsonStr);
            streamWriter.flush();
            // The body must be fully written before getResponseCode, which sends the request and
            // waits for the reply.
            streamWriter.close();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                streamReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8"));
                String li = "";
                while ((li = streamReader.readLine()) != null) {
                    sb.append(li);
                }
                return sb.toString();
            } else {
                // The handler learns of the failure only through what = 404, whatever the actual
                // status code was.
                Message msg = mHandler.obtainMessage();
                msg.what = 404;
                mHandler.sendMessage(msg);
                return null;
            }

        } catch (Exception e1) {
            Message msg = mHandler.obtainMessage();
            msg.what = 404;
            mHandler.sendMessage(msg);
            return null;
        }finally {
            // The writer is normally already closed after writing; this close covers a failure
            // that happens before that point.
            if (streamWriter != null) {
                try {
                    streamWriter.close();
                    streamWriter = null;
                } catch (IOException e) {
                }
            }
        }
    }
}
