/*
 * Shows a paged list of news comments fetched from the server and lets the user reply to a row's
 * comment or delete one. Each network call runs on a new background thread with a synchronous
 * client and posts its result as a Message to CustomHandler, which calls the matching handle*
 * method on the main thread. A successful first-page load is saved as JSON in preferences and
 * shown again when offline or when a first load fails. Choosing reply on a row stores that row's
 * ids in fields that addComment sends, and clearReplyedUser resets them. mPage is shared between
 * the UI thread, which sets it, and the query thread, which reads it to choose the page.
 */
package com.belnemex.greencampus.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog.OnConfirmClickListener;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.RequestStateView.OnRetryListener;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.framework.widget.XListView.IXListViewListener;
import com.belnemex.greencampus.news.adapter.NewsMyCommentAdapter;
import com.belnemex.greencampus.news.adapter.NewsMyCommentAdapter.OnDeleteListener;
import com.belnemex.greencampus.news.adapter.NewsMyCommentAdapter.OnReplyListener;
import com.belnemex.greencampus.news.http.NewsHttpClient;
import com.belnemex.greencampus.news.http.data.NewsMyComment;
import com.belnemex.greencampus.news.http.data.NewsMyComment.NewsMyCommentListData;
import com.belnemex.greencampus.news.http.impl.NewsHttpClientFactory;
import com.belnemex.greencampus.news.http.params.AddingNewsCommentParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class NewsMyCommentActivity extends BaseActivity {

    @ViewId(R.id.request_state_view)
    private RequestStateView        mRequestStateView;
    /**
     * Delay in milliseconds before signReplyedUser scrolls the chosen row into view, after it has
     * asked for the keyboard.
     */
    private final int               LONG_SCROLL_DEALLY = 500;
    /**
     * Message codes are instance fields that CustomHandler reads through the activity reference;
     * they must stay distinct, since handleMessage acts only on the first branch that matches.
     */
    private final int               EVENT_COMMENT      = 1;
    @ViewId(R.id.smile_picker_placeholder)
    private View                    mPlaceholderView;
    @ViewId(R.id.comment_list)
    private XListView               mCommentLV;
    @ViewId(R.id.back_image)
    private ImageView               mBackImage;
    @ViewId(R.id.comment_edittext)
    private EditText                mCommentET;
    @ViewId(R.id.comment_btn)
    private Button                  mCommentBtn;
    private final int               EVENT_MORE         = 2;
    @ViewId(R.id.comment_reply_sb)
    private TextView                mReplyTV;
    private final int               EVENT_REFRESH      = 3;
    /**
     * Reply target: mReplyUserId, mCommentId and mNewsId are set together by signReplyedUser, sent
     * by addComment and reset together to null by clearReplyedUser.
     */
    private String                  mReplyUserId;
    private final int               EVENT_REFRESH_SCROLL = 4;
    private String                  mCommentId;
    private String                  mNewsId;
    @ViewId(R.id.comment_operation_layout)
    private LinearLayout            mOperationLayout;
    private final int               EVENT_ADD_COMMENT = 5;
    private final int               EVENT_DELETE_COMMENT = 6;
    private NewsMyCommentAdapter mAdapter;
    /**
     * Last page shown: 0 before a load, 1 after a first page, then one more per appended page. It
     * is written on the UI thread and read by QueryingCommentRunnable.
     */
    private int                     mPage;
    @ViewId(R.id.anonymous_status)
    private TextView                mAnonymousStatus;
    @ViewId(R.id.emoji_image)
    private ImageView               mSmileIV;
    private SmilePicker             mSmilePicker;
    /**
     * mIsRetry, mFailedConment and mUuid let a resend after a failed send reuse the same unique
     * id; addComment holds the rules.
     */
    private boolean                 mIsRetry = false;
    private String                  mFailedConment;
    private String                  mUuid;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper
     * and every handle* method runs there.
     */
    private CustomHandler           mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListener uses the adapter and smile picker that initViews creates,
        // and loading writes to both.
        initViews();
        initListener();
        loadDataFromServer();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.kb_activity_about_me_commment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down touch outside mOperationLayout while the input has focus clears the reply target
        // and returns false, so no view gets that touch; the focus loss then hides the layout and
        // keyboard through FocusChangeListener.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(mOperationLayout, ev)) {
                clearReplyedUser();
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing there
        // consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void initViews() {
        mSmilePicker = new SmilePicker(this, mCommentET);
        mRequestStateView.setContentViewId(R.id.content_area);
        // The adapter starts empty; the handle* methods replace or append its rows.
        mAdapter = new NewsMyCommentAdapter(this, new ArrayList<NewsMyComment>());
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

        mAdapter.setOnDeleteListener(new OnDeleteListener() {

            @Override
            public void onDelete(String commentId) {
                showDeletingDialog(commentId);
            }
        });

        mAdapter.setOnReplyListener(new OnReplyListener() {

            @Override
            public void onReply(int position, NewsMyComment comment) {
                signReplyedUser(position, comment);
            }
        });

        mSmilePicker.setOnDismissListener(new DismissListener());

        mRequestStateView.setOnRetryListener(new RetryListener());
    }

    /**
     * 从服务器初始化数据
     */
    private void loadDataFromServer() {
        // When offline, the cached list is shown if there is one, otherwise the network status
        // view.
        if (NetworkUtils.isConnectivityActive(this)) {
            queryComment(RequestType.Normal);
            mRequestStateView.showRequestStatus();
        } else {
            loadLocalData(true);
        }
    }

    private void loadLocalData(boolean netDisconnected) {
        // Reads the JSON saved after the last successful first-page load.
        String dataString = PreferenceUtils.getString(this,
                "DataCache", "newsMyCommentCache", null);
        NewsMyCommentListData commentData = GsonUtils.parseJson(dataString, NewsMyCommentListData.class);
        // With no cache, the error view depends on the caller: network status when offline, failed
        // status when the server request failed.
        if (commentData == null) {
            if (netDisconnected) {
                mRequestStateView.showNetWorkStatus();
            } else {
                mRequestStateView.showFailedStatus();
            }
        } else {
            mAdapter.setData(commentData.mData.data);
            mRequestStateView.showSuccessfulStatus();
            // The cache holds only one page and mPage is not set from it, so loading more is
            // turned off.
            mCommentLV.setPullLoadEnable(false);
        }
    }

    /**
     * 点击除输入法和输入框之外的地方，隐藏输入法
     * 
     * @param v 视图
     * @param event 事件
     * 
     * @return 如果点击输入法之外的地方，返回{@code true}; 否则返回{@code false}
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only the vertical band of v is tested, so a touch anywhere across its height counts as
        // inside. When the input lacks focus this returns false and touches pass through normally.
        if (v != null && mCommentET.isFocused()) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            if (event.getRawY() > top && event.getRawY() < bottom) {
                // 点击输入框区域不需要隐藏输入法
                return false;
            } else {
                // 点击了输入法之外的地方
                return true;
            }
        }
        return false;
    }

    private void handleCommentEvent(final NewsMyCommentListData commentData) {
        // Result code 1 means success. A failure with a login code other than 1 opens the login
        // screen. Any other failure, including a null response, falls back to the cache.
        if (commentData == null || commentData.mResultCode != 1) {
            if (commentData != null && commentData.mLoginCode != 1) {
                login();
                mRequestStateView.showFailedStatus();
            } else {
                loadLocalData(false);
            }
        } else if (commentData.mData == null || commentData.mData.data == null
                || commentData.mData.data.size() <= 0) {
            mRequestStateView.showNothingStatus();
        } else {
            mAdapter.setData(commentData.mData.data);
            mPage = 1;
            // Only this first page is cached, and the server's request time is stored beside it.
            PreferenceUtils.putString(this, "DataCache",
                    "newsMyCommentCache",
                    GsonUtils.objectToJson(commentData));
            PreferenceUtils.putString(this, "refreshTime",
                    "newsMyComment", commentData.mRequestTime);
            // Example: with 20 rows shown and a count of 45, loading more stays on; once the
            // adapter holds 45 rows it is turned off.
            mCommentLV.setPullLoadEnable(mAdapter.getCount() < commentData.mData.count);
            mRequestStateView.showSuccessfulStatus();
        }
    }

    private void handleMoreCommentEvent(NewsMyCommentListData commentData) {
        // The footer stops whatever the outcome. A failed or empty page leaves mPage and the rows
        // unchanged, so the next attempt asks for the same page.
        mCommentLV.stopLoadMore();
        if (commentData != null && commentData.mResultCode == 1 && commentData.mData != null
                && commentData.mData.data != null && commentData.mData.data.size() > 0) {
            mAdapter.addData(commentData.mData.data);
            mCommentLV.setPullLoadEnable(mAdapter.getCount() < commentData.mData.count);
            mPage++;
        }
    }

    private void handleRefreshEvent(boolean needScroll, NewsMyCommentListData commentData) {
        // On failure the current list and cache are kept. Only the pull indicator is stopped.
        mCommentLV.stopRefresh();
        // Success replaces the rows, resets mPage to 1 and rewrites the cache as a first load
        // does; needScroll is true only for RefreshScroll, which follows an add or delete.
        if (commentData != null && commentData.mResultCode == 1 && commentData.mData != null
                && commentData.mData.data != null && commentData.mData.data.size() > 0) {
            mAdapter.setData(commentData.mData.data);
            mPage = 1;
            PreferenceUtils.putString(this, "DataCache",
                    "newsMyCommentCache",
                    GsonUtils.objectToJson(commentData));
            PreferenceUtils.putString(this, "refreshTime",
                    "newsMyComment", commentData.mRequestTime);
            mCommentLV.setPullLoadEnable(mAdapter.getCount() < commentData.mData.count);
            if (needScroll) {
                // Scrolls to the first data row, which sits after the list's header views.
                mCommentLV.smoothScrollToPosition(mCommentLV.getHeaderViewsCount());
            }
        } else if (commentData != null && commentData.mResultCode == 1) {
            mAdapter.setData(new ArrayList<NewsMyComment>());
            mRequestStateView.showNothingStatus();
        }
    }

    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void handleAddingCommentEvent(StringData data) {
        // Re-enables the send button that addComment disabled, whatever the result.
        mCommentBtn.setEnabled(true);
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

    /**
     * Reloads from page 1 and scrolls to the top, then empties the input and drops the reply
     * target, which also clears focus.
     */
    private void updateComment() {
        queryComment(RequestType.RefreshScroll);
        mCommentET.setText("");
        clearReplyedUser();
    }

    private void handleRemovingCommentEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            // A deletion reloads the list from page 1 rather than removing the row locally.
            queryComment(RequestType.RefreshScroll);
            ToastUtils.showToast(this, R.string.remove_comment_success);
        } else {
            ToastUtils.showToast(this, R.string.remove_comment_failed);
        }
    }

    /**
     * Stores the row's user, comment and news ids for addComment; posting without choosing a row
     * sends all three as null.
     */
    private void signReplyedUser(final int position, NewsMyComment comment) {
        mReplyUserId = comment.userId;
        mCommentId = comment.id;
        mNewsId = comment.bulletinId;
        mOperationLayout.setVisibility(View.VISIBLE);
        mReplyTV.setText(getString(R.string.comm_reply_somebody, comment.nickName));
        SoftKeyboardUtils.ShowKeyboard(NewsMyCommentActivity.this, mCommentET);
        // Runs after LONG_SCROLL_DEALLY so the scroll follows the keyboard request; the adapter
        // position is offset by the header count to get the list position.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCommentLV.smoothScrollToPosition(position
                        + mCommentLV.getHeaderViewsCount());
            }
        }, LONG_SCROLL_DEALLY);
    }

    private void removeComment(String commentId) {
        // One new thread per request; the result comes back through mHandler as
        // EVENT_DELETE_COMMENT.
        Thread thread = new Thread(new RemovingCommentRunnable(commentId));
        thread.start();
    }

    private void showDeletingDialog(final String commmentId) {
        CustomAlterDialog dialog = new CustomAlterDialog(NewsMyCommentActivity.this);
        dialog.setMessage(R.string.delete_comment_confrim);
        dialog.setOnConfirmClikListener(new OnConfirmClickListener() {

            @Override
            public void Onclick() {
                removeComment(commmentId);
            }
        });
        dialog.show();
    }

    private void queryComment(RequestType type) {
        // Every type except More starts over from page 1 by zeroing mPage before the thread is
        // started and reads it.
        if (type != RequestType.More) {
            mPage = 0;
        }
        Thread thread = new Thread(new QueryingCommentRunnable(type));
        thread.start();
        if (type == RequestType.Normal) {
            mRequestStateView.showRequestStatus();
        }
    }

    private void addComment() {
        // Checks run in order: network, non-empty text, no expression in the text, logged in. Each
        // failure shows a message or the login screen and sends nothing.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
            return;
        }
        String commentContent = mCommentET.getText().toString();
        if (StringUtils.isNullOrEmpty(commentContent)) {
            ToastUtils.showToast(this, R.string.comment_content_null);
            return;
        }

        if(StringUtils.isIncludeExpression(commentContent)) {
            ToastUtils.showToast(this, R.string.include_expression);
            return;
        }
        
        if(!UserDetailsManager.isLogined(this)){
            login();
            return;
        }
        
        // 防止重复提交
        mCommentBtn.setEnabled(false);
        AddingNewsCommentParams params = new AddingNewsCommentParams();
        params.setNewsId(mNewsId);
        params.setContent(commentContent);
        params.setReplyUserId(mReplyUserId);
        params.setCommentId(mCommentId);
        // A new id is made for a first send and for any send not flagged as a retry. Example:
        // sending "hi" makes id A; a generic failure sets mIsRetry; sending "hi" again keeps A
        // with retry true.
        if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
            mIsRetry = false;
            mUuid = UUID.randomUUID().toString();
        }
        
        // failed content edited to a new content: not a retry
        if (mIsRetry && !commentContent.equals(mFailedConment)) {
            // Example continued: changing the text to "hello" before resending makes id B and
            // sends retry false.
            mIsRetry = false;
            mUuid = UUID.randomUUID().toString();
        }
        params.setRetry(mIsRetry);
        params.setUniqueId(mUuid);
        params.setAnonym(mAnonymousStatus.isSelected());
        Thread thread = new Thread(new AddCommentRunnable(params));
        thread.start();
        // The text is recorded on every send, so the next comparison is against the last attempt.
        mFailedConment = commentContent;
    }

    private void clearReplyedUser() {
        // Clearing focus triggers FocusChangeListener, which hides the operation layout and the
        // keyboard.
        mReplyUserId = null;
        mCommentId = null;
        mNewsId = null;
        mCommentET.clearFocus();
    }

    private class LoadDataListener implements IXListViewListener {

        @Override
        public void onRefresh() {
            queryComment(RequestType.Refresh);
        }

        @Override
        public void onLoadMore() {
            queryComment(RequestType.More);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_image:
                    SoftKeyboardUtils.hideSystemKeyBoard(NewsMyCommentActivity.this, mCommentET);
                    finish();
                    break;
                case R.id.comment_reply_sb:
                    clearReplyedUser();
                    break;
                case R.id.comment_btn:
                    addComment();
                    break;
                case R.id.emoji_image:
                    // Showing the picker hides the keyboard and reveals the placeholder view;
                    // DismissListener hides the placeholder again and reopens the keyboard.
                    mSmilePicker.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    SoftKeyboardUtils.hideSystemKeyBoard(NewsMyCommentActivity.this, mCommentET);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                    break;
                case R.id.anonymous_status:
                    // Toggles the selected state that addComment sends as the anonymous flag.
                    mAnonymousStatus.setSelected(!mAnonymousStatus.isSelected());
                    break;
                default:
                    break;
            }
        }
    }

    private class RemovingCommentRunnable implements Runnable {

        private String mCommentId;

        public RemovingCommentRunnable(String commentId) {
            mCommentId = commentId;
        }

        @Override
        public void run() {
            // The synchronous client blocks this worker thread, and the result, which the handler
            // also checks for null, is posted to the main thread.
            NewsHttpClient client = NewsHttpClientFactory
                    .buildSynHttpClient(NewsMyCommentActivity.this);
            StringData result = client.removeNewsComment(mCommentId);
            mHandler.obtainMessage(EVENT_DELETE_COMMENT, result).sendToTarget();
        }
    }

    /**
     * Normal shows the loading view and falls back to the cache; Refresh and RefreshScroll reload
     * page 1 and keep the rows on failure, and RefreshScroll also scrolls to the top; More appends
     * the next page.
     */
    private enum RequestType {
        Normal, Refresh, RefreshScroll, More
    }

    private class AddCommentRunnable implements Runnable {

        private AddingNewsCommentParams mParam;

        public AddCommentRunnable(AddingNewsCommentParams param) {
            mParam = param;
        }

        @Override
        public void run() {
            NewsHttpClient client = NewsHttpClientFactory.buildSynHttpClient(NewsMyCommentActivity.this);
            StringData result = client.publishNewsComment(mParam);
            mHandler.obtainMessage(EVENT_ADD_COMMENT, result).sendToTarget();
        }
    }

    private class QueryingCommentRunnable implements Runnable {

        private RequestType mType;

        public QueryingCommentRunnable(RequestType type) {
            mType = type;
        }

        @Override
        public void run() {
            NewsHttpClient client = NewsHttpClientFactory
                    .buildSynHttpClient(NewsMyCommentActivity.this);
            // Page sent is 1 when mPage is 0, otherwise mPage + 1, with 20 rows per page. Example:
            // after a first load mPage is 1, so More asks for page 2.
            NewsMyCommentListData commentData = client.queryNewsMyCommentList
                    (mPage == 0 ? 1 : mPage + 1, 20);
            Message msg = null;
            // The request type only selects the message code, and the handler uses that code to
            // choose how the list is updated.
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

    private static class CustomHandler extends Handler{
        /**
         * A weak reference, so queued messages do not keep a finished activity alive; messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<NewsMyCommentActivity> mActivityRef;

        public CustomHandler(NewsMyCommentActivity activity){
            mActivityRef = new WeakReference<NewsMyCommentActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            NewsMyCommentActivity activity = mActivityRef.get();
            if(activity == null) {
                return;
            }
            
            if (msg.what == activity.EVENT_COMMENT) {
                activity.handleCommentEvent((NewsMyCommentListData) msg.obj);
            } else if (msg.what == activity.EVENT_MORE) {
                activity.handleMoreCommentEvent((NewsMyCommentListData) msg.obj);
            } else if (msg.what == activity.EVENT_REFRESH) {
                activity.handleRefreshEvent(false, (NewsMyCommentListData) msg.obj);
            } else if (msg.what == activity.EVENT_REFRESH_SCROLL) {
                activity.handleRefreshEvent(true, (NewsMyCommentListData) msg.obj);
            } else if (msg.what == activity.EVENT_DELETE_COMMENT) { 
                activity.handleRemovingCommentEvent((StringData) msg.obj);
            } else if (msg.what == activity.EVENT_ADD_COMMENT) {
                activity.handleAddingCommentEvent((StringData) msg.obj);
            }
        }  
    }
    
    private class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean focus) {
            // The operation layout is visible only while the comment input has focus.
            if (focus) {
                mOperationLayout.setVisibility(View.VISIBLE);
            } else {
                mOperationLayout.setVisibility(View.GONE);
                SoftKeyboardUtils.hideSystemKeyBoard(NewsMyCommentActivity.this, mCommentET);
            }
        }
    }
    
    private class RetryListener implements OnRetryListener {

        @Override
        public void onClick() {
            // Retry repeats the whole first load, including the offline cache fallback.
            loadDataFromServer();
        }
    }
    
    private class DismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            mPlaceholderView.setVisibility(View.GONE);
            SoftKeyboardUtils.ShowKeyboard(NewsMyCommentActivity.this, mCommentET);
        }
    }
}
