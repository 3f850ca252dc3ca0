package cneb.app.entity;

/**
 * 用户发布的一条求救信息（getPublishByUserid），由 JsonParser.getHelpData 生成。
 */
public class MessageEntity {
	/**
	 * Holds one published help message as strings, with checked as a client-side flag that starts
	 * false. time is kept as text, so any ordering or date formatting must be done by the reader.
	 */
	private String id;
	private String city;
	private String time;
	private String title;
	private String content;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
