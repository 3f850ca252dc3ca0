/*
 * Holds everything the video detail screen needs from one reply: the play address, title and fPic,
 * then two nested lists. LiuyanListBean matches PinglunEntity except that its time field is named
 * creatimeStr. SearchListBean has the IndexEntity list fields but lacks bigImg, checked and
 * childLostEntity. Moving data between these types must therefore be done field by field.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 视频详情（AppVideoDatile）：{playUrl, title, fPic, liuyanList:[{photo, creator, creatimeStr, content}],
 * searchList:[{id, pageId, title, brief, publishdate, url, imgUrl, type}]}。
 */
public class VideoPlayDetailEntity {
	private String playUrl;
	private String title;
	/**
	 * Under name-based json mapping, the key must be exactly fPic (lowercase f followed by
	 * uppercase P), whatever the accessor names suggest.
	 */
	private String fPic;
	/**
	 * Either list is null when it is absent from the reply, so screens must null-check before
	 * counting or iterating.
	 */
	private List<LiuyanListBean> liuyanList;
	private List<SearchListBean> searchList;

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFPic() {
		return fPic;
	}

	public void setFPic(String fPic) {
		this.fPic = fPic;
	}

	public List<LiuyanListBean> getLiuyanList() {
		return liuyanList;
	}

	public void setLiuyanList(List<LiuyanListBean> liuyanList) {
		this.liuyanList = liuyanList;
	}

	public List<SearchListBean> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<SearchListBean> searchList) {
		this.searchList = searchList;
	}

	/** 一条评论 */
	public static class LiuyanListBean {
		private String content;
		private String creator;
		/**
		 * Named creatimeStr here, unlike creatime in PinglunEntity, so the same name-based reader
		 * cannot fill both types.
		 */
		private String creatimeStr;
		private String photo;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreator() {
			return creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public String getCreatimeStr() {
			return creatimeStr;
		}

		public void setCreatimeStr(String creatimeStr) {
			this.creatimeStr = creatimeStr;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}
	}

	/** 一条相关视频 */
	public static class SearchListBean {
		private String id;
		private String pageId;
		private String title;
		private String brief;
		private String publishdate;
		private String url;
		private String imgUrl;
		private String type;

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
	}
}
