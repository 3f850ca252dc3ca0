/*
 * A plain channel record. It is Serializable without an explicit serialVersionUID, so changing its
 * fields can make channel files written earlier fail to read back.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 新闻频道：频道表（DbUtils）的一行，也以对象流写入频道文件。
 * 表主键字段：id（频道 id）。type 1 使用中、2 其他频道。
 */
public class NewsChannelTable implements Serializable {
	private String id;
	private String name;
	/**
	 * The default 0 matches neither of the two type meanings given above.
	 */
	private int type;
	private boolean isSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
