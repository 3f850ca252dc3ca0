/*
 * Serializable bean for one missing-person or missing-child record, passed between screens and
 * stored as a download row keyed by pid. Its accessors are plain getters and setters, except the
 * id pair, which reads and writes itemId. So code calling getId() gets the item id, not the table
 * key.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 寻人/走失儿童详情：传给 EmergencyDetailActivity、EmergencyPinglunDialogActivity 的 "DETAIL_ENTITY"，
 * 也是下载表（DbUtils）的一行。
 * 表主键字段：pid（findById 用 getPid()）；本类没有名为 id 的字段，getId()/setId() 存取的是 itemId
 * （条目 id，用作收藏 DetailEntity 的 id 与评论的 pageid）。
 */
public class EmergencyDetailEntity implements Serializable {
	/**
	 * Table key: two records map to the same download row when their pid matches, whatever their
	 * itemId.
	 */
	private String pid;
	private String itemId;
	private String pName;
	private String pSex;
	private String birthdate;
	private String lostTime;
	private String lostAddress;
	private String headPhoto;
	private String editComment;
	private String channelId;
	private String caseStatus;
	private String url;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getId() {
		return itemId;
	}

	public void setId(String itemId) {
		this.itemId = itemId;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public String getPSex() {
		return pSex;
	}

	public void setPSex(String pSex) {
		this.pSex = pSex;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getLostTime() {
		return lostTime;
	}

	public void setLostTime(String lostTime) {
		this.lostTime = lostTime;
	}

	public String getLostAddress() {
		return lostAddress;
	}

	public void setLostAddress(String lostAddress) {
		this.lostAddress = lostAddress;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getEditComment() {
		return editComment;
	}

	public void setEditComment(String editComment) {
		this.editComment = editComment;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCaseStatus() {
		return caseStatus;
	}

	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
