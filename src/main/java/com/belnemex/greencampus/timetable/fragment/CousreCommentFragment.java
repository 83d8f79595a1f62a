/*
 * Shows the comments and like/dislike counts for one schedule entry and lets a logged-in user post
 * comments or replies, vote, and delete comments. Each network call runs synchronously on a new
 * worker thread and posts its outcome as a Message to CustomHandler, which routes it to a handle
 * method that updates views on the handler's thread. Shared state ties the flow together:
 * mCurrentPage drives paging, mReplyStuId and mCommentId select the reply target, and mUuid,
 * mIsRetry and mFailedConment decide whether a resend reuses the earlier unique id. onCreate must
 * read the schedule id before onCreateView starts the first queries.
 */
package com.belnemex.greencampus.timetable.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XExpandListView;
import com.belnemex.greencampus.timetable.adapter.CommentAdapter;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.CoursePraise;
import com.belnemex.greencampus.timetable.http.data.KcbCommentReply;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.AddingCommentParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Arguments must carry a "scheduleId" string; every HTTP call below sends it.
 */
public class CousreCommentFragment extends Fragment {

    private XExpandListView mCommentListView;
    private Button mCommentBtn;

    private TextView mLikeTextView; // 点赞文本
    private TextView mDisliketTextView; // 踩文本
    private EditText mCommentText; // 评论文本
    private RequestStateView mNetStateView;

    private CommentAdapter mAdapter;

    private TextView mReplySbView;

    /**
     * Holds the groups shown in the list; a fresh page-1 query swaps in the server's list, while
     * load-more appends to it.
     */
    private List<KcbCommentReply.KcbComment> mCommentList = new ArrayList<KcbCommentReply.KcbComment>();
    /**
     * Set once in onCreate and read by the worker threads for every query, vote and post.
     */
    private String mScheduleId;
    /**
     * Author of the comment or reply being answered; null means a top-level comment, and
     * sendComment only sends it when set.
     */
    private String mReplyStuId;
    private String mCommentId; // 正在回复的对象的评论ID
    private View mMainView;

    private LinearLayout mLikeLayout;
    private LinearLayout mDislikeLayout;
    private LinearLayout mCommentLayout;

    /**
     * The handler routes messages by numeric range, so codes 1 to 6 must stay as pairs with the
     * success code odd and the failure code even.
     */
    private final int EVENT_COMMENT_OK = 1;
    private final int EVENT_COMMENT_ERROR = 2;
    private final int EVENT_APPEND_OK = 3;
    private final int EVENT_APPEND_ERROR = 4;
    private final int EVENT_PRAISE_OK = 5;
    private final int EVENT_PRAISE_ERROR = 6;
    private final int EVENT_ADD_COMMENT_OK = 7;
    private final int EVENT_ADD_COMMENT_ERROR = 8;
    private final int EVENT_ADD_PRAISE_OK = 9;
    private final int EVENT_ADD_PRAISE_ERROR = 10;
    private final int EVENT_REPETITION_PRAISE = 11;
    private final int EVENT_DELETE_COMMENT_OK=12;
    private final int EVENT_DELETE_COMMENT_ERROR=13;
    /**
     * Delay in milliseconds before the list scrolls to a tapped item, letting the soft keyboard
     * open first.
     */
    private final int LONG_SCROLL_DEALLY = 500;

    /**
     * True after a failed post, so the next send can be flagged as a retry with the same unique
     * id.
     */
    private boolean mIsRetry = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handle methods run there rather than on the worker threads.
     */
    private CustomHandler mHandler = new CustomHandler(this);

    // 当前已加载的页码
    private int mCurrentPage = 1;

    private TextView mAnonymousView;
    // 是否是匿名
    private boolean mAnonymous;

    private ImageView mExpression; // 表情

    private SmilePicker mSmilePicker;
    // 表情布局
    private LinearLayout mExpressionLayout;

    /**
     * Unique id sent with each post; sendComment keeps it across a retry of unchanged text and
     * replaces it otherwise.
     */
    private String mUuid;

    private ClickLinstener mListener;

    // 备份之前验证失败的评论(是否重试,使用原来的uuid)
    private String mFailedConment;

    /**
     * Shown while the emoji popup is open and hidden again by DismissListener.
     */
    private View mExpressionView;

    /**
     * Returns true only when the emoji bar is showing and the touch falls outside the input bar;
     * it then hides the emoji bar and keyboard and drops the reply target and anonymous choice,
     * otherwise it changes nothing.
     */
    public boolean dispatchTouchEvent(MotionEvent event){
        Activity activity = getActivity();
        boolean ret = false;
        if(activity != null){
            if(isShouldHideInput(mCommentLayout, event)){
                mExpressionLayout.setVisibility(View.GONE);
                SoftKeyboardUtils.hideSystemKeyBoard(activity, mExpressionLayout);
                clearReplySb();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Tests only the vertical band of v; the x coordinate is ignored. For example, with top 1000
     * and height 120 the band is 1000 to 1120, so rawY 1050 gives false and rawY 900 gives true.
     * Edges count as outside because both comparisons are strict, and the result is false whenever
     * v is null or the emoji bar is hidden.
     */
    public boolean isShouldHideInput(View v, MotionEvent event){
        boolean ret = false;
        if(v != null && mExpressionLayout.getVisibility() == View.VISIBLE){
            int[] leftTop = {0,0};
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            if(event.getRawY() > top && event.getRawY() < bottom){
                ret = false;
            }else{
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments; the id must be in place before
        // onCreateView queries.
        mScheduleId = getArguments().getString("scheduleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached, so on a later onCreateView the views, listeners and loaded
        // data are reused and no new queries are started.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_teacher_evaluation,
                    container, false);
            initView();
            // Must follow initView, because every listener is attached to a view or adapter that
            // initView creates.
            initListener();
            startQueryingComment(false);
            queryCoursePraise();
        }
        return mMainView;
    }

    private void initView() {

        mLikeLayout = (LinearLayout) mMainView.findViewById(R.id.like_layout);
        mDislikeLayout = (LinearLayout) mMainView.findViewById(R.id.dislike_layout);
        mLikeTextView = (TextView) mMainView.findViewById(R.id.tv_like);
        mDisliketTextView = (TextView) mMainView.findViewById(R.id.tv_dislike);

        mNetStateView = (RequestStateView) mMainView.findViewById(R.id.net_state_view);
        // Ties the state view to the list, so loading and failure states are shown over the
        // comment list.
        mNetStateView.setContentViewId(R.id.other_comment_listveiw);
        mCommentLayout = (LinearLayout) mMainView.findViewById(R.id.comment_layout);
        mAnonymousView = (TextView) mMainView.findViewById(R.id.anonymous_view);
        mExpression = (ImageView) mMainView.findViewById(R.id.emoji_image);
        mExpressionView = mMainView.findViewById(R.id.experience_view);

        mExpressionLayout = (LinearLayout) mMainView.findViewById(R.id.expression_layout);
        mCommentListView = (XExpandListView) mMainView
                .findViewById(R.id.other_comment_listveiw);
        mCommentText = (EditText) mMainView.findViewById(R.id.comment_edittext);
        mCommentBtn = (Button) mMainView.findViewById(R.id.comment_btn);
        mReplySbView = (TextView) mMainView.findViewById(R.id.comment_reply_sb);
        mAdapter = new CommentAdapter(getActivity());
        mCommentListView.setAdapter(mAdapter);
        mCommentList = new ArrayList<KcbCommentReply.KcbComment>();
        mSmilePicker = new SmilePicker(getActivity(), mCommentText);
    }

    private void initListener() {
        mListener = new ClickLinstener();

        mLikeLayout.setOnClickListener(mListener);
        mDislikeLayout.setOnClickListener(mListener);
        mCommentBtn.setOnClickListener(mListener);
        mReplySbView.setOnClickListener(mListener);
        mNetStateView.setOnRetryListener(new RetryListener());
        mAnonymousView.setOnClickListener(mListener);
        mExpression.setOnClickListener(mListener);
        mCommentText.setOnFocusChangeListener(new FocusChangeLinstner());

        mAdapter.setOnGourpClickListener(new GroupClickListener());
        mAdapter.setOnChildClickListener(new ChildClickListener());
        mAdapter.setOnDeleteCommentListener(new DeleteCommentListener());
        mSmilePicker.setOnDismissListener(new DismissListener());
        // Pull-to-refresh reloads page 1 without switching the state view to loading, while
        // load-more asks for the next page.
        mCommentListView.setXListViewListener(new XExpandListView.IXListViewListener(){
            @Override
            public void onRefresh() {
                Thread thread = new Thread(new CommentRunnable(false));
                thread.start();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
    }

    /**
     * On success the page counter resets to 1, since a non-append query always asks for page 1. A
     * null data field keeps the old list; otherwise the list is replaced. Load-more stays enabled
     * while fewer comments are held than the server's total: 20 held of 45 keeps it on, 45 of 45
     * turns it off.
     */
    private void handleQueryingComment(boolean successful,
            KcbCommentReply.CommentList comments) {
        if (successful) {
            mCurrentPage = 1;
            // An empty page replaces the list too, so the last deleted comment disappears.
            if (comments.data != null) {
                mCommentList = comments.data;
            }
            refreshComment();
            mNetStateView.showSuccessfulStatus();
            mCommentListView.setPullLoadEnable(mCommentList.size() >= comments.count ? false : true);
            mCommentListView.stopRefresh();
        } else {
            // The fragment may be detached by the time the message arrives, so the toast is
            // skipped then, though the state view still shows failure.
            Activity activity = getActivity();
            if(activity != null){
                ToastUtils.showToast(activity, R.string.error_query_comment);
            }
            mNetStateView.showFailedStatus();
        }
    }

    private void handleQueryingPraise(boolean successful,
            CoursePraise praise) {
        if (successful) {
            updatePraiseStatus(praise);
        } else {
            Activity activity = getActivity();
            if(activity != null){
                ToastUtils.showToast(activity, R.string.error_query_praise);
            }
        }
    }

    /**
     * Runs on a successful post: re-enables the button, reloads page 1 so the new comment appears,
     * and ends retry mode so the next post gets a fresh unique id. The text, reply target and
     * anonymous choice are cleared.
     */
    private void handleAddingComment() {
        Activity activity = getActivity();
        if(activity != null) {
            mCommentBtn.setEnabled(true);
            refreshQueryComment();
            mIsRetry = false;
            mCommentText.setText("");
            clearReplySb();
            SoftKeyboardUtils.hideSystemKeyBoard(activity, mCommentText);
        }
    }

    /**
     * resultCode is null when the server gave no response and the boxed server code otherwise;
     * only code 99 gets the illegal-keywords message. The current text is saved so sendComment can
     * tell whether the next send repeats it.
     */
    private void handlerAddCommentFailed(Object resultCode) {
        Activity activity = getActivity();
        if(activity != null) {
            mCommentBtn.setEnabled(true);
            if(resultCode == null){
                ToastUtils.showToast(activity, R.string.add_comment_failed);
            }else if((Integer)resultCode == 99){
                ToastUtils.showToast(activity, R.string.illegal_keywords);
            }else{
                ToastUtils.showToast(activity, R.string.add_comment_failed);
            }
            mFailedConment = mCommentText.getText().toString();
            mIsRetry = true;
        }
    }

    /**
     * Takes the raw message code: 9 reloads the counts so the new vote shows, 10 and 11 only show
     * a toast, and any other code is ignored.
     */
    private void handleAddingPraise(int event) {
        Activity activity = getActivity();
        if(activity != null) {
            if (event == EVENT_ADD_PRAISE_OK) {
                queryCoursePraise();
            }else if(event == EVENT_ADD_PRAISE_ERROR){
                ToastUtils.showToast(activity, R.string.add_praise_error);
            }else if(event == EVENT_REPETITION_PRAISE){
                ToastUtils.showToast(activity, R.string.repetision_praise);
            }
        }
    }

    /**
     * The page counter advances only when a non-empty page arrives. For example, with 20 held and
     * page 2 returning 20 more, mCurrentPage becomes 2 and the list 40; against a total of 45
     * load-more stays on, and after the last 5 arrive it turns off. On failure comments is null,
     * so only the refresh spinner is stopped.
     */
    private void handleAppendingComment(boolean successful,
            KcbCommentReply.CommentList comments) {
        mCommentListView.stopLoadMore();
        if (successful && comments.data != null && comments.data.size() > 0) {
            mCurrentPage++;
            mCommentList.addAll(comments.data);
            refreshComment();
        }
        // 请求失败时没有返回数据
        if (comments != null) {
            mCommentListView.setPullLoadEnable(mCommentList.size() >= comments.count ? false : true);
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<CousreCommentFragment> mFragmentRef;

        public CustomHandler(CousreCommentFragment fragment) {
            mFragmentRef = new WeakReference<CousreCommentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CousreCommentFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // Codes 1 to 6 are routed by range and odd codes mean success: 3 lands in the
                // append branch with 3 % 2 == 1, so success, and 4 is the same branch failing.
                if (msg.what <= 2) {// query comment
                    fragment.handleQueryingComment(msg.what % 2 == 1, (KcbCommentReply.CommentList) msg.obj);
                } else if (msg.what <= 4) {// append comment
                    fragment.handleAppendingComment(msg.what % 2 == 1, (KcbCommentReply.CommentList) msg.obj);
                } else if (msg.what <= 6) {// query praise
                    fragment.handleQueryingPraise(msg.what % 2 == 1, (CoursePraise) msg.obj);
                } else if (msg.what == fragment.EVENT_ADD_COMMENT_OK) {
                    fragment.handleAddingComment();
                } else if (msg.what == fragment.EVENT_ADD_COMMENT_ERROR) {
                    fragment.handlerAddCommentFailed(msg.obj);
                } else if(msg.what == fragment.EVENT_DELETE_COMMENT_OK){
                    fragment.handlerSuccessRemoveComment(true);
                }else if(msg.what == fragment.EVENT_DELETE_COMMENT_ERROR){
                    fragment.handlerSuccessRemoveComment(false);
                }  else {
                    // Only codes 9, 10 and 11 reach here among the defined events, all from
                    // AddingPraiseRunnable.
                    fragment.handleAddingPraise(msg.what);
                }
            }
        }
    }

    /**
     * Runs on a worker thread and reports the post result to the handler; if the fragment is
     * detached when it starts, no request is made and no message is sent.
     */
    private class AddingCommentRunnable implements Runnable {

        private AddingCommentParams mParams;

        public AddingCommentRunnable(AddingCommentParams params) {
            mParams = params;
        }

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                KcbHttpClient client = KcbHttpClientFactory
                        .buildSynHttpClient(activity);
                JsonData.StringData result = client.addComment(mParams);
                Message msg = null;
                // A null response sends no payload, which handlerAddCommentFailed treats as a
                // generic failure; a non-1 code travels as msg.obj and is unboxed there as
                // Integer.
                if (result == null) {
                	msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_ERROR);
                } else if (result.mResultCode != 1) {
                	msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_ERROR, result.mResultCode);
                } else {
                	msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_OK);
                }
                msg.sendToTarget();
            }
        }
    }

    /**
     * Sends a like when the flag is true and a dislike when false; server code 1 is success and 3
     * means this user already voted.
     */
    private class AddingPraiseRunnable implements Runnable {

        private boolean mIsPraise;

        public AddingPraiseRunnable(boolean isPraise) {
            mIsPraise = isPraise;
        }

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                KcbHttpClient client = KcbHttpClientFactory
                        .buildSynHttpClient(activity);
                JsonData.StringData result = client.addCoursePraise(mScheduleId, mIsPraise);
                if (result == null) {
                    Message msg = mHandler.obtainMessage(EVENT_ADD_PRAISE_ERROR);
                    msg.sendToTarget();
                } else {
                    Message msg;
                    if(result.mResultCode == 3){
                        msg = mHandler.obtainMessage(EVENT_REPETITION_PRAISE);
                    }else if (result.mResultCode == 1) {
                            msg = mHandler.obtainMessage(EVENT_ADD_PRAISE_OK);
                    } else {
                        msg = mHandler.obtainMessage(EVENT_ADD_PRAISE_ERROR);
                    }
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Only forwards to queryComment, so all page arithmetic stays in one place.
     */
    private class CommentRunnable implements Runnable {

        private boolean mIsAppended;

        public CommentRunnable(boolean isAppended) {
            mIsAppended = isAppended;
        }

        @Override
        public void run() {
            queryComment(mIsAppended);
        }
    }

    /**
     * Fetches vote counts and, on server code 1, passes result.mData as the payload that
     * handleQueryingPraise reads.
     */
    private class PraiseRunnable implements Runnable {

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                KcbHttpClient client = KcbHttpClientFactory
                        .buildSynHttpClient(activity);
                CoursePraise.CoursePraiseData result = client.queryCoursePraiseCount(mScheduleId);
                Message msg;
                if (result != null && result.mResultCode == 1) {
                    msg = mHandler.obtainMessage(EVENT_PRAISE_OK,
                            result.mData);
                } else {
                    msg =  mHandler.obtainMessage(EVENT_PRAISE_ERROR);
                }
                msg.sendToTarget();
            }
        }

    }

    /**
     * Runs on a worker thread. Page size is fixed at 20; an append asks for mCurrentPage + 1, so
     * with page 2 loaded it asks for page 3, while a refresh always asks for page 1. The same
     * success test, server code 1, picks between the paired success and failure codes.
     */
    private void queryComment(boolean isAppended) {
        Activity activity = getActivity();
        if (activity != null) {
            KcbHttpClient client = KcbHttpClientFactory
                    .buildSynHttpClient(activity);
            KcbCommentReply.KcbCommentData result = client.queryCourseComment(mScheduleId,
                    isAppended ? (mCurrentPage + 1) : 1,
                            20);
            Message msg;
            if (result != null && result.mResultCode == 1) {
                msg = mHandler.obtainMessage(
                        isAppended ? EVENT_APPEND_OK : EVENT_COMMENT_OK,
                                result.mData);
            } else {
                msg = mHandler.obtainMessage(
                        isAppended ? EVENT_APPEND_ERROR : EVENT_COMMENT_ERROR);
            }
            msg.sendToTarget();
        }
    }

    /**
     * Hands the whole list to the adapter, then expands every group so replies under each comment
     * are shown; expansion must come after refreshData so the group count matches the new list.
     */
    private void refreshComment() {
        mAdapter.refreshData(mCommentList);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mCommentListView.expandGroup(i);
        }
    }

    /**
     * Unlike startQueryingComment(false), this leaves the state view alone, so the current list
     * stays visible while page 1 reloads after a post or delete.
     */
    private void refreshQueryComment() {
        Thread thread = new Thread(new CommentRunnable(false));
        thread.start();
    }

    /**
     * Only a fresh query shows the loading state; load-more relies on the list's own footer.
     */
    private void startQueryingComment(boolean isAppended) {
        Thread thread = new Thread(new CommentRunnable(isAppended));
        thread.start();
        if (!isAppended) {
            mNetStateView.showRequestStatus();
        }
    }

    /**
     * Users who are not logged in go to LoginActivity and nothing is sent. Empty text and text
     * containing expressions are rejected with a toast before any request.
     */
    private void sendComment() {
        Activity activity = getActivity();
        if(activity != null) {
            if(!UserDetailsManager.isLogined(activity)){
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }else{
                String conment = mCommentText.getText().toString();
                if (StringUtils.isNullOrEmpty(conment)) {
                    ToastUtils.showToast(activity, R.string.comment_content_null);
                } else if (StringUtils.isIncludeExpression(conment)){
                    ToastUtils.showToast(activity, R.string.include_expression);
                } else {
                    AddingCommentParams params = new AddingCommentParams();
                    params.setScheduleId(mScheduleId);
                    params.setContent(mCommentText.getText().toString());
                    if (mReplyStuId != null) {
                        params.setReplyStuId(mReplyStuId);
                    }
                    if (mCommentId != null) {
                        params.setCommentId(mCommentId);
                    }

                    // 如果不是重试,下次就要重新生成uuid,如果不是以前的评论内容(虽然是重试但不是原来的)则重新生成uuid
                    if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
                        mIsRetry = false;
                        mUuid = UUID.randomUUID().toString();
                    }
                    if (mIsRetry && !conment.equals(mFailedConment)) {
                        mIsRetry = false;
                        mUuid = UUID.randomUUID().toString();
                    }
                    params.setRetry(mIsRetry);
                    params.setUniqueId(mUuid);
                    params.setAnonym(mAnonymous);
                    // Disabled until the handler reports either outcome, which blocks duplicate
                    // sends while a post is in flight.
                    mCommentBtn.setEnabled(false);
                    Thread thread = new Thread(new AddingCommentRunnable(
                            params));
                    thread.start();
                }
            }
        }
    }

    /**
     * Also resets the anonymous toggle, so each post starts non-anonymous. Clearing focus makes
     * FocusChangeLinstner hide the emoji bar.
     */
    private void clearReplySb() {
        mAnonymousView.setSelected(false);
        mAnonymous = false;
        mCommentText.clearFocus();
        mReplySbView.setVisibility(View.GONE);
        mReplyStuId = null;
        mCommentId = null;
    }

    private void queryCoursePraise() {
        Thread thread = new Thread(new PraiseRunnable());
        thread.start();
    }

    private void loadMoreData() {
        startQueryingComment(true);
    }

    /**
     * myPraise 0 means no vote, 1 a like and -1 a dislike; any other value updates the counts but
     * leaves both selection states as they were.
     */
    private void updatePraiseStatus(CoursePraise praise) {
        Activity activity = getActivity();
        if(activity != null){
            mLikeTextView.setText(activity.getString(R.string.like_number,praise.good));
            mDisliketTextView.setText(activity.getString(R.string.dislike_number,praise.bad));
            switch (praise.myPraise) {
                case 0:
                    mLikeTextView.setSelected(false);
                    mDisliketTextView.setSelected(false);
                    break;
                case 1:
                    mLikeTextView.setSelected(true);
                    mDisliketTextView.setSelected(false);
                    break;
                case -1:
                    mLikeTextView.setSelected(false);
                    mDisliketTextView.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Same login gate as sendComment; the vote only goes out for a logged-in user.
     */
    private void sendPraise(boolean isPraise) {
        Activity activity = getActivity();
        if(activity != null) {
            if(!UserDetailsManager.isLogined(activity)){
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }else{
                Thread thread = new Thread(new AddingPraiseRunnable(isPraise));
                thread.start();
            }
        }
    }

    /**
     * Targets a top-level comment: its author and comment id become the reply target and a "reply
     * to" label appears. The tapped row's bounds are taken now, before the keyboard moves
     * anything; after the delay the list scrolls so the row's bottom meets the top of the input
     * bar. For example, a row from 800 to 900 with the bar at 600 scrolls by 300 over 200 ms.
     */
    private class GroupClickListener implements CommentAdapter.OnGourpClickListener {

        @Override
        public void onClick(KcbCommentReply.KcbComment commentData, View view) {
            Activity activity = getActivity();
            if (activity != null) {
                mReplyStuId = commentData.userId;
                mCommentId = commentData.commentId;
                mReplySbView.setText(getString(R.string.reply_sb,
                        commentData.nickname));
                mReplySbView.setVisibility(View.VISIBLE);
                SoftKeyboardUtils.ShowKeyboard(activity, mCommentText);
                final Rect itemRect = new Rect();
                view.getGlobalVisibleRect(itemRect);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Rect sendLayoutRect = new Rect();
                        mCommentLayout.getGlobalVisibleRect(sendLayoutRect);
                        final int scrollYDistance = itemRect.top + itemRect.height()
                                - sendLayoutRect.top;
                        mCommentListView.smoothScrollBy(scrollYDistance,
                                200);
                    }
                }, LONG_SCROLL_DEALLY);
            }
        }
    }

    /**
     * Same as GroupClickListener, but the target is the author and comment id carried by the
     * tapped reply.
     */
    private class ChildClickListener implements CommentAdapter.OnChildClickListener {

        @Override
        public void onClick(KcbCommentReply commentReply, View view) {
            Activity activity = getActivity();
            if (activity != null) {
                SoftKeyboardUtils.ShowKeyboard(activity, mCommentText);
                mReplyStuId = commentReply.userId;
                mCommentId = commentReply.commentId;
                mReplySbView.setText(getString(R.string.reply_sb,
                        commentReply.nickname));
                mReplySbView.setVisibility(View.VISIBLE);
                final Rect itemRect = new Rect();
                view.getGlobalVisibleRect(itemRect);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Rect sendLayoutRect = new Rect();
                        mCommentLayout.getGlobalVisibleRect(sendLayoutRect);
                        final int scrollYDistance = itemRect.top + itemRect.height()
                                - sendLayoutRect.top;
                        mCommentListView.smoothScrollBy(scrollYDistance,
                                200);
                    }
                }, LONG_SCROLL_DEALLY);
            }
        }
    }

    /**
     * Shows the loading state again and reloads from page 1.
     */
    private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            startQueryingComment(false);
        }

    }

    private void removeComment(String commentId){
        Thread thread = new Thread(new RemoveCourseCommentRunnable(commentId));
        thread.start();
    }

    /**
     * Deletes one comment by id on a worker thread; only server code 1 counts as success.
     */
    private class RemoveCourseCommentRunnable implements Runnable{
        private String mCommentId;
        public RemoveCourseCommentRunnable(String commentId){
            mCommentId = commentId;
        }

        @Override
        public void run(){
            Activity activity = getActivity();
            if (activity != null) {
                KcbHttpClient client = KcbHttpClientFactory
                        .buildSynHttpClient(activity);
                JsonData.StringData data = client.removeCourseComment(mCommentId);
                Message msg;
                if(data != null && data.mResultCode == 1){
                    msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_OK);
                }else{
                    msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_ERROR);
                }
                msg.sendToTarget();
            }
        }
    }

    /**
     * After a delete succeeds, page 1 is reloaded without the loading state, so the removed
     * comment drops out of the list.
     */
    private void handlerSuccessRemoveComment(boolean b){
        Activity activity = getActivity();
        if(activity != null){
            if(b){
                ToastUtils.showToast(activity, R.string.remove_comment_success);
                refreshQueryComment();
            }else{
                ToastUtils.showToast(activity, R.string.remove_comment_failed);
            }
        }
    }

    /**
     * Routes clicks by view id. Like and dislike both go through sendPraise, and tapping the
     * "reply to" label cancels the reply.
     */
    private class ClickLinstener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.like_layout:
                sendPraise(true);
                break;
            case R.id.dislike_layout:
                sendPraise(false);
                break;
            case R.id.comment_reply_sb:
                clearReplySb();
                break;

            case R.id.comment_btn:
                sendComment();
                break;

            case R.id.emoji_image:
                // Opening the emoji popup also hides the keyboard, and mExpressionView stays
                // visible until the popup's dismiss listener hides it.
                mSmilePicker.showAtLocation(mCommentText,
                        Gravity.BOTTOM, 0, 0);
                SoftKeyboardUtils.hideSystemKeyBoard(getActivity(), mCommentText);
                mExpressionView.setVisibility(View.VISIBLE);
                break;

            case R.id.anonymous_view:
                swichAnonymous();
                break;

            default:
                break;

            }
        }
    }

    /**
     * The emoji bar is visible exactly while the comment box has focus.
     */
    private class FocusChangeLinstner implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean isFocus) {
            if (isFocus) {
                mExpressionLayout.setVisibility(View.VISIBLE);
            } else {
                mExpressionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flips the anonymous flag and the view's selected state together, so the two always match.
     */
    private void swichAnonymous() {
        if (!mAnonymous) {
            mAnonymousView.setSelected(true);
            mAnonymous = true;
        } else {
            mAnonymousView.setSelected(false);
            mAnonymous = false;
        }
    }

    private class DismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            mExpressionView.setVisibility(View.GONE);
        }
    }

    private class DeleteCommentListener implements CommentAdapter.OnDeleteCommentListener{

        @Override
        public void onDelete(String commentId) {
            removeComment(commentId);
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the fragment goes away, so it is not left open over the next
        // screen.
        SoftKeyboardUtils.hideSystemKeyBoard(getActivity(), mCommentText);
        super.onDestroy();
    }

}
