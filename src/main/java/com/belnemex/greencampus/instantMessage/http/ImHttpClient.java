package com.belnemex.greencampus.instantMessage.http;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.instantMessage.http.params.QueryUsersParams;

/**
 * 找人和聊天账号的接口，同步调用，不要在主线程调用。遇到403先用token登录再发一次；
 * 登录被拒时返回只带mLoginCode的结果。
 */
public interface ImHttpClient {

	/**
	 * <p>按昵称或账号搜索用户</p>
	 * <p>http方式：get</p>
	 * <p>http地址: user!searchUser (keyword)</p>
	 */
	public UserDetail.UserDetailListData serachUser(String keyword);

	/**
	 * <p>同校的人(学校取自登录的用户)</p>
	 * <p>http方式：get</p>
	 * <p>http地址: user!getSameSchoolUser (page, rows, sex)</p>
	 */
	public UserDetail.UserDetailListData getSameSchoolUser(QueryUsersParams params);

	/**
	 * <p>兴趣相同的人(兴趣取自登录的用户)</p>
	 * <p>http方式：get</p>
	 * <p>http地址: user!getSameHobbyUser (page, rows, sex)</p>
	 */
	public UserDetail.UserDetailListData getSameHobbyUser(QueryUsersParams params);

	/**
	 * <p>登录用户的聊天账号是否已注册，data为"1"表示已注册</p>
	 * <p>http方式：get</p>
	 * <p>http地址: user!getHxStatus</p>
	 */
	public JsonData.StringData getUserHxStatus();
}
