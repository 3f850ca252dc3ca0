/*
 * Plain holder for one city in the selection list. It is built either from a name and sort pinyin
 * or from a name, sort pinyin and full pinyin. The city code, type and selected state are set
 * afterwards through setters.
 */
package cneb.app.entity;

/**
 * 城市选择列表的一项：名称、排序用拼音（pinyi）、全拼（用于搜索）、城市编码；type 1 热门城市、0 普通城市。
 */
public class City {
	private String name;
	private String pinyi;
	private String quanPinYin;
	private String cityCode;
	/**
	 * No constructor sets it, so every new City starts at 0, an ordinary city, until setType(1)
	 * marks it as hot.
	 */
	private int type;
	/**
	 * False for every new instance; only setSelected changes it.
	 */
	private boolean selected;

	public City() {
	}

	public City(String name, String pinyi) {
		this.name = name;
		this.pinyi = pinyi;
	}

	/** 城市库中的一项：第三个参数为全拼（搜索用）。 */
	public City(String name, String pinyi, String quanPinYin) {
		this.name = name;
		this.pinyi = pinyi;
		this.quanPinYin = quanPinYin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}

	public String getQuanPinYin() {
		return quanPinYin;
	}

	public void setQuanPinYin(String quanPinYin) {
		this.quanPinYin = quanPinYin;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
