/*
 * Screen for searching users to add as friends. Each edit restarts a one-second Timer, which posts
 * the text to CustomerHandler on the main thread; the handler starts a worker thread that calls
 * serachUser. Replies come back as handler messages tagged with mQuerySeq, and search replies from
 * older queries are dropped. Clearing the text cancels the pending search and brings back the
 * option rows. Those rows open the school, hobby and capture screens.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.barCode.activity.CaptureActivity;
import com.belnemex.greencampus.instantMessage.adapter.SearchAdapter;
import com.belnemex.greencampus.instantMessage.http.ImHttpClient;
import com.belnemex.greencampus.instantMessage.http.impl.ImHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AddNewFriendsActivity extends BaseActivity{
	
	@ViewId(R.id.back_image)
	private ImageView mBackImage;

	@ViewId(R.id.search_view)
	private EditText mSearchView;
	
	@ViewId(R.id.clear_search_image)
	private ImageView mClearImage;
	
	@ViewId(R.id.new_user_layout)
	private LinearLayout mNewFriendLayout;
	
	@ViewId(R.id.im_add_interests)
	private LinearLayout mAddTnterests;
	
	@ViewId(R.id.im_add_school)
	private LinearLayout mAddSchool ;
	
	@ViewId(R.id.im_add_weep)
	private LinearLayout mAddWeep ;
	
	@ViewId(R.id.im_add_nearby)
	private LinearLayout mAddNearby;
	
	@ViewId(R.id.im_add_contact)
	private LinearLayout mAddContact ;
	
	@ViewId(R.id.request_state_view)
	private RequestStateView mStateView;
	
	@ViewId(R.id.search_list)
	private XListView mSeacherList;
	
	private SearchAdapter mAdapter;
	
	/**
	 * Pending one-second wait before a search; it is cancelled before being replaced, so only the
	 * last edit's text fires a search.
	 */
	private Timer mTimer;
	
	/**
	 * Number of the latest query; only its reply is shown. Used on the main thread only.
	 */
	private int mQuerySeq;
	
	/**
	 * Message codes for CustomerHandler. OK and ERROR carry the query number in arg1, and
	 * SRACH_DELAY carries the search text in obj.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0 ; 
	
	private final int EVENT_CONTACT_OK = 1 ;  
    
    private final int EVENT_CONTACT_ERROR = 2 ; 
    
    private final int EVENT_SRACH_DELAY = 3 ;
	
	/**
	 * Built during activity construction on the main thread, so messages posted from the timer and
	 * worker threads are handled there.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.im_add_new_friends;
	}
	

	/* 
	 * 关闭系统软键盘
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		SoftKeyboardUtils.hideSystemKeyBoard(this, mSearchView);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping any queued delay message keeps a search from starting
		// after the screen is destroyed.
		stopTimer();
		mHandler.removeMessages(EVENT_SRACH_DELAY);
		super.onDestroy();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initListener();
	}

	private void initView(){
		
		mStateView.setContentViewId(R.id.search_list);
		mAdapter = new SearchAdapter(this);
		mSeacherList.setAdapter(mAdapter);
		// Paging and pull-to-refresh are off, so each keyword gets one request.
		mSeacherList.setPullLoadEnable(false);
		mSeacherList.setPullRefreshEnable(false);
	}
	
	private void initListener() {
		mSearchView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty edit restarts the one-second wait, so typing "abc" quickly sends
				// one search for "abc" rather than three.
				if(!s.toString().isEmpty()){
					mClearImage.setVisibility(View.VISIBLE);
					stopTimer() ;
					startTimer(s.toString()) ; 
				}else{
					// Emptying the field cancels a pending search and swaps the result area back
					// for the add-friend options.
					stopTimer() ; 
					mClearImage.setVisibility(View.GONE);
					mStateView.setVisibility(View.GONE);
					mNewFriendLayout.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
			
			@Override
			public void onClick() {
				// Retry reruns the search with the text the field holds now, not the text of the
				// failed query.
				stratQueryContact(mSearchView.getText().toString()); 
			}
		});
		
		MyClickListener listener = new MyClickListener(); 
		mBackImage.setOnClickListener(listener);
		mClearImage.setOnClickListener(listener);
		mAddTnterests.setOnClickListener(listener);
		mAddSchool.setOnClickListener(listener);
		mAddWeep.setOnClickListener(listener);
		mAddNearby.setOnClickListener(listener);
		mAddContact.setOnClickListener(listener);
		mSeacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header rows maps a list position to an adapter index; with one
				// header, position 3 is item 2.
				int headCount = mSeacherList.getHeaderViewsCount();
				Intent intent = new Intent(AddNewFriendsActivity.this, OthersHomepageActivity.class);
				intent.putExtra("userId", mAdapter.getItem(position - headCount).userId);
				startActivity(intent);
			}
		});
	}
	
	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.clear_search_image:
				goClearEdit();
				break;
			case R.id.im_add_interests:
				goAddTnterest();
				break;
			case R.id.im_add_school:
				goAddSchool();
				break;
			case R.id.im_add_weep:
				goAddWeep();
				break;
			case R.id.im_add_nearby:
				goAddNear();
				break;
			case R.id.im_add_contact:
				goAddContact();
				break;
			default:
				break;
			}
		}
	}
	
	private void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
		}
	}
	
	private void startTimer(final String srachText){
		// A new Timer is built each time because a cancelled Timer cannot schedule again.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so it only posts the text; the
				// query starts from the handler.
				Message msg = mHandler.obtainMessage(EVENT_SRACH_DELAY,
						srachText);
				msg.sendToTarget();
			}
		}, 1000);
	}
	
	private void goClearEdit(){
		mSearchView.setText("");
	}
	
	private void goAddWeep(){
		startActivity(new Intent(this,CaptureActivity.class));
	}
	
	private void goAddNear(){
		
	}
	
	private void goAddContact(){
		
	}
	
	private void goAddSchool(){
		startActivity(new Intent(this,SameSchoolUsersActivity.class));
	}
	
	private void goAddTnterest(){
		startActivity(new Intent(this,SameHobbyUsersActivity.class));
	}
	
	private class QueryContactRunnable implements Runnable{
		
		private String mKeyword;
		
		/**
		 * Read when the runnable is built, just after stratQueryContact increments mQuerySeq, so
		 * it holds that query's number.
		 */
		private final int mSeq = mQuerySeq;
		
		public QueryContactRunnable(String keyword){
			mKeyword = keyword;
		}

		@Override
		public void run() {
			 // Runs on a worker thread, so this blocking call does not stall the UI.
			 ImHttpClient client = ImHttpClientFactory.buildSynHttpClient(AddNewFriendsActivity.this);
	         UserDetail.UserDetailListData result = client.serachUser(mKeyword);
	      
	         Message msg = null;
	         // Outcome order: no reply is an error, a login code other than 1 asks the user to log
	         // in, and only result code 1 with data counts as success.
	         if (result == null) {
	             msg = mHandler.obtainMessage(EVENT_CONTACT_ERROR);
	         }else if (result.mLoginCode != 1) {
	        	 msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
	         }else if(result.mResultCode == 1 && result.mData != null){
	             msg = mHandler.obtainMessage(EVENT_CONTACT_OK, result.mData);
	         }else{
	             msg = mHandler.obtainMessage(EVENT_CONTACT_ERROR);
	         }
	         // The query number lets the handler drop replies to searches that a newer one has
	         // superseded.
	         msg.arg1 = mSeq;
	         msg.sendToTarget();
		}
		
	}
	
	private void stratQueryContact(String keyword){
		mStateView.setVisibility(View.VISIBLE);
		mNewFriendLayout.setVisibility(View.GONE);
		mStateView.showRequestStatus();
		// Incrementing before the worker is built gives it the new value; a worker still holding 4
		// is ignored once this one holds 5.
		mQuerySeq++;
		new Thread(new QueryContactRunnable(keyword)).start();
	}
	
	private void handlerContact(boolean isSuccess,UserDetail.UserDetailList userDetailList){
		if (!isSuccess) {
			ToastUtils.showToast(this, R.string.search_failed);
			mStateView.showFailedStatus();
		} else {
			// Success with a zero count or no data shows the empty state and leaves the adapter
			// untouched.
			if (userDetailList.count == 0
					|| userDetailList.data == null) {
				mStateView.showNothingStatus();
			} else {
				mStateView.showSuccessfulStatus();
				mAdapter.setUserDetailList(userDetailList.data);
			}
		}
	}
	
	private static class CustomerHandler extends Handler{
    	/**
    	 * A weak reference lets the activity be collected while messages are still queued;
    	 * handleMessage then does nothing.
    	 */
    	private WeakReference<AddNewFriendsActivity> mactivity;
    	
    	public CustomerHandler(AddNewFriendsActivity activity){
    		mactivity = new WeakReference<AddNewFriendsActivity>(activity);
    	}
    	
        @Override
        public void handleMessage(Message msg) {
        	AddNewFriendsActivity activity = mactivity.get();
        	if(activity == null){
        		return;
        	}
        	// Only search replies are filtered by number; the delay and login messages always go
        	// through.
        	if ((msg.what == activity.EVENT_CONTACT_OK || msg.what == activity.EVENT_CONTACT_ERROR)
        			&& msg.arg1 != activity.mQuerySeq) {
        		return;
        	}
            if (msg.what == activity.EVENT_CONTACT_OK) {
				activity.handlerContact(true, (UserDetail.UserDetailList) msg.obj);
			} else if (msg.what == activity.EVENT_CONTACT_ERROR) {
				activity.handlerContact(false, null);
			} else if (msg.what == activity.EVENT_SRACH_DELAY) {
				activity.stratQueryContact((String) msg.obj);
			} else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
				// Reached when the reply's login code was not 1, so the application is asked to
				// prompt for login.
				CustomApplication customApplication = (CustomApplication) activity.getApplication();
				customApplication.askTologin(activity);
			}
        }
    }

}
