/*
 * Holds a city's display name and its id, both as strings, so any numeric use of cityId must be
 * parsed by the caller.
 */
package cneb.app.entity;

/**
 * 资产 searchArea.json 中的一个城市：{cityName, cityId}。
 */
public class SearchCityEntity {
	private String cityName;
	private String cityId;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
