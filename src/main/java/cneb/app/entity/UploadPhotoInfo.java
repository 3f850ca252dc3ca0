/*
 * Wraps the list of uploaded images; a null or empty list means no image was returned.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 头像上传（UploadPhotoServlet）的返回：{images:[{url, path, s_url, s_path}]}。
 */
public class UploadPhotoInfo {
	private List<ImageInfo> images;

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}
}
