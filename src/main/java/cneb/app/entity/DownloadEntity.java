/*
 * Bean for one offline-download row. It carries the same item fields as DetailEntity, without
 * editComment and without the public emergency fields. Unlike DetailEntity, it does not implement
 * Serializable.
 */
package cneb.app.entity;

/**
 * 离线下载表（DbUtils）的一行。
 * 表主键字段：id。
 */
public class DownloadEntity {
	/**
	 * Table key: lookups and deletes by key use this value, so it identifies one downloaded item.
	 */
	private String id;
	private String pageId;
	private String title;
	private String brief;
	private String publishdate;
	private String url;
	private String imgUrl;
	private String type;
	private String loginUserId;
	/**
	 * Both flags default to false for a new instance until their setters run.
	 */
	private boolean bigImg;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public boolean isBigImg() {
		return bigImg;
	}

	public void setBigImg(boolean bigImg) {
		this.bigImg = bigImg;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
