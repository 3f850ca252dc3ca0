/*
 * One help preset that is both a table row and Serializable. The three booleans start false, so a
 * newly built entry counts as a recording and as unselected until setIsText or setIsSelect runs.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 语音求助的一条预设：文字（isText）或录音（path、length 秒）。
 * 语音表（DbUtils）的一行，表主键字段：id（由程序指定：默认条目 "1"/"2"，录音用名称，文字用内容）。
 */
public class YuyinEntity implements Serializable {
	private String id;
	private String title;
	private String path;
	/**
	 * Stored as a string, so arithmetic or sorting on it needs parsing; text entries may leave
	 * both this and path null.
	 */
	private String length;
	private boolean isSelect;
	private boolean isText;
	private boolean isYushe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isText() {
		return isText;
	}

	public void setIsText(boolean isText) {
		this.isText = isText;
	}

	public boolean isYushe() {
		return isYushe;
	}

	public void setIsYushe(boolean isYushe) {
		this.isYushe = isYushe;
	}
}
