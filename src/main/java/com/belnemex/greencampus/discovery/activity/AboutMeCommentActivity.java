/*
 * Shows a paged list of comments from the server and lets the user reply to, add and delete them.
 * Each request runs on a new thread that calls a synchronous HTTP client and posts its result to
 * CustomHandler, which calls the matching handle method on the main thread. A successful first
 * page is cached in preferences and shown when offline or when a query returns nothing. The reply
 * target fields are filled by tapping reply and cleared after a post or a tap outside the input
 * bar, while mUuid, mIsRetry and mFailedConment decide whether a resend reuses the previous unique
 * id.
 */
package com.belnemex.greencampus.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.adapter.AboutMeCommentAdapter;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.AboutMeComment;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.AddingDiscoveryCommentParams;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class AboutMeCommentActivity extends BaseActivity {

    @ViewId(R.id.back_image)
    private ImageView mBackImage;
    @ViewId(R.id.comment_list)
    private XListView mCommentLV;
    @ViewId(R.id.comment_operation_layout)
    private LinearLayout mOperationLayout;
    @ViewId(R.id.comment_reply_sb)
    private TextView mReplyTV;
    @ViewId(R.id.comment_btn)
    private Button mCommentBtn;
    @ViewId(R.id.comment_edittext)
    private EditText mCommentET;
    @ViewId(R.id.smile_picker_placeholder)
    private View mPlaceholderView;
    @ViewId(R.id.emoji_image)
    private ImageView mSmileIV;
    @ViewId(R.id.request_state_view)
    private RequestStateView mRequestStateView;
    @ViewId(R.id.anonymous_status)
    private TextView mAnonymousStatus;

    private SmilePicker mSmilePicker;

    /**
     * Delay in milliseconds between showing the keyboard for a reply and scrolling to the
     * replied-to row.
     */
    private final int LONG_SCROLL_DEALLY = 500;
    /**
     * Message codes posted by the worker runnables; CustomHandler.handleMessage maps each one to a
     * handle method.
     */
    private final int EVENT_COMMENT = 0X01;
    private final int EVENT_MORE = 0X02;
    private final int EVENT_REFRESH = 0X03;
    private final int EVENT_REFRESH_SCROLL = 0X04;
    private final int EVENT_ADD_COMMENT = 0X05;
    private final int EVENT_DELETE_COMMENT = 0X06;

    private AboutMeCommentAdapter mAdapter;
    /**
     * Normal resets this to 0, each successful first page sets it to 1, and each non-empty More
     * page adds 1; e.g. after pages 1 and 2 have loaded, the next load-more asks for page 3.
     */
    private int mPage;  // 供分页使用
    /**
     * Reply target copied from the tapped comment and sent with the next comment; all three are
     * null after clearReplyedUser.
     */
    private String mReplyUserId;
    private String mDescoveryId;
    private String mCommentId;
    /**
     * Unique id sent with each new comment; it is kept only when the same text is resent after a
     * failure.
     */
    private String mUuid;
    /**
     * Set after an add returns an unrecognised result, so the next send of identical text is
     * flagged as a retry.
     */
    private boolean mIsRetry = false;
    /**
     * Text of the last comment handed to a worker thread; addComment compares against it to decide
     * whether a retry keeps mUuid.
     */
    private String mFailedConment;

    /**
     * Chooses both the page requested and the message code: More asks for the next page, every
     * other type asks for page 1.
     */
    private enum RequestType {
        Normal,
        Refresh,
        RefreshScroll,
        More
    }

    /**
     * Created on the main thread, so results posted from worker threads are handled on the UI
     * thread.
     */
    private CustomHandler mHandler = new CustomHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initListener registers on mAdapter and mSmilePicker,
        // which it creates.
        initViews();
        initListener();
        loadDataFromServer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kb_activity_about_me_commment;
    }

    private void initViews() {
        mSmilePicker = new SmilePicker(this, mCommentET);
        mRequestStateView.setContentViewId(R.id.content_area);
        // The adapter starts empty; the handle methods either replace its data or append to it.
        mAdapter = new AboutMeCommentAdapter(this, new ArrayList<AboutMeComment>());
        mCommentLV.setAdapter(mAdapter);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mCommentBtn.setOnClickListener(listener);
        mReplyTV.setOnClickListener(listener);
        mAnonymousStatus.setOnClickListener(listener);
        mSmileIV.setOnClickListener(listener);
        mCommentET.setOnFocusChangeListener(new FocusChangeListener());
        mCommentLV.setXListViewListener(new LoadDataListener());
        mAdapter.setOnDeleteListener(new AboutMeCommentAdapter.OnDeleteListener() {

            @Override
            public void onDelete(final String commentId) {
                showDeletingDialog(commentId);
            }
        });

        mAdapter.setOnReplyListener(new AboutMeCommentAdapter.OnReplyListener() {

            @Override
            public void onReply(int position, AboutMeComment comment) {
                signReplyedUser(position, comment);
            }
        });

        mSmilePicker.setOnDismissListener(new DismissListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
    }

    private void loadDataFromServer() {
        // Online: request page 1 and show the loading state. Offline: fall back to the cached
        // page.
        if (NetworkUtils.isConnectivityActive(this)) {
            queryComment(RequestType.Normal);
            mRequestStateView.showRequestStatus();
        } else {
            loadLocalData(true);
        }
    }

    /**
     * Reads the JSON stored by handleCommentEvent or handleRefreshEvent; when nothing is cached,
     * netDisconnected picks the network-error state over the generic failure state.
     */
    private void loadLocalData(boolean netDisconnected) {
        String dataString = PreferenceUtils.getString(this, "DataCache", "aboutMeCommentCache", null);
        AboutMeComment.AboutMeCommentListData commentData = GsonUtils.parseJson(dataString,
                AboutMeComment.AboutMeCommentListData.class);
        if (commentData == null) {
            if (netDisconnected) {
                mRequestStateView.showNetWorkStatus();
            } else {
                mRequestStateView.showFailedStatus();
            }
        } else {
            mAdapter.setData(commentData.mData.data);
            mRequestStateView.showSuccessfulStatus();
            mCommentLV.setPullLoadEnable(false); // 缓存数据只是展示作用，只能显示单页数据
        }
    }

    /**
     * Returns true only while the input has focus and the touch's raw Y lies outside v's vertical
     * span; X is ignored. E.g. with top 1000 and height 120, a touch at Y 900 gives true and one
     * at Y 1050 gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && mCommentET.isFocused()) {
            int[] leftTop = new int[2];
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();

            if (event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // A down event outside the operation bar while typing clears the reply target and focus,
        // and is consumed without reaching the list. Every other event is passed to the window and
        // then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(mOperationLayout, ev)) {
                clearReplyedUser();
            } else {
                ret = super.dispatchTouchEvent(ev);
            }
        } else {
            ret = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Result code 1 with an empty list shows the empty state. A non-empty list is shown, marked as
     * page 1 and cached with its request time. Load-more stays enabled only while fewer rows are
     * shown than the server count, e.g. 20 of 45.
     */
    private void handleCommentEvent(AboutMeComment.AboutMeCommentListData commentData) {
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData == null || commentData.mData.data == null || commentData.mData.data.size() <= 0) {
                mRequestStateView.showNothingStatus();
            } else {
                mAdapter.setData(commentData.mData.data);
                mPage = 1;
                PreferenceUtils.putString(this, "DataCache", "aboutMeCommentCache",
                        GsonUtils.objectToJson(commentData));
                PreferenceUtils.putString(this, "refreshTime", "aboutMeCommment",
                        commentData.mRequestTime);
                mCommentLV.setPullLoadEnable(mAdapter.getCount() < commentData.mData.count);
                mRequestStateView.showSuccessfulStatus();
            }
        } else if (commentData == null || commentData.mLoginCode == 1) {
            loadLocalData(false);
        } else {
            login();
            mRequestStateView.showFailedStatus();
        }
    }

    private void handleMoreCommentEvent(AboutMeComment.AboutMeCommentListData commentData) {
        // The footer spinner is stopped first on every outcome. Only a non-empty success appends
        // rows and advances mPage, so a failed load-more asks for the same page again.
        mCommentLV.stopLoadMore();
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData == null || commentData.mData.data == null || commentData.mData.data.size() <= 0) {
                // 没有分页数据
            } else {
                mAdapter.addData(commentData.mData.data);
                mCommentLV.setPullLoadEnable(mAdapter.getCount() < commentData.mData.count);
                mPage++;
            }
        }
    }

    private void handleRefreshEvent(boolean needScroll, AboutMeComment.AboutMeCommentListData commentData) {
        // On failure, refresh keeps the current list. A refreshed first page sets mPage back to 1,
        // so load-more asks for page 2.
        mCommentLV.stopRefresh();
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData != null && commentData.mData.data != null && commentData.mData.data.size() > 0) {
                mAdapter.setData(commentData.mData.data);
                mPage = 1;
                PreferenceUtils.putString(this, "DataCache", "aboutMeCommentCache",
                        GsonUtils.objectToJson(commentData));
                PreferenceUtils.putString(this, "refreshTime", "aboutMeCommment",
                        commentData.mRequestTime);
                mCommentLV.setPullLoadEnable(mAdapter.getCount() < commentData.mData.count);
                // needScroll comes from RefreshScroll, used after adding or deleting; it scrolls
                // to the first row past the header views.
                if (needScroll) {
                    mCommentLV.smoothScrollToPosition(mCommentLV.getHeaderViewsCount());
                }
            } else {
                // A successful but empty refresh clears the list, unlike a failed refresh.
                mAdapter.setData(new ArrayList<AboutMeComment>());
                mRequestStateView.showNothingStatus();
            }
        }
    }

    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void handleAddingCommentEvent(JsonData.StringData data) {
        // Re-enables the button that addComment disabled before starting the request.
        mCommentBtn.setEnabled(true);
        // The login code is checked before the result code, so an expired login always opens the
        // login screen.
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            mIsRetry = false;
            updateComment();
        } else if (data != null && data.mResultCode == 4) {
            ToastUtils.showToast(this, R.string.comment_not_exist);
            updateComment();
        } else if (data != null && data.mResultCode == 99) {
            ToastUtils.showToast(this, R.string.illegal_keywords);
        } else {
            ToastUtils.showToast(this, R.string.add_comment_failed);
            mIsRetry = true;
        }
    }

    private void updateComment() {
        // Reloads page 1 and scrolls to the top, then empties the input and drops the reply
        // target.
        queryComment(RequestType.RefreshScroll);
        mCommentET.setText("");
        clearReplyedUser();
    }

    private void handleRemovingCommentEvent(JsonData.StringData data) {
        // After a successful delete, page 1 is reloaded with a scroll to the top; any other
        // non-login result only shows a toast.
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            queryComment(RequestType.RefreshScroll);
            ToastUtils.showToast(this, R.string.remove_comment_success);
        } else {
            ToastUtils.showToast(this, R.string.remove_comment_failed);
        }
    }


    /**
     * Fills the reply target from the tapped comment, shows the bar labelled with the nickname and
     * opens the keyboard. After LONG_SCROLL_DEALLY it scrolls to position plus the header count,
     * e.g. position 3 with one header scrolls to 4.
     */
    private void signReplyedUser(final int position, AboutMeComment comment) {
        mReplyUserId = comment.userId;
        mCommentId = comment.id;
        mDescoveryId = comment.articleId;
        mOperationLayout.setVisibility(View.VISIBLE);
        mReplyTV.setText(getString(R.string.comm_reply_somebody, comment.nickName));
        SoftKeyboardUtils.ShowKeyboard(this, mCommentET);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCommentLV.smoothScrollToPosition(position + mCommentLV.getHeaderViewsCount());
            }
        }, LONG_SCROLL_DEALLY);
    }

    private void removeComment(String commentId) {
        // The result comes back as EVENT_DELETE_COMMENT and is handled by
        // handleRemovingCommentEvent.
        Thread thread = new Thread(new RemovingCommentRunnable(commentId));
        thread.start();
    }

    private void showDeletingDialog(final String commmentId) {
        CustomAlterDialog dialog = new CustomAlterDialog(this);
        dialog.setMessage(R.string.delete_comment_confrim);
        // The comment is deleted only when the user confirms the dialog.
        dialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {

            @Override
            public void Onclick() {
                removeComment(commmentId);
            }
        });
        dialog.show();
    }

    /**
     * Only Normal resets paging to 0 before the worker thread reads mPage, so the reset
     * must stay ahead of thread.start().
     */
    private void queryComment(RequestType type) {
        if (type == RequestType.Normal) {
            mPage = 0;
        }
        Thread thread = new Thread(new QueryingCommentRunnable(type));
        thread.start();
        // Only Normal shows the full-page loading state; refresh and load-more rely on the list's
        // own indicators.
        if (type == RequestType.Normal) {
            mRequestStateView.showRequestStatus();
        }
    }

    private void addComment() {
        // Checks run in this order: network, empty text, expressions and login. Only when all pass
        // does a request start.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
            return;
        }
        String commentContent = mCommentET.getText().toString();
        if (StringUtils.isNullOrEmpty(commentContent)) {
            ToastUtils.showToast(this, R.string.comment_content_null);
        } else if (StringUtils.isIncludeExpression(commentContent)) {
            ToastUtils.showToast(this, R.string.include_expression);
        } else if (!UserDetailsManager.isLogined(this)) {
            login();
        } else {
            // The button stays disabled until handleAddingCommentEvent runs, so only one add is in
            // flight at a time.
            mCommentBtn.setEnabled(false);
            AddingDiscoveryCommentParams params = new AddingDiscoveryCommentParams();
            params.setDiscoveryId(mDescoveryId);
            params.setContent(commentContent);
            params.setReplyUserId(mReplyUserId);
            params.setCommentId(mCommentId);
            // First send or no pending failure: a fresh id with retry false. After a failure,
            // sending the same text keeps the id and sends retry true, while changed text gets a
            // fresh id and retry false.
            if (StringUtils.isNullOrEmpty(mUuid) || mIsRetry == false) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            if (mIsRetry == true && !commentContent.equals(mFailedConment)) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }
            params.setRetry(mIsRetry);
            params.setUniqueId(mUuid);
            params.setAnonym(mAnonymousStatus.isSelected()); // 设置匿名状态
            Thread thread = new Thread(new AddCommentRunnable(params));
            thread.start();
            // Recorded after the thread starts; it is only read by the next call.
            mFailedConment = commentContent;
        }
    }

    /**
     * Clearing focus triggers FocusChangeListener, which hides the bar and the keyboard.
     */
    private void clearReplyedUser() {
        mReplyUserId = null;
        mCommentId = null;
        mDescoveryId = null;
        mCommentET.clearFocus();
    }

    /**
     * Holds the activity weakly, so pending messages do not keep a finished activity alive;
     * results that arrive after it has been collected are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<AboutMeCommentActivity> mActivityRef;

        public CustomHandler(AboutMeCommentActivity activity) {
            mActivityRef = new WeakReference<AboutMeCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutMeCommentActivity activity = mActivityRef.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_COMMENT) {
                    activity.handleCommentEvent((AboutMeComment.AboutMeCommentListData) msg.obj);
                } else if (msg.what == activity.EVENT_MORE) {
                    activity.handleMoreCommentEvent((AboutMeComment.AboutMeCommentListData) msg.obj);
                } else if (msg.what == activity.EVENT_REFRESH) {
                    activity.handleRefreshEvent(false, (AboutMeComment.AboutMeCommentListData) msg.obj);
                } else if (msg.what == activity.EVENT_REFRESH_SCROLL) {
                    activity.handleRefreshEvent(true, (AboutMeComment.AboutMeCommentListData) msg.obj);
                } else if (msg.what == activity.EVENT_DELETE_COMMENT) {
                    activity.handleRemovingCommentEvent((JsonData.StringData) msg.obj);
                } else if (msg.what == activity.EVENT_ADD_COMMENT) {
                    activity.handleAddingCommentEvent((JsonData.StringData) msg.obj);
                }
            }
        }
    }

    /**
     * When the smile picker closes, hides the placeholder that was shown for it and reopens the
     * keyboard.
     */
    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            mPlaceholderView.setVisibility(View.GONE);
            SoftKeyboardUtils.ShowKeyboard(AboutMeCommentActivity.this, mCommentET);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_image:
                    SoftKeyboardUtils.hideSystemKeyBoard(AboutMeCommentActivity.this, mCommentET);
                    finish();
                    break;
                case R.id.comment_reply_sb:
                    clearReplyedUser();
                    break;
                case R.id.comment_btn:
                    addComment();
                    break;
                case R.id.emoji_image:
                    mSmilePicker.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    SoftKeyboardUtils.hideSystemKeyBoard(AboutMeCommentActivity.this, mCommentET);
                    // The placeholder stays visible until DismissListener hides it when the picker
                    // closes.
                    mPlaceholderView.setVisibility(View.VISIBLE);
                    break;
                case R.id.anonymous_status:
                    // Toggles the selected state, which addComment sends as the anonymous flag.
                    mAnonymousStatus.setSelected(!mAnonymousStatus.isSelected());
                    break;
            }
        }
    }

    private class FocusChangeListener implements View.OnFocusChangeListener {

        /**
         * The operation bar is visible only while the input has focus; losing focus also hides the
         * keyboard.
         */
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (focus) {
                mOperationLayout.setVisibility(View.VISIBLE);
            } else {
                mOperationLayout.setVisibility(View.GONE);
                SoftKeyboardUtils.hideSystemKeyBoard(AboutMeCommentActivity.this, mCommentET);
            }
        }
    }

    /**
     * Pull-down reloads page 1 without scrolling; pull-up requests the page after mPage.
     */
    private class LoadDataListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            queryComment(RequestType.Refresh);
        }

        @Override
        public void onLoadMore() {
            queryComment(RequestType.More);
        }
    }

    private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            loadDataFromServer();
        }
    }

    /**
     * Runs on a worker thread and reads mPage, which queryComment set before starting the thread.
     */
    private class QueryingCommentRunnable implements Runnable {
        private RequestType mType;

        public QueryingCommentRunnable(RequestType type) {
            mType = type;
        }

        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(AboutMeCommentActivity.this);
            // Only More uses mPage + 1, and only when mPage is non-zero: e.g. More with mPage 2
            // asks for page 3, More with mPage 0 asks for page 1, and every other type asks for
            // page 1. Pages hold 20 items.
            AboutMeComment.AboutMeCommentListData commentData = client.queryAboutMeCommentList(
                    mType != RequestType.More || mPage == 0 ? 1 : (mPage + 1), 20);
            Message msg;
            // The message code mirrors the request type, so the handler knows whether to append,
            // refresh, refresh and scroll, or do a first load.
            if (mType == RequestType.More) {
                msg = mHandler.obtainMessage(EVENT_MORE, commentData);
            } else if (mType == RequestType.Refresh) {
                msg = mHandler.obtainMessage(EVENT_REFRESH, commentData);
            } else if (mType == RequestType.RefreshScroll) {
                msg = mHandler.obtainMessage(EVENT_REFRESH_SCROLL, commentData);
            } else {
                msg = mHandler.obtainMessage(EVENT_COMMENT, commentData);
            }
            msg.sendToTarget();
        }
    }

    private class RemovingCommentRunnable implements Runnable {
        private String mCommentId;

        public RemovingCommentRunnable(String commentId) {
            mCommentId = commentId;
        }

        @Override
        public void run() {
            // Runs off the main thread; the result, possibly null, is handled by
            // handleRemovingCommentEvent.
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(AboutMeCommentActivity.this);
            JsonData.StringData result = client.removeDiscoveryComment(mCommentId);
            mHandler.obtainMessage(EVENT_DELETE_COMMENT, result).sendToTarget();
        }
    }

    private class AddCommentRunnable implements Runnable {
        private AddingDiscoveryCommentParams mParam;

        public AddCommentRunnable(AddingDiscoveryCommentParams param) {
            mParam = param;
        }

        @Override
        public void run() {
            // Runs off the main thread; the result, possibly null, is handled by
            // handleAddingCommentEvent.
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(AboutMeCommentActivity.this);
            JsonData.StringData result = client.addDiscoveryComment(mParam);
            mHandler.obtainMessage(EVENT_ADD_COMMENT, result).sendToTarget();
        }
    }
}
