/*
 * Shows the classmates of one schedule in a paged pull-to-refresh list. Each query runs
 * queryClassmate on a new background thread, which posts its result as a Message to CustomHandler
 * on the UI thread. The handler routes a full reload to handleQueryingClassmate and the next page
 * to handleAppendingClassmate. Both share mClassmateList and mCurrentPage, so a full reload resets
 * the page to 1 before any append asks for page mCurrentPage + 1. Tapping a row opens that user's
 * homepage, or the login screen when no one is logged in.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.adapter.ClassmateListAdapter;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Classmate;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.QueryClassmateParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassmateListActivity extends Activity {
	
	public static String KEY_SCHEDULE_ID = "scheduleId";
	
	private String mScheduleId;
	
	private ImageView mBack;
	
	private XListView mClassmateListView;
	private RequestStateView mNetStateView;
	
	private ClassmateListAdapter mAdapter;
	private int mCurrentPage;
	
	/**
	 * Message codes: 1 and 2 belong to a full reload and 3 and 4 to an append, and odd codes mean
	 * success; CustomHandler decodes them by exactly these rules, so any new code must keep the
	 * pattern.
	 */
	private final int EVENT_ClASSMATE_OK = 1;
	private final int EVENT_ClASSMATE_ERROR = 2;
	private final int EVENT_APPEND_OK = 3;
	private final int EVENT_APPEND_ERROR = 4;
	
	
	private List<Classmate> mClassmateList = new ArrayList<Classmate>();
    
    /**
     * Created while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on the UI thread.
     */
    private CustomHandler mHandler = new CustomHandler(this);
	
	private static class CustomHandler extends Handler {
        
        /**
         * Held weakly so a pending message does not keep a finished activity alive; messages
         * arriving after it has been collected are dropped.
         */
        private WeakReference<ClassmateListActivity> mActivtyRef;
        
        public CustomHandler(ClassmateListActivity activty) {
             mActivtyRef = new WeakReference<ClassmateListActivity>(activty);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            ClassmateListActivity activty = mActivtyRef.get();
            if(activty != null) {
                // For example, what = 3 is above 2, so it takes the append path, and 3 % 2 == 1
                // marks it as a success; for the error codes msg.obj is null.
                if(msg.what <= activty.EVENT_ClASSMATE_ERROR) {
                    activty.handleQueryingClassmate(msg.what % 2 == 1, (Classmate.ClassmateList)msg.obj);
                } else {
                    activty.handleAppendingClassmate(msg.what % 2 == 1, (Classmate.ClassmateList)msg.obj);
                }
            }
        }
        
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put the schedule id under KEY_SCHEDULE_ID in the starting intent's
		// extras.
		mScheduleId = getIntent().getExtras().getString(KEY_SCHEDULE_ID);
		initView();
		initListener();
		startQueryingClassmate(false);
	}
	
	private void initView() {
		setContentView(R.layout.kcb_activity_classmate_list);
		mBack = (ImageView)findViewById(R.id.back_image);
		
		mClassmateListView = (XListView)findViewById(R.id.lv_classmate);
		mNetStateView = (RequestStateView)findViewById(R.id.net_state_view);
		mNetStateView.setContentViewId(R.id.lv_classmate);
		
        mAdapter = new ClassmateListAdapter(this, new ArrayList<Classmate>()); 
    	mClassmateListView.setAdapter(mAdapter);
	}
	
	private void initListener() {
		mBack.setOnClickListener(new ClickListener());
		mNetStateView.setOnRetryListener(new RetryListener());
		mClassmateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView positions include its header views, so they are subtracted to index
				// the adapter data.
				Classmate classmate = (Classmate) mAdapter.getItem(position - mClassmateListView.getHeaderViewsCount());
				if (classmate != null) {
					if (UserDetailsManager.isLogined(ClassmateListActivity.this)) {
						Intent intent = new Intent();
						intent.setClass(ClassmateListActivity.this, OthersHomepageActivity.class);
						intent.putExtra("userId", classmate.userId);
						startActivity(intent);
					} else {  
						Intent intent = new Intent(ClassmateListActivity.this, LoginActivity.class);
						startActivity(intent);          
					}
				}
			}
		});
		mClassmateListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 but, unlike startQueryingClassmate(false), leaves
				// the state view as it is.
				Thread thread = new Thread(new ClassmateListRunnable(false));
		    	thread.start();
			}
			
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}
	
	private void loadMoreData() {
		startQueryingClassmate(true);
    }
	
	private void handleQueryingClassmate(boolean successful, Classmate.ClassmateList classmates) {
		mClassmateListView.stopRefresh();
		if (successful) {
			// An empty result shows the nothing status, but the page and data below are still
			// reset.
			if (classmates.count == 0) {
				mNetStateView.showNothingStatus();
			} else {  
				mNetStateView.showSuccessfulStatus();
			}
			mCurrentPage = 1;
			mClassmateList = classmates.data != null ? classmates.data : new ArrayList<Classmate>();
			mAdapter.setData(mClassmateList);
			// Loading more stays enabled while fewer rows are held than the server total: with
			// count 45, the 20 rows of page 1 enable it, and once appends reach 45 rows it turns
			// off.
			mClassmateListView.setPullLoadEnable(mClassmateList.size() < classmates.count);
		} else {
			mNetStateView.showFailedStatus();
		}
	}
	
	private void handleAppendingClassmate(boolean successful, Classmate.ClassmateList classmates) {
		mClassmateListView.stopRefresh();
		mClassmateListView.stopLoadMore();
		if (successful) {
			// A failed or empty page leaves mCurrentPage unchanged, so the next load-more asks for
			// the same page again.
			if(classmates.data != null && classmates.data.size() > 0) {
				mCurrentPage++;
				mClassmateList.addAll(classmates.data);
				mAdapter.setData(mClassmateList);
				mClassmateListView.setPullLoadEnable(mClassmateList.size() < classmates.count);
			}
		}
	}
	
	private void queryClassmate(boolean isAppend) {
		QueryClassmateParams params = new QueryClassmateParams();
		// An append asks for the page after the last loaded one, in rows of 20; a full reload
		// always asks for page 1.
		params.setPage(isAppend ? (mCurrentPage + 1) : 1);
		params.setRow(20);
		params.setScheduleId(mScheduleId);
		params.setSchoolId(CacheData.sSchoolId);
		// This runs on a worker thread, because the synchronous client blocks until the server
		// answers.
		KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(this);
		Classmate.ClassmateListData result = client.queryClassmateList(params);
		Message msg = null;
		
		// Only result code 1 counts as success, and its data travels to the handler in msg.obj.
		if(result != null && result.mResultCode == 1) {
			 msg = mHandler.obtainMessage(isAppend ? EVENT_APPEND_OK : EVENT_ClASSMATE_OK, result.mData);
		} else {
			 msg = mHandler.obtainMessage(isAppend ? EVENT_APPEND_ERROR : EVENT_ClASSMATE_ERROR);
		}
		msg.sendToTarget();
	}
	
	private void startQueryingClassmate(boolean isAppend) {
		Thread thread = new Thread(new ClassmateListRunnable(isAppend));
		thread.start();
		// Only a full reload switches the state view to its loading status; an append leaves the
		// current view in place.
		if(!isAppend) {
		    mNetStateView.showRequestStatus();
		}
	}
	
	private class ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.back_image) {
				finish();
			}
		}
		
	}
	
	private class ClassmateListRunnable implements Runnable {
		
		private boolean mIsAppend;
		
		public ClassmateListRunnable(boolean isAppend) {
			mIsAppend = isAppend;
		}

		@Override
		public void run() {
			queryClassmate(mIsAppend);
		}
		
	}
	
	private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            startQueryingClassmate(false);
        }
		
	}
}
