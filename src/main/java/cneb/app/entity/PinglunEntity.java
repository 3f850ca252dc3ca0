/*
 * Stores one comment as four independent strings with no parsing. creatime stays as received text,
 * so any date formatting or sorting must be done by the reader, and any field may be null.
 */
package cneb.app.entity;

/**
 * 一条评论（GetLiuYansServlet），由 JsonParser.getPinglunListData 生成。
 */
public class PinglunEntity {
	private String content;
	private String creator;
	private String creatime;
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

	public String getCreatime() {
		return creatime;
	}

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
