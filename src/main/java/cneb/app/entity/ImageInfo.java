/*
 * Pairs a url and path with a second pair held in s_url and s_path; all four are independent
 * strings, and any of them may be null.
 */
package cneb.app.entity;

/**
 * 头像上传返回的一张图片：{url, path, s_url, s_path}。
 */
public class ImageInfo {
	private String url;
	private String path;
	private String s_url;
	private String s_path;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getS_url() {
		return s_url;
	}

	public void setS_url(String s_url) {
		this.s_url = s_url;
	}

	public String getS_path() {
		return s_path;
	}

	public void setS_path(String s_path) {
		this.s_path = s_path;
	}
}
