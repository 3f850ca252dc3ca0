/*
 * One entry in a list that mixes two shapes. Online entries fill the string fields, while offline
 * entries leave them null and carry an OffLineKePu instead. Code that renders or opens an entry
 * should branch on whether getOffLineKePu() returns null.
 */
package cneb.app.entity;

/**
 * 科普列表的一项：在线条目由 JsonParser.getKepuData 生成；离线条目只带 offLineKePu。
 */
public class KePuEntity {
	private String id;
	private String pageId;
	private String title;
	private String brief;
	private String publishdate;
	private String url;
	private String imgUrl;
	private String type;
	/**
	 * Null for online entries; when it is present, the other fields may be null, so check this
	 * field before reading title or url.
	 */
	private OffLineKePu offLineKePu;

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

	public OffLineKePu getOffLineKePu() {
		return offLineKePu;
	}

	public void setOffLineKePu(OffLineKePu offLineKePu) {
		this.offLineKePu = offLineKePu;
	}
}
