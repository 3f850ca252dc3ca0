/*
 * A plain holder for one page of a person-search listing. The outer object carries the page count
 * as a string plus the list of records, and the nested DocsBean holds one record's fields. Every
 * value, dates and sex included, stays a string exactly as received, so any parsing or comparison
 * must be done by the code that reads it.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 寻人信息列表（GetPageCollServlet TYPE=xr、AppSearchPersonColl）：
 * {numPage, docs:[{id, pid, pName, pSex, birthdate, headPhoto, lostTime, lostAddress, feature}]}，pSex "1" 为男。
 */
public class EmergencyInfo {
	/**
	 * Kept as a String, not a number, so callers must parse it and cope with null or non-numeric
	 * text before using it for paging.
	 */
	private String numPage;
	/**
	 * Null until set, and getDocs returns the stored reference itself, so readers must handle a
	 * missing or empty list.
	 */
	private List<DocsBean> docs;

	public String getNumPage() {
		return numPage;
	}

	public void setNumPage(String numPage) {
		this.numPage = numPage;
	}

	public List<DocsBean> getDocs() {
		return docs;
	}

	public void setDocs(List<DocsBean> docs) {
		this.docs = docs;
	}

	/** 一条寻人信息 */
	public static class DocsBean {
		private String id;
		private String pid;
		private String pName;
		private String pSex;
		private String birthdate;
		private String headPhoto;
		private String lostTime;
		private String lostAddress;
		private String feature;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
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

		public String getHeadPhoto() {
			return headPhoto;
		}

		public void setHeadPhoto(String headPhoto) {
			this.headPhoto = headPhoto;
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

		public String getFeature() {
			return feature;
		}

		public void setFeature(String feature) {
			this.feature = feature;
		}
	}
}
