/*
 * Shows users from the same school one per page in a ViewPager, fetched 20 at a time by a
 * background thread. Each reply comes back through a Handler that dispatches on the message code.
 * A query copies the current page and sex filter; the reply either appends one inflated card per
 * user to mViewList or sets the request view to its empty or failed state. Heads are loaded for
 * the selected page and the one after it. When the stored profile has no school, an edit entry
 * opens school selection; the chosen school is sent in a second background update, and on success
 * the profile is saved and the query runs again.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.activitys.AddFriendsActivity;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.SelectSchoolActivity;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;
import com.belnemex.greencampus.homepage.widght.CustomHobbyView;
import com.belnemex.greencampus.instantMessage.dialog.InterestsDialog;
import com.belnemex.greencampus.instantMessage.dialog.SexFilterPicker;
import com.belnemex.greencampus.instantMessage.http.ImHttpClient;
import com.belnemex.greencampus.instantMessage.http.impl.ImHttpClientFactory;
import com.belnemex.greencampus.instantMessage.http.params.QueryUsersParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SameSchoolUsersActivity extends BaseActivity {

    private UserAdapter mAdapter;
    @ViewId(R.id.user_pager) private ViewPager mUserPager;
    @ViewId(R.id.title_text) private TextView mTitle;
    @ViewId(R.id.tv_filter) private TextView mScreening;
    @ViewId(R.id.back_image) private ImageView mBackImage;
    @ViewId(R.id.im_edit_hobby) private TextView mEditSchool;

    @ViewId(R.id.request_state_view) private RequestStateView mRequestView; 
    /**
     * Message codes passed from the worker runnables to CustomHandler; code 0 sends the activity
     * to the application's login prompt.
     */
    private final int EVENT_ACCOUT_EXCPTION = 0;
    private final int EVENT_SAME_SCHOOL_OK = 1;
    private final int EVENT_SAME_SCHOOL_ERROR = 2;
    private final int EVENT_SYN_MODIFY_OK = 3;
    private final int EVENT_SYN_MODIFY_ERROR = 4;
    /**
     * Request codes checked in onActivityResult: school selection and the add-friend screen.
     */
    private final int REQUEST_SELECT_SCHOOL = 1;
    private final int REQUEST_SEND_APPLICATION = 2;

    /**
     * True while a ModifyRunnable is in flight; updateInfo sets it after starting the thread, and
     * the success and failure handlers clear it.
     */
    private boolean mFinished = false;
	/**
	 * Set by the add-friend click just before the screen is started. It is null when
	 * REQUEST_SEND_APPLICATION returns to a recreated instance.
	 */
	private TextView mPressAddFriendText;
    /**
     * Next page to request, counting from 1; a fresh query resets it to 1 and each non-empty reply
     * advances it.
     */
    private int mPage = 1;
    /**
     * One inflated card per user in pager order; UserAdapter reads this list directly, and
     * createView calls notifyDataSetChanged after appending to it.
     */
    private List<View> mViewList = new ArrayList<View>();
    private List<UserDetail> mUserList = new ArrayList<UserDetail>();
    private SexFilterPicker mSexPicker;
    /**
     * Sex filter sent with each query: 0 all, 1 man, 2 woman, as set by the picker callbacks.
     */
    private int mSex;
    private School mSchool;
    /**
     * Created during construction on the activity's thread, so replies posted from worker threads
     * are handled on that thread.
     */
    private CustomHandler mHandler = new CustomHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from school selection decides again whether the edit
        // entry shows.
        initview();
    }

    private void initview(){
        mTitle.setText(getResources().getString(R.string.school_friends));
        mEditSchool.setText(getResources().getString(R.string.my_edit_school));
        UserDetail userDetail = UserDetailsManager.getUserDetails(this);
        // The edit entry is shown only when the stored profile has no school name, null or empty.
        if (userDetail.schoolName == null || "".equals(userDetail.schoolName)) {
        	mEditSchool.setVisibility(View.VISIBLE);
        } else {
        	mEditSchool.setVisibility(View.GONE);
        }
    }

    private void StartGuide() {
        // The flag defaults to true, so the guide dialog appears on the first visit only and the
        // flag is then stored as false.
        if (PreferenceUtils.getBoolean(this, "guide", "sameHobbyOrSchool", true)) {
            InterestsDialog dialog = new InterestsDialog(this);
            dialog.show();
            PreferenceUtils.putBoolean(this, "guide", "sameHobbyOrSchool", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_activty_samehobbyusers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartGuide();
        initData();
        initListener();
        // The first query uses page 1 and mSex 0, meaning all users, since no filter has been
        // picked yet.
        querySameSchoolUser(false);
    }

    private void initData() {
        mSexPicker = new SexFilterPicker(this);
        mRequestView.setContentViewId(R.id.user_pager);
        mRequestView.setRequestText(getString(R.string.request_same_school_user));
        mAdapter = new UserAdapter();
        mUserPager.setAdapter(mAdapter);
        mSexPicker.setOnFilterListner(new SexFilterPicker.onFilterListener() {

            @Override
            public void FilterWoman() {
                mSex = 2;
                // Old cards are dropped before the query so the new filter's results replace them
                // instead of being appended.
                mViewList.clear();
                querySameSchoolUser(false);
            }

            @Override
            public void FilterMan() {
                mSex = 1;
                mViewList.clear();
                querySameSchoolUser(false);
            }

            @Override
            public void FilterAll() {
                mSex = 0;
                mViewList.clear();
                querySameSchoolUser(false);
            }
        });
        mUserPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The selected head and the next one are loaded so the next swipe already has an
                // image; downloadHead skips a position past the end.
                downloadHead(position);
                downloadHead(position + 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int position) {}
        });
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mScreening.setOnClickListener(listener);
        mEditSchool.setOnClickListener(listener);
        // Retry runs a fresh query from page 1.
        mRequestView.setOnRetryListener(new ReTryLisener());
    }

    private void goCongnize() {
    }

    private void goEditSchool() {
		Intent intent = new Intent(this, SelectSchoolActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
    }

    private void goScreening() {
        // With an anchor 200 px wide, a picker 150 px wide and off 10 px, offx is 40, so the
        // picker's right edge sits off pixels inside the anchor's right edge and -off lifts it by
        // off.
        int off = (int) getResources().getDimension(R.dimen.dimen_5dp);
        int offx = mScreening.getWidth() - mSexPicker.getWidth() - off;
        mSexPicker.showAsDropDown(mScreening, offx, -off);
    }

    private void querySameSchoolUser(boolean isLoadMore) {
        // A fresh query shows the loading state and restarts at page 1; the runnable copies mPage
        // and mSex here, on this thread, before the network call.
        if (!isLoadMore) {
            mRequestView.showRequestStatus();
            mPage = 1;
        }

        new Thread(new QuerySameHobbyUsersRunnable()).start();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_SCHOOL && resultCode == Activity.RESULT_OK) {
			// The school comes back as JSON in the "school" extra; handlerSchoolData ignores a
			// null school.
			String dataJson = data.getStringExtra("school");
			final School school = GsonUtils.parseJson(dataJson, School.class);
			handlerSchoolData(school);
		}
		// Marking the pressed add-friend text selected makes its click listener skip opening the
		// add-friend screen again.
		if (requestCode == REQUEST_SEND_APPLICATION && resultCode == Activity.RESULT_OK
				&& mPressAddFriendText != null) {
			mPressAddFriendText.setSelected(true);
		}
	}

	private void handlerSchoolData(School school) {
		if (school != null) {
			// mSchool is kept until the update succeeds, when handleModificationSuccess copies its
			// name and id into the stored profile.
			mSchool = school;
			UpdatingPersonalInfoParams mParams = new UpdatingPersonalInfoParams();
			mParams.setSchoolId(school.schoolId);
			updateInfo(mParams);
		}
	}

	private void updateInfo(UpdatingPersonalInfoParams params) {
		// A second request while one runs only shows a toast; with no connection nothing starts
		// and mFinished stays false.
		if (mFinished) {
			ToastUtils.showToast(this, R.string.updating_now);
		} else {
			if (!NetworkUtils.isConnectivityActive(this)) {
				ToastUtils.showToast(this, R.string.network_is_disconnected);
			} else {
				final Thread thread = new Thread(new ModifyRunnable(params));
				thread.start();
				mFinished = true;
			}
		}

	}

    private void handlerSameSchool(boolean isSuccess, UserDetail.UserDetailList data) {
        // A reply with no object, a zero count or no list shows the empty state; otherwise the
        // users are appended, one card is built per user and mPage advances, so page 1 with 20
        // users leaves mPage at 2.
        if (isSuccess) {
            if (data == null) {
                mRequestView.showNothingStatus();
            } else if (data.count == 0 || data.data == null) {
                mRequestView.showNothingStatus();
            } else {
                mUserList.addAll(data.data);
                mRequestView.showSuccessfulStatus();
                createView(data.data);
                mPage++;
            }
        } else {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_school_failed);
        }
    }

    private void createView(List<UserDetail> userList) {
        // Cards are appended after any existing ones; the pager then returns to the first card
        // without animation.
        for (final UserDetail userDetail : userList) {
            View view = LayoutInflater.from(this).inflate(R.layout.im_view_user, mUserPager, false);
            setViewBindData(view, userDetail);
            mViewList.add(view);
        }
        mAdapter.notifyDataSetChanged();
        mUserPager.setCurrentItem(0, false);
        // staying on page 0 fires no onPageSelected, so the first head is loaded here
        downloadHead(0);
    }

    private void setViewBindData(View view, final UserDetail userDetail) {
        ((TextView)view.findViewById(R.id.name)).setText(StringUtils.getLegalString(userDetail.nickName));
        TextView ageText = (TextView)view.findViewById(R.id.age);
        ImageView headImage = (ImageView)view.findViewById(R.id.head_iamge);
        // Age text is filled only when a birthday is present.
        if (!StringUtils.isNullOrEmpty(userDetail.birthday)) {
            String age = DateUtils.getAge(userDetail.birthday);
            ageText.setText(StringUtils.getLegalString(age));
        }
        // The age view's selected state marks male (true) or female (false); an unknown or empty
        // sex removes its compound drawables instead.
        if (!StringUtils.isNullOrEmpty(userDetail.sex)) {
            ageText.setVisibility(View.VISIBLE);
            if (userDetail.sex.equals(UserDetail.Sex.Male.getValue())) {
                ageText.setSelected(true);
            } else if (userDetail.sex.equals(UserDetail.Sex.Female.getValue())) {
                ageText.setSelected(false);
            } else {
                ageText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            ageText.setCompoundDrawables(null, null, null, null);
        }
        String postionInfo;
        if (!StringUtils.isNullOrEmpty(userDetail.lastLoginTime)) {
            postionInfo = DateUtils.getTimestampString(userDetail.lastLoginTime);
        } else {
            postionInfo = getResources().getString(R.string.long_login_after);
        }
        if (!StringUtils.isNullOrEmpty(userDetail.schoolName)) {
            postionInfo += "　|　" + userDetail.schoolName;
        }
        ((TextView)view.findViewById(R.id.lately_time)).setText(StringUtils.getLegalString(postionInfo));
        ((CustomHobbyView)view.findViewById(R.id.hobby_list)).setData(userDetail.hobbies);
        if (userDetail.loveStatusMap != null) {
        	((TextView)view.findViewById(R.id.love_option)).setText(StringUtils.getLegalString(userDetail.loveStatusMap.name));
        }
        
        final TextView cognizeImage = (TextView)view.findViewById(R.id.im_cognize_image);
        // Tapping the head opens that user's homepage, passing its userId.
        headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SameSchoolUsersActivity.this, OthersHomepageActivity.class).putExtra("userId",
						userDetail.userId));
			}
		});
        cognizeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text becomes selected only after a successful return from the add-friend
				// screen, so only an unselected one opens it; the view is kept so onActivityResult
				// can mark it.
				if (!cognizeImage.isSelected()) {
					Intent intent = new Intent(SameSchoolUsersActivity.this, AddFriendsActivity.class);
					intent.putExtra("userId", userDetail.userId);
					startActivityForResult(intent, REQUEST_SEND_APPLICATION);
					mPressAddFriendText = (TextView) v;
				}
			}
		});

        // The tag carries the user so downloadHead can read its logo path from the card alone.
        view.setTag(userDetail);
    }

    private void downloadHead(int position) {
        // Positions past the end, such as position + 1 on the last card, are skipped.
        if (position < mViewList.size()) {
            View view = mViewList.get(position);
            CircleImageView headImage = (CircleImageView)view.findViewById(R.id.head_iamge);
            // The download is requested at the 170dp head size in pixels, for both width and
            // height.
            int imageSize = getResources().getDimensionPixelOffset(R.dimen.dimen_170dp);
            ImageDownloader downloader =
                    new ImageDownloader(this, ImageDownloader.ImageType.HEAD, imageSize, imageSize);
            downloader.setOnDownloadListener(new ImageDownloadListener(headImage));
            // A bitmap returned at once is shown; otherwise the default head stays until the
            // listener sets the downloaded image.
            Bitmap bitmap = downloader.downloadImage(((UserDetail)view.getTag()).logoPath);
            if (bitmap == null) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_default_head);
                headImage.setImageDrawable(drawable);
            } else {
                headImage.setImageBitmap(bitmap);
            }
        }
    }

	/**
	 * Copies the chosen school into the stored profile, so initview keeps the edit entry hidden on
	 * later starts, and queries again with the new school.
	 */
	private void handleModificationSuccess() {
		ToastUtils.showToast(this, R.string.update_nickname_successfully);
		UserDetail detail = UserDetailsManager.getUserDetails(this);
		detail.schoolName = mSchool.schoolName;
		detail.schoolId = mSchool.schoolId;
		
		UserDetailsManager.saveUserDetails(this, detail);
		mFinished = false;
		mEditSchool.setVisibility(View.GONE);
		querySameSchoolUser(false);
	}

	private void hanlderModifyFailed(final Object resultCode) {
		mFinished = false;
		// null comes from a missing response; otherwise it is the server result code boxed by
		// ModifyRunnable.
		if (resultCode == null) {
			ToastUtils.showToast(this, R.string.error_update_nickname);
			return;
		}
		// 99: the submitted text contains illegal keywords
		if((Integer) resultCode == 99){
			ToastUtils.showToast(this, R.string.illegal_keywords);
		} else {
			ToastUtils.showToast(this, R.string.error_update_nickname);
		}
	}

    private void handlerSameSchoolError(Integer resultCode) {
        // Every case shows the failed state; null means no response, code 4 gets its own message
        // and any other code gets the generic one.
        if (resultCode == null) {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_failed);
        } else if (resultCode == 4) {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_school_failed);
        } else {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_failed);
        }
    }

    /**
     * Each page is the view in mViewList itself, so isViewFromObject compares by identity.
     */
    private class UserAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View)object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which the
            // pager needs because mViewList is cleared and refilled in place.
            return PagerAdapter.POSITION_NONE;
        }
    }

    private class QuerySameHobbyUsersRunnable implements Runnable {
        QueryUsersParams mParams;

        /**
         * Built on the calling thread, so the page, the row count of 20 and the sex are fixed
         * before run starts on the worker thread.
         */
        public QuerySameHobbyUsersRunnable() {
            QueryUsersParams params = new QueryUsersParams();
            params.setPage(mPage);
            params.setRow(20);
            params.setSex(mSex);
            mParams = params;
        }

        @Override
        public void run() {
            // The client is synchronous, so the request blocks this worker thread rather than the
            // UI.
            ImHttpClient client = ImHttpClientFactory.buildSynHttpClient(SameSchoolUsersActivity.this);
            UserDetail.UserDetailListData result = client.getSameSchoolUser(mParams);
            Message msg;
            // Checks run in order: no response, then a login code other than 1 asks the user to
            // log in, then a result code other than 1 or missing data reports the code; e.g. code
            // 4 ends in handlerSameSchoolError's school-specific toast.
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_SAME_SCHOOL_ERROR, null);
            } else if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode != 1 || result.mData == null) {
                msg = mHandler.obtainMessage(EVENT_SAME_SCHOOL_ERROR, Integer.valueOf(result.mResultCode));
            } else {
                msg = mHandler.obtainMessage(EVENT_SAME_SCHOOL_OK, result.mData);
            }
            // Posting hands the outcome to CustomHandler on the activity's thread.
            msg.sendToTarget();
        }
    }

	private class ModifyRunnable implements Runnable {
		private UpdatingPersonalInfoParams mUpdateParams;

		public ModifyRunnable(UpdatingPersonalInfoParams params) {
			mUpdateParams = params;
		}

		@Override
		public void run() {
			final MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(
					SameSchoolUsersActivity.this);
			final JsonData.StringData result = client.updatePersonalInfo(mUpdateParams);
			Message msg;
			// Same order of checks as the query; the success message carries no data, since
			// mSchool already holds the chosen school.
			if (result == null) {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR);
			} else if (result.mLoginCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (result.mResultCode != 1) {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR, Integer.valueOf(result.mResultCode));
			} else {
				msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_OK);
			}
			msg.sendToTarget();
		}
	}

    /**
     * Holds the view weakly, so a late download does nothing once the view is gone; onFailed
     * leaves the default head set by downloadHead.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        private WeakReference<ImageView> mImageViewRef;

        public ImageDownloadListener(ImageView imageView) {
            mImageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            ImageView imageView = mImageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFailed() {}
    }

    private class ReTryLisener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            querySameSchoolUser(false);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches by view id for the back, filter and edit views registered in
            // initListener.
            switch (v.getId()) {
                case R.id.back_image:
                    finish();
                    break;
                case R.id.tv_filter:
                    goScreening();
                    break;
                case R.id.im_edit_hobby:
                    goEditSchool();
                    break;
                case R.id.im_cognize_image:
                    goCongnize();
                    break;
                default:
                    break;
            }
        }
    }

    private static class CustomHandler extends Handler {

        private WeakReference<SameSchoolUsersActivity> mActivityRef;

        public CustomHandler(SameSchoolUsersActivity activity) {
            mActivityRef = new WeakReference<SameSchoolUsersActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held weakly, so a message that arrives after it was collected is
            // dropped.
            SameSchoolUsersActivity activity = mActivityRef.get();
            if (activity != null) {
                // msg.what is compared with the activity's event codes; each reply handler then
                // runs on the activity's thread.
                if (msg.what == activity.EVENT_SAME_SCHOOL_OK) {
                    activity.handlerSameSchool(true, (UserDetail.UserDetailList)msg.obj);
                } else if (msg.what == activity.EVENT_SAME_SCHOOL_ERROR) {
                    activity.handlerSameSchoolError((Integer)msg.obj);
                } else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
                    CustomApplication application = (CustomApplication)activity.getApplication();
                    application.askTologin(activity);
                } else if (msg.what == activity.EVENT_SYN_MODIFY_OK) {
                    activity.handleModificationSuccess();
                } else if (msg.what == activity.EVENT_SYN_MODIFY_ERROR) {
                    activity.hanlderModifyFailed(msg.obj);
                }
            }
        }
    }

}
