/*
 * Implements each MyHttpClient call the same way: build a URL from MyUrlFactory, send it through
 * the inherited mSynClient, and parse the returned JSON with GsonUtils into the matching data
 * type. Most calls share one recovery path on a 403 status. They call the inherited login() and
 * return null if it gives nothing. If its result code is not 1, they return an empty result that
 * holds only mLoginCode. Otherwise they repeat the same request once. queryNearHotSchool and
 * querySchoolWithSerach skip that path and parse the first response directly. uploadImage adds
 * file handling and returns null on any exception.
 */
package com.belnemex.greencampus.homepage.http.impl;

import android.content.Context;
import android.util.Log;

import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.CloseableObjectUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.homepage.http.data.FeedbackMessage;
import com.belnemex.greencampus.homepage.http.data.Hobby;
import com.belnemex.greencampus.homepage.http.data.LoveState;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.homepage.http.params.SendingFeedbackParams;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;
import com.belnemex.httpClient.RequestParams;

import java.io.File;
import java.io.FileInputStream;

public class MyHttpClientImpl extends BaseHttpClientImpl implements
		MyHttpClient {

	/**
	 * MyHttpClientFactory passes the application context here. The base class supplies mSynClient
	 * and login(), which every method below relies on.
	 */
	public MyHttpClientImpl(Context context) {
		super(context);
	}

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
	@Override
	public JsonData.StringData updatePersonalInfo(UpdatingPersonalInfoParams params) {
		String url = MyUrlFactory.getModifyPersonalInfoUrl();
		// The params object is posted as is, and the same object is posted again if a retry is
		// needed.
		String json = mSynClient.post(url, params);
		JsonData.StringData stringData;
		// The status is checked straight after the post, before any other request goes through
		// mSynClient. 403 is handled by logging in again and then retrying once.
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData userDetailData = login();
			// If login gives no data at all, the caller gets null rather than an object.
			if (userDetailData == null)
				return null;
			// Any login result other than 1 stops the call. For example, a login result of 0
			// returns a fresh StringData whose mLoginCode is 0 and whose payload is unparsed. This
			// lets callers tell a login failure apart from a server reply.
			if (userDetailData.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = userDetailData.mResultCode;
				return stringData;
			}

			// This is the last attempt. If it also answers 403, its body is parsed as is, with no
			// further login.
			json = mSynClient.post(url, params);

		}

		// Both the first response and the retried one reach this line. Whatever GsonUtils returns
		// for the body is passed back unchanged.
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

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
	@Override
	public Hobby.HobbyData queryHobby() {
		String url = MyUrlFactory.getQueryHobbyUrl();
		// This is a GET with no parameters. The 403 handling below is the same single re-login and
		// retry as in updatePersonalInfo.
		String json = mSynClient.get(url);
		Hobby.HobbyData hobbyData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			if (userDetailData.mResultCode != 1) {
				hobbyData = new Hobby.HobbyData();
				hobbyData.mLoginCode = userDetailData.mResultCode;
				return hobbyData;
			}

			json = mSynClient.get(url);

		}

		hobbyData = GsonUtils.parseJson(json, Hobby.HobbyData.class);
		return hobbyData;
	}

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
	@Override
	public LoveState.LoveStateData queryLoveState() {
		String url = MyUrlFactory.getQueryLoveStateUrl();
		// This is a parameterless GET with the same re-login and one retry on 403.
		String json = mSynClient.get(url);
		LoveState.LoveStateData loveStateData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			if (userDetailData.mResultCode != 1) {
				loveStateData = new LoveState.LoveStateData();
				loveStateData.mLoginCode = userDetailData.mResultCode;
				return loveStateData;
			}
			json = mSynClient.get(url);

		}

		loveStateData = GsonUtils.parseJson(json, LoveState.LoveStateData.class);
		return loveStateData;
	}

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
	@Override
	public School.SchoolData queryNearHotSchool(String lat, String lng) {
		String url = MyUrlFactory.getQueryNearHotSchoolUrl();
		// lat and lng are sent as strings exactly as given.
		RequestParams requestParams = new RequestParams();
		requestParams.put("lat", lat);
		requestParams.put("lng", lng);
		// No 403 check follows here. A rejected request is parsed from this first response, and
		// login is never attempted.
		String json = mSynClient.get(url, requestParams);
		School.SchoolData schoolData = GsonUtils.parseJson(json, School.SchoolData.class);
		return schoolData;
	}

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
	@Override
	public School.SchoolData querySchoolWithSerach(String keyWord, int page, int rows) {
		String url = MyUrlFactory.getQuerySchoolWithSearchUrl();
		RequestParams requestParams = new RequestParams();
		requestParams.put("keywords", keyWord);
		// page and rows are sent as decimal strings. For example, page 1 and rows 20 become "1"
		// and "20".
		requestParams.put("page", String.valueOf(page));
		requestParams.put("rows", String.valueOf(rows));
		// Like queryNearHotSchool, this call never logs in again on 403.
		String json = mSynClient.get(url, requestParams);
		School.SchoolData schoolData = GsonUtils.parseJson(json, School.SchoolData.class);
		return schoolData;
	}

	@Override
	public ImagePath.ImagePathData uploadImage(String headPath) {
		// fis is declared outside the try so that finally can close whichever stream is current:
		// the first one, or the one reopened for the retry.
		FileInputStream fis = null;
		try {
			ImagePath.ImagePathData imagePathData = null;
			File file = new File(headPath);
			// The file is opened before any request, so a missing or unreadable path throws here
			// and ends in the catch with a null result.
			fis = new FileInputStream(file);

			String fileName = file.getName();
			String url = MyUrlFactory.getUploadHeadUrl();
			RequestParams requestParams = new RequestParams();
			// The file goes out as a multipart part named logoUpload under the file's own name.
			// For example, /sdcard/a/head.jpg is sent as head.jpg.
			requestParams.put("logoUpload", fis, fileName);
			String json = mSynClient.post(url, requestParams);
			// The retry reopens the file and sends it in new requestParams.
			if (mSynClient.getResponseCode() == 403) {
				UserDetail.UserDetailData userDetailData = login();
				if (userDetailData == null)
					return null;
				if (userDetailData.mResultCode != 1) {
					imagePathData = new ImagePath.ImagePathData();
					imagePathData.mLoginCode = userDetailData.mResultCode;
					return imagePathData;
				}
				// The first stream is closed before fis is reassigned, because finally only closes
				// the stream fis points to at exit.
				CloseableObjectUtils.close(fis);
				fis = new FileInputStream(file);
				requestParams = new RequestParams();
				requestParams.put("logoUpload", fis, fileName);
				json = mSynClient.post(url, requestParams);
			}
			imagePathData = GsonUtils.parseJson(json, ImagePath.ImagePathData.class);
			return imagePathData;
		} catch (Exception e) {
			// Every exception in the method lands here, including one from a null path, and the
			// method returns null. Appending "" turns a null message into the text null for the
			// log.
			Log.e("ZteSynHttpClientImpl", e.getMessage() + "");
			return null;
		} finally {
			// This runs on every exit, including the early returns after a login attempt.
			CloseableObjectUtils.close(fis);
		}
	}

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
	@Override
	public UserDetail.UserDetailData queryOtherInfo(String userId) {
		String url = MyUrlFactory.getUserInfoUrl();
		RequestParams requestParams = new RequestParams();
		// userId is a query parameter. The same RequestParams object is sent again on retry.
		requestParams.put("userId", userId);
		String json = mSynClient.get(url, requestParams);
		UserDetail.UserDetailData userDetailData;
		if (mSynClient.getResponseCode() == 403) {
			// The login result uses the same UserDetailData type as this method's own result, so
			// it is kept in a separate variable.
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				userDetailData = new UserDetail.UserDetailData();
				userDetailData.mLoginCode = data.mResultCode;
				return userDetailData;
			}
			json = mSynClient.get(url, requestParams);
		}
		userDetailData = GsonUtils.parseJson(json, UserDetail.UserDetailData.class);
		return userDetailData;
	}

	@Override
	public JsonData.StringData removeAllCollection() {
		String url = MyUrlFactory.getRemoveAllCollectionUrl();
		// This is a GET with no parameters. On 403 it makes one re-login and one retry.
		String json = mSynClient.get(url);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}

			json = mSynClient.get(url);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public JsonData.StringData addMyImage(String imagePath) {
		String url = MyUrlFactory.getAddMyImageUrl();
		RequestParams requestParams = new RequestParams();
		// This sends an image path string as a GET parameter, not file bytes. uploadImage is the
		// call that streams a file.
		requestParams.put("imagePath", imagePath);
		String json = mSynClient.get(url, requestParams);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.get(url, requestParams);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public JsonData.StringData removeMyImage(String imagePath) {
		String url = MyUrlFactory.getRemoveMyImageUrl();
		RequestParams requestParams = new RequestParams();
		// This has the same shape as addMyImage, using the same imagePath parameter name but a
		// different URL.
		requestParams.put("imagePath", imagePath);
		String json = mSynClient.get(url, requestParams);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.get(url, requestParams);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public JsonData.StringData resetPassWord(String password, String code) {
		String url = MyUrlFactory.getResetPasswordUrl();
		RequestParams requestParams = new RequestParams();
		// password and code are posted as form fields. After a successful re-login on 403, the
		// same params are posted again.
		requestParams.put("password", password);
		requestParams.put("code", code);
		String json = mSynClient.post(url, requestParams);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.post(url, requestParams);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public JsonData.StringData bindNumber(String identifyCode) {
		String url = MyUrlFactory.getBindNumberUrl();
		RequestParams requestParams = new RequestParams();
		// The identifyCode argument is sent under the parameter name code.
		requestParams.put("code", identifyCode);
		String json = mSynClient.post(url, requestParams);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.post(url, requestParams);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public ImagePath.ImagePathListData queryPhotoAlbum(int page, int rows) {
		String url = MyUrlFactory.getPhotoAlbumUrl();
		RequestParams requestParams = new RequestParams();
		// Paging values are sent as strings. For example, page 2 and rows 10 become "2" and "10".
		requestParams.put("page", String.valueOf(page));
		requestParams.put("rows", String.valueOf(rows));
		String json = mSynClient.get(url, requestParams);
		ImagePath.ImagePathListData imagePathListData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				imagePathListData = new ImagePath.ImagePathListData();
				imagePathListData.mLoginCode = data.mResultCode;
				return imagePathListData;
			}
			json = mSynClient.get(url, requestParams);
		}
		imagePathListData = GsonUtils.parseJson(json, ImagePath.ImagePathListData.class);
		return imagePathListData;
	}

	@Override
	public ImagePath.ImagePathListData queryOtherPhoto(String userId, int page, int rows) {
		String url = MyUrlFactory.getOthersPhotoUrl();
		RequestParams requestParams = new RequestParams();
		// userId is sent alongside the same page and rows strings. The retry reuses all three.
		requestParams.put("userId", userId);
		requestParams.put("page", String.valueOf(page));
		requestParams.put("rows", String.valueOf(rows));
		String json = mSynClient.get(url, requestParams);
		ImagePath.ImagePathListData imagePathListData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				imagePathListData = new ImagePath.ImagePathListData();
				imagePathListData.mLoginCode = data.mResultCode;
				return imagePathListData;
			}
			json = mSynClient.get(url, requestParams);
		}
		imagePathListData = GsonUtils.parseJson(json, ImagePath.ImagePathListData.class);
		return imagePathListData;
	}

	@Override
	public JsonData.StringData sendFeedback(SendingFeedbackParams params) {
		String url = MyUrlFactory.getSendingFeedbackUrl();
		// Like updatePersonalInfo, this posts the params object directly and reposts it unchanged
		// after re-login.
		String json = mSynClient.post(url, params);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.post(url, params);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public FeedbackMessage.FeedbackMessageListData queryFeedback() {
		String url = MyUrlFactory.getFeedbackListUrl();
		// This is a parameterless GET whose result wraps a FeedbackMessageList.
		String json = mSynClient.get(url);
		FeedbackMessage.FeedbackMessageListData feedbackMessageListData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				feedbackMessageListData = new FeedbackMessage.FeedbackMessageListData();
				feedbackMessageListData.mLoginCode = data.mResultCode;
				return feedbackMessageListData;
			}
			json = mSynClient.get(url);
		}
		feedbackMessageListData = GsonUtils.parseJson(json,
				FeedbackMessage.FeedbackMessageListData.class);
		return feedbackMessageListData;
	}

	@Override
	public JsonData.StringData removeCollection(String id, String type) {
		String url = MyUrlFactory.getRemoveCollectionUrl();
		RequestParams requestParams = new RequestParams();
		// id and type are posted as form fields of those names.
		requestParams.put("id", id);
		requestParams.put("type", type);
		String json = mSynClient.post(url, requestParams);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.post(url, requestParams);
		}
		stringData = GsonUtils.parseJson(json, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public Collection.CollectionData QueryMyCollection(int page, int rows) {
		// The result wraps a CollectionListData of Collection items. page and rows are sent as
		// strings, with the usual single re-login and retry on 403.
		String url = MyUrlFactory.getCollectionUrl();
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", String.valueOf(page));
		requestParams.put("rows", String.valueOf(rows));
		String json = mSynClient.get(url, requestParams);
		Collection.CollectionData collectionData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				collectionData = new Collection.CollectionData();
				collectionData.mLoginCode = data.mResultCode;
				return collectionData;
			}
			json = mSynClient.get(url, requestParams);
		}
		collectionData = GsonUtils.parseJson(json, Collection.CollectionData.class);
		return collectionData;
	}

}
