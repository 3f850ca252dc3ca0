/*
 * Holds a generic status reply. status is a primitive int, so an unset status reads as 0, which
 * does not count as success, while the string fields stay null.
 */
package cneb.app.entity;

/**
 * 短信验证码、找回密码、修改个人信息等接口的返回：{status, message, userId, sign}，status 为 1 表示成功。
 */
public class Result {
	private int status;
	private String message;
	private String userId;
	private String sign;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
