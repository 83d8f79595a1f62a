package com.belnemex.greencampus.homepage.http;

import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.homepage.http.data.FeedbackMessage;
import com.belnemex.greencampus.homepage.http.data.Hobby;
import com.belnemex.greencampus.homepage.http.data.LoveState;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.homepage.http.params.SendingFeedbackParams;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;

/**
 * Blocking calls for the home page: each method returns only after the server has answered, so
 * callers must not run it on a thread that has to stay responsive. In the implementation from
 * MyHttpClientFactory, most methods meet an HTTP 403 by logging in and sending the same request
 * once more. A null result then means the login step gave nothing back. A non-null result carrying
 * mLoginCode means the login was refused, and that result holds no server data. queryNearHotSchool
 * and querySchoolWithSerach skip this step and parse whatever the first reply holds. page and rows
 * are sent as decimal text, and the shown code places no limits on them.
 */
public interface MyHttpClient {

	/**
	 * <p>
	 * 修改个人信息
	 * </p>
	 * <p>
	 * http方式：post
	 * </p>
	 * <p>
	 * http地址: user!updateMyInfo
	 * </p>
	 */
	public JsonData.StringData updatePersonalInfo(
			UpdatingPersonalInfoParams params);

	/**
	 * <p>
	 * 查询兴趣爱好
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: common!getHobbyInfo
	 * </p>
	 */
	public Hobby.HobbyData queryHobby();

	/**
	 * <p>
	 * 查询情感状态
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: common!getLoveStatus
	 * </p>
	 */
	public LoveState.LoveStateData queryLoveState();

	/**
	 * <p>
	 * 查询离我最近的热门学校信息
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: common!getNearHotSchoolInfo
	 * </p>
	 */
	public School.SchoolData queryNearHotSchool(String lat, String lng);

	/**
	 * <p>
	 * 上传头像
	 * </p>
	 * <p>
	 * http方式：post(multipart)
	 * </p>
	 * <p>
	 * http地址: user!uploadImage
	 * </p>
	 */
	public ImagePath.ImagePathData uploadImage(String imagePath);

	/**
	 * <p>
	 * 查询学校信息(带模糊查询)
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: common!getSpecificSchoolInfo
	 * </p>
	 */
	public School.SchoolData querySchoolWithSerach(String keywords, int page,
			int rows);

	/**
	 * <p>
	 * 获取个人信息
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!getUserInfo
	 * </p>
	 */
	public UserDetail.UserDetailData queryOtherInfo(String userId);

	/**
	 * <p>
	 * 删除所有收藏
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!removeAllUserCollection
	 * </p>
	 */
	public JsonData.StringData removeAllCollection();

	/**
	 * <p>
	 * 添加我的照片
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!addMyImages
	 * </p>
	 */
	public JsonData.StringData addMyImage(String imagePath);

	/**
	 * <p>
	 * 删除我的照片
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!removeMyImages
	 * </p>
	 */
	public JsonData.StringData removeMyImage(String imagePath);

	/**
	 * <p>
	 * 重置密码(修改密码)
	 * </p>
	 * <p>
	 * http方式：post
	 * </p>
	 * <p>
	 * http地址: login!resetPassword
	 * </p>
	 */
	public JsonData.StringData resetPassWord(String password,
			String code);

	/**
	 * <p>
	 * 绑定电话
	 * </p>
	 * <p>
	 * http方式：post
	 * </p>
	 * <p>
	 * http地址: user!setPhone
	 * </p>
	 */
	public JsonData.StringData bindNumber(String identifyCode);

	/**
	 * <p>
	 * 获取相册信息
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!getMyPhotoesById
	 * </p>
	 */
	public ImagePath.ImagePathListData queryPhotoAlbum(int page, int rows);

	/**
	 * <p>
	 * 获取其它用户的相册信息
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!getUserPhotoesById
	 * </p>
	 */
	public ImagePath.ImagePathListData queryOtherPhoto(String userId, int page,
			int rows);

	/**
	 * <p>
	 * 意见建议
	 * </p>
	 * <p>
	 * http方式：post
	 * </p>
	 * <p>
	 * http地址: comment!addFeedback
	 * </p>
	 */
	public JsonData.StringData sendFeedback(SendingFeedbackParams params);

	/**
	 * <p>
	 * 意见建议回复及列表
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: comment!queryFeedbackList
	 * </p>
	 */
	public FeedbackMessage.FeedbackMessageListData queryFeedback();

	/**
	 * <p>
	 * 移除收藏
	 * </p>
	 * <p>
	 * http方式：post
	 * </p>
	 * <p>
	 * http地址: user!removeUserCollection
	 * </p>
	 */
	public JsonData.StringData removeCollection(String id, String type);

	/**
	 * <p>
	 * 我的收藏列表
	 * </p>
	 * <p>
	 * http方式：get
	 * </p>
	 * <p>
	 * http地址: user!queryUserCollectionList
	 * </p>
	 */
	public Collection.CollectionData QueryMyCollection(int page, int rows);
}
