/*
 * Holds one request's inputs and, once the request finishes, its result. The Task passes from the
 * caller through RequestTask or UplodFile to RequestCallback.afterReq. Each constructor fills a
 * different subset of fields and the rest stay null, so the file-upload constructors, for example,
 * leave mMethod null.
 */
package cneb.app.net;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class Task {

	public NetUtil.HttpMethod mMethod;
	/**任务ID*/
	public int  mTaskID;
	/**
	 * Package-private, so RequestTask and UplodFile in this package read it directly.
	 */
	RequestCallback mCallback;
	String mUrl;
	Type mType;
	public HashMap<String, String> mParams;
    JSONObject mParam;
	HashMap<String, File> mFiles;
	/**
	 * Filled just before afterReq with a Gson object of mType, a raw String when mType is null, or
	 * null.
	 */
	public Object mResult;
	public static final int TASK_FAINAL=-1000;
	public static final int TASK_LOGIN=-1001;
	public static final int TASK_COMMON_LOGIN=1000;
	/**上传文件路径*/
	public String filePath;
	public Task(int taskID, String url, HashMap<String, String> params,
			RequestCallback callback, Type type,NetUtil.HttpMethod method) {
        this.mTaskID=taskID;
		mUrl =url;
		mParams = params;
		mCallback = callback;
		mType = type;
		mMethod=method;
	}
    public Task(int taskID, String url,String filePath, RequestCallback callback, Type type){
        this.mTaskID=taskID;
        mUrl =url;
        this.filePath=filePath;
        mCallback = callback;
        mType = type;
    }
    public Task(int taskID, String url,String filePath, HashMap<String, String> params,
                RequestCallback callback, Type type) {
        this.mTaskID=taskID;
        mUrl =url;
        this.filePath=filePath;
        mParams = params;
        mCallback = callback;
        mType = type;
    }

	public Task(int taskID, String url, JSONObject param, HashMap<String, File> files, RequestCallback callback) {
		this.mTaskID=taskID;
		mUrl =url;
		mParam=param;
		mFiles=files;
		mCallback = callback;
	}
	
}
