/*
 * Lets the user pick a school: it shows nearby popular schools for the current location, or paged
 * keyword search results, and returns the chosen school as JSON to the calling activity. Each
 * location fix from the location client triggers a nearby query, and each edit of the search box
 * schedules a search one second later. Every network call runs on its own thread and posts a
 * message to a handler, which updates the list and the request-state view on the UI thread. The
 * handler and the worker threads share the last coordinates and the page counter.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.homepage.adapter.SelectSchoolAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.homepage.http.data.School.SchoolData;
import com.belnemex.greencampus.homepage.http.data.School.SchoolListData;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SelectSchoolActivity extends BaseActivity
{

	@ViewId(R.id.back_image)
	private ImageView mBackImage;

	@ViewId(R.id.search_view)
	private EditText mSchoolEdit;

	@ViewId(R.id.select_school_lv)
	private XListView mSchoolListView;

	private SelectSchoolAdapter mAdapter;

	@ViewId(R.id.clear_search_image)
	private ImageView mClearImage;

	@ViewId(R.id.request_state_view)
	private RequestStateView mRequestView;

	/**
	 * Message codes are instance fields, so the static handler reads them through the activity it
	 * holds.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;

	private final int EVENT_NEAR_HOT_OK = 1;

	private final int EVENT_NEAR_HOT_ERROR = 2;

	/**
	 * Static with a weak reference so pending messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	static private class CustomHandler extends Handler
	{
		private WeakReference<SelectSchoolActivity> mActivityRef;

		public CustomHandler(SelectSchoolActivity activity)
		{
			mActivityRef = new WeakReference<SelectSchoolActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			SelectSchoolActivity activity = mActivityRef.get();
			if (activity != null)
			{
				// This check stands alone and is not part of the else-if chain below, so a
				// nearby-success message is also tested against the remaining codes, none of which
				// match.
				if (msg.what == activity.EVENT_NEAR_HOT_OK)
				{

					activity.hanlderNearHotSchool(true,
							(SchoolListData) msg.obj);
				}
				if (msg.what == activity.EVENT_NEAR_HOT_ERROR)
				{
					activity.hanlderNearHotSchool(false, null);
				} else if (msg.what == activity.EVENT_SEARCH_OK)
				{
					activity.hanlderSchoolBySearch(true,
							(SchoolListData) msg.obj);
				} else if (msg.what == activity.EVENT_SEARCH_ERROR)
				{
					activity.hanlderSchoolBySearch(false, null);
				} else if (msg.what == activity.EVENT_SEARCH_MORE_OK)
				{
					activity.handlerMoreSeach((SchoolListData) msg.obj);
				} else if (msg.what == activity.EVENT_SEARCH_MORE_ERROR)
				{
					activity.mSchoolListView.stopLoadMore();
				} else if (msg.what == activity.EVENT_ACCOUT_EXCPTION)
				{
					// Any query whose login code is not 1 ends here and asks the user to log in.
					CustomApplication application = (CustomApplication) activity
							.getApplication();
					application.askTologin(activity);
				}
			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so the handler is bound to the
	 * main looper and its handleMessage calls may touch views.
	 */
	private CustomHandler mHandler = new CustomHandler(this);

	private final int EVENT_SEARCH_OK = 3;

	private final int EVENT_SEARCH_ERROR = 4;

	private final int EVENT_SEARCH_MORE_OK = 5;

	private final int EVENT_SEARCH_MORE_ERROR = 6;

	/**
	 * Holds the pending delayed search; replaced on each keystroke that leaves text in the box.
	 */
	private Timer mTimer;

	/**
	 * Page number sent with the next search; set to 1 for a new search and increased only after a
	 * page arrives.
	 */
	private int mPage;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private double mLatitude;
	private double mLongitude;
	/**
	 * Extra key under which the selected school's JSON is returned in the result intent.
	 */
	public static final String KEY_SELECTED_SCHOOL = "school";

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_select_school;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initDatas();
		initListeners();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starting the client in onResume and stopping it in onPause means location callbacks, and
		// therefore nearby queries, happen only while the screen is in the foreground.
		if (mLocationClient != null)
		{
			mLocationClient.start();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mLocationClient != null)
		{
			mLocationClient.stop();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The client is created in initDatas during onCreate, so it is not null here; the timer is
		// cancelled so no delayed search fires after the activity is gone.
		mLocationClient.unRegisterLocationListener(myListener); // 注销掉监听
		stopTimer();
		super.onDestroy();
	}

	private void initDatas()
	{
		mRequestView.setContentViewId(R.id.select_school_lv);
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mAdapter = new SelectSchoolAdapter(getApplicationContext());
		mSchoolListView.setAdapter(mAdapter);
		// Only load-more paging is used; pull-to-refresh stays disabled.
		mSchoolListView.setPullRefreshEnable(false);

	}

	/**
	 * 获取附近热点院校
	 */
	private void QueryNearHotSchool()
	{

		// The request runs off the UI thread; the loading state shows at once, before any reply
		// arrives.
		new Thread(new QueryNearHotSchoolRunnable()).start();
		mRequestView.showRequestStatus();
	}

	private class QueryNearHotSchoolRunnable implements Runnable
	{

		@Override
		public void run()
		{
			MyHttpClient client = MyHttpClientFactory
					.buildSynHttpClient(SelectSchoolActivity.this);
			// Uses whatever coordinates the last fix stored; if no fix has set them yet they are
			// still the default 0.0.
			SchoolData result = client.queryNearHotSchool(
					String.valueOf(mLatitude), String.valueOf(mLongitude));
			Message msg;
			// Results are sorted into four cases: no response means error, login code other than 1
			// means account problem, result code 1 with data means success, and anything else is
			// treated as an error.
			if (result == null)
			{
				msg = mHandler.obtainMessage(EVENT_NEAR_HOT_ERROR);
			} else if (result.mLoginCode != 1)
			{
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (result.mResultCode == 1 && result.mData != null)
			{
				msg = mHandler.obtainMessage(EVENT_NEAR_HOT_OK, result.mData);
			} else
			{
				msg = mHandler.obtainMessage(EVENT_NEAR_HOT_ERROR);
			}
			msg.sendToTarget();
		}
	}

	private void hanlderNearHotSchool(boolean isSuccess, SchoolListData data)
	{

		if (isSuccess)
		{
			if (data.data == null || data.count == 0)
			{
				mRequestView.showNothingStatus();
			} else
			{
				// The nearby list replaces the adapter contents, and load-more is turned off
				// because this list is not paged.
				mAdapter.setData(data.data, false);
				mRequestView.showSuccessfulStatus();
				mSchoolListView.setPullLoadEnable(false);
			}
		} else
		{
			mRequestView.showFailedStatus();
		}
	}

	private void initListeners()
	{
		ClickListener listener = new ClickListener();
		mBackImage.setOnClickListener(listener);
		mClearImage.setOnClickListener(listener);
		mSchoolListView.setOnItemClickListener(new ItemClickListener());
		mSchoolListView.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				// Load-more repeats the current search text with the stored page number, without
				// resetting it.
				QuerySchoolBySreach(mSchoolEdit.getText().toString(), true);
			}
		});
		mSchoolEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Text changes drive two paths: non-empty text restarts the one-second search
				// delay, while an empty box cancels any pending search and reloads the nearby
				// list.
				if (s.length() > 0)
				{

					stopTimer();
					startTimer(s.toString());
					mClearImage.setVisibility(View.VISIBLE);

				} else
				{
					stopTimer();
					QueryNearHotSchool();
					mClearImage.setVisibility(View.INVISIBLE);
				}

			}
		});
		mRequestView
				.setOnRetryListener(new RequestStateView.OnRetryListener()
				{

					@Override
					public void onClick()
					{
						// Retry always reloads the nearby list, even when the failed request was a
						// keyword search.
						QueryNearHotSchool();
					}
				});
	}

	// 取消任务
	private void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}

	// 延时启动查询任务
	private void startTimer(final String srachText)
	{
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						QuerySchoolBySreach(srachText, false);

					}
				});
			}
		}, 1000);
	}

	private void QuerySchoolBySreach(String keywords, boolean isLoadMore)
	{
		// A new search resets paging to page 1 and shows the loading state; a load-more keeps the
		// current page and the list already shown.
		if (!isLoadMore)
		{
			mRequestView.showRequestStatus();
			mPage = 1;
		}
		new Thread(new QuerySchoolBySreachRunnable(keywords, isLoadMore))
				.start();
	}

	private class QuerySchoolBySreachRunnable implements Runnable
	{
		private String mKeywords;
		private boolean mLoadMore;

		public QuerySchoolBySreachRunnable(String keywords, boolean isLoadMore)
		{
			mKeywords = keywords;
			mLoadMore = isLoadMore;
		}

		@Override
		public void run()
		{
			MyHttpClient client = MyHttpClientFactory
					.buildSynHttpClient(SelectSchoolActivity.this);
			// Pages hold 20 entries; mPage is read on this worker thread while the UI thread
			// changes it only after a reply.
			SchoolData result = client.querySchoolWithSerach(mKeywords, mPage,
					20);
			Message msg;
			if (result == null)
			{
				// Errors are split by mode so a failed load-more only stops the footer spinner
				// instead of replacing the screen with a failure state.
				msg = mHandler
						.obtainMessage(!mLoadMore ? EVENT_SEARCH_ERROR
								: EVENT_SEARCH_MORE_ERROR);
			} else if (result.mLoginCode != 1)
			{
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (result.mResultCode == 1 && result.mData != null)
			{
				msg = mHandler.obtainMessage(
						mLoadMore ? EVENT_SEARCH_MORE_OK : EVENT_SEARCH_OK,
						result.mData);
			} else
			{
				msg = mHandler
						.obtainMessage(!mLoadMore ? EVENT_SEARCH_ERROR
								: EVENT_SEARCH_MORE_ERROR);
			}

			msg.sendToTarget();

		}

	}

	private void hanlderSchoolBySearch(boolean isSuccess, SchoolListData data)
	{
		// Load-more is enabled for every search reply, then turned off below once the adapter
		// holds at least the server's count. For example, a count of 15 with a first page of 15
		// entries leaves load-more disabled.
		mSchoolListView.setPullLoadEnable(true);
		if (isSuccess)
		{
			if (data.data == null || data.count == 0)
			{
				mRequestView.showNothingStatus();
			} else
			{
				mAdapter.setData(data.data, false);
				mRequestView.showSuccessfulStatus();
				// Advancing the page only after a successful reply means a failed page is
				// requested again on the next load-more.
				mPage++;
				if (mAdapter.getCount() >= data.count)
				{
					mSchoolListView.setPullLoadEnable(false);
				}
			}
		} else
		{
			mRequestView.showFailedStatus();
		}
	}

	private void handlerMoreSeach(SchoolListData data)
	{
		if (data.data == null || data.count == 0)
		{
			// An empty extra page switches the whole view to the nothing state.
			mRequestView.showNothingStatus();
		} else
		{
			mAdapter.setData(data.data, true);
			mSchoolListView.stopLoadMore();
			mPage++;
			if (mAdapter.getCount() >= data.count)
			{
				mSchoolListView.setPullLoadEnable(false);
			}
		}
	}

	private class ItemClickListener implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			int headerCount = mSchoolListView.getHeaderViewsCount();
			// List positions include header views, so the header count is subtracted to get the
			// adapter index.
			School school = mAdapter.getItem(position - headerCount);

			Intent intent = new Intent();
			// The school goes back as a JSON string; the caller reads it with KEY_SELECTED_SCHOOL
			// after RESULT_OK.
			intent.putExtra(KEY_SELECTED_SCHOOL,
					GsonUtils.objectToJson(school));
			setResult(RESULT_OK, intent);
			finish();

		}

	}

	private class ClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.back_image:
					finish();
					break;
				case R.id.clear_search_image:
					// Clearing the text fires afterTextChanged with empty input, which cancels any
					// pending search and reloads the nearby list.
					mSchoolEdit.setText("");
				default:
					break;
			}

		}

	}

	/**
	 * 实现定位回调监听
	 */
	private class MyLocationListener implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// A null fix keeps the previous coordinates, but the nearby query below still runs on
			// every callback.
			if (location != null)
			{

				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();

			}
			QueryNearHotSchool();
		}

	}
}
