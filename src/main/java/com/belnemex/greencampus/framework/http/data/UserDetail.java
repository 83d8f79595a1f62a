/*
 * Profile of a user as returned by registration and login, built on User. The nickname, avatar and
 * username accessors of User are redirected to this class's own nickName, logoPath and userId
 * fields. The Sex enum gives string codes for the string-typed sex field, and the nested Data and
 * List types fix the generic parameters of the response envelopes.
 */
package com.belnemex.greencampus.framework.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.homepage.http.data.Hobby;
import com.belnemex.greencampus.homepage.http.data.LoveState;
import com.belnemex.greencampus.instantMessage.http.data.User;

import java.util.List;

public class UserDetail extends User {

	@Expose
	public String token;

	@Expose
	public String userId;

	@Expose
	public String userName;

	@Expose
	public String nickName;

	@Expose
	public String sex;

	@Expose
	public String logoPath;

	@Expose
	public String schoolId;

	@Expose
	public String phone;

	@Expose
	public String qq;

	@Expose
	public String sinaWeibo;

	@Expose
	public String renren;

	@Expose
	public String weixin;

	@Expose
	public String openEdu;

	@Expose
	public String eduName;

	@Expose
	public String eduPassword;

	@Expose
	public String schoolName;

	@Expose
	public String schoolShortName;

	@Expose
	public String hxStatus;

	@Expose
	public String birthday;

	@Expose
	public String hxPassword;

	@Expose
	public String name;

	@Expose
	public String lastLoginTime;

	@Expose
	public String enterYear;

	@Expose
	public String email;

	@Expose
	public String teacherName;

	@Expose
	public String description;

	@Expose
	public List<ImagePath> images;

	@Expose
	public LoveState loveStatusMap;

	@Expose
	public List<Hobby> hobbies;

	@Override
	public void setNick(String nick) {
		nickName = nick;
	}

	@Override
	public String getNick() {
		return nickName;
	}

	@Override
	public void setAvatar(String avatar) {
		logoPath = avatar;
	}

	@Override
	public String getAvatar() {
		return logoPath;
	}

	@Override
	public void setUsername(String username) {
		userId = username;
		// userId is set before delegating, so both this object and the User state carry the same
		// username.
		super.setUsername(username);
	}

	public enum Sex {
		/**
		 * Each constant's getValue returns its string code; for example, Female.getValue() returns
		 * "2".
		 */
		Unknown("0"), Male("1"), Female("2");

		private String mValue;

		private Sex(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}
	}

	/**
	 * Envelope for a single user, the type returned by register, login and thirdPartLogin.
	 */
	public static class UserDetailData extends JsonData<UserDetail> {
	}

	public static class UserDetailList extends JsonDataList<UserDetail> {
	}

	public static class UserDetailListData extends JsonData<UserDetailList> {
	}
}
