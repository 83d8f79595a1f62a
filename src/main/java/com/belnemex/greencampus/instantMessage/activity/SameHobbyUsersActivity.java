/*
 * Shows a swipeable pager of cards for users who share the current user's hobbies. The user can
 * filter them by sex, open a profile, send a friend request or edit their own hobbies. Server
 * calls run on plain background threads (QuerySameHobbyUsersRunnable, ModifyRunnable), which post
 * Message codes to CustomHandler; CustomHandler calls back into the activity on the main thread.
 * Query results are inflated into card views kept in mViewList, which UserAdapter serves to the
 * ViewPager, and head images are loaded lazily for the selected card and the next one.
 * mQueryGeneration tags each fresh query so that success replies from an older query are dropped,
 * and mPage holds the next page to request. While the saved profile has no hobbies, only the
 * edit-hobby prompt is shown, until a hobby update succeeds.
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

import com.google.gson.reflect.TypeToken;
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
import com.belnemex.greencampus.homepage.activitys.SelectHobbyActivity;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Hobby;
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

/**
 * 志同道合的人
 */
public class SameHobbyUsersActivity extends BaseActivity {

    @ViewId(R.id.request_state_view)
    private RequestStateView mRequestView;

    @ViewId(R.id.tv_filter)
    private TextView mScreening;
    @ViewId(R.id.back_image)
    private ImageView mBackImage;

    @ViewId(R.id.im_edit_hobby)
    private TextView mEditHobby;

    private SexFilterPicker mSexPicker;
    @ViewId(R.id.user_pager)
    private ViewPager mUserPager;

    private List<UserDetail> mUserList;
    private UserAdapter mAdapter;
    private CustomHandler mHandler;
    /**
     * Message.what codes that the runnables send and CustomHandler matches. They share numbers
     * with the request codes below but live in a separate domain.
     */
    private final int EVENT_ACCOUT_EXCPTION = 0;
    private final int EVENT_SAME_HOBBY_OK = 1;
    private final int EVENT_SAME_HOBBY_ERROR = 2;
    private final int EVENT_SYN_MODIFY_OK = 3;
    private final int EVENT_SYN_MODIFY_ERROR = 4;
    /**
     * 0 = all, 1 = male, 2 = female, as set by the filter callbacks. It is sent with every query.
     */
    private int mSex; // 性别
    private List<View> mViewList;
    private UserDetail mUserDetail;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int REQUEST_SELECT_HOBBY = 1;
    private final int REQUEST_SEND_APPLICATION = 2;
    /**
     * True while a hobby-update thread is in flight, so updateInfo refuses a second one.
     * handleModificationSuccess and hanlderModifyFailed set it back to false.
     */
    private boolean mFinished = false;
    private List<Hobby> mHobbies;
    /**
     * Next page to request. It starts at 1, is reset to 1 by each fresh query and grows by one
     * after each non-empty page.
     */
    private int mPage = 1;
    /**
     * The add-friend button tapped last. It is marked selected when AddFriendsActivity returns
     * RESULT_OK, and a selected button no longer opens the request screen.
     */
    private TextView mPressAddFriendText;
    /**
     * Bumped by each fresh query and copied into each query runnable; CustomHandler accepts a
     * success reply only if its generation still matches.
     */
    private int mQueryGeneration = 0;

    public SameHobbyUsersActivity() {
        mViewList = new ArrayList<View>();
        mUserList = new ArrayList<UserDetail>();
        // The no-arg Handler constructor binds to the looper of the constructing thread, which is
        // the main thread for activities the framework creates, so handleMessage runs where views
        // may be touched.
        mHandler = new CustomHandler(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_activty_samehobbyusers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before the first query, because querySameHoobyUser reads mUserDetail,
        // which initData loads.
        StartGuide();
        initData();
        initListener();
        querySameHoobyUser(false);

    }

    private void StartGuide() {
        // The guide dialog appears once: the flag defaults to true and is written false right
        // after the first showing.
        if (PreferenceUtils.getBoolean(this, "guide", "sameHobbyOrSchool",
                true)) {
            InterestsDialog dialog = new InterestsDialog(this);
            dialog.show();
            PreferenceUtils.putBoolean(this, "guide", "sameHobbyOrSchool",
                    false);
        }
    }

    private void initData() {

        mSexPicker = new SexFilterPicker(this);
        mRequestView.setContentViewId(R.id.user_pager);
        mRequestView.setRequestText(getString(R.string.request_same_hobby_user));
        mAdapter = new UserAdapter();
        mUserPager.setAdapter(mAdapter);
        mUserDetail = UserDetailsManager.getUserDetails(this);

        // With no saved hobbies, the pager area is hidden and the edit prompt shown;
        // querySameHoobyUser then returns early, so nothing is requested.
        if (mUserDetail.hobbies != null && mUserDetail.hobbies.size() >= 1) {
            mEditHobby.setVisibility(View.GONE);
            mRequestView.setVisibility(View.VISIBLE);
        } else {
            mEditHobby.setVisibility(View.VISIBLE);
            mRequestView.setVisibility(View.GONE);
        }

        // Each filter choice stores the sex code, empties the cards and starts a fresh page-1
        // query. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged drops the old
        // pages at once while the new request runs.
        mSexPicker.setOnFilterListner(new SexFilterPicker.onFilterListener() {

            @Override
            public void FilterWoman() {
                mSex = 2;
                mViewList.clear();
                mAdapter.notifyDataSetChanged();
                querySameHoobyUser(false);
            }

            @Override
            public void FilterMan() {
                mSex = 1;
                mViewList.clear();
                mAdapter.notifyDataSetChanged();
                querySameHoobyUser(false);
            }

            @Override
            public void FilterAll() {
                mSex = 0;
                mViewList.clear();
                mAdapter.notifyDataSetChanged();
                querySameHoobyUser(false);
            }
        });

        mUserPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Loads the head of the card now shown and preloads the next one. downloadHead
                // ignores positions past the end, so position + 1 on the last card does nothing.
                downloadHead(position);
                downloadHead(position + 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mEditHobby.setOnClickListener(listener);
        mScreening.setOnClickListener(listener);
        mRequestView.setOnRetryListener(new ReTryLisener());
    }

    private void goCongnize() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The hobby screen returns the chosen hobbies as a JSON list, which is parsed and sent to
        // the server as a profile update.
        if (requestCode == REQUEST_SELECT_HOBBY
                && resultCode == Activity.RESULT_OK) {
            String dataJson = data
                    .getStringExtra(SelectHobbyActivity.KEY_SELECTED_HOBBY);
            List<Hobby> myHobbies = GsonUtils.parseJson(dataJson,
                    new TypeToken<ArrayList<Hobby>>() {
                    });
            handlerHobbyData(myHobbies);
        }

        if (requestCode == REQUEST_SEND_APPLICATION
                && resultCode == Activity.RESULT_OK) {
            mPressAddFriendText.setSelected(true);
        }

    }

    private void goEditHobby() {
        // Reloads the saved profile so the selection screen starts from the hobbies stored now.
        mUserDetail = UserDetailsManager.getUserDetails(this);
        Intent intent = new Intent(this, SelectHobbyActivity.class);
        intent.putExtra(SelectHobbyActivity.KEY_SELECTED_HOBBY,
                GsonUtils.objectToJson(mUserDetail.hobbies));
        startActivityForResult(intent, REQUEST_SELECT_HOBBY);
    }

    private void handlerHobbyData(List<Hobby> myHobbies) {

        // A null or empty selection sends nothing. The list is kept in mHobbies so
        // handleModificationSuccess can save it locally once the server confirms.
        if (myHobbies != null && myHobbies.size() > 0) {
            mHobbies = myHobbies;
            List<String> hobbyIds = new ArrayList<String>();
            for (Hobby hobby : myHobbies) {
                hobbyIds.add(hobby.id);
            }
            UpdatingPersonalInfoParams mParams = new UpdatingPersonalInfoParams();
            mParams.setHobbies(StringUtils.formatStringList(hobbyIds));
            updateInfo(mParams);
        }

    }

    /**
     * Three outcomes: an update already in flight, no network (both only toast), or a new
     * ModifyRunnable thread with the in-flight flag raised.
     */
    private void updateInfo(UpdatingPersonalInfoParams params) {
        if (mFinished) {
            ToastUtils.showToast(this, R.string.updating_now);
        } else if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);

        } else {
            ToastUtils.showToast(this, R.string.updating_hobby);

            Thread thread = new Thread(new ModifyRunnable(params));
            thread.start();
            mFinished = true;
        }
    }

    private void goScreening() {
        // Right-aligns the picker under the filter text, 5dp in from its right edge. Example: text
        // 100px wide, picker 300px, off 10px gives offx = -210, so the picker spans -210..90
        // against text 0..100. The negative y offset lifts it by off.
        int off = (int) getResources().getDimension(R.dimen.dimen_5dp);
        int offx = mScreening.getWidth() - mSexPicker.getWidth() - off;
        mSexPicker.showAsDropDown(mScreening, offx, -(off));

    }

    private void querySameHoobyUser(boolean isLoadMore) { // 获取相同兴趣爱好的人
        if (mUserDetail.hobbies == null || mUserDetail.hobbies.size() == 0) {
            return;
        }
        // A fresh query shows the loading state, restarts at page 1 and starts a new generation; a
        // load-more keeps both the page and the generation.
        if (!isLoadMore) {
            mRequestView.showRequestStatus();
            mPage = 1;
            mQueryGeneration++;
        }

        // The runnable's constructor and field initializer run here on the main thread, so page,
        // sex and generation are captured before the thread starts.
        new Thread(new QuerySameHobbyUsersRunnable()).start();
    }

    private void handlerSameHobby(boolean isSuccess,
            UserDetail.UserDetailList data) {

        if (isSuccess) {

            // A zero count or null data shows the empty state. Only a non-empty page adds cards
            // and advances mPage.
            if (data.count != 0 && data.data != null) {
                mUserList.addAll(data.data);
                mRequestView.showSuccessfulStatus();
                createView(data.data);
                mPage++;
            } else {
                mRequestView.showNothingStatus();
            }

        }
    }

    private class ReTryLisener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            querySameHoobyUser(false);
        }
    }

    private void createView(List<UserDetail> userList) {

        for (final UserDetail userDetail : userList) {
            // Inflating with the pager as parent but attachToRoot false gives the card its layout
            // params; instantiateItem adds it to the pager later.
            View view = LayoutInflater.from(SameHobbyUsersActivity.this)
                    .inflate(R.layout.im_view_user, mUserPager, false);
            setViewBindData(view, userDetail);
            mViewList.add(view);
        }
        mAdapter.notifyDataSetChanged();
        // Jumps to the first card without animation.
        mUserPager.setCurrentItem(0, false);
        // staying on page 0 fires no onPageSelected, so the first head is loaded here
        downloadHead(0);
    }

    private void setViewBindData(View view, final UserDetail userDetail) {
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils
                .getLegalString(userDetail.nickName));
        TextView ageText = ((TextView) view.findViewById(R.id.age));
        ImageView headImage = (ImageView) view.findViewById(R.id.head_iamge);

        // The age text is filled only when a birthday is present; otherwise the view keeps its
        // layout text.
        if (!StringUtils.isNullOrEmpty(userDetail.birthday)) {

            String age = DateUtils.getAge(userDetail.birthday);
            ageText.setText(StringUtils.getLegalString(age));

        }

        if (!StringUtils.isNullOrEmpty(userDetail.sex)) {
            ageText.setVisibility(View.VISIBLE);

            // Male selects the age view and female deselects it, choosing the look from its
            // selected state. An unknown or missing sex removes its compound drawables instead.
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

        if (!StringUtils.isNullOrEmpty(userDetail.lastLoginTime)) {
            // Last-login time, followed by the school name after a full-width separator when one
            // is known.
            String postionInfo = DateUtils
                    .getTimestampString(userDetail.lastLoginTime);
            if (!StringUtils.isNullOrEmpty(userDetail.schoolName)) {
                postionInfo += "　|　" + userDetail.schoolName;
            }
            ((TextView) view.findViewById(R.id.lately_time))
                    .setText(StringUtils.getLegalString(postionInfo));
        }

        ((CustomHobbyView) view.findViewById(R.id.hobby_list))
                .setData(userDetail.hobbies);

        if (userDetail.loveStatusMap != null) {
            ((TextView) view.findViewById(R.id.love_option))
                    .setText(StringUtils
                            .getLegalString(userDetail.loveStatusMap.name));
        }

        final TextView cognizeImage = (TextView) view
                .findViewById(R.id.im_cognize_image);

        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SameHobbyUsersActivity.this,
                        OthersHomepageActivity.class).putExtra("userId",
                        userDetail.userId));

            }
        });

        // Opens the friend-request screen only while the button is unselected, and remembers the
        // button so onActivityResult can mark it sent.
        cognizeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!cognizeImage.isSelected()) {

                    Intent intent = new Intent(SameHobbyUsersActivity.this,
                            AddFriendsActivity.class);
                    intent.putExtra("userId", userDetail.userId);
                    startActivityForResult(intent, REQUEST_SEND_APPLICATION);
                    mPressAddFriendText = (TextView) v;

                }

            }
        });
        // downloadHead reads this tag to find the logo path for the card.
        view.setTag(userDetail);
    }

    private void downloadHead(int postion) {
        // Positions outside mViewList are ignored, which covers the preload past the last card and
        // an empty list.
        if (postion < mViewList.size()) {
            View view = mViewList.get(postion);
            CircleImageView headImage = (CircleImageView) view
                    .findViewById(R.id.head_iamge);
            int imageSize = getResources().getDimensionPixelOffset(
                    R.dimen.dimen_170dp);
            ImageDownloader downloader = new ImageDownloader(this,
                    ImageDownloader.ImageType.HEAD, imageSize, imageSize);
            downloader.setOnDownloadListener(new ImageDownloadListener(headImage));
            // A bitmap returned here is shown at once; on null the default head is shown and the
            // listener may replace it when onSuccess fires. Width and height are both the 170dp
            // size.
            Bitmap bitmap = downloader
                    .downloadImage(((UserDetail) view.getTag()).logoPath);
            if (bitmap == null) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_default_head);
                headImage.setImageDrawable(drawable);
            } else {
                headImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Serves the card views held in mViewList directly. instantiateItem adds the stored instance
     * to the pager, and destroyItem removes it while the list keeps it for reuse.
     */
    private class UserAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // The page key is the view itself, so identity comparison is enough.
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
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {

            // Treating every page as gone makes notifyDataSetChanged rebuild all pages, which is
            // needed because mViewList is cleared and refilled in place.
            return POSITION_NONE;
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Dispatches on the clicked view's id; ids not listed are ignored.
            switch (v.getId()) {

                case R.id.back_image:
                    finish();
                    break;

                case R.id.tv_filter:
                    goScreening();
                    break;

                case R.id.im_edit_hobby:
                    goEditHobby();
                    break;

                case R.id.im_cognize_image:
                    goCongnize();
                    break;
                default:
                    break;
            }

        }

    }

    private static class ImageDownloadListener implements
            ImageDownloader.OnDownloadListener {

        /**
         * A weak reference so that a pending download does not keep the ImageView, and through it
         * the activity, alive; if it is collected, the bitmap is dropped.
         */
        private WeakReference<ImageView> mImageViewRef = null;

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
        public void onFailed() {

        }
    }

    private static class CustomHandler extends Handler {

        /**
         * Static, with a weak activity reference, so queued messages do not hold a finished
         * activity; messages arriving after it is collected are ignored.
         */
        private WeakReference<SameHobbyUsersActivity> mActivityRef;

        public CustomHandler(SameHobbyUsersActivity activity) {
            mActivityRef = new WeakReference<SameHobbyUsersActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final SameHobbyUsersActivity activity = mActivityRef.get();
            if (activity != null) {
                // A success reply from an older generation matches none of the branches and is
                // dropped, so a slow earlier query cannot add cards after a filter change.
                if (msg.what == activity.EVENT_SAME_HOBBY_OK
                        && msg.arg1 == activity.mQueryGeneration) {
                    activity.handlerSameHobby(true, (UserDetail.UserDetailList) msg.obj);
                } else if (msg.what == activity.EVENT_SAME_HOBBY_ERROR) {
                    activity.handlerSameHobbyError((Integer) msg.obj);
                } else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
                    // A login code other than 1 from either runnable lands here and hands over to
                    // the application's login prompt.
                    final CustomApplication customApplication = (CustomApplication) activity
                            .getApplication();
                    customApplication.askTologin(activity);
                } else if (msg.what == activity.EVENT_SYN_MODIFY_OK) {
                    activity.handleModificationSuccess();
                } else if (msg.what == activity.EVENT_SYN_MODIFY_ERROR) {
                    activity.hanlderModifyFailed(msg.obj);
                }
            }
        }
    }

    private void handleModificationSuccess() { // 修改个人兴趣爱好成功
        ToastUtils.showToast(this, R.string.update_nickname_successfully);
        // Saves the hobbies only after the server confirms, then clears the in-flight flag. It
        // swaps the prompt for the pager and reloads the matches with the new hobbies.
        mUserDetail = UserDetailsManager.getUserDetails(this);
        mUserDetail.hobbies = mHobbies;
        UserDetailsManager.saveUserDetails(this, mUserDetail);
        mFinished = false;

        mEditHobby.setVisibility(View.GONE);
        mRequestView.setVisibility(View.VISIBLE);
        querySameHoobyUser(false);
    }

    private void handlerSameHobbyError(Integer errorCode) {
        // A null code means no response at all. Result code 4 gets its own message, and any other
        // code gets the generic failure text.
        if (errorCode == null) {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_failed);
        } else if (errorCode.intValue() == 4) {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_hobby_failed);
        } else {
            mRequestView.showFailedStatus();
            ToastUtils.showToast(this, R.string.same_failed);
        }
    }

    private void hanlderModifyFailed(Object resultCode) {
        if (resultCode == null) {
            ToastUtils.showToast(this, R.string.error_update_nickname);
        } else if (((Integer) resultCode).intValue() == 99) {
            ToastUtils.showToast(this, R.string.illegal_keywords);
        } else {
            ToastUtils.showToast(this, R.string.error_update_nickname);
        }
        mFinished = false;
    }

    private class QuerySameHobbyUsersRunnable implements Runnable {

        QueryUsersParams mParams;
        int mGeneration = mQueryGeneration;

        public QuerySameHobbyUsersRunnable() {
            QueryUsersParams params = new QueryUsersParams();
            params.setPage(mPage);
            // Requests 20 users per page, filtered by the sex code current at construction.
            params.setRow(20);
            params.setSex(mSex);
            mParams = params;
        }

        @Override
        public void run() {
            ImHttpClient client = ImHttpClientFactory
                    .buildSynHttpClient(SameHobbyUsersActivity.this);
            UserDetail.UserDetailListData result = client.getSameHobbyUser(mParams);
            Message msg;
            // A null result means no response and posts an error with no code. A login code other
            // than 1 posts the account event, and result code 1 with data posts success. Anything
            // else posts an error carrying the result code.
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_SAME_HOBBY_ERROR, null);
            } else if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode == 1
                    && result.mData != null) {
                msg = mHandler.obtainMessage(EVENT_SAME_HOBBY_OK, result.mData);
            } else {
                msg = mHandler.obtainMessage(EVENT_SAME_HOBBY_ERROR,
                        Integer.valueOf(result.mResultCode));
            }
            // Every reply carries this runnable's generation, but only the success branch in
            // CustomHandler checks it.
            msg.arg1 = mGeneration;
            msg.sendToTarget();
        }
    }

    private class ModifyRunnable implements Runnable { // 修改个人信息

        private UpdatingPersonalInfoParams mUpdateParams;

        public ModifyRunnable(UpdatingPersonalInfoParams params) {
            mUpdateParams = params;
        }

        @Override
        public void run() {
            MyHttpClient client = MyHttpClientFactory
                    .buildSynHttpClient(SameHobbyUsersActivity.this);
            JsonData.StringData result = client.updatePersonalInfo(mUpdateParams);
            Message msg;
            // Same mapping as the query runnable, except that success needs only result code 1,
            // and no generation is attached because one update runs at a time.
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR);
            } else if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode == 1) {
                msg = mHandler.obtainMessage(EVENT_SYN_MODIFY_OK);
            } else {
                msg = mHandler
                        .obtainMessage(EVENT_SYN_MODIFY_ERROR, Integer.valueOf(result.mResultCode));
            }
            msg.sendToTarget();
        }
    }

}
