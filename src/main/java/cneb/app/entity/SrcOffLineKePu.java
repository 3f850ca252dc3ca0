/*
 * Source model for the offline reading tree, three levels deep. This class is a top category,
 * Ch1Bean is an entry under it, and Ch2Bean is a leaf with a title and text. OffLineKePu and
 * OnClickOffLineKePu reuse Ch2Bean as it is, so renaming its fields changes every json built from
 * any of the three types.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 资产 offinekepu.json 的一个一级分类（Gson 读作 ArrayList<SrcOffLineKePu>）：
 * [{id, title, ch1:[{id, title, ch2:[{id, title, content}]}]}]。
 */
public class SrcOffLineKePu {
	private String id;
	private String title;
	/**
	 * Null if the source omits the key, so loops over it need a null check.
	 */
	private List<Ch1Bean> ch1;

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

	public List<Ch1Bean> getCh1() {
		return ch1;
	}

	public void setCh1(List<Ch1Bean> ch1) {
		this.ch1 = ch1;
	}

	/** 二级条目 */
	public static class Ch1Bean {
		private String id;
		private String title;
		private List<Ch2Bean> ch2;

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

		public List<Ch2Bean> getCh2() {
			return ch2;
		}

		public void setCh2(List<Ch2Bean> ch2) {
			this.ch2 = ch2;
		}

		/** 三级内容：一段标题与正文 */
		public static class Ch2Bean {
			private String id;
			private String title;
			private String content;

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

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}
		}
	}
}
