/*
 * Shows and edits the signed-in user's profile, and uploads an avatar or album photos. onCreate
 * binds the pickers and listeners (init), fills the views from the cached UserDetail (initData),
 * then starts worker threads that fetch love-state options, the user's topics and the unread-topic
 * count. Every worker calls a synchronous HTTP client and posts a Message with an EVENT_ code to
 * CustomHandler, which calls the matching handler method on the main thread. Picker callbacks and
 * result screens update the activity fields, record each change in mParams and enable the complete
 * button; tapping that button sends mParams, and on success the fields are copied into the cached
 * UserDetail. mHeaderPick decides whether a chosen image becomes the avatar or is added to the
 * album; after an avatar upload the new detail is pushed to chat contacts, logging in to chat
 * first if needed.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.activity.MyTopicActivity;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.data.UnreadTopicMessage;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.photoselector.crop.CropImage;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.FileUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.IntentChecker;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.SdCardUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.homepage.adapter.AddImageAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Hobby;
import com.belnemex.greencampus.homepage.http.data.LoveState;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;
import com.belnemex.greencampus.homepage.popuwindows.BirthDayPicker;
import com.belnemex.greencampus.homepage.popuwindows.ImagePicker;
import com.belnemex.greencampus.homepage.popuwindows.InfoPicker;
import com.belnemex.greencampus.homepage.popuwindows.LoveStatePicker;
import com.belnemex.greencampus.homepage.widght.CustomHobbyView;
import com.belnemex.greencampus.instantMessage.http.ImHttpClient;
import com.belnemex.greencampus.instantMessage.http.impl.ImHttpClientFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity {

	/*******************************************************************************
	 * 常量定义
	 ******************************************************************************/
	private final int REQUEST_MODIFY_NICKNAM = 0; // 修改昵称请求码
	/**
	 * Request codes are only matched against each other in onActivityResult, so they may overlap
	 * the EVENT_ values, which travel separately in Message.what to CustomHandler.
	 */
	private final int REQUEST_SELECT_HOBBY = 1; // 选择兴趣爱好请求码
	private final int REQUEST_SELECT_SCHOOL = 2; // 选择校区请求码
	private final int REQUEST_PHOTO = 3; // 选取相片请求吗
	private final int REQUEST_CAMERA = 4; // 拍照请求码
	private final int REQUEST_CROP = 5; // 裁处图片请求码
	private final int REQUEST_PHOTO_ALBUM = 6; // 查看相册请求码
	private final int REQUEST_TOPIC = 7; // 查看个人主题请求码

	/**
	 * Event codes are posted by the worker Runnables and compared in CustomHandler.handleMessage;
	 * each one selects exactly one branch there.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0; // 账号异常
	private final int EVENT_SYN_MODIFY_OK = 1; // 同步信息成功
	private final int EVENT_SYN_MODIFY_ERROR = 2; // 同步信息失败
	private final int EVENT_LOVE_STATE_OK = 3; // 获取感情状态成功
	private final int EVENT_LOVE_STATE_ERROR = 4; // 获取感情状态失败
	private final int EVENT_MY_TOPIC_OK = 5; // 获取个人主题成功
	private final int EVENT_MY_TOPIC_ERROR = 6; // 获取个人主题失败
	private final int EVENT_HEAD_OK = 7; // 上传用户头像成功
	private final int EVENT_HEAD_ERROR = 8; // 上传用户头像失败
	private final int EVENT_PHOTO_OK = 9; // 添加相片成功
	private final int EVENT_PHOTO_ERROR = 10; // 添加相片失败
	private final int EVENT_REMIND_OK = 11; // 获取提醒成功
	private final int EVENT_REMIND_ERROR = 12; // 获取提醒失败

	/*******************************************************************************
	 * 配置组件
	 ******************************************************************************/
	// 编辑资料
	@ViewId(R.id.tv_complete)
	private TextView mCompleted;

	// 提示未读消息
	@ViewId(R.id.tv_my_topic_message)
	private TextView mTopicRemind;

	// 个性签名
	@ViewId(R.id.tv_signatrue)
	private TextView mSignatrueText;

	// 昵称
	@ViewId(R.id.tv_nick)
	private TextView mNickText;

	// 感情状态
	@ViewId(R.id.select_love_hint)
	private TextView mLoveStateText;

	// 头像
	@ViewId(R.id.my_head)
	private CircleImageView mHeadImage;

	// 身份证号
	@ViewId(R.id.identity_number)
	private TextView mIdentityNumber;

	// 学校
	@ViewId(R.id.select_hint_school)
	private TextView mSelectSchoolText;

	// 生日
	@ViewId(R.id.brith_time_hint)
	private TextView mSelectBrithTime;

	// 入学时间
	@ViewId(R.id.start_hint_time)
	private TextView mEnterYearView;

	// 性别
	@ViewId(R.id.select_sex_hint)
	private TextView mInfoSelectSex;

	// 生日选择器
	private BirthDayPicker mBirthDayPicker;

	// 性别选择器
	private InfoPicker mSexPicker;

	// 感情状态选择器
	private LoveStatePicker mLoveStatePicker;

	//图标选择框
	private ImagePicker mImagePicker;

	// 照片布局
	@ViewId(R.id.Image_list)
	private CustomGridView mImageList;

	// 我的话题提醒
	@ViewId(R.id.not_have_message)
	private TextView mNoTopicView;

	// 我的话题
	@ViewId(R.id.bbs_context_layout)
	private RelativeLayout mMyTopicLayout;

	// 我的话题信息
	@ViewId(R.id.my_bbs_info)
	private TextView mMessageInfos;

	// 我的话题信息图片
	@ViewId(R.id.my_bbs_image)
	private ImageView mInfoMessageImage;

	// 话题的日期
	@ViewId(R.id.my_bbs_date)
	private TextView mMessageDate;

	// 兴趣爱好
	private List<Hobby> mHobbies;

	// 入学时间选择器
	private InfoPicker mEnterYearPicker;

	// 兴趣爱好提醒
	@ViewId(R.id.tv_no_hobby)
	private TextView mNohobbyText;

	// 兴趣爱好列表
	@ViewId(R.id.hobby_list)
	private CustomHobbyView mHobbyView;

	// 照片列表适配器
	private AddImageAdapter mImageAdapter;

	// 处理事件句柄
	private CustomHandler mHandler = new CustomHandler(this);

	// 头像拍照时所用的路径
	private String mTempPhotoPath;

	// 头像裁剪时的路径
	private String mTempHeadPath;

	// 学校变化
	private School mSchool;

	// 入学年份
	private String mEnterYear;

	// 是否正在更新资料
	private boolean mFinished = false;

	// 更新资料参数
	private UpdatingPersonalInfoParams mParams = new UpdatingPersonalInfoParams();

	// 生日
	private String mBirthDay;

	// 性别代码
	private String mSexCode;

	// 感情状态
	private LoveState mLoveState;
	
	//是否选择了头像上传
	private boolean mHeaderPick;

	@Override
	protected int getLayoutId() {
		// The @ViewId-annotated fields name view ids that are expected to exist in the layout
		// returned here.
		return R.layout.homepager_info_uncompiler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map SDK is initialized before super.onCreate so it is ready before the base
		// activity's own setup runs.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		// The camera and crop screens can cause this activity to be recreated, and
		// onActivityResult still needs both temp paths for REQUEST_CAMERA and REQUEST_CROP, so
		// they are restored from the saved state.
		if (savedInstanceState != null) {
			mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
			mTempHeadPath = savedInstanceState.getString("tempHeadPath");
		}
		// init must run before initData, because initData calls mImageAdapter.setImagePathList and
		// the adapter is only created in init.
		init();
		initData();
		// These three queries each start their own thread, so their results can reach
		// CustomHandler in any order.
		queryLoveState();
		queryMyTopic();
		QueryTopicRemind();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the temp paths chosen by takePhoto and cropPhoto so they survive recreation while
		// the external screen is in front.
		outState.putString("tempPhotoPath", mTempPhotoPath);
		outState.putString("tempHeadPath", mTempHeadPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/********************************* 请求从新初始化用户数据 *************************************************/
		if (requestCode == REQUEST_MODIFY_NICKNAM && resultCode == RESULT_OK) {
			// Returning from the nickname screen re-reads the whole cached profile, not only the
			// nickname, and fills every view again.
			initData();
		}

		/********************************* 选择兴趣爱好 *************************************************/
		if (requestCode == REQUEST_SELECT_HOBBY && resultCode == RESULT_OK) {
			// SelectHobbyActivity returns the chosen hobbies as a JSON array under the same key it
			// was started with.
			String dataJson = data.getStringExtra(SelectHobbyActivity.KEY_SELECTED_HOBBY);
			List<Hobby> myHobbies = GsonUtils.parseJson(dataJson, new TypeToken<ArrayList<Hobby>>() {
			});
			handlerHobbyData(myHobbies);
		}

		/********************************* 选择学校 *************************************************/
		if (requestCode == REQUEST_SELECT_SCHOOL && resultCode == RESULT_OK) {
			final String dataJson = data.getStringExtra("school");
			// The school screen returns a JSON School under the key "school"; mSchool was built in
			// initData from the cached profile fields.
			final School school = GsonUtils.parseJson(dataJson, School.class);
			// Only a school that differs from the current one marks the form as modified and
			// records its schoolId in mParams; picking the same school again changes nothing.
			if (!school.equals(mSchool)) {
				setModified();
				mParams.setSchoolId(school.schoolId);
				mSchool = school;
				mSelectSchoolText.setText(school.schoolName);
				mSelectSchoolText.setSelected(true);
			}
		}

		/********************************* 上传头像 *************************************************/
		if (resultCode == RESULT_OK) { // 获取图片后上传

			// 拍照模式
			if (requestCode == REQUEST_CAMERA) {
				// The camera has written its picture to mTempPhotoPath, chosen in takePhoto; it is
				// then sent to the cropper, which writes to a new mTempHeadPath.
				Uri uri = Uri.fromFile(new File(mTempPhotoPath));
				cropPhoto(uri);
			}
			// 相册选取或照片编辑
			else if (requestCode == REQUEST_PHOTO) {
				// The selector was started in single mode, so only the first entry of the returned
				// "photos" list is uploaded, using its original path.
				List<PhotoModel> photoList = (List<PhotoModel>) data.getSerializableExtra("photos");
				if (photoList != null && photoList.size() > 0) {
					startUpload(photoList.get(0).getOriginalPath());
				}
			}
			// 裁剪图片上传
			else if (requestCode == REQUEST_CROP) {
				// The crop result sits in the file named by mTempHeadPath, which cropPhoto set
				// before it started the cropper.
				startUpload(mTempHeadPath);
			}
		}

		/********************************* PhotoAlbumActivity更新相册 *************************************************/
		if (requestCode == REQUEST_PHOTO_ALBUM && resultCode == RESULT_OK) {
			// The album screen may have changed the cached profile, so the image list is read
			// again from the cache rather than from memory.
			final UserDetail userDetail = UserDetailsManager.getUserDetails(this);
			mImageAdapter.setImagePathList(userDetail.images);
		}

		// 话题查看后清除提醒
		if (requestCode == REQUEST_TOPIC && resultCode == RESULT_OK) {
			// The unread-topic indicator is shown by the selected state, so clearing it here hides
			// the reminder once the topic list has been viewed.
			mTopicRemind.setSelected(false);
		}
	}

	/********************************* 用户数据的初始化 *************************************************/
	private void initData() {

		// 获取保存的用户数据
		final UserDetail personalInfo = UserDetailsManager.getUserDetails(this);
		// If no profile is cached, every view keeps its layout defaults and the fields stay null.
		if (personalInfo != null) {

			// 添加昵称,个性签名，身份证号
			mNickText.setText(StringUtils.getLegalString(personalInfo.nickName));
			mSignatrueText.setText(StringUtils.getLegalString(personalInfo.description));
			mIdentityNumber.setText(StringUtils.getLegalString(personalInfo.userName));

			// 用户信息
			mBirthDay = personalInfo.birthday;
			mSexCode = personalInfo.sex;
			// A School is rebuilt from the flat profile fields so that a school picked later can
			// be compared against it with equals.
			mSchool = new School();
			mSchool.schoolId = personalInfo.schoolId;
			mSchool.schoolName = personalInfo.schoolName;
			mSchool.openEdu = personalInfo.openEdu;
			mHobbies = personalInfo.hobbies;
			// A missing hobby list becomes empty so that showHobby and handleModificationSuccess
			// never receive null.
			if(mHobbies == null){
				mHobbies = new ArrayList<Hobby>();
			}
			mEnterYear = personalInfo.enterYear;
			mLoveState = personalInfo.loveStatusMap;
			// A missing love state becomes an empty LoveState so that reading mLoveState.name
			// below and in the picker callback is always possible.
			if(mLoveState == null){
				mLoveState = new LoveState();
			}

			/** -------------------------数据填充-------------------------------------------- **/
			// 学校
			if (!StringUtils.isNullOrEmpty(mSchool.schoolName)) {
				mSelectSchoolText.setText(StringUtils.getLegalString(mSchool.schoolName));
				mSelectSchoolText.setSelected(true);
			}

			// 入学时间
			if (!StringUtils.isNullOrEmpty(mEnterYear)) {
				mEnterYearView.setText(StringUtils.getLegalString(mEnterYear));
				mEnterYearView.setSelected(true);
			}

			// 性别
			if (!StringUtils.isNullOrEmpty(mSexCode)) {
				// The Unknown code leaves the sex view untouched; the male code takes sexArray[0],
				// the female code sexArray[1], and any other code leaves sex null, which clears
				// the text.
				if (!UserDetail.Sex.Unknown.getValue().equals(mSexCode)) {
					String sex = null;
					// The order of sex_array must match the sex picker callback, which maps index
					// 0 to Male and index 1 to Female.
					String[] sexArray = getResources().getStringArray(R.array.sex_array);
					if (mSexCode.equals(UserDetail.Sex.Male.getValue())) {
						sex = sexArray[0];
					} else if (mSexCode.equals(UserDetail.Sex.Female.getValue())) {
						sex = sexArray[1];
					}
					mInfoSelectSex.setText(sex);
					mInfoSelectSex.setSelected(true);
				}

			}

			// 兴趣爱好
			if (mHobbies != null || mHobbies.size() > 0) {
				// showHobby chooses between the hobby list and the no-hobby hint according to the
				// list size.
				showHobby(mHobbies);
			}

			// 生日
			if (!StringUtils.isNullOrEmpty(mBirthDay)) {
				mSelectBrithTime.setText(StringUtils.getLegalString(mBirthDay));
				mSelectBrithTime.setSelected(true);
			}

			// 感情状态
			if (!StringUtils.isNullOrEmpty(mLoveState.name)) {
				mLoveStateText.setText(StringUtils.getLegalString(mLoveState.name));
				mLoveStateText.setSelected(true);
			}

			// 头像
			updateHead(personalInfo.logoPath);

			// 图片列表
			mImageAdapter.setImagePathList(personalInfo.images);
		}
	}

	// 信息改变时
	private void setModified() {
		// The enabled state of the complete button acts as the unsaved-changes flag; it is cleared
		// only in handleModificationSuccess.
		if (!mCompleted.isEnabled()) {
			mCompleted.setEnabled(true);
		}
	}

	/********************************* UI组件初始化 *************************************************/
	private void init() {

		// 相册设置
		mImageAdapter = new AddImageAdapter(this);
		// The adapter receives its image list later, from initData and from the upload and album
		// handlers.
		mImageList.setAdapter(mImageAdapter);

		// 初始化生日选择器
		mBirthDayPicker = new BirthDayPicker(this);

		// 性别选择
		mSexPicker = new InfoPicker(this);
		List<String> sexList = new ArrayList<String>();
		// The string array is copied into an ArrayList because Arrays.asList returns a fixed-size
		// view.
		sexList.addAll(Arrays.asList(getResources().getStringArray(R.array.sex_array)));
		mSexPicker.setPickerList(sexList);

		// 感情状态选择器
		mLoveStatePicker = new LoveStatePicker(this);
		// Love-state options cached by an earlier successful query fill the picker at once, so it
		// can open before the fresh query returns; handleQueryLoveState writes the cache.
		String dataJson = PreferenceUtils.getString(this, "DataCache", "LoveStateCache", null);
		if (dataJson != null) {
			LoveState.LoveStateListData data = GsonUtils.parseJson(dataJson, LoveState.LoveStateListData.class);
			mLoveStatePicker.setPickerList(data.data);
		}

		// 入学年份选择
		mEnterYearPicker = new InfoPicker(this);
		List<String> yearList = new ArrayList<String>();
		// With current year Y, the list holds Y-10 through Y inclusive, which is eleven entries in
		// ascending order.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int startTime = year - 10;// 统计最近10年
		for (int i = startTime; i <= year; i++) {
			yearList.add(String.valueOf(i));
		}
		mEnterYearPicker.setPickerList(yearList);

		//图标选择
		mImagePicker = new ImagePicker(this);

		// 设置监听事件
		final ClickListener listener = new ClickListener();
		// Only the avatar and the complete button use this listener; the other profile rows are
		// routed through layoutClick.
		mHeadImage.setOnClickListener(listener);
		mCompleted.setOnClickListener(listener);

		// 生日选择监听
		mBirthDayPicker.setOnBrithDayPicked(new BirthDayPicker.OnBrithDayPicked() {

			@Override
			public void Onclick(final String birthDay) {
				// The text always shows the picked date, but only a date different from mBirthDay
				// marks the form modified and goes into mParams.
				mSelectBrithTime.setText(birthDay);
				mSelectBrithTime.setSelected(true);
				if (!birthDay.equals(mBirthDay)) {
					setModified();
					mBirthDay = birthDay;
					mParams.setBirthday(birthDay);
				}

			}
		});

		// 性别选择监听
		mSexPicker.setOnInfoPicked(new InfoPicker.OnInfoPicked() {

			@Override
			public void Onclick(final String sex) {

				mInfoSelectSex.setText(sex);
				mInfoSelectSex.setSelected(true);

				// 设置状态
				String sexCode = null;
				// The picked label is turned back into a code by its position in sex_array; any
				// label other than the first two becomes Unknown.
				String[] sexArray = getResources().getStringArray(R.array.sex_array);
				if (sex.equals(sexArray[0])) {
					sexCode = UserDetail.Sex.Male.getValue();
				} else if (sex.equals(sexArray[1])) {
					sexCode = UserDetail.Sex.Female.getValue();
				} else {
					sexCode = UserDetail.Sex.Unknown.getValue();
				}

				// sexCode is never null here, so equals is compared against the possibly null
				// mSexCode without a null check.
				if (!sexCode.equals(mSexCode)) {
					setModified();
					mSexCode = sexCode;
					mParams.setSex(mSexCode);
				}
			}
		});

		// 感情状态选择监听
		mLoveStatePicker.setOnLoveStatePicked(new LoveStatePicker.OnLoveStatePicked() {

			@Override
			public void Onclick(final LoveState info) {
				// The view, the field and mParams change together only when the picked state
				// differs from the current one by LoveState.equals.
				if (!info.equals(mLoveState)) {
					setModified();
					mLoveState = info;
					mLoveStateText.setText(info.name);
					mLoveStateText.setSelected(true);
					mParams.setLoveStatus(info.code);
				}
			}
		});

		// 入学年份选择监听
		mEnterYearPicker.setOnInfoPicked(new InfoPicker.OnInfoPicked() {

			@Override
			public void Onclick(final String info) {
				// The view shows the year with a localized suffix, while mEnterYear and mParams
				// keep only the bare year string.
				mEnterYearView.setText(info + getResources().getString(R.string.year));
				mEnterYearView.setSelected(true);
				if (!info.equals(mEnterYear)) {
					setModified();
					mEnterYear = info;
					mParams.setEnterYear(mEnterYear);
				}
			}
		});
		
		//设置图标选择监听
		mImagePicker.setOnTakePictureClickListener(new ImagePicker.OnTakePhotoListener() {
			
			@Override
			public void onTakePicture() {
				// The image picker serves both avatar and album uploads; mHeaderPick, set before
				// the picker is shown, decides which one follows.
				takePhoto();
			}
			
			@Override
			public void onLocalPicture() {
				selectPhoto();
			}
		});
		
		// 显示图片详情
		mImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// 查看相册
				if (position == 4) {
					final Intent intent = new Intent(PersonalInfoActivity.this, PhotoAlbumActivity.class);
					startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
				}
				// 添加图片
				else if (position == mImageAdapter.getCount() - 1) {
					
					//设置未选择头像上传
					mHeaderPick = false;
					
					//弹出选择对话框
					mImagePicker.showAtLocation(mCompleted, Gravity.CENTER, 0, 0);
				}
				// 查看图片详情
				else {
					// The tapped position is passed as the start index into the full cached image
					// list, which is serialized together with its count.
					final UserDetail loginDetail = UserDetailsManager.getUserDetails(PersonalInfoActivity.this);
					final ImagePath.ImagePathList imagePathList = new ImagePath.ImagePathList();
					imagePathList.data = loginDetail.images;
					imagePathList.count = loginDetail.images.size();
					final String dataJson = GsonUtils.objectToJson(imagePathList);
					final Intent intent = new Intent(PersonalInfoActivity.this, ImageShowActivity.class);
					intent.putExtra("imageList", dataJson);
					intent.putExtra("imagePosition", position);
					startActivity(intent);
				}
			}
		});
	}

	/******************************* 获取图片 *****************************************************/
	private void takePhoto() {
		// sd卡是否可用
		if (!SdCardUtils.exist()) {
			// Both photo sources need external storage; without it a toast is shown and no screen
			// is started.
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 环境检查
		if (IntentChecker.isAvailable(this, intent)) {
			// A new random .jpg name in the temp directory is stored in mTempPhotoPath before
			// launch, so onActivityResult knows where the camera wrote the picture.
			mTempPhotoPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
			// 拍照保存地址
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	private void selectPhoto() {
		// sd卡是否可用
		if (!SdCardUtils.exist()) {
			Toast.makeText(this, R.string.tip_no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		// 进入相册选择
		final Intent intent = new Intent(this, PhotoSelectorActivity.class);
		// The selector is asked for a single photo with a 300 by 300 crop; the result comes back
		// under REQUEST_PHOTO.
		intent.putExtra("single", true);// 是否单选
		intent.putExtra("crop", true);// 是否裁剪
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	private void cropPhoto(final Uri uri) {

		// app临时文件目录
		mTempHeadPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
		// 初始化参数
		final Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("crop", "true");
		intent.setDataAndType(uri, "image/*");
		// A 1:1 aspect with a 300 by 300 JPEG output gives a square avatar of fixed size.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", false);
		// 裁剪保存地址
		intent.putExtra("output", Uri.fromFile(new File(mTempHeadPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/******************************* 上传相片 *****************************************************/
	private void startUpload(final String imagePath) {
		// The same toast appears for both kinds of upload; the branch taken depends on mHeaderPick
		// at the moment the result arrives.
		ToastUtils.showToast(this, R.string.upload_head);
		
		//上传个人头像
		if(mHeaderPick){
			final Thread thread = new Thread(new UploadHeadRunnable(imagePath));
			thread.start();
		}
		//上传兴趣相册
		else {
			final Thread thread = new Thread(new AddImageRunnable(imagePath));
			thread.start();
		}
	}

	// 处理上传头像事件
	private void handleUploadingHeadEvent(final boolean successful, final ImagePath.ImagePathData uploadResult) {
		// uploadResult.mData.localPath is the local source file recorded by UploadHeadRunnable; it
		// is moved to the path that FilePathManager derives from the new URL under the HEAD type,
		// the same type updateHead's downloader uses.
		if (successful) {

			// 更新缓存的相册
			final String newPath = FilePathManager.getLocalImgPath(uploadResult.mData.imageUrl,
					ImageDownloader.ImageType.HEAD);
			final File oldFile = new File(uploadResult.mData.localPath);
			final File newFile = new File(newPath);
			FileUtils.renameFile(oldFile, newFile, true);
			// If the rename left the source file in place, it is deleted, so only the moved copy
			// remains on disk.
			if (oldFile.exists()) {
				oldFile.delete();
			}

			// 更新本地用户数据缓存
			final UserDetail detail = UserDetailsManager.getUserDetails(this);
			// Only logoPath changes in the cached profile here; the server side was already
			// updated by UploadHeadRunnable.
			detail.logoPath = uploadResult.mData.imageUrl;
			UserDetailsManager.saveUserDetails(this, detail);

			ToastUtils.showToast(this, R.string.upload_head_success);
			updateHead(uploadResult.mData.imageUrl);

			//环信聊天客户端登陆
			if (EMChat.getInstance().isLoggedIn()) {
				new Thread(new TellFriendRunable(detail)).start();
			} else {
				loginHx(detail, false);
			}
		} else {
			ToastUtils.showToast(this, R.string.upload_head_error);
		}
	}

	//处理添加图片事件
	private void handlerAddImage(final boolean successful, final ImagePath.ImagePathData uploadResult) {
		if (successful) {

			// 更新缓存的相册
			final String newPath = FilePathManager.getLocalImgPath(uploadResult.mData.imageUrl,
					ImageDownloader.ImageType.HOME_PAGE);
			final File oldFile = new File(uploadResult.mData.localPath);
			final File newFile = new File(newPath);
			// The album image is moved into the HOME_PAGE cache location for its new URL, the same
			// way as the avatar in handleUploadingHeadEvent.
			FileUtils.renameFile(oldFile, newFile, true);
			if (oldFile.exists()) {
				oldFile.delete();
			}

			// 更新本地用户数据缓存
			final UserDetail detail = UserDetailsManager.getUserDetails(this);
			// The new image is inserted at index 0, so the newest photo comes first in the cached
			// list and in the grid.
			detail.images.add(0, uploadResult.mData);
			UserDetailsManager.saveUserDetails(this, detail);
			mImageAdapter.setImagePathList(detail.images);
		} else {
			ToastUtils.showToast(this, R.string.upload_photo_failed);
		}
	}

	/******************************* 修改头像UI *****************************************************/
	private void updateHead(final String path) {
		// A bitmap returned at once is shown directly; the listener sets the image when it arrives
		// later through onSuccess.
		final int imageSize = getResources().getDimensionPixelOffset(R.dimen.dimen_78dp);
		final ImageDownloader imageDownloader = new ImageDownloader(this, ImageDownloader.ImageType.HEAD, imageSize,
				imageSize);
		imageDownloader.setOnDownloadListener(new ImageDownloadListener(mHeadImage));
		final Bitmap bitmap = imageDownloader.downloadImage(path);
		if (bitmap != null) {
			mHeadImage.setImageBitmap(bitmap);
		}
	}

	/** --------------------------------兴趣爱好的处理-------------------------------------------- **/
	// 显示兴趣爱好Activity
	private void showHobbyActivity() {
		final Intent intent = new Intent(this, SelectHobbyActivity.class);
		// The current hobbies go out as JSON so the selection screen starts from them; the answer
		// comes back under the same key.
		intent.putExtra(SelectHobbyActivity.KEY_SELECTED_HOBBY, GsonUtils.objectToJson(mHobbies));
		startActivityForResult(intent, REQUEST_SELECT_HOBBY);
	}

	// 处理兴趣爱好返回数据
	private void handlerHobbyData(final List<Hobby> myHobbies) {
		// showHobby must run first, because the hobby string for mParams is read back from
		// mHobbyView after setData.
		showHobby(myHobbies);
		final String hobbies = mHobbyView.getHobbiesStr();
		// Any return from the hobby screen marks the form modified, even when the selection did
		// not change.
		setModified();
		mParams.setHobbies(hobbies);
		mHobbies = myHobbies;
	}
	
	//显示兴趣爱好
	private void showHobby(final List<Hobby> myHobbies){
		// myHobbies must not be null; an empty list shows the no-hobby hint and hides the list
		// view.
		if (myHobbies.size() > 0) {
			mNohobbyText.setVisibility(View.GONE);
			mHobbyView.setVisibility(View.VISIBLE);
		} else {
			mHobbyView.setVisibility(View.GONE);
			mNohobbyText.setVisibility(View.VISIBLE);
		}
		mHobbyView.setData(myHobbies);
	}

	/** --------------------------------感情状态的处理-------------------------------------------- **/
	// 显示感情状态对话框
	private void showLoveStatePicker() {
		// Pickers refuse to open while an update request is in flight, so values cannot change
		// between submit and the success handler.
		if (mFinished) {
			ToastUtils.showToast(this, R.string.updating_now);
		} else if (!mLoveStatePicker.isInitData()) {
			// The love-state picker also waits for its options, which come from the preference
			// cache in init or from the network query.
			ToastUtils.showToast(this, R.string.init_data);
		} else {
			mLoveStatePicker.showAtLocation(mCompleted, Gravity.CENTER, 0, 0);
		}
	}

	/** --------------------------------生日的处理-------------------------------------------- **/
	// 显示生日选择器
	private void showBirthDayPicker() {
		if (mFinished) {
			ToastUtils.showToast(this, R.string.updating_now);
		} else {
			// The birthday picker is seeded with the current birthday only when one exists;
			// otherwise it keeps its own default.
			if (!StringUtils.isNullOrEmpty(mBirthDay)) {
				mBirthDayPicker.setBirthData(mBirthDay);
			}
			mBirthDayPicker.show();
		}
	}

	/** --------------------------------性别修改-------------------------------------------- **/
	// 显示性别对话框
	private void showSexPicker() {
		if (mFinished) {
			ToastUtils.showToast(this, R.string.updating_now);
		} else {
			mSexPicker.showAtLocation(mCompleted, Gravity.CENTER, 0, 0);
		}
	}

	/** --------------------------------入学时间-------------------------------------------- **/
	// 显示入学时间
	private void showEnterYearPicker() {
		if (mFinished) {
			ToastUtils.showToast(this, R.string.updating_now);
		} else {
			mEnterYearPicker.showAtLocation(mCompleted, Gravity.CENTER, 0, 0);
		}
	}

	/** --------------------------------校区修改-------------------------------------------- **/
	private void goSchoolSelectActivity() {
		// The school screen returns its choice through REQUEST_SELECT_SCHOOL; unlike the pickers,
		// it is not blocked during an update.
		final Intent intent = new Intent(PersonalInfoActivity.this, SelectSchoolActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
	}

	/** --------------------------------昵称修改-------------------------------------------- **/
	// 显示昵称修改页面
	private void goModifyNickNameView() {
		final Intent intent = new Intent(PersonalInfoActivity.this, ModificationActivity.class);
		startActivityForResult(intent, REQUEST_MODIFY_NICKNAM);
	}

	/** --------------------------------选择个人主题信息-------------------------------------------- **/
	private void goSelectMessage() {
		// Returning with RESULT_OK from the topic screen clears the unread indicator in
		// onActivityResult.
		final Intent intent = new Intent(PersonalInfoActivity.this, MyTopicActivity.class);
		startActivityForResult(intent, REQUEST_TOPIC);
	}

	/** --------------------------------添加头像-------------------------------------------- **/
	private void goAddHeadImage(){
		//设置选择头像上传
		mHeaderPick = true;
		
		//弹出选择对话框
		mImagePicker.showAtLocation(mCompleted, Gravity.CENTER, 0, 0);
	}
	
	/*******************************************************************************
	 * 更新用户基本信息
	 ******************************************************************************/
	private void updateInfo() {
		// mFinished guards against a second submit; it is set after the thread starts and cleared
		// only by handleModificationSuccess or hanlderModifyFailed.
		if (mFinished) {
			ToastUtils.showToast(this, R.string.updating_now);
		} else if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(PersonalInfoActivity.this, R.string.network_is_disconnected);
		} else {
			// mParams is handed over by reference and is not reset after success, so the next
			// submit again carries every field changed since the screen opened.
			final Thread thread = new Thread(new ModifyRunnable(mParams));
			thread.start();
			mFinished = true;
		}
	}

	// 实际跟新用户信息
	private void handleModificationSuccess() {
		// The cached profile is rebuilt from the activity fields rather than from a server reply,
		// so it matches what the screen last showed.
		ToastUtils.showToast(this, R.string.update_nickname_successfully);
		final UserDetail userDetail = UserDetailsManager.getUserDetails(this);
		userDetail.sex = mSexCode;
		userDetail.birthday = mBirthDay;
		userDetail.hobbies = mHobbies;
		userDetail.enterYear = mEnterYear;
		userDetail.loveStatusMap = mLoveState;
		userDetail.schoolId = mSchool.schoolId;
		userDetail.schoolName = mSchool.schoolName;
		userDetail.openEdu = mSchool.openEdu;

		UserDetailsManager.saveUserDetails(this, userDetail);
		SoftKeyboardUtils.hideSystemKeyBoard(this, mCompleted);

		// Clearing mFinished and disabling the button ends the update and marks the form as
		// unmodified again.
		mFinished = false;
		mCompleted.setEnabled(false);
	}

	/**
	 * resultCode is null when the request returned nothing and otherwise the server's numeric
	 * code, for example 99 shows the illegal-keywords toast and 0 shows the generic error.
	 */
	private void hanlderModifyFailed(final Object resultCode) {
		if (resultCode == null) {
			ToastUtils.showToast(this, R.string.error_update_nickname);
		}
		// 含非法关键字
		else if ((Integer) resultCode == 99) {
			ToastUtils.showToast(this, R.string.illegal_keywords);
		}
		// 来自服务器的错误
		else {
			ToastUtils.showToast(this, R.string.error_update_nickname);
		}

		mFinished = false;
	}

	// 查询感情状态
	private void handleQueryLoveState(final boolean isSuccess, final LoveState.LoveStateListData data) {
		// On failure nothing changes, so the picker keeps any options loaded from the cache in
		// init.
		if (isSuccess && data.data != null) {
			PreferenceUtils.putString(this, "DataCache", "LoveStateCache", GsonUtils.objectToJson(data));
			// A reply with count 0 is still cached, but the picker keeps the options it already
			// had.
			if (data.count != 0) {
				mLoveStatePicker.setPickerList(data.data);
			}
		}
	}

	private void queryLoveState() {
		final Thread thread = new Thread(new QueryLoveStateRunnable());
		thread.start();
	}

	// 查询个人主题
	private void queryMyTopic() {
		// The cached topic is shown at once by initMyTopicData while the network query runs; the
		// query result then replaces it.
		final Thread thread = new Thread(new QueryMyTopicRunnable());
		thread.start();
		initMyTopicData();
	}

	// 处理个人主题数据
	private void handlerQueryMyTopic(final boolean isSuccess, final Topic.TopicList data) {
		if (isSuccess) {
			// Each successful reply overwrites the cache that initMyTopicData reads on the next
			// launch or after a failure.
			PreferenceUtils.putString(this, "DataCache", "myTopicCache", GsonUtils.objectToJson(data));
			if (data.count == 0 || data.data == null || data.data.size() == 0) {
				mMyTopicLayout.setVisibility(View.GONE);
				mNoTopicView.setVisibility(View.VISIBLE);
			} else {
				mMyTopicLayout.setVisibility(View.VISIBLE);
				mNoTopicView.setVisibility(View.GONE);
				// Only the first topic of the returned page is shown, with its text, its date and
				// a thumbnail.
				final Topic topic = data.data.get(0);

				// 话题内容显示
				final String topicContent = StringUtils.getLegalString(topic.content);
				final Spannable span = SmileUtils.getSmiledText(this, topicContent);
				mMessageInfos.setText(span, TextView.BufferType.SPANNABLE);

				// 日期显示
				final String time = DateUtils.getTimestampString(topic.insertTime);
				mMessageDate.setText(StringUtils.getLegalString(time));

				// 下载图片
				final int imageSize = getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
				final ImageDownloader imageDownloader = new ImageDownloader(this,
						ImageDownloader.ImageType.BBS_CONTENT, imageSize, imageSize);
				imageDownloader.setOnDownloadListener(new ImageDownloadListener(mInfoMessageImage));
				final Bitmap bitmap = imageDownloader.downloadImage(topic.thumbnailUrl);

				// 加载图片
				if (bitmap != null) {
					mInfoMessageImage.setImageBitmap(bitmap);
					mInfoMessageImage.setVisibility(View.VISIBLE);
				} else {
					// The thumbnail view stays hidden until a bitmap exists; ImageDownloadListener
					// makes it visible again when a later download succeeds.
					mInfoMessageImage.setVisibility(View.GONE);
				}
			}
		} else {
			// On failure the last cached topic list is shown instead.
			initMyTopicData();
		}
	}

	// 查询个人主题信息缓存
	private void initMyTopicData() {
		final String dataJson = PreferenceUtils.getString(this, "DataCache", "myTopicCache", null);
		if (StringUtils.isNullOrEmpty(dataJson)) {
			mNoTopicView.setVisibility(View.GONE);
			mMyTopicLayout.setVisibility(View.VISIBLE);
		} else {
			// This calls handlerQueryMyTopic with success true, and that path never calls back
			// here, so there is no loop; it only rewrites the same cache entry.
			handlerQueryMyTopic(true, GsonUtils.parseJson(dataJson, Topic.TopicList.class));
		}
	}

	// 查询是否有新的主题信息
	private void QueryTopicRemind() {
		final Thread thread = new Thread(new QueryUnreadTopicRunnable());
		thread.start();
	}

	// 处理主题状态信息
	private void handlerTopicRemind(final UnreadTopicMessage message) {
		// A count of 0 clears the reminder and any other count selects it; onActivityResult clears
		// it again after REQUEST_TOPIC.
		if (message.count == 0) {
			mTopicRemind.setSelected(false);
		} else {
			mTopicRemind.setSelected(true);
		}
	}

	/*******************************************************************************
	 * 登陆统于聊天服务器
	 ******************************************************************************/
	private void loginHx(final UserDetail detail, final boolean isAotuLogin) {

		// 第一次登录或者之前logout了，重新登录到聊天服务器
		final String userName = UserDetailsManager.getHuanXinAccount(detail).account;
		// The chat account name and password are both derived from the profile through
		// UserDetailsManager.
		final String password = UserDetailsManager.getHuanXinAccount(detail).password;
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Loading groups and conversations is posted to the UI thread from the login
				// callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 加载群组
						EMGroupManager.getInstance().loadAllGroups();
						// 加载最近产生聊天记录的用户
						EMChatManager.getInstance().loadAllConversations();
					}
				});

				// 记录当前账号
				final CustomApplication application = (CustomApplication) getApplicationContext();
				// The credentials and the message listener are stored on the application object
				// for later chat use.
				application.setUserName(userName);
				application.setPassword(password);

				// 初始化本地消息监听
				application.initListener();

				// 告诉其他好友信息有更改
				new Thread(new TellFriendRunable(detail)).start();
			}

			@Override
			public void onProgress(final int progress, final String status) {
			}

			@Override
			public void onError(final int code, final String message) {

				// 未注册聊天服务器
				if (code == -1005 && !isAotuLogin) {

					// 向服务器获取是否登陆过聊天客户端
					final ImHttpClient client = ImHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
					// This blocking HTTP call runs inside the chat SDK's error callback.
					final JsonData.StringData data = client.getUserHxStatus();

					// 存在注册
					if (data != null && (data.mResultCode == 1 && data.mData != null)
							&& String.valueOf("1").equals(data.mData)) {
						// The server confirms chat registration with mResultCode 1 and the string
						// "1"; only then is a single retry made.
						loginHx(detail, true);
					}
				}
			}
		});
	}

	/*******************************************************************************
	 * 界面按钮响应事件
	 ******************************************************************************/
	public void layoutClick(final View v) {

		// 事件响应
		switch (v.getId()) {

		// 返回键
		case R.id.back_image:
			// Profile row taps are routed by view id; ids not listed here are ignored.
			finish();
			break;

		// 跳转到昵称修改
		case R.id.logined_layout:
			goModifyNickNameView();
			break;

		// 跳转到我的主题
		case R.id.bbs_layout:
			goSelectMessage();
			break;

		// 跳转到学校选择
		case R.id.info_select_school:
			goSchoolSelectActivity();
			break;

		// 跳转到入学时间
		case R.id.enter_year_layout:
			showEnterYearPicker();
			break;

		// 跳转到性别选择
		case R.id.info_select_sex:
			showSexPicker();
			break;

		// 跳转到生日设置
		case R.id.select_brith_time:
			showBirthDayPicker();
			break;

		// 跳转到爱情状态
		case R.id.love_state_layout:
			showLoveStatePicker();
			break;

		// 跳转到修兴趣爱好
		case R.id.hobby_layout:
			showHobbyActivity();
			break;

		}
	}

	/******************************* 句柄子类 *****************************************************/
	private static class CustomHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected while worker messages are still
		 * queued; messages that arrive afterwards are dropped.
		 */
		private WeakReference<PersonalInfoActivity> mActivityRef;

		public CustomHandler(final PersonalInfoActivity personalInfoActivity) {
			mActivityRef = new WeakReference<PersonalInfoActivity>(personalInfoActivity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final PersonalInfoActivity activity = mActivityRef.get();
			if (activity != null) {

				// 修改成功
				if (msg.what == activity.EVENT_SYN_MODIFY_OK) {
					activity.handleModificationSuccess();
				}
				// 获取感情状态成功
				else if (msg.what == activity.EVENT_LOVE_STATE_OK) {
					activity.handleQueryLoveState(true, (LoveState.LoveStateListData) msg.obj);
				}
				// 获取感情状态失败
				else if (msg.what == activity.EVENT_LOVE_STATE_ERROR) {
					activity.handleQueryLoveState(false, null);
				}
				// 获取我的的主题成功
				else if (msg.what == activity.EVENT_MY_TOPIC_OK) {
					activity.handlerQueryMyTopic(true, (Topic.TopicList) msg.obj);
				}
				// 获取我的的主题失败
				else if (msg.what == activity.EVENT_MY_TOPIC_ERROR) {
					activity.handlerQueryMyTopic(false, null);
				}
				// 上传头像成功
				else if (msg.what == activity.EVENT_HEAD_OK) {
					activity.handleUploadingHeadEvent(true, (ImagePath.ImagePathData) msg.obj);
				}
				// 上传头像失败
				else if (msg.what == activity.EVENT_HEAD_ERROR) {
					activity.handleUploadingHeadEvent(false, null);
				}
				// 添加相片成功
				else if (msg.what == activity.EVENT_PHOTO_OK) {
					activity.handlerAddImage(true, (ImagePath.ImagePathData) msg.obj);
				}
				// 添加相片失败
				else if (msg.what == activity.EVENT_PHOTO_ERROR) {
					activity.handlerAddImage(false, null);
				}
				// 获取提醒成功
				else if (msg.what == activity.EVENT_REMIND_OK) {
					activity.handlerTopicRemind((UnreadTopicMessage) msg.obj);
				}
				// 获取提醒失败
				else if (msg.what == activity.EVENT_REMIND_ERROR) {
				}
				// 修改不成功
				else if (msg.what == activity.EVENT_SYN_MODIFY_ERROR) {
					// The server code passed by ModifyRunnable arrives as msg.obj; a null obj
					// means the request returned nothing.
					activity.hanlderModifyFailed(msg.obj);
				}
				// 账号异常
				else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
					// An account exception from any worker asks the application to send the user
					// back to login.
					final CustomApplication customApplication = (CustomApplication) activity.getApplication();
					customApplication.askTologin(activity);
				}
			}
		}
	}

	// 加载相片下载处理
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

		/**
		 * Holds the target view weakly so a slow download does not keep a closed screen alive.
		 */
		private WeakReference<ImageView> mImageViewRef;

		public ImageDownloadListener(final ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		public void onSuccess(final Bitmap bitmap) {
			final ImageView imageView = mImageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				// Visibility is also set here because handlerQueryMyTopic hides the topic image
				// when no bitmap was returned at once.
				imageView.setVisibility(View.VISIBLE);
			}
		}

		public void onFailed() {
		}
	}

	// 按钮监听
	private class ClickListener implements View.OnClickListener {

		public ClickListener() {

		}

		@Override
		public void onClick(final View v) {

			// 事件响应
			switch (v.getId()) {

			// 修改资料
			case R.id.tv_complete:
				// Submitting is allowed only while the button is enabled, which happens through
				// setModified.
				updateInfo();
				break;
			
			//添加头像
			case R.id.my_head:
				goAddHeadImage();
				break;
			}
		}
	}
	
	// 添加相片
	private class AddImageRunnable implements Runnable {
		private String mImagePath;

		public AddImageRunnable(String imagePath) {
			mImagePath = imagePath;
		}

		@Override
		public void run() {
			// Adding an album photo takes two requests: uploading the file, then registering the
			// returned imagePath with the user's album.
			final MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);

			// 上传图片
			final ImagePath.ImagePathData uploadResult = client.uploadImage(mImagePath);
			Message msg;
			// A failed upload is reported as a photo error without checking the login code.
			if (uploadResult == null || uploadResult.mResultCode != 1 || uploadResult.mData == null) {
				msg = mHandler.obtainMessage(EVENT_PHOTO_ERROR);
				msg.sendToTarget();
			} else {
				// The local source path is stored in the result so that handlerAddImage can move
				// the file into the image cache.
				uploadResult.mData.localPath = mImagePath;
				final JsonData.StringData result = client.addMyImage(uploadResult.mData.imagePath);

				if (result == null) {
					msg = mHandler.obtainMessage(EVENT_PHOTO_ERROR);
				} else if (result.mLoginCode != 1) {
					msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
				} else if (result.mResultCode != 1) {
					msg = mHandler.obtainMessage(EVENT_PHOTO_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_PHOTO_OK, uploadResult);
				}
				msg.sendToTarget();
			}
		}
	}
	
	// 上传用户头像
	private class UploadHeadRunnable implements Runnable {

		private String mHeadPath;

		public UploadHeadRunnable(final String headPath) {
			mHeadPath = headPath;
		}

		@Override
		public void run() {
			final MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);

			// 上传图片
			final ImagePath.ImagePathData uploadResult = client.uploadImage(mHeadPath);
			Message msg;
			if (uploadResult == null || uploadResult.mResultCode != 1 || uploadResult.mData == null) {
				msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				msg.sendToTarget();
			} else {
				uploadResult.mData.localPath = mHeadPath;

				// 更新头像
				final UpdatingPersonalInfoParams infoParams = new UpdatingPersonalInfoParams();
				infoParams.setLogoPath(uploadResult.mData.imagePath);
				final JsonData.StringData result = client.updatePersonalInfo(infoParams);
				if (result == null) {
					msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				} else if (result.mLoginCode != 1) {
					msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
				} else if (result.mResultCode != 1) {
					msg = mHandler.obtainMessage(EVENT_HEAD_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_HEAD_OK, uploadResult);
				}
				msg.sendToTarget();
			}
		}
	}

	// 修改信息
	private class ModifyRunnable implements Runnable {

		private UpdatingPersonalInfoParams mUpdateParams;

		public ModifyRunnable(final UpdatingPersonalInfoParams params) {
			mUpdateParams = params;
		}

		@Override
		public void run() {
			final MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			// Runs off the main thread because the client is synchronous; the outcome returns only
			// through mHandler.
			final JsonData.StringData result = client.updatePersonalInfo(mUpdateParams);
			Message msg;
			if (result == null) {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR);
			} else if (result.mLoginCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (result.mResultCode != 1) {
				// The server's result code goes along as msg.obj so that hanlderModifyFailed can
				// tell code 99 from other errors.
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR, result.mResultCode);
			} else {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_OK);
			}
			msg.sendToTarget();
		}
	}

	// 查询感情状态
	private class QueryLoveStateRunnable implements Runnable {

		@Override
		public void run() {
			final MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			final LoveState.LoveStateData result = client.queryLoveState();
			Message msg;
			if (result == null) {
				msg = mHandler.obtainMessage(EVENT_LOVE_STATE_ERROR);
			} else if (result.mLoginCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (result.mResultCode != 1 || result.mData == null) {
				msg = mHandler.obtainMessage(EVENT_LOVE_STATE_ERROR);
			} else {
				// Only the data part of the reply is posted, and handleQueryLoveState caches it as
				// JSON.
				msg = mHandler.obtainMessage(EVENT_LOVE_STATE_OK, result.mData);
			}
			msg.sendToTarget();
		}
	}

	// 查询我的主题信息
	private class QueryMyTopicRunnable implements Runnable {

		@Override
		public void run() {
			final BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			final QueryingTopicParams topicParams = new QueryingTopicParams();
			// Only the first page of 20 rows is requested, and handlerQueryMyTopic displays just
			// its first entry.
			topicParams.setPage(1);
			topicParams.setRows(20);
			final Topic.TopicListData response = client.queryPersonalTopic(topicParams);
			Message message;
			if (response == null) {
				message = mHandler.obtainMessage(EVENT_MY_TOPIC_ERROR);
			} else if (response.mLoginCode != 1) {
				message = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (response.mResultCode != 1) {
				message = mHandler.obtainMessage(EVENT_MY_TOPIC_ERROR);
			} else {
				message = mHandler.obtainMessage(EVENT_MY_TOPIC_OK, response.mData);
			}
			message.sendToTarget();
		}
	}

	// 查询是否有新提醒
	private class QueryUnreadTopicRunnable implements Runnable {

		@Override
		public void run() {
			final BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(PersonalInfoActivity.this);
			final UnreadTopicMessage.UnreadTopicMessageData result = client.queryUnreadMessage();

			Message msg;
			if (result == null) {
				msg = mHandler.obtainMessage(EVENT_REMIND_ERROR);
			} else if (result.mLoginCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (result.mResultCode != 1 || result.mData == null) {
				msg = mHandler.obtainMessage(EVENT_REMIND_ERROR);
			} else {
				// The unread data is passed on unchanged; handlerTopicRemind looks only at its
				// count.
				msg = mHandler.obtainMessage(EVENT_REMIND_OK, result.mData);
			}
			msg.sendToTarget();
		}
	}

	// 告诉朋友修改过
	private class TellFriendRunable implements Runnable {
		private UserDetail mUserDetail;

		public TellFriendRunable(UserDetail userDetail) {
			mUserDetail = userDetail;
		}

		@Override
		public void run() {

			// 获取联系人列表
			CustomApplication application = (CustomApplication) getApplication();
			// Contact map keys are chat usernames; the three fixed keys skipped below are list
			// entries, not users.
			final Map<String, UserDetail> frendList = application.getContactList();

			// 向好友发送更改
			if (frendList != null) {
				final Iterator<Map.Entry<String, UserDetail>> iterator = frendList.entrySet().iterator();
				while (iterator.hasNext()) {
					final Map.Entry<String, UserDetail> entry = iterator.next();
					if (!entry.getKey().equals("item_new_friends")
							&& !entry.getKey().equals("item_groups")
							&& !entry.getKey().equals("item_chatroom")) {
						// Each contact gets its own CMD message with action "infoModify" and the
						// full profile as JSON in the "userdetail" attribute.
						EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
						final String action = "infoModify";
						CmdMessageBody cmdBody = new CmdMessageBody(action);

						final String toUsername = entry.getKey();
						cmdMsg.setReceipt(toUsername);
						cmdMsg.setAttribute("userdetail", GsonUtils.objectToJson(mUserDetail));
						cmdMsg.addBody(cmdBody);
						// The send callbacks are empty, so a failed notice to a contact is neither
						// retried nor reported.
						EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onProgress(final int code, final String message) {
							}

							@Override
							public void onError(final int code, final String message) {
							}
						});
					}
				}
			}
		}
	}
}
