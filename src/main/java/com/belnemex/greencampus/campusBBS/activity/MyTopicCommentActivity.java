/*
 * Shows replies left on the user's topics as a list paged 20 at a time, with pull-to-refresh,
 * load-more, tap-to-open and a confirmed clear-all. Each network call runs synchronously on a new
 * worker thread. The worker turns the outcome into a message code and posts it to CustomHandler,
 * which dispatches on the main thread to the methods that update the list and state view. mPage is
 * shared by both sides: the UI resets it to 1, workers read it, and each loaded page increments
 * it. A successful first page is cached in SharedPreferences and replayed when a later first-page
 * query fails.
 */
package com.belnemex.greencampus.campusBBS.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.MyTopicMessageAdapter;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.TopicMessage;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 主题回复信息列表
 */
public class MyTopicCommentActivity extends BaseActivity {
	/** 未读回复消息数 */
	public static final String KEY_UNREAD_COUNT = "unreadCount";
	/**
	 * Pull-to-refresh list; its load-more footer is switched on only while fewer rows are shown
	 * than the server's total count.
	 */
	@ViewId(R.id.my_bbs_list)
	private XListView mBbfInfoList;
	/**
	 * Holds the rows shown; item clicks read their topicId from it.
	 */
	private MyTopicMessageAdapter mAdapter;
	/** 页面状态集合 */
	@ViewId(R.id.request_state_view)
	private RequestStateView mStateView;
	/** 清理所有数据 */
	@ViewId(R.id.collection_clrear)
	private TextView mClearText;
	/** 返回键 */
	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	/** 当前页数 **/
	private int mPage;
	/**
	 * Posted when a response's login code is not 1; the handler then asks the application to
	 * prompt for login.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	/** 回复查询成功 */
	private final int EVENT_COLLECT_OK = 1;
	/** 回复查询失败 */
	private final int EVENT_COLLECT_ERROR = 2;
	/** 回复查询更多成功 */
	private final int EVENT_COLLECT_MORE_OK = 3;
	/** 回复查询更多失败 */
	private final int EVENT_COLLECT_MORE_ERROR = 4;
	/** 清空所有回复成功 */
	private final int EVENT_REMOVE_ALL_OK = 5;
	/** 清空所有回复失败 */
	private final int EVENT_REMOVE_ALL_ERROR = 6;

	/** 未读回复消息数 */
	private int mUnreadCount = 0;

	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on the main thread and may touch views that the workers must not.
	 */
	private CustomHandler mHandler = new CustomHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.my_bbs_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the caller passes no count.
		mUnreadCount = getIntent().getIntExtra(KEY_UNREAD_COUNT, 0);
		initData();
		initListener();
		// The first load goes through the non-loadMore path, so the page is reset to 1 and the
		// loading state is shown.
		queryTopicMessage(false);
	}

	private void initListener() {
		AllOnclickListener mAllOnclickListener = new AllOnclickListener();
		mBackImage.setOnClickListener(mAllOnclickListener);
		mClearText.setOnClickListener(mAllOnclickListener);

		mBbfInfoList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refrashTopicMessage();
			}

			@Override
			public void onLoadMore() {
				queryTopicMessage(true);
			}
		});
		mBbfInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.d("111", "222");
				// The adapter position excludes the list's header views, so they are subtracted.
				// For example, with one header, a click at position 3 reads adapter item 2.
				int elementPosition = position
						- mBbfInfoList.getHeaderViewsCount();
				TopicMessage message = mAdapter.getItem(elementPosition);
				Intent intent = new Intent(MyTopicCommentActivity.this,
						TopicDetailActivity.class);
				intent.putExtra("topicId", message.topicId);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// 添加StateView
		mStateView.setContentViewId(R.id.my_bbs_list);
		// Clamps the count into 1..20, for example 0 → 20, 35 → 20 and 7 → 7.
		if (mUnreadCount == 0 || mUnreadCount > 20) {
			mUnreadCount = 20;
		}
		mAdapter = new MyTopicMessageAdapter(this);
		mBbfInfoList.setAdapter(mAdapter);
	}

	private class AllOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.collection_clrear:
				goClearBbsInfo();
				break;
			default:
				break;
			}
		}

	}

	/** 显示清空提示窗 */
	private void goClearBbsInfo() {
		CustomAlterDialog mCustomAlterDialog = new CustomAlterDialog(this);
		mCustomAlterDialog.setMessage(R.string.clear_all_Topic_message);
		mCustomAlterDialog
				.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {

					@Override
					public void Onclick() {
						ClearAllMessage();
					}
				});
		mCustomAlterDialog.show();
	}

	/**
	 * 刷新主题回复信息
	 */
	private void refrashTopicMessage() {
		// Refresh resets to the first page without switching the state view to loading.
		mPage = 1;
		new Thread(new QueryTopicMessageRunnable()).start();
	}

	/**
	 * 获取主题中回复自己的信息
	 */
	private void queryTopicMessage(boolean loadMore) {
		// Load-more keeps mPage as left by the last success, so it requests the next page.
		if (!loadMore) {
			mPage = 1;
			mStateView.showRequestStatus();
		}
		new Thread(new QueryTopicMessageRunnable()).start();
	}

	/**
	 * 处理主题中回复自己的信息
	 * 
	 * @param isSuccess
	 *            true 请求成功，否则 请求失败
	 * @param list
	 *            主题中回复自己的信息集合
	 */
	private void handlerTopicMessage(boolean isSuccess,
			TopicMessage.TopicMessageList list) {
		if (isSuccess) {
			// 缓存SharedPreferences
			PreferenceUtils.putString(this, "DataCache",
					"topic_message", GsonUtils.objectToJson(list));
			mBbfInfoList.stopRefresh();
			mBbfInfoList.stopLoadMore();
			if (list.count == 0 || list.data == null
					|| list.data.size() == 0) {
				// 没有主题中回复自己的信息

				mBbfInfoList.setPullLoadEnable(false);
				mStateView.showNothingStatus();
			} else {
				// 有主题中回复自己的信息填充到包含状态视图上
				mAdapter.setTopicMessageList(list.data, false);
				// If the server reports 45 in total, 20 rows keep load-more enabled. After the
				// third page there are 45 rows, so it turns off.
				mBbfInfoList.setPullLoadEnable(mAdapter.getCount() < list.count);
				// After page 1 mPage becomes 2, so the next worker run sends the load-more events.
				mPage++;
				mStateView.showSuccessfulStatus();
				mClearText.setVisibility(View.VISIBLE);
			}
		} else {
			// A failed first page falls back to the cache. With no cache, the failed state is
			// shown.
			initCollctionData();
		}
	}

	/**
	 * 获取主题中回复自己的信息缓存信息
	 */
	private void initCollctionData() {
		String data = PreferenceUtils.getString(this,
				"DataCache", "topic_message", null);
		if (StringUtils.isNullOrEmpty(data)) {
			// 没缓存信息请求失败
			mStateView.showFailedStatus();
		} else {
			// 处理缓存信息
			handlerTopicMessage(true,
					GsonUtils.parseJson(data, TopicMessage.TopicMessageList.class));
		}
	}

	/**
	 * 处理主题中回复自己的信息加载更多
	 * 
	 * @param list
	 *            主题中回复自己的信息集合
	 */
	private void handlerMoreData(TopicMessage.TopicMessageList list) {
		mBbfInfoList.stopLoadMore();
		// Only a null list disables load-more here; mPage then stays unchanged.
		if (list.data == null) {
			// 没有主题中回复自己的信息
			mBbfInfoList.setPullLoadEnable(false);
		} else {
			// 有主题中回复自己的信息填充
			mAdapter.setTopicMessageList(list.data, true);
			mBbfInfoList.setPullLoadEnable(mAdapter.getCount() < list.count);
			mPage++;
		}
	}

	/** 谈初始化 主题回复信息 **/
	private class QueryTopicMessageRunnable implements Runnable {

		@Override
		public void run() {
			BBSHttpClient mBBSHttpClient = BBSHttpClientFactory
					.buildSynHttpClient(MyTopicCommentActivity.this);
			// mPage is read off the UI thread at this point, so the page size of 20 must match the
			// clamp and paging above.
			TopicMessage.TopicMessageListData mData = mBBSHttpClient.queryMyTopicMessage(
					mPage, 20);

			Message mMessage;
			if (mData == null) {
				// mPage <= 1 separates a first-page result from a load-more result. The same test
				// picks the success code below.
				mMessage = mHandler.obtainMessage(mPage <= 1 ? EVENT_COLLECT_ERROR
						: EVENT_COLLECT_MORE_ERROR);
			} else if (mData.mLoginCode != 1) {
				mMessage = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (mData.mResultCode != 1) {
				mMessage = mHandler.obtainMessage(mPage <= 1 ? EVENT_COLLECT_ERROR
						: EVENT_COLLECT_MORE_ERROR);
			} else {
				mMessage = mHandler.obtainMessage(mPage <= 1 ? EVENT_COLLECT_OK
						: EVENT_COLLECT_MORE_OK, mData.mData);
			}
			// Runs the matching branch of CustomHandler.handleMessage on the main thread.
			mMessage.sendToTarget();
		}
	}

	/**
	 * 清空所有主题回复
	 */
	private void ClearAllMessage() {
		new Thread(new ClearAllMessageRunnable()).start();
		// The loading state stays until handlerClearAll restores the content view.
		mStateView.showRequestStatus();
	}

	/** 清空所有主题回复 */
	private class ClearAllMessageRunnable implements Runnable {

		@Override
		public void run() {
			BBSHttpClient mBBSHttpClient = BBSHttpClientFactory
					.buildSynHttpClient(MyTopicCommentActivity.this);
			JsonData.StringData mData = mBBSHttpClient.removeAllTopiceMessage();
			Message mMessage;
			// Same order of checks as the query worker: no response, then login, then result code.
			if (mData == null) {
				mMessage = mHandler.obtainMessage(EVENT_REMOVE_ALL_ERROR);
			} else if (mData.mLoginCode != 1) {
				mMessage = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (mData.mResultCode != 1) {
				mMessage = mHandler.obtainMessage(EVENT_REMOVE_ALL_ERROR);
			} else {
				mMessage = mHandler.obtainMessage(EVENT_REMOVE_ALL_OK);
			}
			mMessage.sendToTarget();
		}
	}

	/**
	 * 处理清空列表
	 * 
	 * @param isSuccess
	 *            true 请求成功，否则 请求失败
	 */
	private void handlerClearAll(boolean isSuccess) {
		// Called in both branches to leave the loading state set by ClearAllMessage.
		mStateView.showSuccessfulStatus();
		if (isSuccess) {
			// Empties the rows and turns off load-more, because there is nothing left to page
			// through.
			mAdapter.setTopicMessageList(new ArrayList<TopicMessage>(), false);
			mBbfInfoList.setPullLoadEnable(false);
			// Overwrites the cached first page, so a later failed query does not replay the
			// cleared replies.
			PreferenceUtils.putString(this, "DataCache", "topic_message", "");
		} else {
			ToastUtils.showToast(this, R.string.clear_all_collection_failed);
		}
	}

	/**
	 * The static class with a weak reference does not keep a finished activity reachable through
	 * pending messages.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<MyTopicCommentActivity> mActivityRef;

		public CustomHandler(MyTopicCommentActivity activity) {
			mActivityRef = new WeakReference<MyTopicCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyTopicCommentActivity activity = mActivityRef.get();
			// If the activity has already been collected, the message is dropped.
			if (activity != null) {
				if (msg.what == activity.EVENT_COLLECT_OK) {
					activity.handlerTopicMessage(true,
							(TopicMessage.TopicMessageList) msg.obj);
				} else if (msg.what == activity.EVENT_COLLECT_ERROR) {
					activity.handlerTopicMessage(false, null);
				} else if (msg.what == activity.EVENT_COLLECT_MORE_OK) {
					activity.handlerMoreData((TopicMessage.TopicMessageList) msg.obj);
				} else if (msg.what == activity.EVENT_COLLECT_MORE_ERROR) {
					// Only the footer spinner stops. mPage is unchanged, so the next load-more
					// retries the same page.
					activity.mBbfInfoList.stopLoadMore();
				} else if (msg.what == activity.EVENT_REMOVE_ALL_OK) {
					activity.handlerClearAll(true);
				} else if (msg.what == activity.EVENT_REMOVE_ALL_ERROR) {
					activity.handlerClearAll(false);
				} else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
					CustomApplication mApplication = (CustomApplication) activity
							.getApplication();
					// The login prompt is shown for account errors from both the query and the
					// clear-all calls.
					mApplication.askTologin(activity);
				}
			}
		}
	}
}
