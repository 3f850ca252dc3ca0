package cneb.app.entity;

/**
 * 一键求救上传（GetUploadFileServlet）的返回：{result:int}，0 成功、-1 服务器异常、-5 失败、-6 未登录。
 * 没有 result 的返回（如网络失败时的替代内容）读作 -1，即失败。
 */
public class User {
	/** 缺省 -1：返回中没有 result 时按失败处理 */
	private int result = -1;

	/**
	 * Check for 0 to detect success; the listed failure codes are all negative.
	 */
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
