/*
 * Bean for one chosen city with id, name, pinyin and a selected flag. It is Serializable so it can
 * travel as an Intent extra.
 */
package cneb.app.entity;

import java.io.Serializable;

/**
 * 用户选中的城市（fastjson 存入偏好 cityList，也作为 "to_city_list" 传递）：{id, name, pinyin, select}。
 */
public class CityEntity implements Serializable {
	private String id;
	private String name;
	private String pinyin;
	/**
	 * A new instance starts unselected until setSelect(true).
	 */
	private boolean select;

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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
