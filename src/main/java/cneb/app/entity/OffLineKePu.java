/*
 * A flattened view of one second-level entry from the three-level source tree. id and title repeat
 * the parent category, id1 and title1 identify the entry itself, and ch2 holds the entry's leaf
 * items using the source's own Ch2Bean type.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 离线科普的一项（由 DBTools 从 offinekepu.json 展开）：一级分类 id/title，二级条目 id1/title1，
 * 以及二级条目下的三级内容 ch2。
 */
public class OffLineKePu {
	private String id;
	private String title;
	private String id1;
	private String title1;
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

	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public List<SrcOffLineKePu.Ch1Bean.Ch2Bean> getCh2() {
		return ch2;
	}

	public void setCh2(List<SrcOffLineKePu.Ch1Bean.Ch2Bean> ch2) {
		this.ch2 = ch2;
	}
}
