/*
 * Runs one Task's request on whichever thread executes it, then hands the result back to the
 * Task's callback through TaskService's handler. With a network it sends POST (also used for
 * POSTONLY and DOMAIN2) or GET through NetUtil. Without a network, or when the request yields
 * nothing, it substitutes an error object built from a string resource.
 */
package cneb.app.net;

import cneb.app.BaseApplication;
import cneb.app.R;

import com.google.gson.Gson;

import java.util.HashMap;

public class RequestTask implements Runnable {
	private Task taskInfo;
	private Object mData;

	/**
	 * Built once, when the class loads, from a string resource, so BaseApplication must already
	 * exist when this class is first used; it is used only when there is no network.
	 */
	private static final String MSG_404 = "{errcode:404, errmsg:'"
			+ BaseApplication.getInstance().getString(R.string.unwork_checked)
			+ "'}";

	private static final Gson sGson = new Gson();

	public RequestTask(Task taskInfo) {
        this.taskInfo=taskInfo;
	}
	@Override
	public void run() {
        if(NetUtil.hasNetwork(BaseApplication.getInstance())){
            switch (taskInfo.mMethod) {
                case POST:
                mData = NetUtil.postForObject(taskInfo.mUrl,
                        addGlobalParams(taskInfo.mParams), taskInfo.mType);
                break;
                case POSTONLY:
                mData = NetUtil.postForObject(taskInfo.mUrl,
                        addGlobalParams(taskInfo.mParams), taskInfo.mType);
                break;
                case DOMAIN2:
                mData = NetUtil.postForObject(taskInfo.mUrl,
                        addGlobalParams(taskInfo.mParams), taskInfo.mType);
                break;
                case GET:
                mData = NetUtil.getForObject(taskInfo.mUrl,
                        addGlobalParams(taskInfo.mParams), taskInfo.mType);
                break;
            }
            // A failed or non-200 request reaches here as null and is replaced by an errcode 404,
            // ret 0 object. If the type cannot hold that object, the result stays null.
            if (mData == null) {
                try {
                    mData = sGson.fromJson("{errcode:404, ret:0, errmsg:'"
                            + BaseApplication.getInstance().getString(R.string.unknown_error)
                            + "'}", taskInfo.mType);
                } catch (Exception e) {
                    // 列表等非对象类型装不下这条错误信息，结果为null
                }
            }
        }else{
            // With no type the callback gets MSG_404 as a plain String; otherwise the message is
            // parsed into the type.
            if (taskInfo.mType == null) {
                mData = MSG_404;
            } else {
                mData = sGson.fromJson(MSG_404, taskInfo.mType);
            }
		}

        taskInfo.mResult=mData;
        // Cancellation is checked here, on the worker thread, only once. A cancel that happens
        // after the post still receives afterReq, which runs on mHandler's thread.
        if (!taskInfo.mCallback.isCanceld()) {
            TaskService.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    taskInfo.mCallback.afterReq(taskInfo);
                }
            });
        }
	}
	/**
	 * Returns the given map itself, unchanged and possibly null.
	 */
	public static HashMap<String, String> addGlobalParams(
			HashMap<String, String> params) {
		return params;
	}
}
