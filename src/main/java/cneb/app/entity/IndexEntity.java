/*
 * One row of a content list shared by several list kinds. The text and link fields are plain
 * strings, and bigImg and checked are booleans that start false. childLostEntity is null unless it
 * has been set, so readers should test it to tell ordinary rows from the special ones.
 */
package cneb.app.entity;

/**
 * 列表的一项（新闻、预警、视频、音频、评论过的文章等），由 JsonParser.getIndexData 生成，
 * 也由 H5 页面的 json（Gson）得到：{id, pageId, title, brief, publishdate, url, imgUrl, type, bigImg}。
 * 推荐列表中穿插的走失儿童条目带 childLostEntity。
 */
public class IndexEntity {
	private String id;
	private String pageId;
	private String title;
	private String brief;
	private String publishdate;
	private String url;
	/**
	 * Spelled in camel case as imgUrl; under name-based json mapping, a key spelled differently
	 * (such as imgurl) would leave this field null.
	 */
	private String imgUrl;
	private String type;
	private boolean bigImg;
	/**
	 * Not among the json keys listed above; it starts false and changes only through its setter.
	 */
	private boolean checked;
	private ChildLostEntity.DatasBean childLostEntity;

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

	public ChildLostEntity.DatasBean getChildLostEntity() {
		return childLostEntity;
	}

	public void setChildLostEntity(ChildLostEntity.DatasBean childLostEntity) {
		this.childLostEntity = childLostEntity;
	}
}
