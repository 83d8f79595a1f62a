/*
 * Lets the user read past feedback messages and send a new one. onCreate builds the list and
 * buttons, then starts a background query. Both the query thread and the sending thread post one
 * result message to CustomHandler, which calls back into the activity on the main thread to fill
 * the list or to react to a send. Each send carries a UUID and a retry flag kept in fields, so
 * resending the same text after a failure reuses the same id, while new text gets a new one.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.pushService.utils.PushMessageMannager;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.homepage.adapter.FeedBackAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.FeedbackMessage;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.SendingFeedbackParams;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/*
 * 处理意见反馈的相关请求
 */
public class FeedBackActivity extends Activity {
	
	/**
	 * These four codes are shared by the worker threads and CustomHandler; as instance fields, the
	 * static handler reads them through the activity it holds.
	 */
	private final int EVENT_FEEDBACK_OK = 1;
	
	private final int EVENT_FEEDBACK_ERROR = 2;
	
	private final int EVENT_SEND_FEEDBACK_OK = 3;
	
	private final int EVENT_SEND_FEEDBACK_ERROR = 4;
	
	//当前用户查到的反馈消息列表
	private List<FeedbackMessage> mMessageList;
	
	//自定义的点击事件监听器
	private ClickListener mListener;

	//反馈内容填写框
	private EditText mFeedbackEidtText;
	
	private ListView mFeedbackView;
	
	private ImageView mbackImage;
	
	private FeedBackAdapter mAdapter;

	private CustomHandler mHandler;

	private Button mSendFeedbackBtn;
	
	/**
	 * Holds the text of the most recent send attempt, set on every attempt and not only on
	 * failures; the next send compares against it to decide whether it counts as a retry.
	 */
	private String mFailedContent;
	
	//是否重试过
	private boolean mIsRetry = false;
	
	/**
	 * Identifier sent with each feedback; it is kept after a failed send so a resend of the same
	 * text carries the same value, and is replaced otherwise.
	 */
	private String mUuid;
	
	/**
	 * The handler is created here, on the thread that builds the activity, so it binds to that
	 * thread's Looper and its messages run there.
	 */
	public FeedBackActivity() {
	    super();
	    mIsRetry = false;
	    mHandler = new CustomHandler(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initLinstener();
		//进入页面后先把服务器端反馈的信息查询回来填充在页面上
		startQueryFeedback();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes any notification posted under this tag once the feedback screen is showing.
		PushMessageMannager.cancelNotification(this, "com.belnemex.greencampus.feedback");
	}
	

	/**
	 * Holds the activity only weakly so queued messages do not keep a closed activity alive; if it
	 * has been collected, the message is dropped.
	 */
	private static class CustomHandler extends Handler{
	    
	    private WeakReference<FeedBackActivity> mActivityRef;
	    
	    public CustomHandler(FeedBackActivity activity){
	        mActivityRef = new WeakReference<FeedBackActivity>(activity);
	    }
	   
	    
        @Override
        public void handleMessage(Message msg) {
            FeedBackActivity activity = mActivityRef.get();
            if(activity != null ){
                if(msg.what == activity.EVENT_FEEDBACK_ERROR){
                  
                }else if(msg.what == activity.EVENT_FEEDBACK_OK){
                    FeedbackMessage.FeedbackMessageList feedbackMessageList = (FeedbackMessage.FeedbackMessageList) msg.obj;
                    
                    if(feedbackMessageList != null){
                        activity.handlerFeedback(feedbackMessageList);
                    }
                }else if(msg.what == activity.EVENT_SEND_FEEDBACK_ERROR){
                    activity.handleSendingEvent(false, (JsonData.StringData)msg.obj);
                }else if(msg.what == activity.EVENT_SEND_FEEDBACK_OK){
                    activity.handleSendingEvent(true, (JsonData.StringData)msg.obj);
                }
            }
        }
	    
	}
	
	private void initView() {
		setContentView(R.layout.activity_feedback);
		mFeedbackView = (ListView) findViewById(R.id.feedback_view);
		mbackImage = (ImageView) findViewById(R.id.back_image);
		mFeedbackEidtText = (EditText) findViewById(R.id.feedback_edittext);
		mSendFeedbackBtn = (Button) findViewById(R.id.feedback_btn);
		mAdapter = new FeedBackAdapter(this);
		
		// Blank footer view that adds bottom spacing below the last list row; it also counts in
		// the list's item count.
		View footerView = new View(this);
		
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
		        getResources().getDimensionPixelOffset(R.dimen.dimen_10dp)));
		
		mFeedbackView.addFooterView(footerView);
		mFeedbackView.setAdapter(mAdapter);
	}

	private void initLinstener() {
		mListener = new ClickListener();
		mbackImage.setOnClickListener(mListener);
		mSendFeedbackBtn.setOnClickListener(mListener);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.back_image:
				finish();
				break;
			case R.id.feedback_btn:
				startSendFeedback();
				break;
			}
		}
	}
	
	private void startQueryFeedback() {
	    // Also called after a successful send, so the list is reloaded and then shows the new
	    // entry.
	    mSendFeedbackBtn.setEnabled(true);
	    Thread queryFeedbackThread = new Thread(new QueryFeedbackRunnable());
	    queryFeedbackThread.start();
    }

	
	private class QueryFeedbackRunnable implements Runnable{
	    @Override
	    public void run(){
	        MyHttpClient httpClient = MyHttpClientFactory.
	                buildSynHttpClient(FeedBackActivity.this);
	        // The client is synchronous, so it runs off the main thread; a null result or any
	        // result code other than 1 posts the error event with no payload.
	        FeedbackMessage.FeedbackMessageListData feedbackMsgListData = httpClient.queryFeedback();
	        Message msgToSend = null;
	        if(feedbackMsgListData != null && feedbackMsgListData.mResultCode==1){
	            msgToSend = mHandler.obtainMessage(EVENT_FEEDBACK_OK, feedbackMsgListData.mData);
            }else{
	            msgToSend = mHandler.obtainMessage(EVENT_FEEDBACK_ERROR);
            }
	        msgToSend.sendToTarget();
	    }
	}
	
	//获取到服务器端信息回来之后填充到页面上
	private void handlerFeedback(FeedbackMessage.FeedbackMessageList feedbackMsgList) {

	    if(feedbackMsgList.data != null){
	        mMessageList = feedbackMsgList.data;
            // A local entry with flag 1 and the default text is inserted at index 0 of the fetched
            // list, so it heads the thread and is added again on every reload.
            FeedbackMessage feedbackMessage = new FeedbackMessage();
            feedbackMessage.flag = 1;
            feedbackMessage.content = getString(R.string.feedback_default);
            mMessageList.add(0, feedbackMessage);
            // After the refresh, the list scrolls to its last position; getCount includes the
            // footer, so 2 fetched messages plus the local entry give count 4, selection 3, the
            // footer.
            mAdapter.refreshData(mMessageList);
            //将列表滑到末尾
            mFeedbackView.setSelection(mFeedbackView.getCount()-1);
        }
    }

	
	//点击发送按钮
	private void startSendFeedback(){
	    // Without a network, only a toast is shown, and the retry state and mFailedContent stay as
	    // they were.
	    if(!NetworkUtils.isConnectivityActive(FeedBackActivity.this)){
            ToastUtils.showToast(FeedBackActivity.this, R.string.network_is_disconnected);
        }else{
            String feedbackContent = mFeedbackEidtText.getText().toString();
            if(!feedbackContent.isEmpty()){
                /*使按钮不能够被点击*/
                mSendFeedbackBtn.setEnabled(false);
                
                // A new id is made when none exists or the last send did not fail. Example: the
                // first send of "hi" gets a new id; after it fails, mIsRetry is true, so resending
                // "hi" keeps that id.
                if(StringUtils.isNullOrEmpty(mUuid) || !mIsRetry){
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }   
                /*如果内容和上次的不一致，说明是重新写的，不算重试*/
                if(mIsRetry && !feedbackContent.equals(mFailedContent)){
                    // Edited text after a failure counts as a fresh send: the retry flag is
                    // cleared and a new id is made.
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }
                
                /*开启线程发送意见反馈信息*/
                Thread sendFeedbackThread = 
                        new Thread(new FeedBackActivity.SendFeedbackRunnable(feedbackContent));
                // The runnable reads mIsRetry and mUuid when it runs, so both are settled before
                // the thread starts.
                sendFeedbackThread.start();
            }else{
                Toast.makeText(this, R.string.feedback_content_empty, Toast.LENGTH_LONG).show();
                // An empty submission also clears the retry state, so a later send starts with a
                // fresh id.
                mIsRetry = false;
            }
            // Runs for both the sent and the empty case; after an empty submission it holds "".
            mFailedContent = feedbackContent;
        }
	}
	
	/**
	 * Sends one feedback on a worker thread; any response other than result code 1, including
	 * null, posts the error event carrying the raw response so the handler can choose the toast.
	 */
	private class SendFeedbackRunnable implements Runnable{
	    
	    private String mContent;
	    
	    public SendFeedbackRunnable(String content){
	        this.mContent = content;
	    }
        @Override
        public void run() {
            MyHttpClient httpClient = MyHttpClientFactory.
                    buildSynHttpClient(FeedBackActivity.this);
            SendingFeedbackParams params = new SendingFeedbackParams();
            params.setContent(mContent);
            params.setRetry(mIsRetry);
            /*给参数添加唯一标识符*/
            params.setUniqueId(mUuid);
            JsonData.StringData stringData = httpClient.sendFeedback(params);
            Message messageToSend = null;
            
            if(stringData != null && stringData.mResultCode == 1){
                messageToSend = mHandler.obtainMessage(EVENT_SEND_FEEDBACK_OK, stringData);
            }else{
                messageToSend = mHandler.obtainMessage(EVENT_SEND_FEEDBACK_ERROR, stringData);
            }
            
            messageToSend.sendToTarget();

        }
	    
	}

	
	/**
	 * On success, clears the input, reloads the thread and ends retry mode. On failure, result
	 * code 99 shows the illegal-keywords toast and anything else the generic one, and retry mode
	 * is set for the next send. Both paths re-enable the button disabled when the send began.
	 */
	private void handleSendingEvent(boolean isSuccess, JsonData.StringData msgObj){

	    if(isSuccess){
	        mFeedbackEidtText.setText("");
	        SoftKeyboardUtils.hideSystemKeyBoard(this, mFeedbackEidtText);
            startQueryFeedback();
            mIsRetry = false;
	    }else{
	        if(msgObj == null){
	            ToastUtils.showToast(FeedBackActivity.this, R.string.send_feedback_failed);
	        }else if(msgObj.mResultCode == 99){
	            ToastUtils.showToast(FeedBackActivity.this, R.string.illegal_keywords);
	        }else{
	            ToastUtils.showToast(FeedBackActivity.this, R.string.send_feedback_failed);
	        }
	        mIsRetry = true;
	    }
	    
	    mSendFeedbackBtn.setEnabled(true);
	}
	
    @Override 
    public void finish(){
	    // The back image also closes the screen through this method, so the keyboard is hidden on
	    // every exit.
	    SoftKeyboardUtils.hideSystemKeyBoard(this, mFeedbackEidtText);
	    super.finish();
	}
}
