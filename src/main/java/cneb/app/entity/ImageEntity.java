/*
 * Wraps one string result, which stays null until the setter is called.
 */
package cneb.app.entity;

/**
 * 寻人照片上传（imgUploadFilter）的返回：{result:"<图片地址>"}。
 */
public class ImageEntity {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
