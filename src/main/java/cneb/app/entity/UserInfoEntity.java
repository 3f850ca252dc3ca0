/*
 * Holds one user's profile as strings. gender is text rather than an int, so checks must use
 * string equality, and any value other than the two listed codes matches neither case.
 */
package cneb.app.entity;

/**
 * 个人信息（personalInfo），由 JsonParser.getUserInfoData 生成；gender "1" 男、"2" 女。
 */
public class UserInfoEntity {
	private String userId;
	private String name;
	private String mobile;
	private String email;
	private String gender;
	private String headPhoto;
	/**
	 * A photo field separate from headPhoto; the two are set independently, and neither is derived
	 * from the other in this class.
	 */
	private String headPhotohead;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getHeadPhotohead() {
		return headPhotohead;
	}

	public void setHeadPhotohead(String headPhotohead) {
		this.headPhotohead = headPhotohead;
	}
}
