/*
 * One saved browsing record that combines the common list-item fields (id, title, brief, links,
 * type) with a set of public emergency fields that are read and written directly rather than
 * through accessors. Both boolean flags start false and change only through their setters.
 */
package cneb.app.entity;

/**
 * 足迹（浏览记录）表（DbUtils）的一行。
 * 表主键字段：id。图片地址的字段与存取方法为 imgurl（小写 u）。
 */
public class HistoryEntity {
	private String id;
	private String pageId;
	private String title;
	private String brief;
	private String publishdate;
	private String url;
	/**
	 * Spelled imgurl here while the list-item type uses imgUrl, so copying between the two types
	 * must map this field by hand rather than rely on matching names.
	 */
	private String imgurl;
	private String type;
	/**
	 * A plain string with no check, so a null value means no user was stored with the record.
	 */
	private String loginUserId;
	private boolean bigImg;
	private boolean checked;

	/**
	 * 寻人/走失儿童条目的信息（频道 T1399700447917 / T1399700447918），保存时由 PageTools 填入，
	 * 列表与详情页直接读取这些字段；普通新闻条目这些字段为 null。
	 */
	public String emergencyPid;
	public String emergencyName;
	public String emergencySex;
	public String emergencyBirthdate;
	public String emergencyLostTime;
	public String emergencyLostAddress;
	public String emergencyHeadPhoto;
	public String emergencyEditComment;
	/** 案件状态（走失儿童的 case_status，如 "Closed"） */
	public String remarks;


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

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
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
