/*
 * Shows one forum topic with its paged comment list and lets the user praise, collect, share and
 * comment on the topic, reply to comments and delete comments. Every server call runs on a new
 * background thread with a synchronous client, and each result comes back as a Message to
 * CustomerHandler. The handler runs the matching handle method on the UI thread, which updates
 * views and state. The first load starts the detail query and the comment query in parallel, and
 * the loading view shows success only once both flags are set. mPage, mCommentGeneration and the
 * reply-target fields are shared between click handlers, runnables and result handlers.
 */
package com.belnemex.greencampus.campusBBS.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.CommentAdapter;
import com.belnemex.greencampus.campusBBS.adapter.ImageAdatper;
import com.belnemex.greencampus.campusBBS.dialog.ShareTopicPicker;
import com.belnemex.greencampus.framework.dialog.SmilePicker;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.BBSCommentReply;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.CommentingTopicParams;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XExpandListView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TopicDetailActivity extends Activity {

    /**
     * KEY_TOPIC_ID is the extra read in onCreate that drives every query; KEY_TOPIC_DATA is the
     * result extra through which finish hands the Topic back to the caller.
     */
    public static final String KEY_TOPIC_ID = "topicId";
    public static final String KEY_TOPIC_DATA = "topicdata";

    /** account exception, login required */
    private final int EVENT_ACCOUT_EXCPTION = 0;
    /** event topic detail */
    private final int EVENT_TOPIC_DETAIL = 1;
    /** event comment */
    private final int EVENT_COMMENT = 2;
    /** event load more comment */
    private final int EVENT_COMMENT_MORE = 3;
    /**
     * EVENT_REFRESH answers a pull-to-refresh; EVENT_REFRESH_SCROLL answers the reload after
     * adding or deleting a comment and also scrolls to the first comment.
     */
    private final int EVENT_REFRESH = 4;
    private final int EVENT_REFRESH_SCROLL = 5;
    /**
     * For EVENT_COLLECT_OK the message object is the collect id the server returned; for
     * EVENT_COLLECT_ERROR it is the collect id the topic had before the request.
     */
    private final int EVENT_COLLECT_OK = 6;
    private final int EVENT_COLLECT_ERROR = 7;
    /**
     * The object is the raw praise response, possibly null, and handlePraiseEvent classifies it.
     */
    private final int EVENT_PRAISE = 8;
    /**
     * EVENT_ADD_COMMENT_ERROR carries the server response when there was one and a null object
     * when there was none; the delete events never carry an object.
     */
    private final int EVENT_ADD_COMMENT_OK = 9;
    private final int EVENT_ADD_COMMENT_ERROR = 10;
    private final int EVENT_DELETE_COMMENT_OK = 11;
    private final int EVENT_DELETE_COMMENT_ERROR = 12;
    /** max count of topic thumbnail */
    private final int MAX_THUMBNAIL_COUNT = 9;

    // result code
    /** topic or comment not exist */
    private final int RESULT_CODE_NOT_EXIST = 4;
    /** cannot comment mine */
    private final int RESULT_CODE_COMMENT_MINE = 5;

    /**
     * Delay in milliseconds before a clicked comment is scrolled above the input bar, and the
     * duration of that smooth scroll in milliseconds.
     */
    private final int LONG_SCROLL_DEALLY = 500;
    private final int LONG_SCROLL_DURATION = 200;

    private XExpandListView mCommentView;
    private ImageView mBack;
    private ImageView mCollectImage;
    private TextView mAnonymousView;
    /**
     * Made visible while the smile picker is open, and hidden again by DismissListener.
     */
    private View mExpressionView;
    private ImageView mExpression;
    /**
     * Visible only while the comment EditText has focus; isShouldHideInput acts only while it is
     * visible.
     */
    private LinearLayout mExpressionLayout;
    /**
     * The comment input bar, used as the hit area in dispatchTouchEvent and as the line that reply
     * scrolls align to.
     */
    private LinearLayout mCommentLayout;
    /**
     * Topic header inflated in initView and added as the list header, so the topic scrolls
     * together with its comments.
     */
    private View mDetailView;
    private EditText mCommentText;
    private Button mCommentBtn;
    private TextView mReplySbView;

    // topic view
    private CircleImageView mHeadView;
    private TextView mName;
    private ImageView mSexImage;
    private TextView mTime;
    private TextView mDepartment;
    private TextView mContent;
    private CustomGridView mImageListView;
    private LinearLayout mContentLayout;
    private TextView mNoCommmentTV;
    private TextView mPraiseCount;
    private TextView mCommentCount;
    private ImageView mShareIamge;

    private CommentAdapter mAdapter;
    private ImageAdatper mImageadapter;

    private ShareTopicPicker mPicker;

    /**
     * Built in the constructor, so it is bound to the main thread's looper and is ready before
     * onCreate starts any worker thread.
     */
    private CustomerHandler mHandler;
    private SmilePicker mSmilePicker;

    /**
     * mUuid is the unique id sent with each comment. mIsRetry becomes true after a failed send, so
     * resending the same text reuses that id and is flagged as a retry.
     */
    private boolean mIsRetry;
    private String mUuid;

    private String mTopicId; // 帖子id
    /**
     * Both reply fields are null for a top-level comment; the click listeners set them together
     * and clearReplySb clears them together.
     */
    private String mReplyStuId; // 回复哪一个人
    private String mCommentId; // 评论帖子的评论id

    /**
     * Number of the last comment page merged into the list. A non-empty reload sets it to 1, and
     * each successful "more" page adds 1. The More request asks for mPage + 1.
     */
    private int mPage;
    /** Raised each time the comment list is reloaded from page 1. */
    private int mCommentGeneration;

    /**
     * Replaced on every reload from page 1; pages from "load more" are appended to it.
     */
    private List<BBSCommentReply.Comment> mCommentDataList;
    /**
     * Both flags are reset by queryDataFromServer, and the request view shows success only when
     * both are true.
     */
    private boolean mCommentSuccess;
    private boolean mDetailSuccess;

    private RequestStateView mRequestStateView;

    private Topic mTopic;
    /**
     * Text of the most recently sent comment. addComment compares it with the current text to
     * decide whether a retry may reuse mUuid.
     */
    private String mFailedConment;

    /**
     * Toggled by swichAnonymous and sent with the comment; it is reset to false after a successful
     * send.
     */
    private boolean mAnonymous;

    /**
     * All counters and flags start cleared here, and the handler exists before any background
     * request is started.
     */
    public TopicDetailActivity() {
        mPage = 0;
        mCommentSuccess = false;
        mDetailSuccess = false;
        mIsRetry = false;
        mHandler = new CustomerHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras, because the topic id read here is used by every
        // later query.
        mTopicId = getIntent().getExtras().getString(KEY_TOPIC_ID);

        // Views must exist before listeners are attached, and both must exist before the queries
        // start, since their results update these views.
        initView();
        initListener();
        queryDataFromServer();

    }

    /**
     * A touch that goes down outside the input bar while the emoji bar is shown is swallowed. It
     * hides the keyboard and the panel and drops the reply target, and the view tree never sees
     * that down event. Other down events, and all other actions, follow the normal Activity
     * dispatch path.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            /**
             * 点击输入区域以外时 收起键盘和表情面板 并清除回复对象
             */
            if (isShouldHideInput(mCommentLayout, ev)) {
                mCommentText.clearFocus();
                mExpressionLayout.setVisibility(View.GONE);
                SoftKeyboardUtils.hideSystemKeyBoard(this, mExpressionLayout);
                clearReplySb();
            } else {
                ret = super.dispatchTouchEvent(ev);
            }
        } else {
            ret = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Returns true only while the expression layout is visible and the raw y lies outside the
     * vertical span of v; x is ignored. Example: v at top 1500 with height 120 spans 1500 to 1620.
     * A tap at y 900 returns true and a tap at y 1550 returns false. The comparisons are strict,
     * so y exactly 1500 also returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {

        if (v != null && mExpressionLayout.getVisibility() == View.VISIBLE) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();

            if (event.getRawY() > top && event.getRawY() < bottom) {
                // 保留点击的是输入框的情况
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets RESULT_OK with the current topic, including local changes to praise, collect id and
     * comment count, but only once the detail has loaded.
     */
    @Override
    public void finish() {
        if (mTopic != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_TOPIC_DATA, mTopic);
            setResult(RESULT_OK, intent);
        }
        // Cancels any pending toast so it does not stay on screen after the activity closes.
        ToastUtils.cancelToast();
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.tb_activity_topic_detail);
        mCommentView = (XExpandListView) findViewById(R.id.topic_comment_listveiw);
        mBack = (ImageView) findViewById(R.id.back_image);
        mCollectImage = (ImageView) findViewById(R.id.collect_image);
        // The collect icon stays hidden until showTopicDetail has a topic, because collecting
        // reads mTopic.
        mCollectImage.setVisibility(View.GONE);
        mAnonymousView = (TextView) findViewById(R.id.anonymous_view);
        mExpression = (ImageView) findViewById(R.id.emoji_image);
        mExpressionView = findViewById(R.id.experience_view);
        mExpressionLayout = (LinearLayout) findViewById(R.id.expression_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.topic_comment_listveiw);
        mCommentText = (EditText) findViewById(R.id.comment_edittext);
        mCommentBtn = (Button) findViewById(R.id.comment_btn);
        mReplySbView = (TextView) findViewById(R.id.comment_reply_sb);

        // init topic detail view
        mDetailView = LayoutInflater.from(this).inflate(R.layout.tb_view_topic_detail, mCommentView, false);
        mHeadView = (CircleImageView) mDetailView.findViewById(R.id.head_view);
        mName = (TextView) mDetailView.findViewById(R.id.name_view);
        mSexImage = (ImageView) mDetailView.findViewById(R.id.sex_image);
        mTime = (TextView) mDetailView.findViewById(R.id.time_view);
        mDepartment = (TextView) mDetailView.findViewById(R.id.department_view);
        mContent = (TextView) mDetailView.findViewById(R.id.content_view);
        mImageListView = (CustomGridView) mDetailView.findViewById(R.id.image_listview);
        mPraiseCount = (TextView) mDetailView.findViewById(R.id.praise_count_view);
        mCommentCount = (TextView) mDetailView.findViewById(R.id.comment_count_view);
        mShareIamge = (ImageView) mDetailView.findViewById(R.id.share_image);
        mContentLayout = (LinearLayout) mDetailView.findViewById(R.id.topic_content_layout);
        mNoCommmentTV = (TextView) mDetailView.findViewById(R.id.tv_no_comment);
        mCommentView.addHeaderView(mDetailView);
        mAdapter = new CommentAdapter(this);
        mCommentView.setAdapter(mAdapter);
        mImageadapter = new ImageAdatper(this);
        mPicker = new ShareTopicPicker(this);
        mSmilePicker = new SmilePicker(this, mCommentText);

    }

    private void initListener() {
        // One listener serves every clickable view and switches on the view id.
        ClickListener listener = new ClickListener();
        mBack.setOnClickListener(listener);
        mCollectImage.setOnClickListener(listener);
        mPraiseCount.setOnClickListener(listener);
        mShareIamge.setOnClickListener(listener);
        mCommentBtn.setOnClickListener(listener);
        mHeadView.setOnClickListener(listener);
        mReplySbView.setOnClickListener(listener);
        mAnonymousView.setOnClickListener(listener);
        mExpression.setOnClickListener(listener);
        // Focus on the input drives the visibility of the emoji bar; see FocusChangeLinstner.
        mCommentText.setOnFocusChangeListener(new FocusChangeLinstner());
        mSmilePicker.setOnDismissListener(new DismissListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
        mImageListView.setOnItemClickListener(new ItemClick());
        mAdapter.setOnGourpClickListener(new GroupClickListener());
        mAdapter.setOnChildClickListener(new ChildClickListener());
        mAdapter.setOnDeleteCommentListener(new DeleteCommentListener());
        // Pull-to-refresh reloads from page 1, and load-more asks for the next page.
        mCommentView.setXListViewListener(new LoadDataListener());

    }

    /**
     * A null image list leaves the grid as the layout defines it. An empty list hides the grid,
     * and a non-empty list is shown with a cap of MAX_THUMBNAIL_COUNT passed to the adapter.
     */
    private void initTopicImage() {
        if (mTopic.images != null) {
            if (mTopic.images.size() > 0) {
                mImageListView.setVisibility(View.VISIBLE);
                mImageListView.setAdapter(mImageadapter);
                mImageadapter.setMaxImageCount(MAX_THUMBNAIL_COUNT);
                mImageadapter.refreshData(mTopic.images);
            } else {
                mImageListView.setVisibility(View.GONE);
            }
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The same action collects or discollects. AddCollectRunnable decides which one from whether
     * the topic already has a collect id.
     */
    private void collectTopic() {
        if (UserDetailsManager.isLogined(this)) {
            Thread thread = new Thread(new AddCollectRunnable());
            thread.start();
        } else {
            startLoginActivity();
        }
    }

    /**
     * The returned id becomes the topic's collect id, and the icon is selected only when that id
     * is non-empty, so an empty or null id shows the topic as not collected.
     */
    private void handlerCollectSuccess(String collectId) {
        mTopic.collectId = collectId;
        mCollectImage.setSelected(!StringUtils.isNullOrEmpty(collectId));
    }

    /**
     * The previous collect id tells which request failed: an empty id means collecting failed, and
     * a non-empty id means discollecting failed.
     */
    private void handlerCollectfailedTopic(String collectId) {
        if (StringUtils.isNullOrEmpty(collectId)) {
            ToastUtils.showToast(this, R.string.collect_failed);
        } else {
            ToastUtils.showToast(this, R.string.discollect_failed);
        }
    }

    private void priaseTopic() {
        if (UserDetailsManager.isLogined(this)) {
            Thread thread = new Thread(new AddingPraiseRunnable());
            thread.start();
        } else {
            startLoginActivity();
        }
    }

    /**
     * The login code is checked first, so a bad login opens the login screen even if the result
     * code is 1. On success an empty praise value means the praise was removed. Example: goodNum 3
     * becomes 4 with a non-empty value and 2 with an empty one. At 0 with an empty value it stays
     * 0. A null response only shows the error toast.
     */
    private void handlePraiseEvent(JsonData.StringData data) {
        if (data != null && data.mLoginCode != 1) {
            startLoginActivity();
        } else if (data != null && data.mResultCode == 1) {
            mTopic.praise = data.mData;
            if (StringUtils.isNullOrEmpty(mTopic.praise)) {
                mTopic.goodNum = mTopic.goodNum > 0 ? (mTopic.goodNum - 1) : 0;
            } else {
                mTopic.goodNum++;
            }
            mPraiseCount.setSelected(!StringUtils.isNullOrEmpty(mTopic.praise));
            mPraiseCount.setText(String.valueOf(mTopic.goodNum));
            ToastUtils.showToast(this, R.string.kb_praise_ok);
        } else {
            ToastUtils.showToast(this, R.string.kb_praise_error);
        }
    }

    /**
     * Used for the first load and for retry. Going offline only shows a toast, and the queries are
     * still sent. The detail query and a Normal comment query then run in parallel.
     */
    private void queryDataFromServer() {
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        }
        mDetailSuccess = false;
        mCommentSuccess = false;

        Thread thread = new Thread(new QueryTopicDetailRunnable());
        thread.start();
        queryCommment(RequestType.Normal);
        mRequestStateView.showRequestStatus();
    }

    /**
     * A result code of 1 with no data shows the nothing status. A not-exist code replaces the
     * failure text and removes the retry listener, so the user is not offered a retry. Every other
     * failure keeps the retry.
     */
    private void handleTopicDetailEvent(Topic.TopicDetailData detail) {
        if (detail != null && detail.mResultCode == 1) {
            if (detail.mData == null) {
                mRequestStateView.showNothingStatus();
                return;
            }

            mDetailSuccess = true;
            showTopicDetail(detail.mData);
        } else {
            if (detail != null && detail.mResultCode == RESULT_CODE_NOT_EXIST) {
                mRequestStateView.setFailedText(getString(R.string.collect_deleted));
                mRequestStateView.setOnRetryListener(null);
            }
            mRequestStateView.showFailedStatus();
        }
    }

    /**
     * mTopic is set first, because collect, praise, share, the head click and the image viewer all
     * read it. A sex value that matches neither enum value leaves the sex image untouched.
     */
    private void showTopicDetail(Topic topic) {
        this.mTopic = topic;
        mName.setText("1".equals(topic.isAnonym) ? getString(R.string.anonymous)
                : StringUtils.getLegalString(topic.nickName));

        if (UserDetail.Sex.Male.getValue().equals(topic.sex)) {
            mSexImage.setImageResource(R.drawable.ic_sex_man);
        } else if (UserDetail.Sex.Female.getValue().equals(topic.sex)) {
            mSexImage.setImageResource(R.drawable.ic_sex_woman);
        }

        mTime.setText(StringUtils.getLegalString(topic.insertTime));

        if (StringUtils.isNullOrEmpty(topic.facultiesName)) {
            mDepartment.setText("");
        } else {
            // Example: faculty "Physics" is shown as "[ Physics ]"; a missing faculty clears the
            // text.
            mDepartment.setText("[ " + StringUtils.getLegalString(topic.facultiesName) + " ]");
        }

        if (StringUtils.isNullOrEmpty(topic.content)) {
            mContentLayout.setVisibility(View.GONE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            // Converts smile codes in the content into image spans before it is set.
            Spannable span = SmileUtils.getSmiledText(this, topic.content);
            mContent.setText(span, TextView.BufferType.SPANNABLE);
        }
        mPraiseCount.setText(String.valueOf(topic.goodNum));
        mPraiseCount.setSelected(!StringUtils.isNullOrEmpty(topic.praise));
        mCommentCount.setText(String.valueOf(topic.commentNum));
        mCollectImage.setVisibility(View.VISIBLE);
        mCollectImage.setSelected(!StringUtils.isNullOrEmpty(topic.collectId));
        // The avatar is loaded only for non-anonymous topics ("0"). A non-null return is shown at
        // once; otherwise ImageDownloadListener sets the bitmap when the download succeeds.
        if ("0".equals(mTopic.isAnonym)) {
            ImageDownloader downLoad = new ImageDownloader(this, ImageDownloader.ImageType.HEAD,
                    DensityUtils.getMeasurWidth(mHeadView), DensityUtils.getMeasurHeigt(mHeadView));
            downLoad.setOnDownloadListener(new ImageDownloadListener(mHeadView));
            Bitmap bitmap = downLoad.downloadImage(mTopic.logoPath);
            if (bitmap != null) {
                mHeadView.setImageBitmap(bitmap);
            }
        }

        initTopicImage();

        // Whichever of the detail and comment results arrives second switches the request view to
        // success.
        if (mCommentSuccess) {
            mRequestStateView.showSuccessfulStatus();
        }
    }

    /**
     * Handles the first comment load. An empty result shows the no-comment label, turns load-more
     * off and installs an empty list. Otherwise mPage becomes 1 and load-more stays on while fewer
     * comments than the total are held. Example: 20 of 45 keeps it on. Every group is expanded so
     * replies are visible. A failure shows the failed status even if the detail loaded.
     */
    private void handleCommentEvent(BBSCommentReply.BBSCommentData commentData) {

        if (commentData != null && commentData.mResultCode == 1) {
            mCommentSuccess = true;
            if (commentData.mData == null || commentData.mData.data == null || commentData.mData.data.size() == 0) {
                mNoCommmentTV.setVisibility(View.VISIBLE);
                mCommentView.setPullLoadEnable(false);
                mCommentDataList = new ArrayList<BBSCommentReply.Comment>();
            } else {
                mPage = 1;
                mNoCommmentTV.setVisibility(View.GONE);
                mCommentDataList = commentData.mData.data;
                mCommentView.setPullLoadEnable(mCommentDataList.size() < commentData.mData.count);
            }

            mAdapter.refreshData(mCommentDataList);
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mCommentView.expandGroup(i);
            }

            if (mDetailSuccess) {
                mRequestStateView.showSuccessfulStatus();
            }
        } else {
            mRequestStateView.showFailedStatus();
        }

    }

    /**
     * The load-more indicator is stopped in every case. On failure neither the list nor mPage
     * changes, so the next attempt asks for the same page again. Example: 40 of 45 held, and page
     * 3 adds 5, making 45, which is not below 45, so load-more turns off.
     */
    private void handleMoreCommentEvent(BBSCommentReply.BBSCommentData commentData) {
        mCommentView.stopLoadMore();
        if (commentData != null && commentData.mResultCode == 1
                && commentData.mData != null && commentData.mData.data != null) {
            mPage++;
            if (mCommentDataList == null) {
                mCommentDataList = commentData.mData.data;
            } else {
                mCommentDataList.addAll(commentData.mData.data);
            }
            mAdapter.refreshData(mCommentDataList);
            mCommentView.setPullLoadEnable(mCommentDataList.size() < commentData.mData.count);
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mCommentView.expandGroup(i);
            }
        }

    }

    /**
     * Same list handling as handleCommentEvent, but it stops the refresh indicator and never
     * touches the request view or the success flags. A failure leaves the current list in place.
     * With scroll set, the list moves to the first row after the header views, which is the first
     * comment.
     */
    private void handleRefreshEvent(BBSCommentReply.BBSCommentData commentData, boolean scroll) {
        mCommentView.stopRefresh();
        if (commentData != null && commentData.mResultCode == 1) {
            if (commentData.mData == null || commentData.mData.data == null || commentData.mData.data.size() == 0) {
                mNoCommmentTV.setVisibility(View.VISIBLE);
                mCommentDataList = new ArrayList<BBSCommentReply.Comment>();
                mCommentView.setPullLoadEnable(false);
            } else {
                mPage = 1;
                mNoCommmentTV.setVisibility(View.GONE);
                mCommentDataList = commentData.mData.data;
                mCommentView.setPullLoadEnable(mCommentDataList.size() < commentData.mData.count);
            }

            mAdapter.refreshData(mCommentDataList);
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mCommentView.expandGroup(i);
            }
            if (scroll) {
                mCommentView.smoothScrollToPosition(mCommentView.getHeaderViewsCount());
            }

        }

    }

    /**
     * The runnable is built on the calling thread, so its page number and generation are fixed
     * here, before the thread starts.
     */
    private void queryCommment(RequestType type) {
        Thread thread = new Thread(new QueryTopicCommentRunnable(type));
        thread.start();
    }

    /**
     * Checks run in this order: network, login, empty text, then expressions. A new UUID is made
     * unless the last send failed and the text is unchanged. Example: "hi" fails, and resending
     * "hi" reuses the id with retry true. Sending "hello" instead gets a fresh id with retry
     * false. The button stays disabled until a success, failure or account-exception message
     * re-enables it.
     */
    private void addComment() {
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        } else if (!UserDetailsManager.isLogined(this)) {
            startLoginActivity();
        } else {
            String commentContent = mCommentText.getText().toString();
            if (StringUtils.isNullOrEmpty(commentContent)) {
                ToastUtils.showToast(this, R.string.comment_content_null);
            } else if (StringUtils.isIncludeExpression(commentContent)) {
                ToastUtils.showToast(this, R.string.include_expression);
            } else {
                CommentingTopicParams params = new CommentingTopicParams();
                params.setTopicId(mTopicId);
                params.setContent(mCommentText.getText().toString());
                // The reply fields are only sent when a comment or reply was clicked, so a
                // top-level comment leaves them unset.
                if (mReplyStuId != null) {
                    params.setReplyedUserId(mReplyStuId);
                }

                if (mCommentId != null) {
                    params.setcommentId(mCommentId);
                }
                if (StringUtils.isNullOrEmpty(mUuid) || !mIsRetry) {
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }

                if (mIsRetry && !commentContent.equals(mFailedConment)) {
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }
                params.setRetry(mIsRetry);
                params.setUniqueId(mUuid);
                params.setAnonym(mAnonymous);
                mFailedConment = commentContent;
                mCommentBtn.setEnabled(false);
                Thread thread = new Thread(new AddCommentRunnable(params));
                thread.start();
            }

        }

    }

    /**
     * Resets the input, anonymity and reply target. It adds 1 to the local comment count instead
     * of refetching the detail, then reloads comments from page 1 and scrolls to the top.
     */
    private void handleAddCommentSuccess() {
        mCommentBtn.setEnabled(true);
        mIsRetry = false;
        clearReplySb();
        SoftKeyboardUtils.hideSystemKeyBoard(this, mCommentText);
        mCommentText.setText("");
        mAnonymousView.setSelected(false);
        mAnonymous = false;
        mCommentCount.setText(String.valueOf(++mTopic.commentNum));
        mCommentText.clearFocus();
        queryCommment(RequestType.Refresh_Scroll);
    }

    /**
     * Re-enables sending and marks the next send of the same text as a retry. Only the not-exist
     * code clears the input and reloads the list. Code 99 is answered with the illegal-keywords
     * toast, and every other failure keeps the typed text so it can be resent.
     */
    private void handlerAddCommentFailed(JsonData.StringData data) {
        mCommentBtn.setEnabled(true);
        mIsRetry = true;
        
        if(data == null){
            ToastUtils.showToast(this, R.string.add_comment_failed);
        }else if (data.mResultCode == RESULT_CODE_COMMENT_MINE) {
            ToastUtils.showToast(this, R.string.topic_comment_failed);
        } else if (data.mResultCode == RESULT_CODE_NOT_EXIST) {
            ToastUtils.showToast(this, R.string.comment_not_exist);
            initCommentArea();
            queryCommment(RequestType.Refresh_Scroll);           
        } else if(data.mResultCode == 99) {
            ToastUtils.showToast(this, R.string.illegal_keywords);
        } else {
            ToastUtils.showToast(this, R.string.add_comment_failed);
        }
    }

    /**
     * The same reset as after a successful send, except that the comment count and the retry flag
     * are left alone.
     */
    private void initCommentArea() {
        clearReplySb();
        SoftKeyboardUtils.hideSystemKeyBoard(this, mCommentText);
        mCommentText.setText("");
        mAnonymousView.setSelected(false);
        mAnonymous = false;
        mCommentText.clearFocus();
    }

    /**
     * Afterwards the next comment is sent as a top-level comment.
     */
    private void clearReplySb() {
        mReplySbView.setVisibility(View.GONE);
        mReplyStuId = null;
        mCommentId = null;
    }

    /**
     * Your own id opens PersonalInfoActivity, and any other id opens OthersHomepageActivity with a
     * "userId" extra. If the user is logged in but no id is stored, nothing happens.
     */
    private void startOtherHomePage(String userId) {
        if (UserDetailsManager.isLogined(this)) {
            if (StringUtils.isNullOrEmpty(UserDetailsManager.getUserId(this))) {
                return;
            }
            if (userId.equals(UserDetailsManager.getUserId(this))) {
                Intent intent = new Intent(this, PersonalInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, OthersHomepageActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else {
            startLoginActivity();
        }
    }

    private void removeComment(String commentId) {
        Thread thread = new Thread(new RemoveTopicCommentRunnable(commentId));
        thread.start();
    }

    /**
     * Success lowers the comment count, then reloads the list from page 1 and scrolls to the first
     * comment.
     */
    private void handleRemovingComment(boolean success) {
        // The count is lowered locally, the same way handleAddCommentSuccess raises it.
        if (success) {
            ToastUtils.showToast(this, R.string.remove_comment_success);
            mCommentCount.setText(String.valueOf(--mTopic.commentNum));
            queryCommment(RequestType.Refresh_Scroll);
        } else {
            ToastUtils.showToast(this, R.string.remove_comment_failed);
        }
    }

    /**
     * Flips the anonymous flag and keeps the view's selected state equal to it.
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

    /**
     * Runs on a worker thread and reads mTopic.collectId when the thread runs. An empty id sends a
     * collect request, and a non-empty id sends a discollect request.
     */
    private class AddCollectRunnable implements Runnable {

        @Override
        public void run() {
            // The synchronous client blocks this worker thread, never the UI thread.
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
            String collectId = mTopic.collectId;
            JsonData.StringData response;
            if (StringUtils.isNullOrEmpty(collectId)) {
                response = client.collectTopic(mTopic.id);
            } else {
                response = client.discollectTopic(collectId);
            }

            // on failure the previous collect id tells whether collecting or discollecting failed
            Message msg;
            // The order of checks matters: no response, then login, then result code. Only a full
            // success carries the new id.
            if (response == null) {
                msg = mHandler.obtainMessage(EVENT_COLLECT_ERROR, collectId);
            } else if (response.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (response.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_COLLECT_ERROR, collectId);
            } else {
                msg = mHandler.obtainMessage(EVENT_COLLECT_OK, response.mData);
            }
            msg.sendToTarget();

        }

    }

    private class AddingPraiseRunnable implements Runnable {

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
            // The response, even null, is passed through unchanged; handlePraiseEvent does the
            // classification.
            JsonData.StringData result = client.praiseTopic(mTopic.id);
            TopicDetailActivity.this.mHandler.obtainMessage(EVENT_PRAISE, result).sendToTarget();
        }
    }

    private class AddCommentRunnable implements Runnable {
        private CommentingTopicParams mParam;

        public AddCommentRunnable(CommentingTopicParams param) {
            mParam = param;
        }

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
            JsonData.StringData result = client.commentTopic(mParam);

            // No response sends an error with a null object. A bad login triggers the login
            // prompt. A failed result sends an error carrying the response so its code can pick
            // the toast. Otherwise the send succeeded.
            Message msg;
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_ERROR);
            } else if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_ERROR, result);
            } else {
                msg = mHandler.obtainMessage(EVENT_ADD_COMMENT_OK);
            }

            msg.sendToTarget();

        }

    }

    private class RemoveTopicCommentRunnable implements Runnable {
        private String mCommentId;

        public RemoveTopicCommentRunnable(String commentId) {
            mCommentId = commentId;
        }

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
            JsonData.StringData result = client.removeTopicComment(mTopicId, mCommentId);

            // Both kinds of failure map to the same error event, so the user sees one generic
            // failure message.
            Message msg;
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_ERROR);
            } else if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_ERROR);
            } else {
                msg = mHandler.obtainMessage(EVENT_DELETE_COMMENT_OK);
            }

            msg.sendToTarget();
        }
    }

    private class QueryTopicDetailRunnable implements Runnable {

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
            Topic.TopicDetailData topicDetailData = client.queryTopicDetail(mTopicId);

            // The detail, possibly null, goes to the handler untouched.
            mHandler.obtainMessage(EVENT_TOPIC_DETAIL, topicDetailData).sendToTarget();
        }
    }

    /**
     * Normal is the first load; Refresh is a pull-to-refresh; Refresh_Scroll is the reload after
     * the user's own change; More fetches the next page.
     */
    private enum RequestType {
        Normal, Refresh, Refresh_Scroll, More
    }

    private class QueryTopicCommentRunnable implements Runnable {
        private RequestType mType;
        private int mQueryPage;
        private int mGeneration;

        /**
         * Runs on the caller's thread. Any reload raises the shared generation and asks for page
         * 1. More keeps the generation and asks for mPage + 1. Example: mPage 2 and generation 3,
         * so More asks for page 3 tagged 3. A refresh then raises the generation to 4, and when
         * page 3 arrives its tag 3 no longer matches and it is dropped.
         */
        public QueryTopicCommentRunnable(RequestType type) {
            mType = type;
            if (mType != RequestType.More) {
                mCommentGeneration++;
            }
            mGeneration = mCommentGeneration;
            mQueryPage = mType == RequestType.More ? mPage + 1 : 1;
        }

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
            // Pages hold 20 comments each, so page n covers comments 20(n-1)+1 to 20n.
            BBSCommentReply.BBSCommentData commentData = client.queryTopicComment(mTopicId, mQueryPage, 20);
            Message msg;
            if (mType == RequestType.More) {
                // Only "more" results carry their generation, in arg1; reload results are always
                // applied.
                msg = mHandler.obtainMessage(EVENT_COMMENT_MORE, mGeneration, 0, commentData);
            } else if (mType == RequestType.Refresh) {
                msg = mHandler.obtainMessage(EVENT_REFRESH, commentData);
            } else if (mType == RequestType.Refresh_Scroll) {
                msg = mHandler.obtainMessage(EVENT_REFRESH_SCROLL, commentData);
            } else {
                msg = mHandler.obtainMessage(EVENT_COMMENT, commentData);
            }
            msg.sendToTarget();
        }
    }

    /**
     * Holds the activity weakly, so queued results do not keep a closed activity alive. Messages
     * that arrive after it is collected are ignored.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<TopicDetailActivity> mActivity;

        public CustomerHandler(TopicDetailActivity activity) {
            mActivity = new WeakReference<TopicDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicDetailActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_TOPIC_DETAIL) {
                    activity.handleTopicDetailEvent((Topic.TopicDetailData) msg.obj);
                } else if (msg.what == activity.EVENT_COMMENT) {
                    activity.handleCommentEvent((BBSCommentReply.BBSCommentData) msg.obj);
                } else if (msg.what == activity.EVENT_COMMENT_MORE) {
                    // a page requested before the list was reloaded from page 1 is dropped
                    if (msg.arg1 == activity.mCommentGeneration) {
                        activity.handleMoreCommentEvent((BBSCommentReply.BBSCommentData) msg.obj);
                    } else {
                        activity.mCommentView.stopLoadMore();
                    }
                } else if (msg.what == activity.EVENT_REFRESH) {
                    activity.handleRefreshEvent((BBSCommentReply.BBSCommentData) msg.obj, false);
                } else if (msg.what == activity.EVENT_REFRESH_SCROLL) {
                    activity.handleRefreshEvent((BBSCommentReply.BBSCommentData) msg.obj, true);
                } else if (msg.what == activity.EVENT_ADD_COMMENT_OK) {
                    activity.handleAddCommentSuccess();
                }else if (msg.what == activity.EVENT_PRAISE) {
                    activity.handlePraiseEvent((JsonData.StringData) msg.obj);
                } else if (msg.what == activity.EVENT_COLLECT_OK) {
                    activity.handlerCollectSuccess((String) msg.obj);
                }else if(msg.what == activity.EVENT_DELETE_COMMENT_OK){
                    activity.handleRemovingComment(true);
                }else if(msg.what == activity.EVENT_ADD_COMMENT_ERROR){
                    activity.handlerAddCommentFailed((JsonData.StringData) msg.obj);
                }else if(msg.what == activity.EVENT_COLLECT_ERROR){
                    activity.handlerCollectfailedTopic((String)msg.obj); 
                }else if(msg.what == activity.EVENT_DELETE_COMMENT_ERROR){
                    activity.handleRemovingComment(false);
                }
                else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
                    // addComment disabled send; it must work again after logging in.
                    activity.mCommentBtn.setEnabled(true);
                    // Any account exception, whether from collect, comment or delete, asks the
                    // application to prompt for login.
                    CustomApplication customApplication = ((CustomApplication) activity.getApplication());
                    customApplication.askTologin(activity);
                }
            }

        }

    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Dispatches on view id; ids not listed fall through and do nothing.
            switch (view.getId()) {
            case R.id.back_image: {
                finish();
                break;
            }
            case R.id.comment_reply_sb: {
                clearReplySb();
                break;
            }
            case R.id.comment_btn: {
                addComment();
                break;
            }
            case R.id.emoji_image: {
                // The picker opens at the bottom of the screen, the keyboard is hidden, and the
                // overlay view stays visible until the picker is dismissed.
                mSmilePicker.showAtLocation(mCommentText, Gravity.BOTTOM, 0, 0);
                SoftKeyboardUtils.hideSystemKeyBoard(TopicDetailActivity.this, mCommentText);
                mExpressionView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.anonymous_view: {
                swichAnonymous();
                break;
            }
            case R.id.share_image: {
                mPicker.setTopicData(mTopic);
                mPicker.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.collect_image: {
                collectTopic();
                break;
            }
            case R.id.head_view: {
                // A tap on the avatar opens a profile only for non-anonymous topics.
                if ("0".equals(mTopic.isAnonym)) {
                    startOtherHomePage(mTopic.userId);
                }
                break;
            }

            case R.id.praise_count_view: {
                priaseTopic();
                break;
            }
            default:
                break;
            }
        }

    }

    /**
     * Sets the reply target to the comment's author and id, then shows the keyboard. After the
     * delay it scrolls so the comment's bottom edge meets the top of the input bar.
     */
    private class GroupClickListener implements CommentAdapter.OnGourpClickListener {

        @Override
        public void onClick(BBSCommentReply.Comment commentData, View view) {
            mReplyStuId = commentData.userId;
            mCommentId = commentData.id;
            mReplySbView.setText(getString(R.string.comm_reply_somebody, commentData.nickName));
            mReplySbView.setVisibility(View.VISIBLE);
            SoftKeyboardUtils.ShowKeyboard(TopicDetailActivity.this, mCommentText);

            final Rect itemRect = new Rect();
            view.getGlobalVisibleRect(itemRect);

            // scroll the clicked item above the comment input once the keyboard is shown
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Rect rect = new Rect();
                    mCommentLayout.getGlobalVisibleRect(rect);

                    // Example: the item spans 1300 to 1400 and the input top is 900, so the list
                    // scrolls 500 px. A negative result scrolls the other way.
                    int scorllYDistence = itemRect.top + itemRect.height() - rect.top;
                    mCommentView.smoothScrollBy(scorllYDistence, LONG_SCROLL_DURATION);
                }
            }, LONG_SCROLL_DEALLY);
        }
    }

    /**
     * Like GroupClickListener, but targets the clicked reply's author and id, and shows the
     * keyboard before the target is set.
     */
    private class ChildClickListener implements CommentAdapter.OnChildClickListener {

        @Override
        public void onClick(BBSCommentReply commentReply, View view) {
            SoftKeyboardUtils.ShowKeyboard(TopicDetailActivity.this, mCommentText);
            mReplyStuId = commentReply.userId;
            mCommentId = commentReply.id;
            mReplySbView.setText(getString(R.string.comm_reply_somebody, commentReply.nickName));
            mReplySbView.setVisibility(View.VISIBLE);

            final Rect itemRect = new Rect();
            view.getGlobalVisibleRect(itemRect);

            // scroll the clicked item above the comment input once the keyboard is shown
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Rect rect = new Rect();
                    mCommentLayout.getGlobalVisibleRect(rect);

                    int scorllYDistence = itemRect.top + itemRect.height() - rect.top;

                    mCommentView.smoothScrollBy(scorllYDistence, LONG_SCROLL_DURATION);
                }
            }, LONG_SCROLL_DEALLY);
        }

    }

    private class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Hides the overlay that was shown when the emoji button opened the picker.
            mExpressionView.setVisibility(View.GONE);
        }
    }

    private class DeleteCommentListener implements CommentAdapter.OnDeleteCommentListener {

        /**
         * The adapter supplies the id; the result arrives as a delete OK or error event.
         */
        @Override
        public void onDelete(String commentId) {

            removeComment(commentId);
        }

    }

    private class FocusChangeLinstner implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The emoji bar follows the input's focus, so clearing the focus elsewhere also hides
            // the bar.
            if (hasFocus) {
                mExpressionLayout.setVisibility(View.VISIBLE);
            } else {
                mExpressionLayout.setVisibility(View.GONE);
            }
        }
    }

    private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            // Reloads both the detail and the first comment page, exactly as on first load.
            queryDataFromServer();
        }
    }

    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ImagePath.ImagePathList imagePathList = new ImagePath.ImagePathList();
            imagePathList.data = mTopic.images;
            imagePathList.count = mTopic.images.size();
            String dataJson = GsonUtils.objectToJson(imagePathList);
            Intent intent = new Intent(TopicDetailActivity.this, ImageShowActivity.class);
            intent.putExtra("imageList", dataJson);
            intent.putExtra("imagePosition", position);
            startActivity(intent);
        }
    }

    private class LoadDataListener implements XExpandListView.IXListViewListener {

        /**
         * Both callbacks go through queryCommment, so each load gets the page and generation
         * bookkeeping.
         */
        @Override
        public void onRefresh() {
            queryCommment(RequestType.Refresh);
        }

        @Override
        public void onLoadMore() {
            queryCommment(RequestType.More);
        }

    }

    /**
     * Holds the image view weakly, so a download finishing after the view is gone does nothing. A
     * failure leaves the current image unchanged.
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
        public void onFailed() {                       
        }

    }
}
