package cneb.app.interfaces;

/**
 * Two-way result callback: onResponse gets the result string, onError means no network data could
 * be fetched.
 */
public interface ImageCallBack {
	/**
	 * 请求回调方法
	 * @param result 返回结果 
	 */
	void onResponse(String result);
	
	/**
	 * 无法获取网络数据回调方法
	 */
	public void onError();
	
}
