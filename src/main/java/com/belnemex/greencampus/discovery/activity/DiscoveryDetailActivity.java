/*
 * Shows one discovery item: its HTML body in a WebView that sits as the header of a paged comment
 * list, with a bottom bar for posting, replying, deleting, sharing and collecting. Each server
 * call runs on its own new Thread with a synchronous client and posts its raw result to
 * CustomHandler, which maps the message code to a handle method on the main thread. The first load
 * reports success only once both the page has finished (mPageIsLoaded) and the first comment query
 * has succeeded (mCommentIsRequested), whichever comes last. A ten-second timer started when the
 * page begins loading marks a still-pending load as failed. On finish, the possibly updated
 * DiscoveryDetail is passed to callbackForResult with RESULT_OK.
 */
package com.belnemex.greencampus.discovery.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.adapter.DiscoveryCommentAdapter;
import com.belnemex.greencampus.discovery.adapter.DiscoveryCommentAdapter.OnDeleteListener;
import com.belnemex.greencampus.discovery.adapter.DiscoveryCommentAdapter.OnReplyListener;
import com.belnemex.greencampus.discovery.dialog.SharePicker;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment.DiscoveryCommentData;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryUrlFactory;
import com.belnemex.greencampus.discovery.http.params.AddingDiscoveryCommentParams;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog.OnConfirmClickListener;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.RequestStateView.OnRetryListener;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.framework.widget.XListView.IXListViewListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DiscoveryDetailActivity extends BaseActivity {

    /**
     * Intent extra key used both to read the DiscoveryDetail in initViews and to send it back from
     * finish.
     */
    public static final String KEY_DISCOVERY = "discovery";
    
    @ViewId(R.id.request_state_view)
    private RequestStateView mRequestStateView;
    
    @ViewId(R.id.second_operation_layout)
    private LinearLayout mSecondOperationLayout;
    
    @ViewId(R.id.back_image)
    private ImageView mBackImage;
    
    @ViewId(R.id.share_image)
    private ImageView mShareImage;
    
    @ViewId(R.id.comment_list)
    private XListView mCommentLV;
    
    @ViewId(R.id.emoji_image)
    private ImageView mSmileIV;
    
    @ViewId(R.id.comment_btn)
    private Button mCommentBtn;
    
    @ViewId(R.id.comment_edittext)
    private EditText mCommentET;
    
    @ViewId(R.id.anonymous_status)
    private TextView mAnonymousStatus;
    
    @ViewId(R.id.comment_reply_sb)
    private TextView mReplyTV;
    
    /**
     * Not bound by ViewId because it lives in the inflated list header, not the activity layout;
     * initViews looks it up by hand.
     */
    private TextView mCommnentCountTV;
    
    @ViewId(R.id.comment_operation_layout)
    private LinearLayout mCommentLayout;
    
    @ViewId(R.id.smile_picker_placeholder)
    private View mPlaceholderView;
    
    @ViewId(R.id.collection_image)
    private ImageView mCollectionImage;
    
    /**
     * Also part of the list header; its load callbacks drive the timeout timer and mPageIsLoaded.
     */
    private WebView mWebView;
    
    /**
     * Unique id sent with each new comment; reused only when the same failed text is sent again
     * (see addComment).
     */
    private String mUuid;
    
    private SmilePicker mSmilePicker;
    
    private SharePicker mSharePicker;
    
    private CustomAlterDialog mDialog;
    
    /**
     * Changed in place (commentNum, collectId) so that finish can return the updated values.
     */
    private DiscoveryDetail mDetail;
    
    /**
     * Holds the activity weakly, so results arriving after the activity is gone are dropped.
     */
    private CustomHandler mHandler = new CustomHandler(this);
    
    private DiscoveryCommentAdapter mAdapter;
    
    /**
     * Last comment page loaded; 0 means none yet, and the query asks for page 1 when it is 0,
     * otherwise for mPage + 1.
     */
    private int mPage;
    
    /**
     * Set together with mCommentId by signReplyedUser and cleared by clearReplyedUser; while set,
     * the next post becomes a reply.
     */
    private String mReplyUserId;
    
    private String mCommentId;
    
    /**
     * Created only by startTimer and cancelled by purgeTimer.
     */
    private Timer mTimer;
    
    /**
     * Page-load timeout in milliseconds, so 10 seconds.
     */
    private final long TIME_OUT = 10000;
    
    /**
     * Delay in milliseconds before scrolling to a replied comment, leaving the soft keyboard time
     * to open.
     */
    private final int LONG_SCROLL_DEALLY = 500;
    
    /**
     * Message codes posted by the worker runnables and the timer; CustomHandler maps each code to
     * one handle method.
     */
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
     * Set when adding a comment fails with a general error, so the next send of the same text
     * reuses mUuid.
     */
    private boolean mIsRetry = false;
    
    /**
     * This flag and the next must both be true before the state view turns to success; each result
     * handler checks the other flag.
     */
    private boolean mPageIsLoaded = false;
    
    private boolean mCommentIsRequested = false;
    
    /**
     * Text of the last sent comment, recorded on every send, not only on failure; addComment
     * compares it to decide whether a send is a retry.
     */
    private String mFailedConment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initListener, which attaches listeners to mDialog, mAdapter,
        // mSmilePicker and mWebView created there.
        initViews();
        initListener();
        loadDataFromServer();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.kb_activity_discovery_detail;
    }

    /**
     * Intercepts the touch that starts a gesture so a tap outside the comment bar closes input
     * before any view sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Outside the bar while the field has focus: focus is dropped (FocusChangeListener
            // then hides the keyboard and the second bar), the reply target is cleared, and the
            // touch is not dispatched.
            if (isShouldHideInput(mCommentLayout, ev)) {
                mCommentET.clearFocus();
                clearReplyedUser();
                return false;
            }
            else {
                return super.dispatchTouchEvent(ev);
            }
        }
        // Later events in a gesture go to the window first and then, if unhandled, to
        // onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    
    @Override
    public void finish() {
        // Any call to finish, including the back image, sends mDetail back so the caller sees new
        // comment counts and collect state.
        Intent data = new Intent();
        data.putExtra(KEY_DISCOVERY, mDetail);
        callbackForResult(Activity.RESULT_OK, data);
        super.finish();
    }
    
    // A touch outside the vertical bounds of the comment bar hides the input
    public boolean isShouldHideInput(View v, MotionEvent event) {   
        // Only the vertical position is tested and both bounds are exclusive. With the bar at top
        // 1500 and height 120, a touch at rawY 1550 keeps input, while 1400 or exactly 1500 hides
        // it.
        boolean result = false;
        // When the field has no focus, the result stays false and touches pass through normally.
        if (v != null && mCommentET.isFocused()) {  
            int[] l = { 0, 0 };   
            v.getLocationInWindow(l);   
            int top = l[1];    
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
        // Every later path reads mDetail.id or mDetail.collectId, so callers must supply this
        // extra.
        mDetail = (DiscoveryDetail)getIntent().getSerializableExtra(KEY_DISCOVERY);
        mDialog = new CustomAlterDialog(this);
        mDialog.setMessage(R.string.delete_comment_confrim);
        mSharePicker = new SharePicker(this);
        mSmilePicker = new SmilePicker(this, mCommentET);
        mRequestStateView.setContentViewId(R.id.comment_area);
        // Inflated against the list so its layout params resolve, but with attachToRoot false
        // because it is added as a header below.
        View headView = LayoutInflater.from(this).inflate(R.layout.kb_view_commnent_head, mCommentLV, false);
        mWebView = (WebView)headView.findViewById(R.id.discovery_content);
        mCommnentCountTV = (TextView)headView.findViewById(R.id.comment_count_title);
        mCommnentCountTV.setVisibility(View.GONE);
        // JavaScript is on for the page; on API 16 and later, file URLs are barred from reading
        // other file or universal content. Those two settings only exist from Jelly Bean onward,
        // hence the version check.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // The header is added before setAdapter, which older ListView versions require.
        mCommentLV.addHeaderView(headView);    
        mAdapter = new DiscoveryCommentAdapter(this, new ArrayList<DiscoveryComment>());
        mCommentLV.setAdapter(mAdapter);
        // Collected means a non-empty collectId; collectOrDiscolllect uses the same test to pick
        // the action.
        mCollectionImage.setSelected(!StringUtils.isNullOrEmpty(mDetail.collectId));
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
        // Confirm deletes whatever id the delete listener below stored last; storing it after show
        // is enough because confirming needs a later tap.
        mDialog.setOnConfirmClikListener(new OnConfirmClickListener() {
            @Override
            public void Onclick() {
                removeComment(mDeletingCommentId);
            }
        });
        
        mAdapter.setOnDeleteListener(new OnDeleteListener() {
            @Override
            public void onDelete(String commentId) {
                mDialog.show();
                mDeletingCommentId = commentId;
            }
        });
        
        mAdapter.setOnReplyListener(new OnReplyListener() {
            @Override
            public void onReply(int position, DiscoveryComment comment) {
                signReplyedUser(position, comment);
            }
        });
        // When the emoji picker closes, the placeholder is hidden and the keyboard comes back.
        mSmilePicker.setOnDismissListener(new DismissListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
        mWebView.setWebViewClient(new CustomWebViewClient());
    }
    
    /**
     * Hides the WebView and clears its old content so that a retry starts blank; onPageFinished
     * shows it again.
     */
    private void loadPage() {
        mWebView.setVisibility(View.GONE);
        mWebView.clearView();
        mWebView.loadUrl(DiscoveryUrlFactory.getHtmlContentUrl(mDetail.id));
    }
    
    /**
     * Resets both readiness flags, then starts the page load and the first comment query in
     * parallel. Without a network only the network state is shown; RetryListener calls back here.
     */
    private void loadDataFromServer() {
        if (NetworkUtils.isConnectivityActive(this)) {
            mPageIsLoaded = false;
            mCommentIsRequested = false;
            loadPage();
            queryComment(RequestType.Normal);
            mRequestStateView.showRequestStatus();
        }
        else {
            mRequestStateView.showNetWorkStatus();
        }
    }
    
    private void collectDiscovery() {
        // Not logged in: opens LoginActivity and sends no request.
        if (UserDetailsManager.isLogined(this)) {
            Thread thread = new Thread(new CollectionRunnable(mDetail.id));
            thread.start();
        }
        else {
            login();
        }
        
    }
    
    private void discollectDiscovery() {
        if (UserDetailsManager.isLogined(this)) {
            // Uncollecting sends the stored collect id, not the discovery id.
            Thread thread = new Thread(new DiscollectionRunnable(mDetail.collectId));
            thread.start();
        }
        else {
            login();
        }
        
    }
    
    private void collectOrDiscolllect() {
        // A null or empty collectId means the item is not collected yet, so the tap collects it;
        // otherwise it uncollects it.
        if (StringUtils.isNullOrEmpty(mDetail.collectId)) {
            collectDiscovery();
        }
        else {
            discollectDiscovery();
        }
    }
    
    /**
     * Handles the first-load comment result; result code 1 means success.
     */
    private void handleCommentEvent(DiscoveryCommentData commentData) {
        if ((commentData != null) && (commentData.mResultCode == 1)) {
            if (commentData.mData != null && commentData.mData.data != null &&
                    commentData.mData.data.size() > 0) {
                // Pull-to-load stays enabled while the adapter holds fewer rows than the server
                // total: 20 of 45 enables it, 45 of 45 disables it.
                mPage = 1;
                mAdapter.setData(commentData.mData.data);
                mCommnentCountTV.setText(this.getString(R.string.kb_comment, commentData.mData.count));
                mCommnentCountTV.setVisibility(View.VISIBLE);
                mDetail.commentNum = commentData.mData.count;
                if (mAdapter.getCount() >= commentData.mData.count) {
                    mCommentLV.setPullLoadEnable(false);
                }
                else {
                    mCommentLV.setPullLoadEnable(true);
                }
            }
            else {
                // With no comments the count title stays hidden from initViews and paging is
                // turned off.
                mDetail.commentNum = 0;
                mCommentLV.setPullLoadEnable(false);
            }
            
            // If the page has not finished yet, onPageFinished shows success later because
            // mCommentIsRequested is now true.
            if (mPageIsLoaded && mRequestStateView.isQueryingState()) {
                mRequestStateView.showSuccessfulStatus();
            }
            mCommentIsRequested = true;
        }
        else {
            // Failure only replaces a still-pending query state, so a failure shown earlier by the
            // timeout stays as it is.
            if (mRequestStateView.isQueryingState()) {
                mRequestStateView.showFailedStatus();
            }
        }
    }
    
    /**
     * Only turns a pending load into failure; a later onPageFinished then sees the failed state
     * and leaves the page hidden.
     */
    private void handleTimeoutEvent() {
        if (mRequestStateView.isQueryingState()) {
            mRequestStateView.showFailedStatus();
        }
    }
    
    private void handleMoreCommentEvent(DiscoveryCommentData commentData) {
        // Stops the footer spinner first so it ends whatever the outcome.
        mCommentLV.stopLoadMore();
        if (commentData != null && commentData.mResultCode == 1 && commentData.mData != null) {
            if (commentData.mData.data != null && commentData.mData.data.size() > 0) {
                mAdapter.addData(commentData.mData.data);
                mCommnentCountTV.setText(this.getString(R.string.kb_comment, commentData.mData.count));
                mCommnentCountTV.setVisibility(View.VISIBLE);
                // mPage grows only when rows arrive, so an empty page is asked for again next
                // time: from mPage 1, page 2 is requested, and 20 rows make mPage 2. The count is
                // not written to mDetail here.
                mPage++;
            }
            if (mAdapter.getCount() >= commentData.mData.count) {
                mCommentLV.setPullLoadEnable(false);
            }
            else {
                mCommentLV.setPullLoadEnable(true);
            }
        }
    }
    
    /**
     * Same rules as handleCommentEvent, but an empty result clears the list and hides the title,
     * and failures leave the list and state view untouched.
     */
    private void handleRefreshingCommentEvent(DiscoveryCommentData commentData, boolean needScroll) {
        mCommentLV.stopRefresh();
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData != null && commentData.mData.data != null &&
                    commentData.mData.data.size() > 0) {
                mPage = 1;
                mAdapter.setData(commentData.mData.data);
                mCommnentCountTV.setText(this.getString(R.string.kb_comment, commentData.mData.count));
                mCommnentCountTV.setVisibility(View.VISIBLE);
                mDetail.commentNum = commentData.mData.count;
                if (mAdapter.getCount() >= commentData.mData.count) {
                    mCommentLV.setPullLoadEnable(false);
                }
                else {
                    mCommentLV.setPullLoadEnable(true);
                }
            }
            else {
                mAdapter.setData(new ArrayList<DiscoveryComment>());
                mCommnentCountTV.setVisibility(View.GONE);
                mDetail.commentNum = 0;
                mCommentLV.setPullLoadEnable(false);
            }
            if (needScroll) {
                // Position 0 is the WebView header, so the header count is the position of the
                // first comment row.
                mCommentLV.smoothScrollToPosition(mCommentLV.getHeaderViewsCount());
            }
        }
    }
    
    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
    
    private void handleAddingCommentEvent(StringData data) {
        // Re-enabled first, since addComment disabled it for every request that was sent.
        mCommentBtn.setEnabled(true);
        // The login code is checked before the result code, so a lost session always leads to
        // login.
        if (data != null && data.mLoginCode != 1) {
            login();
        }
        else if (data != null && data.mResultCode == 1) {
            mIsRetry = false;
            updateComment();
        }
        else if (data != null && data.mResultCode == 4) {
            ToastUtils.showToast(this, R.string.comment_not_exist);
            updateComment();
        }
        else if (data != null && data.mResultCode == 99) {
            ToastUtils.showToast(this, R.string.illegal_keywords);
        }
        else {
            // Covers null results too; mIsRetry lets the next send of the same text reuse the
            // unique id.
            ToastUtils.showToast(this, R.string.add_comment_failed);
            mIsRetry = true;
        }
    }
    
    /**
     * Refreshes with scroll and empties the field; clearing focus also hides the keyboard and
     * second bar through FocusChangeListener.
     */
    private void updateComment() {
        queryComment(RequestType.RefreshScroll);
        mCommentET.setText("");
        mCommentET.clearFocus();
        clearReplyedUser();
    }
    
    private void handleRemovingCommentEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        }
        else if (data != null && data.mResultCode == 1) {
            // On success the list is reloaded from page 1 and scrolled to the first comment.
            queryComment(RequestType.RefreshScroll);
            ToastUtils.showToast(this, R.string.remove_comment_success);
        }
        else {
            ToastUtils.showToast(this, R.string.remove_comment_failed);
        }
    }
    
    private void handleCollectionEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        }
        else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(this, R.string.kb_collection_ok);
            // The server returns the new collect id in mData; keeping it lets the next tap
            // uncollect.
            mDetail.collectId = data.mData;
            mCollectionImage.setSelected(true);
        }
        else {
            ToastUtils.showToast(this, R.string.kb_collection_error);
        }
    }
    
    private void handleDiscollectionEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        }
        else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(this, R.string.kb_discollection_ok);
            mDetail.collectId = null;
            mCollectionImage.setSelected(false);
        }
        else {
            ToastUtils.showToast(this, R.string.kb_discollection_error);
        }
    }
    
    /**
     * Sets the reply target, shows the reply label and opens the keyboard, then scrolls the
     * replied comment into view after a delay.
     */
    private void signReplyedUser(final int position, DiscoveryComment comment) {
        mReplyUserId = comment.userId;
        mCommentId = comment.id;
        mReplyTV.setVisibility(View.VISIBLE);
        if (StringUtils.isNullOrEmpty(comment.nickName)) {
            // An empty nickname is replaced on the comment object itself with the anonymous label.
            comment.nickName = this.getString(R.string.anonymous);
        }
        mReplyTV.setText(this.getString(R.string.comm_reply_somebody, comment.nickName));
        SoftKeyboardUtils.ShowKeyboard(this, mCommentET);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Adapter positions are offset by the header count to get list positions.
                mCommentLV.smoothScrollToPosition(position + mCommentLV.getHeaderViewsCount());
            }
        }, LONG_SCROLL_DEALLY);
    }
    
    private void startTimer() {
        // Cancels any earlier timer so that page restarts do not stack timeouts.
        purgeTimer();
        mTimer = new Timer();
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer on its first run, so the repeating schedule fires
                // once; it runs on the timer thread, hence the message to the main-thread handler.
                purgeTimer();
                mHandler.obtainMessage(EVENT_TIME_OUT).sendToTarget();
                
            }
        };
        mTimer.schedule(timeTask, TIME_OUT, TIME_OUT);
    }
    
    /**
     * Synchronized because it is called from the main thread and from the timer thread. mTimer is
     * not cleared, which is harmless since Timer.cancel has no effect after the first call.
     */
    private synchronized void purgeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }
    
    private void clearReplyedUser() {
        mReplyTV.setVisibility(View.GONE);
        mReplyUserId = null;
        mCommentId = null;
    }
    
    private void removeComment(String commentId) {
        // No network or login check here; handleRemovingCommentEvent routes a login code to
        // LoginActivity.
        Thread thread = new Thread(new RemovingCommentRunnable(commentId));
        thread.start();
    }
    
    private void queryComment(RequestType type) {
        // Every type but More resets mPage to 0, so the worker asks for page 1; More keeps mPage
        // and asks for the page after it.
        if (type != RequestType.More) {
            mPage = 0;
        }
        Thread thread = new Thread(new QueryingCommentRunnable(type));
        thread.start();
    }
    
    private void addComment() {
        // The checks run in this order: network, empty text, expression, login. Each failed check
        // returns before the button is disabled.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
            return;
        }
        String commentContent = mCommentET.getText().toString();
        if (StringUtils.isNullOrEmpty(commentContent)) {
            ToastUtils.showToast(this, R.string.comment_content_null);
            return;
        }
        
        if (StringUtils.isIncludeExpression(commentContent)) {
            ToastUtils.showToast(this, R.string.include_expression);
            return;
        }
        
        if (!UserDetailsManager.isLogined(this)) {
            login();
            return;
        }
        
        // Disabled only once a request will really be sent, so double taps cannot post twice;
        // handleAddingCommentEvent enables it again.
        mCommentBtn.setEnabled(false);
        
        AddingDiscoveryCommentParams params = new AddingDiscoveryCommentParams();
        params.setDiscoveryId(mDetail.id);
        params.setContent(commentContent);
        if (mReplyUserId != null) {
            params.setReplyUserId(mReplyUserId);
        }
        if (mCommentId != null) {
            params.setCommentId(mCommentId);
        }
        // The unique id is kept only when retrying the same content that failed before
        if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
            mIsRetry = false;
            mUuid = UUID.randomUUID().toString();
        }
        
        // Retrying with changed text counts as a new comment. If "hi" fails, sending "hi" again
        // reuses the id with retry true, while sending "hey" gets a new id with retry false.
        if (mIsRetry && !commentContent.equals(mFailedConment)) {
            mIsRetry = false;
            mUuid = UUID.randomUUID().toString();
        }
        
        params.setRetry(mIsRetry);
        params.setUniqueId(mUuid);
        params.setAnonym(mAnonymousStatus.isSelected());
        Thread thread = new Thread(new AddCommentRunnable(params));
        thread.start();
        mFailedConment = commentContent;
    }
    
    /**
     * Written by the adapter's delete listener and read when the dialog is confirmed.
     */
    private String mDeletingCommentId = null;
    
    /**
     * Normal is the first load, Refresh a pull-down, RefreshScroll a reload after adding or
     * removing, and More the next page; each maps to its own message code.
     */
    private enum RequestType {
        Normal,
        Refresh,
        RefreshScroll,
        More
    }
    
    /**
     * Runs on a worker thread and posts the result, which may be null; each handler checks for
     * null.
     */
    private class QueryingCommentRunnable implements Runnable {
        
        private RequestType mType;
        
        public QueryingCommentRunnable(RequestType type) {
            mType = type;
        }
        
        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
            // Pages hold 20 comments; mPage is read here on the worker thread.
            DiscoveryCommentData commentData = client.queryDiscoveryComment(mDetail.id, mPage == 0 ? 1 : mPage + 1, 20);
            Message msg = null;
            if (mType == RequestType.More) {
                msg = mHandler.obtainMessage(EVENT_MORE_COMMENT, commentData);
            }
            else if (mType == RequestType.Refresh) {
                msg = mHandler.obtainMessage(EVENT_REFRESH_COMMENT, commentData);
            }
            else if (mType == RequestType.RefreshScroll) {
                msg = mHandler.obtainMessage(EVENT_REFRESH_SCROLL, commentData);
            }
            else {
                msg = mHandler.obtainMessage(EVENT_COMMENT, commentData);
            }
            msg.sendToTarget();
        }
    }
    
    /**
     * Posts the server reply unchanged, null included, for handleAddingCommentEvent.
     */
    private class AddCommentRunnable implements Runnable {
        
        private AddingDiscoveryCommentParams mParam;
        
        public AddCommentRunnable(AddingDiscoveryCommentParams param) {
            mParam = param;
        }
        
        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
            StringData result = client.addDiscoveryComment(mParam);
            mHandler.obtainMessage(EVENT_ADD_COMMENT, result).sendToTarget();
        }
    }
    
    /**
     * Posts the collect reply for handleCollectionEvent, which stores the returned collect id.
     */
    private class CollectionRunnable implements Runnable {
        
        private String mDiscoveryId;
        
        public CollectionRunnable(String discoveryId) {
            mDiscoveryId = discoveryId;
        }
        
        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
            StringData result = client.collectDiscovery(mDiscoveryId);
            mHandler.obtainMessage(EVENT_COLLECTION, result).sendToTarget();
        }
    }
    
    /**
     * Posts the removal reply for handleRemovingCommentEvent.
     */
    private class RemovingCommentRunnable implements Runnable {
        
        private String mCommentId;
        
        public RemovingCommentRunnable(String commentId) {
            mCommentId = commentId;
        }
        
        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
            StringData result = client.removeDiscoveryComment(mCommentId);
            mHandler.obtainMessage(EVENT_DELETE_COMMENT, result).sendToTarget();
        }
    }
    /**
     * Posts the uncollect reply for handleDiscollectionEvent, which clears collectId.
     */
    private class DiscollectionRunnable implements Runnable {
        
        private String mCollectId;
        
        public DiscollectionRunnable(String collectId) {
            mCollectId = collectId;
        }
        
        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(DiscoveryDetailActivity.this);
            StringData result = client.discollectDiscovery(mCollectId);
            mHandler.obtainMessage(EVENT_DISCOLLECTION, result).sendToTarget();
        }
    }
    
    /**
     * Pull-down reloads from page 1 without scrolling; pull-up fetches the next page.
     */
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
    
    /**
     * Built with no Looper while the activity is constructed, so it runs on the main thread and
     * all handle methods may touch views. Codes that are not listed are ignored.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<DiscoveryDetailActivity> mActivityRef;
        
        public CustomHandler(DiscoveryDetailActivity activity) {
            mActivityRef = new WeakReference<DiscoveryDetailActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            DiscoveryDetailActivity activity = mActivityRef.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_COMMENT) {
                    activity.handleCommentEvent((DiscoveryCommentData)msg.obj);
                }
                else if (msg.what == activity.EVENT_MORE_COMMENT) {
                    activity.handleMoreCommentEvent((DiscoveryCommentData)msg.obj);
                }
                else if (msg.what == activity.EVENT_REFRESH_COMMENT) {
                    activity.handleRefreshingCommentEvent((DiscoveryCommentData)msg.obj, false);
                }
                else if (msg.what == activity.EVENT_REFRESH_SCROLL) {
                    activity.handleRefreshingCommentEvent((DiscoveryCommentData)msg.obj, true);
                }
                else if (msg.what == activity.EVENT_DELETE_COMMENT) {
                    activity.handleRemovingCommentEvent((StringData)msg.obj);
                }
                else if (msg.what == activity.EVENT_COLLECTION) {
                    activity.handleCollectionEvent((StringData)msg.obj);
                }
                else if (msg.what == activity.EVENT_DISCOLLECTION) {
                    activity.handleDiscollectionEvent((StringData)msg.obj);
                }
                else if (msg.what == activity.EVENT_ADD_COMMENT) {
                    activity.handleAddingCommentEvent((StringData)msg.obj);
                }
                else if (msg.what == activity.EVENT_TIME_OUT) {
                    activity.handleTimeoutEvent();
                }
            }
        }
    }
    
    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Back hides the keyboard before finish so it does not stay open over the previous
            // screen.
            switch (view.getId()) {
                case R.id.back_image:
                    SoftKeyboardUtils.hideSystemKeyBoard(DiscoveryDetailActivity.this, 
                            mCommentET);
                    finish();
                    break;
                case R.id.comment_reply_sb:
                    clearReplyedUser();
                    break;
                case R.id.comment_btn:
                    addComment();
                    break;
                case R.id.emoji_image:
                    // Shows the emoji picker and the placeholder view in place of the keyboard;
                    // DismissListener reverses both.
                    mSmilePicker.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    SoftKeyboardUtils.hideSystemKeyBoard(DiscoveryDetailActivity.this, 
                            mCommentET);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                    break;
                case R.id.anonymous_status:
                    // Toggles the selected state, which addComment sends as the anonymous flag.
                    mAnonymousStatus.setSelected(!mAnonymousStatus.isSelected());
                    break;
                case R.id.share_image:
                    // The picker receives the current detail each time, so it reflects the latest
                    // state.
                    mSharePicker.setData(mDetail);
                    mSharePicker.showAtLocation(view, Gravity.CENTER, 0, 0);
                    break;
                case R.id.collection_image:
                    collectOrDiscolllect();
                    break;
            }
        }
        
    }
    
    private class DismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            mPlaceholderView.setVisibility(View.GONE);
            SoftKeyboardUtils.ShowKeyboard(DiscoveryDetailActivity.this, mCommentET);
        }
        
    }
    
    /**
     * The second operation layout is visible only while the comment field has focus; losing focus
     * also hides the keyboard.
     */
    private class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean focus) {
            if (focus) {
                mSecondOperationLayout.setVisibility(View.VISIBLE);
            }
            else {
                mSecondOperationLayout.setVisibility(View.GONE);
                SoftKeyboardUtils.hideSystemKeyBoard(DiscoveryDetailActivity.this, 
                        mCommentET);
            }
        } 
    }
    
    /**
     * Retry runs the whole first load again, page and comments together.
     */
    private class RetryListener implements OnRetryListener {

        @Override
        public void onClick() {
            loadDataFromServer();
        }
    }
    
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start restarts the ten-second timeout.
            startTimer();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cancels the timeout. If a timeout or error has already shown failure, the page stays
            // hidden until a retry.
            purgeTimer();
            if (!mRequestStateView.isShowFailedState()) {
                mWebView.setVisibility(View.VISIBLE);
                mPageIsLoaded = true;
                // Success waits for the comments too; if they come later, handleCommentEvent shows
                // it.
                if (mCommentIsRequested) {
                    if (mRequestStateView.isQueryingState()) {
                        mRequestStateView.showSuccessfulStatus();
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link navigation inside this WebView.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Only a pending load is turned to failed; the timer is not cancelled here.
            if (mRequestStateView.isQueryingState()) {
                mRequestStateView.showFailedStatus();
            }
        }
  }
}
