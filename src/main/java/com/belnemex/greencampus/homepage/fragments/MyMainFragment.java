/*
 * Builds the user's own page, switching its layout between logged-in and logged-out states on
 * every onStart. When logged in, it shows the user's name, head image and the first saved
 * collection. The collection preview is drawn at once from a JSON cache kept in preferences, while
 * a background thread fetches fresh data. The fetched result is posted through a Handler back to
 * the fragment, which redraws the preview and rewrites the cache. Taps are routed to other
 * activities, and returning from the collection screen with RESULT_OK triggers a fresh query.
 */
package com.belnemex.greencampus.homepage.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.activities.RegisteredActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.FeedBackActivity;
import com.belnemex.greencampus.homepage.activitys.MyCollectionActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;
import com.belnemex.greencampus.homepage.activitys.SettingActivity;
import com.belnemex.greencampus.homepage.activitys.ShowQRCodeActivity;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;

public class MyMainFragment extends BaseFragment{
	@ViewId(R.id.my_head)
	private CircleImageView mHeadImage;

	@ViewId(R.id.tv_nick)
	private TextView mNickText;

	@ViewId(R.id.tv_signatrue)
	private TextView mSignatrueText;

	@ViewId(R.id.show_line)
	private LinearLayout mShowLine;

	@ViewId(R.id.show_line_next)
	private View mViewNext;
	@ViewId(R.id.show_login_qrcode)
	private ImageView mShowLoginCode;
	@ViewId(R.id.show_more)
	private RelativeLayout mSeeMoreImage;
	
	@ViewId(R.id.not_login_layout)
	private LinearLayout mNotLoginLayout;
	
	@ViewId(R.id.btn_login)
	private Button mLoginBtn;
	
	@ViewId(R.id.tv_register)
	private TextView mRegisterText;
	
	@ViewId(R.id.login_info)
	private LinearLayout mLoginInfoLayout;
	
	@ViewId(R.id.photo_wall)
	private RelativeLayout mPotoWall;


	@ViewId(R.id.collection_layout)
	private LinearLayout mCollectionLayout;

	@ViewId(R.id.not_have_collection)
	private TextView mNoCollectionText;

	@ViewId(R.id.collection_context_layout)
	private RelativeLayout mCollectContextLayout;

	@ViewId(R.id.collection_image)
	private ImageView mCollctionImage;

	@ViewId(R.id.tv_setting)
	private TextView mSetting;
	
	@ViewId(R.id.tv_feedback)
	private TextView mFeedBack;

	@ViewId(R.id.tv_context)
	private TextView mCollctionContext;

	@ViewId(R.id.tv_time)
	private TextView mCollctionTime;
	
	@ViewId(R.id.login_name)
	private TextView mLoginNameText;
	@ViewId(R.id.my_login_head)
	private ImageView mLoginHeadImage;
	@ViewId(R.id.new_message_image)
	private ImageView mNewMessageImage;
	
	/**
	 * Request code for the collection screen, matched in handleResult so that only that screen's
	 * result triggers a refresh.
	 */
	private final static int REQUST_COLLCETION = 0;
	
	private UserDetail userDetail;

	/**
	 * The new-message and new-feedback flags are stored here because the setters below may run
	 * before the view exists; init applies them once it does.
	 */
	private boolean mHasNewMessage = false;
	private boolean mHasNewFeedback = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle bundle) {
		// The view is inflated and wired only once per fragment instance, and later calls return
		// the cached view. init and initListeners use the @ViewId fields, so they must run after
		// super.onCreateView.
		if (mMainView == null) {
			super.onCreateView(inflater, viewgroup, bundle);
			init();
			initListeners();
		}
		return mMainView;
	}

	@Override
	protected void handleResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the collection screen re-queries; a cancelled return keeps
		// the preview as it is.
		if (requestCode == REQUST_COLLCETION) {
			if (resultCode == Activity.RESULT_OK) {
				QueryCollection();
			}
		}
	}
	
	private void init(){
		mNewMessageImage.setVisibility(mHasNewMessage ? View.VISIBLE : View.GONE);
		mFeedBack.setSelected(mHasNewFeedback);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_fragment_main;
	}

	@Override
	public void onStart() {
		super.onStart();
		initLoginState();
	}
	
	/**
	 * If the view is not created yet, only the flag is stored, and init shows or hides the badge
	 * later.
	 */
	public void setNewMessage(boolean isNewMessage){
		mHasNewMessage = isNewMessage;
		if(mMainView != null){
			mNewMessageImage.setVisibility(mHasNewMessage ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Feedback state is shown through the selected state of the feedback text rather than through
	 * a separate badge view.
	 */
	public void setNewFeedback(boolean hasNewFeedback){
		mHasNewFeedback = hasNewFeedback;
		if(mMainView != null){
			mFeedBack.setSelected(mHasNewFeedback);
		}
	}
	
	/**
	 * This runs on every onStart, so a login or logout done in another activity shows up when the
	 * user returns. In the logged-in branch, a null UserDetail leaves the layouts visible but
	 * skips the name, collection and head updates.
	 */
	private void initLoginState(){
		Activity activity = getActivity();
		if(activity != null){
			if(UserDetailsManager.isLogined(activity)){
				mPotoWall.setVisibility(View.GONE);
				mNotLoginLayout.setVisibility(View.GONE);
				mLoginInfoLayout.setVisibility(View.VISIBLE);
				mShowLine.setVisibility(View.VISIBLE);
				mCollectionLayout.setVisibility(View.VISIBLE);
				mFeedBack.setVisibility(View.VISIBLE);
				userDetail = UserDetailsManager.getUserDetails(activity);
				if(userDetail != null){
					mLoginNameText.setText(StringUtils.getLegalString(userDetail.nickName));
					QueryCollection();
					updateHead(userDetail.logoPath);
				}
				
			}else{
				// When logged out, the collection preview is reset to its empty state and the
				// separator next to it is hidden.
				mCollectContextLayout.setVisibility(View.GONE);
				mNoCollectionText.setVisibility(View.VISIBLE);
				mPotoWall.setVisibility(View.VISIBLE);
				mViewNext.setVisibility(View.GONE);
				mNotLoginLayout.setVisibility(View.VISIBLE);
				mLoginInfoLayout.setVisibility(View.GONE);
				mCollectionLayout.setVisibility(View.GONE);
				mShowLine.setVisibility(View.GONE);
				mFeedBack.setVisibility(View.GONE);
			}
		}
	}

	private void initListeners() {
		ClickListener listener = new ClickListener();
		mLoginBtn.setOnClickListener(listener);
		mSetting.setOnClickListener(listener);
		mRegisterText.setOnClickListener(listener);
		mShowLoginCode.setOnClickListener(listener);
		mSeeMoreImage.setOnClickListener(listener);
		mCollectionLayout.setOnClickListener(listener);
		mFeedBack.setOnClickListener(listener);
	}

	/**
	 * Clicks are ignored while the fragment has no activity, since each target needs a context to
	 * build its Intent.
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			if(activity != null){
				switch (v.getId()) {
				case R.id.collection_layout:
					goShowMyCollection();
					break;
				case R.id.show_more:
					goPersonalInfoActivty();
					break;
				case R.id.show_login_qrcode:
					goShowQRCopde();
					break;
				case R.id.btn_login:
					goLoginActivity(activity);
					break;
				case R.id.tv_register:
					goRegister();
					break;
				case R.id.tv_feedback:
					Intent intent = new Intent(activity, FeedBackActivity.class);
					startActivity(intent);
					break;
				case R.id.tv_setting:
					goStartActivty();
					break;
				}
			}
			
		}
	}
	
	private void goLoginActivity(Context context){
		Intent intent = new Intent(context , LoginActivity.class);
		startActivity(intent);
	}
	
	// Refreshes from the server in the background and shows the cached collection meanwhile
	private void QueryCollection() {
		new Thread(new QueryCollectionRunnable()).start();
		// Reads the cache on the calling thread right after the worker starts, so the cached
		// preview shows at once and is later overwritten when the handler delivers the server
		// result.
		initCollctionData();
	}
	
	private void initCollctionData() {
		Activity activity = getActivity();
		if(activity != null){
			// Uses the same preference file and key that handlerCollection writes. A missing or
			// empty value shows the "no collection" text.
			String dataJson = PreferenceUtils.getString(activity, "DataCache", "CollectionCache", null);
			if(StringUtils.isNullOrEmpty(dataJson)){
				mCollectContextLayout.setVisibility(View.GONE);
				mNoCollectionText.setVisibility(View.VISIBLE);
			}else{
				handlerCollection(true, GsonUtils.parseJson(dataJson, Collection.CollectionListData.class));
			}
		}
	}
	
	private class QueryCollectionRunnable implements Runnable{

		@Override
		public void run() {
			// The activity check happens only once, before the blocking request, so the worker
			// does not start a request for a detached fragment.
			Activity activity = getActivity();
			if(activity == null){
				return;
			}
			Collection.CollectionData response = MyHttpClientFactory.buildSynHttpClient(getActivity())
					.QueryMyCollection(1, 20);
			Message message = null;
			// A null response or any result code other than 1 becomes EVENT_COLLECT_ERROR, which
			// makes the handler fall back to the cache. Only code 1 passes mData on as
			// EVENT_COLLECT_OK.
			if (response == null) {
				message = mHandler.obtainMessage(EVENT_COLLECT_ERROR);
			}else {
				if(response.mResultCode != 1){
					message = mHandler.obtainMessage(EVENT_COLLECT_ERROR);
				}else {
					message = mHandler.obtainMessage(EVENT_COLLECT_OK, response.mData);
				}
			}
			// sendToTarget hands the message to mHandler's looper, so handlerCollection touches
			// the views on that thread and not on this worker thread.
			message.sendToTarget();
		}
	};

	private void updateHead(String path) {
		// A bitmap returned at once by downloadImage is shown directly. Otherwise the default head
		// is shown and the listener replaces it if the download succeeds later.
		int size = getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
		ImageDownloader mDownloader = new ImageDownloader(getActivity(), ImageDownloader.ImageType.HEAD, size, size);
		mDownloader.setOnDownloadListener(new ImageDownloadListener(mLoginHeadImage));
		Bitmap bitmap = mDownloader.downloadImage(path);
		if (bitmap != null) {
			mLoginHeadImage.setImageBitmap(bitmap);
		} else {
			mLoginHeadImage.setImageResource(R.drawable.ic_default_head);
		}
	}

	/**
	 * On success the data is written to the cache before any check, so an empty server list also
	 * replaces an older cached list. On failure the view is rebuilt from whatever the cache holds.
	 */
	private void handlerCollection(boolean success, Collection.CollectionListData data) {
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		if (success) {
			PreferenceUtils.putString(activity, "DataCache", "CollectionCache", GsonUtils.objectToJson(data));
			// A zero count, a null list or an empty list all give the empty state. Only element 0
			// is ever shown.
			if(data.count == 0 || data.data == null || data.data.size() == 0){
				mCollectContextLayout.setVisibility(View.GONE);
				mNoCollectionText.setVisibility(View.VISIBLE);
				return;
			}
			mCollectContextLayout.setVisibility(View.VISIBLE);
			mNoCollectionText.setVisibility(View.GONE);
			Collection collection = data.data.get(0);
			String showMessage = collection.subTitle;
			// The text shown falls back in order: subTitle, then content, then title. For example,
			// an empty subTitle with content "abc" shows "abc".
			if (StringUtils.isNullOrEmpty(collection.subTitle)) {
				if (StringUtils.isNullOrEmpty(collection.content)) {
					showMessage = collection.title;
				} else {
					showMessage = collection.content;
				}
			}
			Spannable span = SmileUtils.getSmiledText(activity, StringUtils.getLegalString(showMessage));
			mCollctionContext.setText(span, TextView.BufferType.SPANNABLE);
			String timestamp = DateUtils.getTimestampString(collection.insertTime);
			mCollctionTime.setText(StringUtils.getLegalString(timestamp));
			ImageDownloader.ImageType type;
			// Only the exact string "0" selects DISCOVER_CONTENT. Any other value, including null,
			// selects BBS_CONTENT.
			if ("0".equals(collection.type)) {
				type = ImageDownloader.ImageType.DISCOVER_CONTENT;
			} else {
				type = ImageDownloader.ImageType.BBS_CONTENT;
			}
			int size = getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
			ImageDownloader downloader = new ImageDownloader(
					activity, type, size, size);
			downloader.setOnDownloadListener(new ImageDownloadListener(
					mCollctionImage));
			Bitmap bitmap = downloader.downloadImage(collection.thumbnailUrl);
			if (bitmap != null) {
				mCollctionImage.setImageBitmap(bitmap);
				mCollctionImage.setVisibility(View.VISIBLE);
			}else {
				// The thumbnail is hidden until a bitmap arrives. ImageDownloadListener.onSuccess
				// makes it visible again when the download finishes.
				mCollctionImage.setVisibility(View.GONE);
			}
			
		} else {
			initCollctionData();
		}
	}
	
	private void goPersonalInfoActivty() {
		Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
		startActivity(intent);
	}
	
	private void goShowQRCopde(){
		// userDetail is assigned only in the logged-in branch of initLoginState. Until then, or
		// with an empty userId, the tap does nothing.
		final String mUserId = userDetail == null ? null : userDetail.userId;
		if(!StringUtils.isNullOrEmpty(mUserId)){
			Intent intent = new Intent(getActivity(),
					ShowQRCodeActivity.class);
			startActivity(intent);
		}
	}
	
	private void goRegister(){
		startActivity(new Intent(getActivity(), RegisteredActivity.class));
	}
	
	private void goStartActivty() {
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		startActivity(intent);
	}

	private void goShowMyCollection() {
		Intent intent = new Intent(getActivity() , MyCollectionActivity.class);
		// Started for a result so that handleResult can refresh the preview after the user edits
		// collections there.
		startActivityForResult(intent, REQUST_COLLCETION);
	}
	
	/**
	 * These are instance fields compared with msg.what inside CustomerHandler through its fragment
	 * reference. EVENT_COLLECT_OK and EVENT_COLLECT_ERROR are the codes QueryCollectionRunnable
	 * sends.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	private final int EVENT_COLLECT_OK = 1;
	private final int EVENT_COLLECT_ERROR = 2;

	/**
	 * Holds the ImageView weakly, so a pending download does not keep a destroyed view alive. A
	 * failed download leaves the view as it is.
	 */
	private static class ImageDownloadListener implements
			ImageDownloader.OnDownloadListener {

		private WeakReference<ImageView> mImageViewRef;

		public ImageDownloadListener(ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void onSuccess(Bitmap mBitmap) {
			ImageView imageView = mImageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(mBitmap);
				imageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailed() {

		}
	}
	
	/**
	 * Holds the fragment weakly and drops messages once the fragment has been collected or has no
	 * activity, so a late network result never updates a detached fragment.
	 */
	private static class CustomerHandler extends Handler{
		
		private WeakReference<MyMainFragment> mFragment;

		public CustomerHandler(MyMainFragment fragment){
			mFragment = new WeakReference<MyMainFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MyMainFragment fragment = mFragment.get();
			if(fragment == null || fragment.getActivity() == null){
				return;
			}
			if (msg.what == fragment.EVENT_COLLECT_OK) {
				Collection.CollectionListData data = (Collection.CollectionListData) msg.obj;
				fragment.handlerCollection(true, data);
			} else if (msg.what == fragment.EVENT_COLLECT_ERROR) {
				fragment.handlerCollection(false, null);
			}else if (msg.what == fragment.EVENT_ACCOUT_EXCPTION) {
				CustomApplication mApplication = (CustomApplication)fragment.getActivity().getApplication();
				mApplication.askTologin(fragment.getActivity());
			}
		}
	}
	
	/**
	 * Created when the fragment is constructed, so it binds to the looper of the thread that
	 * builds the fragment, and delivered messages run there.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
}
