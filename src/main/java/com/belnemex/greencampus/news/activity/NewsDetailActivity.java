/*
 * A news detail screen that shows an article in a WebView placed as the header of a paged comment
 * list, and lets the user post, reply to, delete and share comments. Network calls run on
 * short-lived background threads, and each one posts its result to a Handler that applies it on
 * the main thread. The first load shows success only once both the page and the first comment
 * query have finished, and a one-shot timer marks the page as failed if it has not finished in
 * time. Comment paging, the reply target and the retry identity of the last comment post are kept
 * in fields that the handlers read and update.
 */
package com.belnemex.greencampus.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.news.adapter.NewsCommentAdapter;
import com.belnemex.greencampus.news.dialog.ShareNewsPicker;
import com.belnemex.greencampus.news.http.NewsHttpClient;
import com.belnemex.greencampus.news.http.data.NewsComment;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.impl.NewsHttpClientFactory;
import com.belnemex.greencampus.news.http.impl.NewsUrlFactory;
import com.belnemex.greencampus.news.http.params.AddingNewsCommentParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Views marked with ViewId are expected to be bound before onCreate's body runs, because initViews
 * and initListener use them straight away. The EVENT_ constants are the message codes that the
 * runnables send and CustomHandler matches.
 */
public class NewsDetailActivity extends BaseActivity {
    public static final String KEY_NEWS = "news";
    @ViewId(R.id.back_image)
    private ImageView mBackImage;
    @ViewId(R.id.share_image)
    private ImageView mShareImage;
    @ViewId(R.id.comment_list)
    private XListView mCommentLV;
    @ViewId(R.id.comment_operation_layout)
    private LinearLayout mCommentLayout;
    @ViewId(R.id.second_operation_layout)
    private LinearLayout mSecondOperationLayout;
    @ViewId(R.id.comment_reply_sb)
    private TextView mReplyTV;
    @ViewId(R.id.anonymous_status)
    private TextView mAnonymousStatus;
    @ViewId(R.id.emoji_image)
    private ImageView mSmileIV;
    @ViewId(R.id.smile_picker_placeholder)
    private View mPlaceholderView;
    @ViewId(R.id.request_state_view)
    private RequestStateView mRequestStateView;
    @ViewId(R.id.collection_image)
    private ImageView mCollectionImage;

    private WebView mWebView;
    @ViewId(R.id.comment_edittext)
    private EditText mCommentET;
    @ViewId(R.id.comment_btn)
    private Button mCommentBtn;
    private TextView mCommnentCountTV;
    private NewsCommentAdapter mAdapter;
    private NewsDetail mDetail;
    private Timer mTimer;
    /**
     * The page load timeout is 10 seconds, counted from onPageStarted.
     */
    private final long TIME_OUT = 10 * 1000;
    /**
     * Delay in milliseconds before scrolling to a replied comment, so the keyboard has time to
     * resize the window first.
     */
    private final int LONG_SCROLL_DEALLY = 500;

    private final int EVENT_COMMENT = 1;
    private final int EVENT_MORE_COMMENT = 2;
    private final int EVENT_REFRESH_COMMENT = 3;
    private final int EVENT_REFRESH_SCROLL = 4;
    private final int EVENT_ADD_COMMENT = 5;
    private final int EVENT_DELETE_COMMENT = 6;
    private final int EVENT_COLLECTION = 7;
    private final int EVENT_TIME_OUT = 8;
    private final int EVENT_DISCOLLECTION = 9;

    /**
     * True after a failed comment post. A resend of the same text then reuses mUuid and is flagged
     * as a retry.
     */
    private boolean mIsRetry = false;

    /**
     * The reply target, set by signReplyedUser and cleared by clearReplyedUser. When null, a new
     * comment is posted with no reply fields.
     */
    private String mReplyUserId;
    private String mCommentId;
    /**
     * The number of comment pages of 20 that are loaded. 0 means the next query asks for page 1.
     */
    private int mPage;
    private String mUuid;
    /**
     * The text of the most recent post attempt, compared on the next send to decide whether it is
     * a retry.
     */
    private String mFailedConment;
    /**
     * These two flags track the page and the first comment query; the success state is shown only
     * when both are set.
     */
    private boolean mPageIsLoaded = false;
    private boolean mCommentIsRequested = false;
    private ShareNewsPicker mSharePicker;
    private SmilePicker mSmilePicker;
    private CustomAlterDialog mDialog;
    /**
     * Set when a delete is requested, and read when the confirm dialog is accepted.
     */
    private String mDeletingCommentId = null;

    /**
     * Created on the main thread, so the messages that background runnables post are handled on
     * the main thread.
     */
    private CustomHandler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListener();

        // Needs initViews first, since it reads mDetail and uses the WebView and the list.
        loadDataFromServer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kb_activity_discovery_detail;
    }

    /**
     * Changes only ACTION_DOWN. A press outside the comment bar while the input is focused closes
     * editing and drops the reply target, and that press is not passed to any view. Other actions
     * take the window then onTouchEvent path directly.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(mCommentLayout, ev)) {
                mCommentET.clearFocus();
                clearReplyedUser();
                result = false;
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        } else {
            result = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void finish() {
        // The possibly updated detail (comment count, collect id) is handed back to the caller
        // through callbackForResult with RESULT_OK, every time the screen finishes.
        Intent intent = new Intent();
        intent.putExtra(KEY_NEWS, mDetail);
        callbackForResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Returns true only when the comment input has focus and the touch's raw Y lies outside v's
     * vertical bounds. For example, with top 1700 and height 150, y 1200 gives true and y 1750
     * gives false. The bounds are exclusive, so y 1700 also gives true. A null v gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && mCommentET.isFocused()) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            if (event.getRawY() > top && event.getRawY() < bottom) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        // mDetail is used without a null check from here on, so the caller must pass a NewsDetail
        // under KEY_NEWS.
        mDetail = (NewsDetail) getIntent().getSerializableExtra(KEY_NEWS);
        mDialog = new CustomAlterDialog(this);
        mDialog.setMessage(R.string.delete_comment_confrim);
        mSharePicker = new ShareNewsPicker(this);
        mSmilePicker = new SmilePicker(this, mCommentET);
        mRequestStateView.setContentViewId(R.id.comment_area);
        // The header is inflated with the list as its layout parent but not attached.
        // addHeaderView attaches it, so the article scrolls together with the comments.
        View headView = LayoutInflater.from(this).inflate(R.layout.kb_view_commnent_head,
                mCommentLV, false);
        mWebView = (WebView) headView.findViewById(R.id.discovery_content);
        mCommnentCountTV = (TextView) headView.findViewById(R.id.comment_count_title);
        // The count title stays hidden until a comment query returns at least one comment.
        mCommnentCountTV.setVisibility(View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        mCommentLV.addHeaderView(headView);
        mAdapter = new NewsCommentAdapter(this, new ArrayList<NewsComment>());
        mCommentLV.setAdapter(mAdapter);
        // A non-empty collectId means the article is already collected, which sets the selected
        // look of the collection icon.
        mCollectionImage.setSelected(!StringUtils.isNullOrEmpty(mDetail.collectId));
        mCollectionImage.setVisibility(View.GONE);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBackImage.setOnClickListener(listener);
        mCommentBtn.setOnClickListener(listener);
        mReplyTV.setOnClickListener(listener);
        mShareImage.setOnClickListener(listener);
        mAnonymousStatus.setOnClickListener(listener);
        mSmileIV.setOnClickListener(listener);
        mCollectionImage.setOnClickListener(listener);
        mCommentET.setOnFocusChangeListener(new FocusChangeListener());
        mCommentLV.setXListViewListener(new LoadDataListener());
        // The confirm dialog deletes whatever id onDelete last stored. The id is stored before the
        // user can press confirm.
        mDialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {

            @Override
            public void Onclick() {
                removeComment(mDeletingCommentId);
            }
        });
        mAdapter.setOnDeleteListener(new NewsCommentAdapter.OnDeleteListener() {

            @Override
            public void onDelete(String commentId) {
                mDialog.show();
                mDeletingCommentId = commentId;
            }
        });
        mAdapter.setOnReplyListener(new NewsCommentAdapter.OnReplyListener() {

            @Override
            public void onReply(int position, NewsComment comment) {
                signReplyedUser(position, comment);
            }
        });
        mSmilePicker.setOnDismissListener(new DismissListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
        mWebView.setWebViewClient(new CustomWebViewClient());
    }

    /**
     * The WebView stays hidden while it loads. CustomWebViewClient.onPageFinished shows it again
     * unless the load has already been marked failed.
     */
    private void loadPage() {
        mWebView.setVisibility(View.GONE);
        mWebView.clearView();
        mWebView.loadUrl(NewsUrlFactory.getNewsContentUrl(mDetail.id));
    }

    /**
     * Without a connection, only the network status is shown and nothing is requested. Otherwise
     * the page and the first comment query start together, with both readiness flags reset so a
     * retry starts clean.
     */
    private void loadDataFromServer() {
        if (NetworkUtils.isConnectivityActive(this)) {
            mPageIsLoaded = false;
            mCommentIsRequested = false;
            loadPage();
            queryComment(RequestType.Normal);
            mRequestStateView.showRequestStatus();
        } else {
            mRequestStateView.showNetWorkStatus();
        }
    }

    private void collectNews() {
        if (UserDetailsManager.isLogined(this)) {
            Thread thread = new Thread(new CollectionRunnable(mDetail.id));
            thread.start();
        } else {
            login();
        }
    }

    private void discollectNews() {
        if (UserDetailsManager.isLogined(this)) {
            Thread thread = new Thread(new DiscollectionRunnable(mDetail.collectId));
            thread.start();
        } else {
            login();
        }
    }

    /**
     * Whether the article is collected decides the action: an empty collectId sends a collect
     * request, otherwise the stored collectId is used to remove it.
     */
    private void collectOrDiscolllect() {
        if (StringUtils.isNullOrEmpty(mDetail.collectId)) {
            collectNews();
        } else {
            discollectNews();
        }
    }

    /**
     * Handles the first comment query. An empty result leaves the adapter unchanged and turns off
     * load-more. The success state is shown here only if the page has already finished; otherwise
     * onPageFinished shows it. A failed query marks the whole request as failed while it is still
     * querying.
     */
    private void handleCommentEvent(NewsComment.NewsCommentData commentData) {
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData != null && commentData.mData.data != null
                    && commentData.mData.data.size() > 0) {
                // The first page is now loaded, so the next load-more asks for page 2.
                mPage = 1;
                mAdapter.setData(commentData.mData.data);
                mCommnentCountTV.setText(getString(R.string.kb_comment, commentData.mData.count));
                mCommnentCountTV.setVisibility(View.VISIBLE);
                mDetail.commentCount = commentData.mData.count;

                // Load-more stays enabled while fewer comments are shown than the server total.
                // For example, 20 of 45 keeps it on, and 20 of 20 turns it off.
                if (mAdapter.getCount() >= commentData.mData.count) {
                    mCommentLV.setPullLoadEnable(false);
                } else {
                    mCommentLV.setPullLoadEnable(true);
                }
            } else {
                mDetail.commentCount = 0;
                mCommentLV.setPullLoadEnable(false);
            }

            if (mPageIsLoaded && mRequestStateView.isQueryingState()) {
                mRequestStateView.showSuccessfulStatus();
            }

            mCommentIsRequested = true;
        } else if (mRequestStateView.isQueryingState()) {
            mRequestStateView.showFailedStatus();
        }
    }

    /**
     * Runs from the page timer. It only changes a state that is still querying, so a load that has
     * already failed or succeeded is left alone.
     */
    private void handleTimeoutEvent() {
        if (mRequestStateView.isQueryingState()) {
            mRequestStateView.showFailedStatus();
        }
    }

    /**
     * The footer's loading state is stopped before anything else, so it also stops on failure,
     * when paging and the adapter stay unchanged.
     */
    private void handleMoreCommentEvent(NewsComment.NewsCommentData commentData) {
        mCommentLV.stopLoadMore();

        if (commentData != null && commentData.mResultCode == 1
                && commentData.mData != null) {
            if (commentData.mData.data != null && commentData.mData.data.size() > 0) {
                mAdapter.addData(commentData.mData.data);
                mCommnentCountTV.setText(getString(R.string.kb_comment, commentData.mData.count));
                mCommnentCountTV.setVisibility(View.VISIBLE);

                // Counts the page only when it added comments. For example, with mPage 1, page 2
                // is requested and mPage becomes 2, so the next request is page 3.
                mPage++;
            }

            // With a total of 45, the second page gives 40 and keeps load-more on, and the third
            // gives 45 and turns it off.
            if (mAdapter.getCount() >= commentData.mData.count) {
                mCommentLV.setPullLoadEnable(false);
            } else {
                mCommentLV.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Used by pull-to-refresh (needScroll false) and after adding or deleting a comment
     * (needScroll true). Unlike the first load, an empty result clears the list and hides the
     * count title.
     */
    private void handleRefreshingCommentEvent(NewsComment.NewsCommentData commentData, boolean needScroll) {
        mCommentLV.stopRefresh();
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData != null && commentData.mData.data != null
                    && commentData.mData.data.size() > 0) {
                mPage = 1;
                mAdapter.setData(commentData.mData.data);
                mCommnentCountTV.setText(getString(R.string.kb_comment, commentData.mData.count));
                mCommnentCountTV.setVisibility(View.VISIBLE);
                mDetail.commentCount = commentData.mData.count;

                if (mAdapter.getCount() >= commentData.mData.count) {
                    mCommentLV.setPullLoadEnable(false);
                } else {
                    mCommentLV.setPullLoadEnable(true);
                }
            } else {
                mAdapter.setData(new ArrayList<NewsComment>());
                mCommnentCountTV.setVisibility(View.GONE);
                mDetail.commentCount = 0;
                mCommentLV.setPullLoadEnable(false);
            }

            if (needScroll) {
                // Scrolls past the header views to the first comment.
                mCommentLV.smoothScrollToPosition(mCommentLV.getHeaderViewsCount());
            }
        }
    }

    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The send button comes back for every result. A login code other than 1 sends the user to log
     * in. Result 1 clears the retry flag and reloads. Result 4 shows a toast and still reloads.
     * Result 99 keeps the text for editing. Any other result, including null, marks the next send
     * of the same text as a retry.
     */
    private void handleAddingCommentEvent(JsonData.StringData data) {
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
     * Reloads from page 1 and scrolls to the top of the comments, then empties the input and drops
     * focus, which hides the keyboard.
     */
    private void updateComment() {
        queryComment(RequestType.RefreshScroll);
        mCommentET.setText("");
        mCommentET.clearFocus();
        clearReplyedUser();
    }

    /**
     * A successful delete reloads the first page and scrolls to it, because positions and the
     * total change.
     */
    private void handleRemovingCommentEvent(JsonData.StringData data) {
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
     * On success the server's returned data becomes the collectId, which later discollect requests
     * send.
     */
    private void handleCollectionEvent(JsonData.StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(this, R.string.kb_collection_ok);
            mDetail.collectId = data.mData;
            mCollectionImage.setSelected(true);
        } else {
            ToastUtils.showToast(this, R.string.kb_collection_error);
        }
    }

    private void handleDiscollectionEvent(JsonData.StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(this, R.string.kb_discollection_ok);
            mDetail.collectId = null;
            mCollectionImage.setSelected(false);
        } else {
            ToastUtils.showToast(this, R.string.kb_discollection_error);
        }
    }

    /**
     * Unnamed commenters get the anonymous label written into the comment object itself, so the
     * adapter's item keeps that name. The delayed scroll moves the list to the tapped comment
     * after its header views once the keyboard is up.
     */
    private void signReplyedUser(final int position, NewsComment comment) {
        mReplyUserId = comment.userId;
        mCommentId = comment.id;
        mReplyTV.setVisibility(View.VISIBLE);
        if (StringUtils.isNullOrEmpty(comment.nickName)) {
            comment.nickName = getString(R.string.anonymous);
        }
        mReplyTV.setText(getString(R.string.comm_reply_somebody, comment.nickName));
        SoftKeyboardUtils.ShowKeyboard(this, mCommentET);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCommentLV.smoothScrollToPosition(position + mCommentLV.getHeaderViewsCount());
            }
        }, LONG_SCROLL_DEALLY);
    }

    /**
     * Any running timer is cancelled first, so only one is active. The task is scheduled with a
     * period, but it cancels the timer on its first run, so it fires at most once, about 10
     * seconds after the page starts.
     */
    private void startTimer() {
        purgeTimer();
        mTimer = new Timer();
        TimerTask timeTask = new TimerTask() {

            @Override
            public void run() {
                purgeTimer();
                mHandler.obtainMessage(EVENT_TIME_OUT).sendToTarget();
            }
        };

        mTimer.schedule(timeTask, TIME_OUT, TIME_OUT);
    }

    /**
     * Synchronized because it is called from both the main thread and the timer's own thread.
     */
    private synchronized void purgeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    private void removeComment(String commentId) {
        Thread thread = new Thread(new RemovingCommentRunnable(commentId));
        thread.start();
    }

    /**
     * Every request type other than More resets paging to 0, so it fetches page 1.
     */
    private void queryComment(RequestType type) {
        if (type != RequestType.More) {
            mPage = 0;
        }

        Thread thread = new Thread(new QueryingCommentRunnable(type));
        thread.start();
    }

    /**
     * Checks are done in order: connection, non-empty text, no expressions, then login. Only a
     * request that passes all of them disables the button, which stays disabled until
     * handleAddingCommentEvent runs.
     */
    private void addComment() {
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        } else {
            String commentContent = mCommentET.getText().toString();

            if (StringUtils.isNullOrEmpty(commentContent)) {
                ToastUtils.showToast(this, R.string.comment_content_null);
            } else if (StringUtils.isIncludeExpression(commentContent)) {
                ToastUtils.showToast(this, R.string.include_expression);
            } else if (!UserDetailsManager.isLogined(this)) {
                login();
            } else {
                mCommentBtn.setEnabled(false);
                AddingNewsCommentParams params = new AddingNewsCommentParams();
                params.setNewsId(mDetail.id);
                params.setContent(commentContent);

                if (mReplyUserId != null) {
                    params.setReplyUserId(mReplyUserId);
                }

                if (mCommentId != null) {
                    params.setCommentId(mCommentId);
                }

                // The unique id is reused only when retrying the same content that failed before
                if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }

                // For example, if sending "hi" failed, the next "hi" reuses the same id with retry
                // set, but "hello" gets a new id and is sent as a new post.
                if (mIsRetry && !commentContent.equals(mFailedConment)) {
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }

                params.setRetry(mIsRetry);
                params.setUniqueId(mUuid);
                params.setAnonym(mAnonymousStatus.isSelected());

                Thread thread = new Thread(new AddCommentRunnable(params));
                thread.start();

                // Recorded for every send, so a later failure can be compared with the text that
                // is sent next.
                mFailedConment = commentContent;
            }
        }
    }

    private void clearReplyedUser() {
        mReplyTV.setVisibility(View.GONE);
        mReplyUserId = null;
        mCommentId = null;
    }

    /**
     * The extra operation row is shown only while the input has focus, and the keyboard is hidden
     * when focus leaves.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean focus) {
            if (focus) {
                mSecondOperationLayout.setVisibility(View.VISIBLE);
            } else {
                mSecondOperationLayout.setVisibility(View.GONE);
                SoftKeyboardUtils.hideSystemKeyBoard(NewsDetailActivity.this, mCommentET);
            }
        }
    }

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

    /**
     * Dispatches by view id. The emoji case hides the keyboard and shows a placeholder in its
     * place while the picker is open.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_image:
                    SoftKeyboardUtils.hideSystemKeyBoard(NewsDetailActivity.this, mCommentET);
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
                    SoftKeyboardUtils.hideSystemKeyBoard(NewsDetailActivity.this, mCommentET);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                    break;
                case R.id.anonymous_status:
                    mAnonymousStatus.setSelected(!mAnonymousStatus.isSelected());
                    break;
                case R.id.share_image:
                    mSharePicker.setData(mDetail);
                    mSharePicker.showAtLocation(view, Gravity.CENTER, 0, 0);
                    break;
                case R.id.collection_image:
                    collectOrDiscolllect();
                    break;
            }
        }
    }

    private class DismissListener implements
            PopupWindow.OnDismissListener {

        /**
         * Closing the emoji picker removes the placeholder and brings the keyboard back for the
         * input.
         */
        @Override
        public void onDismiss() {
            mPlaceholderView.setVisibility(View.GONE);
            SoftKeyboardUtils.ShowKeyboard(NewsDetailActivity.this, mCommentET);
        }
    }

    private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            loadDataFromServer();
        }
    }

    /**
     * Controls the load timer and the page part of the first-load state. The timer starts on
     * onPageStarted and stops on onPageFinished.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startTimer();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            purgeTimer();
            // If the timer or an error already marked the load as failed, the page stays hidden
            // and does not count as loaded.
            if (!mRequestStateView.isShowFailedState()) {
                mWebView.setVisibility(View.VISIBLE);

                mPageIsLoaded = true;
                if (mCommentIsRequested && mRequestStateView.isQueryingState()) {
                    mRequestStateView.showSuccessfulStatus();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mRequestStateView.isQueryingState()) {
                mRequestStateView.showFailedStatus();
            }
        }

        /**
         * Returning false keeps links inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Posts one comment with a synchronous client on its own thread and forwards the raw result,
     * which may be null, to the handler.
     */
    private class AddCommentRunnable implements Runnable {
        private AddingNewsCommentParams mParam;

        public AddCommentRunnable(AddingNewsCommentParams param) {
            mParam = param;
        }

        @Override
        public void run() {
            NewsHttpClient client = NewsHttpClientFactory.buildSynHttpClient(NewsDetailActivity.this);
            JsonData.StringData result = client.publishNewsComment(mParam);
            mHandler.obtainMessage(EVENT_ADD_COMMENT, result).sendToTarget();
        }
    }

    private enum RequestType {
        Normal, Refresh, RefreshScroll, More
    }

    /**
     * Reads mPage when it runs on its thread. With mPage 0 it asks for page 1, otherwise for page
     * mPage + 1, with 20 comments per page. The request type picks the message code, and so the
     * handler method.
     */
    private class QueryingCommentRunnable implements Runnable {
        private RequestType mType;

        public QueryingCommentRunnable(RequestType type) {
            mType = type;
        }

        @Override
        public void run() {
            NewsHttpClient client = NewsHttpClientFactory.buildSynHttpClient(NewsDetailActivity.this);
            NewsComment.NewsCommentData commentData = client.queryNewsComment(mDetail.id,
                    mPage == 0 ? 1 : mPage + 1, 20);
            Message msg;
            if (mType == RequestType.More) {
                msg = mHandler.obtainMessage(EVENT_MORE_COMMENT, commentData);
            } else if (mType == RequestType.Refresh) {
                msg = mHandler.obtainMessage(EVENT_REFRESH_COMMENT, commentData);
            } else if (mType == RequestType.RefreshScroll) {
                msg = mHandler.obtainMessage(EVENT_REFRESH_SCROLL, commentData);
            } else {
                msg = mHandler.obtainMessage(EVENT_COMMENT, commentData);
            }

            msg.sendToTarget();
        }
    }

    private class CollectionRunnable implements Runnable {
        private String mNewsId;

        public CollectionRunnable(String discoveryId) {
            this.mNewsId = discoveryId;
        }

        @Override
        public void run() {
        }
    }

    private class DiscollectionRunnable implements Runnable {

        private String mCollectId;

        public DiscollectionRunnable(String collectId) {
            mCollectId = collectId;
        }

        @Override
        public void run() {
        }
    }

    private class RemovingCommentRunnable implements Runnable {
        private String mCommentId;

        public RemovingCommentRunnable(String commentId) {
            this.mCommentId = commentId;
        }

        @Override
        public void run() {
            NewsHttpClient client = NewsHttpClientFactory.buildSynHttpClient(NewsDetailActivity.this);
            JsonData.StringData result = client.removeNewsComment(mCommentId);
            mHandler.obtainMessage(EVENT_DELETE_COMMENT, result).sendToTarget();
        }
    }

    /**
     * Static, and holds the activity only weakly, so queued results do not keep a closed screen
     * reachable. Messages that arrive after the activity is collected are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<NewsDetailActivity> mActivityRef;

        public CustomHandler(NewsDetailActivity activity) {
            mActivityRef = new WeakReference<NewsDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsDetailActivity activity = mActivityRef.get();
            if (activity != null) {
                // Each message code maps to one handler, and the two refresh codes differ only in
                // whether the list scrolls afterwards.
                if (msg.what == activity.EVENT_COMMENT) {
                    activity.handleCommentEvent((NewsComment.NewsCommentData) msg.obj);
                } else if (msg.what == activity.EVENT_MORE_COMMENT) {
                    activity.handleMoreCommentEvent((NewsComment.NewsCommentData) msg.obj);
                } else if (msg.what == activity.EVENT_REFRESH_COMMENT) {
                    activity.handleRefreshingCommentEvent((NewsComment.NewsCommentData) msg.obj, false);
                } else if (msg.what == activity.EVENT_REFRESH_SCROLL) {
                    activity.handleRefreshingCommentEvent((NewsComment.NewsCommentData) msg.obj, true);
                } else if (msg.what == activity.EVENT_DELETE_COMMENT) {
                    activity.handleRemovingCommentEvent((JsonData.StringData) msg.obj);
                } else if (msg.what == activity.EVENT_COLLECTION) {
                    activity.handleCollectionEvent((JsonData.StringData) msg.obj);
                } else if (msg.what == activity.EVENT_DISCOLLECTION) {
                    activity.handleDiscollectionEvent((JsonData.StringData) msg.obj);
                } else if (msg.what == activity.EVENT_ADD_COMMENT) {
                    activity.handleAddingCommentEvent((JsonData.StringData) msg.obj);
                } else if (msg.what == activity.EVENT_TIME_OUT) {
                    activity.handleTimeoutEvent();
                }
            }
        }
    }
}
