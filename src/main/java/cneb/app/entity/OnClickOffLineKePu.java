/*
 * Carries only the id, title and leaf list the detail screen needs. Because it is converted to
 * json and read back by field name, renaming a field here breaks the receiving side unless that
 * side changes too.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 点击离线科普条目时，以 Gson 转成 json 传给 OffLineWebViewActivity（extra "TO_OFFLINE_KEPU_DETAIL"）：
 * {id, title, ch2:[{id, title, content}]}。
 */
public class OnClickOffLineKePu {
	private String id;
	private String title;
	private List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2;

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

	public List<SrcOffLineKePu.Ch1Bean.Ch2Bean> getCh2() {
		return ch2;
	}

	public void setCh2(List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2) {
		this.ch2 = ch2;
	}
}
