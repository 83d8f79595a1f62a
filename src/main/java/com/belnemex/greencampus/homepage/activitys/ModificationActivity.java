/*
 * Lets the user edit a nickname and signature and submit them. The fields are filled from the
 * stored user details. The finish button checks the input on the main thread and starts
 * ModifyRunnable, which posts one of three outcome codes to CustomHandler. On success, the stored
 * details are updated, each contact is sent a command message carrying the new details as JSON,
 * and the screen closes with RESULT_OK after a delay. mFinished blocks another submit while a
 * request is pending and after a success.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ModificationActivity extends BaseActivity{
	
	/**
	 * Each view field is tagged with its layout id; initData and initListeners run after
	 * super.onCreate and use these fields directly.
	 */
	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	
	@ViewId(R.id.finish_select)
	private TextView mFinish;
	
	@ViewId(R.id.user_nickname)
	private EditText mNickName;
	
	@ViewId(R.id.user_signature)
	private EditText mSignature;
	
	@ViewId(R.id.signature_length)
	private TextView mSignatureLength;
	
	// 用户的详细信息对象
    private UserDetail mPersonalInfo;
    
    // 用户修改后的昵称
    private String mNickNameStr;
    
    // 用户修改后的签名
    private String mSignatureStr;
    
    // 登录状态异常，需要重新登录
	private final int EVENT_ACCOUT_EXCPTION = 0;

	// 更新用户信息，请求成功
	private final int EVENT_SYN_MODIFY_OK = 1;

	// 更新用户信息，请求失败
	private final int EVENT_SYN_MODIFY_ERROR = 2;
	
	/**
	 * Milliseconds the success path waits before finishActivity runs.
	 */
	private final int DEALY_FINISH = 2000;
	
	/**
	 * True from the moment a request starts; reset only by a failure, so it stays set after a
	 * success or an account error.
	 */
	private boolean mFinished = false;
	
	private CustomHandler mHandler;
	
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs on that thread's
	 * Looper.
	 */
	public ModificationActivity(){
	    mHandler = new CustomHandler(this);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_signature_modification;
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initListeners();
	}
	
	
	private void initData() {
	    mPersonalInfo = UserDetailsManager.getUserDetails(ModificationActivity.this);
        // Both stored values pass through getLegalString before they fill the inputs.
        mNickName.setText(StringUtils.getLegalString(mPersonalInfo.nickName));
        mSignature.setText(StringUtils.getLegalString(mPersonalInfo.description));
    }
	
	private void initListeners(){
	    ClickListener clickListener = new ClickListener();
	    mBackImage.setOnClickListener(clickListener);
	    mFinish.setOnClickListener(clickListener);
		mSignature.addTextChangedListener(new TextWatcher() {
			@Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	
		    }
		    @Override
            public void afterTextChanged(Editable s) {
		    	// Shows how many of 50 characters remain: a 12-character signature shows 38, and
		    	// text longer than 50 gives a negative number.
		    	mSignatureLength.setText(String.valueOf(50-s.length()));
            }
		});

	}
	
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.back_image:
				ModificationActivity.this.finish();
				break;
			case R.id.finish_select:
				goModify();
				break;
			}
		}
	}
	
	/**
	 * Sends the nickname and signature captured in goModify, then maps the response to one
	 * message: null is a plain error, a login code other than 1 is an account error, and a result
	 * code other than 1 is an error carrying that code.
	 */
	private class ModifyRunnable implements Runnable{

        @Override
        public void run() {
            MyHttpClient httpClient = MyHttpClientFactory
                    .buildSynHttpClient(ModificationActivity.this);
            UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
            params.setNickName(mNickNameStr);
            params.setSignature(mSignatureStr);
            
            JsonData.StringData result = httpClient.updatePersonalInfo(params);
            Message messageToSend = null;
            if (result == null) {
                messageToSend = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR);
            } else if (result.mLoginCode != 1) {
                messageToSend = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if(result.mResultCode != 1){
                // The code is boxed as the message object so hanlderModifyFailed can single out
                // 99.
                messageToSend = mHandler.obtainMessage(EVENT_SYN_MODIFY_ERROR, Integer.valueOf(result.mResultCode));
            } else {
                messageToSend = mHandler.obtainMessage(EVENT_SYN_MODIFY_OK);
            }
            messageToSend.sendToTarget();
        }
	    
	}
	
	private static class CustomHandler extends Handler{
	    private WeakReference<ModificationActivity> mActivityRef;
	    
	    public CustomHandler(ModificationActivity activity){
	        mActivityRef = new WeakReference<ModificationActivity>(activity);
	    }
	    
        @Override
        public void handleMessage(Message msg) {
            ModificationActivity  activity = mActivityRef.get();
            if(activity != null){
                if(msg.what == activity.EVENT_SYN_MODIFY_OK){
                    activity.handleModificationSuccess();
                }
                
                if(msg.what == activity.EVENT_SYN_MODIFY_ERROR){
                    activity.hanlderModifyFailed(msg.obj);
                }else if(msg.what == activity.EVENT_ACCOUT_EXCPTION){
                    CustomApplication app = (CustomApplication) activity.getApplication();
                    // This branch leaves mFinished set, so this screen refuses further submits.
                    app.askTologin(activity);
                }
            }
        }
	}
	
	//校验输入并提交修改
    private void goModify(){
        // Blocks a second submit while a request is in flight or after a success.
        if(mFinished){
            ToastUtils.showToast(this, R.string.updating_now);
        }else if(!NetworkUtils.isConnectivityActive(ModificationActivity.this)){
            ToastUtils.showToast(ModificationActivity.this, R.string.network_is_disconnected);
        }else{
            mNickNameStr = mNickName.getText().toString();
            mSignatureStr = mSignature.getText().toString();
            // Rejects the submission if either field contains an expression, before the length
            // rule is applied.
            boolean isExpression = StringUtils.isIncludeExpression(mSignatureStr) 
                    || StringUtils.isIncludeExpression(mNickNameStr);
            
            if(isExpression){
                ToastUtils.showToast(this, R.string.include_expression);
            }else if(isLegal()){
                Thread modifyRunnable = new Thread(new ModifyRunnable());
                modifyRunnable.start();
                // Set only after the thread starts; failed checks above leave it false, so the
                // user can correct the input and try again.
                mFinished = true;
            }
            
        }
    }
    
    private boolean isLegal(){
        boolean isLegal = false;
        // Counts bytes in the platform's default charset, not characters: "abc" is 3 bytes and
        // fails, "abcd" passes, and under UTF-8 a single CJK character counts as 3 bytes.
        if(mNickNameStr.getBytes().length <= 20 && mNickNameStr.getBytes().length >= 4){
            isLegal = true;
        }else{
            Toast.makeText(this, R.string.unlegal_nickname, Toast.LENGTH_SHORT).show();
        }
        return isLegal;
    }
    
    /**
     * Sets RESULT_OK so the caller can tell that the details were changed, and hides the keyboard
     * before closing.
     */
    private void finishActivity(){
        setResult(RESULT_OK);
        SoftKeyboardUtils.hideSystemKeyBoard(ModificationActivity.this, mNickName);
        finish();
    }
    
    private void handleModificationSuccess(){
        ToastUtils.showToast(this, R.string.update_nickname_successfully);
        // The cached details object takes the submitted values and is saved before
        // TellFriendRunable serializes it.
        mPersonalInfo.nickName = mNickNameStr;
        mPersonalInfo.description = mSignatureStr;
        UserDetailsManager.saveUserDetails(this, mPersonalInfo);
        new Thread(new TellFriendRunable()).start();
        // The task cancels its own timer after the one run, ending the timer thread, then closes
        // the screen after the 2000 ms delay.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run(){
                timer.cancel();
                finishActivity();
            }
        }, DEALY_FINISH);
    }
    
    
    /**
     * A null object means no response came back; 99 is the code for illegal keywords, and any
     * other code shows the generic update error. Clearing mFinished allows another attempt.
     */
    private void hanlderModifyFailed(Object object){
        if(object == null){
            ToastUtils.showToast(this, R.string.error_update_nickname);
        }else if((Integer)object == 99){
            ToastUtils.showToast(this, R.string.illegal_keywords);
        }else{
            ToastUtils.showToast(this, R.string.error_update_nickname);
        }
        
        mFinished = false;
    }
    
    /**
     * Runs on its own thread and sends one command message per contact-map entry, leaving out
     * three fixed list-item keys.
     */
    private class TellFriendRunable implements Runnable{
        @Override
        public void run(){
            CustomApplication app = (CustomApplication) ModificationActivity.this.getApplication();
            Map<String,UserDetail> frendList = app.getContactList();
            Iterator<Map.Entry<String,UserDetail>> entrySet = frendList.entrySet().iterator();
            while(entrySet.hasNext()){
                Map.Entry<String,UserDetail> entry = entrySet.next();
                // These keys name list items in the contact map rather than real users, so no
                // message is sent for them.
                if(entry.getKey().equals("item_new_friends")){
                    continue;
                }else if(entry.getKey().equals("item_groups")){
                    continue;
                }else if(entry.getKey().equals("item_chatroom")){
                    continue;
                }else{
                    EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                    String action = "infoModify";   //action可以自定义
                    CmdMessageBody cmdBody = new CmdMessageBody(action);
                    String toUsername = entry.getKey();  //发送给某个人
                    cmdMsg.setReceipt(toUsername);
                    // Each message carries the full updated details as JSON under "userdetail",
                    // with the action "infoModify" and the map key as its receiver.
                    cmdMsg.setAttribute("userdetail",GsonUtils.objectToJson(mPersonalInfo));
                    cmdMsg.addBody(cmdBody);
                    // Every callback is empty, so a failed or successful send has no effect on
                    // this screen.
                    EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack(){
                        @Override
                        public void onError(int code, String error) {
                            
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                            
                        }

                        @Override
                        public void onSuccess() {
                            
                        }
                        
                    });
                }
            }
        }
    }
}
