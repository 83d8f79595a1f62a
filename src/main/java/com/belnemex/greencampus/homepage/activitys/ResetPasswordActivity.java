/*
 * Lets a user reset a password by requesting a verification code for a phone number and then
 * sending the new password with that code. Both network calls run on plain background threads
 * using synchronous HTTP clients, and their results come back as messages to a handler that holds
 * the activity only through a weak reference and updates the UI. A separate countdown thread
 * decrements a shared counter once per second and posts a tick, so the code button stays disabled
 * until the counter reaches zero; onDestroy interrupts that thread. When stored user details
 * already hold a phone number, the phone field is filled in and locked.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;

/**
 * @ClassName: ResetPasswordActivity
 * @Description: (重置密码)
 */
public class ResetPasswordActivity extends BaseActivity {
	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	@ViewId(R.id.finish_select)
	private TextView mFinish;
	@ViewId(R.id.registered_number)
	private EditText mResetNumber;
	@ViewId(R.id.registered_password)
	private EditText mResetPassword;
	@ViewId(R.id.registered_repassword)
	private EditText mResetRePassword;
	@ViewId(R.id.registered_emil_code)
	private EditText mResetCode;
	@ViewId(R.id.get_registered_code)
	private TextView mGetResetCode;
	@ViewId(R.id.request_state_view)
	private RequestStateView mRequestState;

	private String mNumber;
	private String mPassword;
	private String mRePassword;
	private String mCode;

	/**
	 * Message codes that CustomHandler compares against msg.what. All four values differ, so each
	 * message maps to exactly one handler branch.
	 */
	private final int GETVALIDATIONCODE_ERROR = 3;
	private final int EVENT_RESET_PASSWORD_ERROR = 2;
	private final int EVENT_RESET_PASSWORD_OK = 1;
	private final int EVENT_COUNT_DOWN = 0;
	/**
	 * 2 * 60 = 120 one-second ticks, so the code button waits about two minutes before it can be
	 * used again.
	 */
	private final int GET_VALIDATIONCODE_SPACE = 2 * 60;
	/**
	 * Shared by the countdown thread, which writes it, and handlerCountDown, which reads it. It is
	 * reset to 120 on each code request.
	 */
	private int mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;

	/**
	 * Holds the activity weakly, so a message still queued after the activity closes does not keep
	 * the activity alive.
	 */
	private CustomHandler mHandle = new CustomHandler(this);
	/**
	 * Only the most recent countdown thread is kept, and that is the one onDestroy interrupts.
	 */
	private Thread mCountDownThread;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reset_password;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		fillData();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the thread from its sleep, and its catch block exits the loop, so no
		// more ticks are posted to a closed activity.
		if (mCountDownThread != null) {
			mCountDownThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * @Title: init
	 * @Description: (仅视图的初始化 ) void
	 */
	private void init() {
		mRequestState.setContentViewId(R.id.register_layout);
		mRequestState.setRequestText(getString(R.string.request_reset_password));

	}

	/**
	 * @Title: fillData
	 * @Description: (填充页面数据，针对于已登录用户——检测现有用户手机是否为空) void
	 */
	private void fillData() {
		UserDetail userDetail = UserDetailsManager.getUserDetails(this);
		// If there are no user details, the field keeps its layout state. If the stored phone is
		// empty, the field stays editable for manual entry.
		if (userDetail != null) {
			if (StringUtils.isNullOrEmpty(userDetail.phone)) {
				mResetNumber.setEnabled(true);
			} else {
				mResetNumber.setText(userDetail.phone);
				mResetNumber.setEnabled(false);
				mNumber = mResetNumber.getText().toString();
			}
		}

	}

	/**
	 * @Title: initListeners
	 * @Description: (监听) void
	 */
	private void initListeners() {
		ClickListener clickListener = new ClickListener();
		mBackImage.setOnClickListener(clickListener);
		mFinish.setOnClickListener(clickListener);
		mGetResetCode.setOnClickListener(clickListener);
	}

	public void goModifyFinish()
	{
		//隐藏软键盘
		SoftKeyboardUtils.hideSystemKeyBoard(ResetPasswordActivity.this, mResetNumber);
		mNumber = mResetNumber.getText().toString();
		mPassword = mResetPassword.getText().toString();
		mRePassword = mResetRePassword.getText().toString();
		mCode = mResetCode.getText().toString();
		// All four fields must be non-empty. The phone format is checked only when a code is
		// requested, not here.
		if (StringUtils.isNullOrEmpty(mNumber)
				|| StringUtils.isNullOrEmpty(mPassword)
				|| StringUtils.isNullOrEmpty(mRePassword)
				|| StringUtils.isNullOrEmpty(mCode)) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.resetPassword);

		} else {
			// The retyped password must match exactly. On a mismatch, only a toast is shown and no
			// request is sent.
			if (mRePassword.equals(mPassword)) {
				// ResetRunnable reads mPassword and mCode from its own thread, so they are
				// assigned above before the thread starts.
				new Thread(new ResetRunnable()).start();
				mRequestState.showRequestStatus();
			} else {
				ToastUtils.showToast(getApplicationContext(),
						R.string.input_password_error);
			}

		}

	}
	/**
	 * 获取验证码
	 */
	private void goGetResetCode() {

		mNumber = mResetNumber.getText().toString();
		// An empty or non-mobile number returns early with a toast. No request or countdown
		// starts, and the button stays enabled.
		if (StringUtils.isNullOrEmpty(mNumber)
				|| !StringUtils.isMobileNumber(mNumber)) {
			ToastUtils.showToast(this, R.string.enter_right_phone);
			return;
		}
		// Connectivity is checked only for the code request, not for the reset request.
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
			return;
		}
		new Thread(new GetValdationCodeRunnabel(mNumber)).start();

		// The button is disabled and the counter is reset before the countdown thread starts, so
		// the first tick counts down from the full 120.
		mGetResetCode.setEnabled(false);
		mGetValidationCodeSpace = GET_VALIDATIONCODE_SPACE;

		/** 倒计时线程更新UI **/
		mCountDownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass decrements the shared counter and sends a tick. The handler reads the
				// field when the tick is handled, not the value at send time. The thread ends
				// right after posting the zero.
				while (mGetValidationCodeSpace != 0) {
					// Starting from 120, the first tick shows 119 at once. After 119 one-second
					// sleeps the last tick posts 0, so there are 120 ticks in all.
					int left = --mGetValidationCodeSpace;
					mHandle.sendEmptyMessage(EVENT_COUNT_DOWN);
					if (left == 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}

				}
			}
		});
		mCountDownThread.start();
	}
	/**********************************requestNetwork**************************************/

	private class GetValdationCodeRunnabel implements Runnable {
		private String mPhone;

		public GetValdationCodeRunnabel(String phone) {
			mPhone = phone;
		}

		@Override
		public void run() {
			FrameworkHttpClient httpClient = FrameworkHttpClientFactory
					.buildSynHttpClient(ResetPasswordActivity.this);
			JsonData.StringData data = httpClient.getValidationCode(mPhone, 0);
			// A result code of 1 means success and posts nothing, so the countdown simply
			// continues. Any other code is posted boxed as an Integer for handerGetValidationCode
			// to map.
			int resultCode = 0;
			// When there is no response, a null cause is posted so the handler shows the generic error.
			if (data != null) {
				resultCode = data.mResultCode;
				if (data.mResultCode != 1) {
					mHandle.obtainMessage(GETVALIDATIONCODE_ERROR,
							resultCode)
							.sendToTarget();
				}
			} else {
				mHandle.obtainMessage(GETVALIDATIONCODE_ERROR, null)
						.sendToTarget();
			}
		}

	}

	private class ResetRunnable implements Runnable {

		@Override
		public void run() {
			MyHttpClient melec = MyHttpClientFactory
					.buildSynHttpClient(ResetPasswordActivity.this);
			JsonData.StringData data = melec.resetPassWord(mPassword, mCode);
			// no response: a null cause makes the handler show the generic error
			Integer resultCode = data != null ? Integer.valueOf(data.mResultCode) : null;

			Message msg = null;
			// Only result code 1 counts as success. A missing response or any other code goes to
			// the error branch, carrying either the code or null.
			if (data != null && data.mResultCode == 1) {
				msg = mHandle.obtainMessage(EVENT_RESET_PASSWORD_OK);
			} else {
				msg = mHandle.obtainMessage(EVENT_RESET_PASSWORD_ERROR,
						resultCode);
			}
			msg.sendToTarget();

		}

	}

	/**********************************handlerEvent***************************************/

	private static class CustomHandler extends Handler {
		private WeakReference<ResetPasswordActivity> mActivityRef = null;

		public CustomHandler(ResetPasswordActivity mActivityRef) {
			this.mActivityRef = new WeakReference<ResetPasswordActivity>(
					mActivityRef);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped without effect.
			ResetPasswordActivity reset = mActivityRef.get();
			if (null != reset) {
				if (msg.what == reset.EVENT_COUNT_DOWN) {
					reset.handlerCountDown();

				} else if (msg.what == reset.EVENT_RESET_PASSWORD_ERROR) {
					// msg.obj is either an Integer or null, and casting null succeeds, so
					// handlerResetError receives null when there was no response.
					reset.handlerResetError((Integer) msg.obj);

				} else if (msg.what == reset.EVENT_RESET_PASSWORD_OK) {
					reset.handlerResetSuccess();

				} else if (msg.what == reset.GETVALIDATIONCODE_ERROR) {
					reset.handerGetValidationCode((Integer) msg.obj);

				}
			}

		}
	}

	private void handlerCountDown() {

		// At zero the default label comes back and the button is enabled. Otherwise the formatted
		// label shows the seconds left, for example 119 just after a request.
		if (mGetValidationCodeSpace == 0) {
			mGetResetCode.setEnabled(true);
			mGetResetCode.setText(getString(R.string.get_validation_code_text));
		} else {
			mGetResetCode.setText(getString(
					R.string.get_validation_code_again,
					mGetValidationCodeSpace));
		}
	}

	/**
	 * Maps result codes to messages: 4 means unknown user, 603 means an invalid code, and null or
	 * any other value gets the generic error. Example: a server result of 603 shows the
	 * invalid-code toast.
	 */
	private void handlerResetError(Integer cause) {
		if (cause == null) {
			ToastUtils.showToast(this, R.string.resetpassword_error);
		} else if (cause == 4) {
			ToastUtils.showToast(this, R.string.user_not_exist);
		} else if (cause == 603) {
			ToastUtils.showToast(this, R.string.invalid_code);
		} else {
			ToastUtils.showToast(this, R.string.resetpassword_error);
		}
		// This also ends the request status set in goModifyFinish when the reset fails.
		mRequestState.showSuccessfulStatus();
	}

	/**
	 * Maps result codes to messages: 4 means an unregistered number, 601 means requests are too
	 * frequent, and null or any other value gets the generic error. The countdown is not stopped,
	 * so the button stays disabled.
	 */
	private void handerGetValidationCode(Integer cause) {
		if (cause == null) {
			ToastUtils.showToast(this, R.string.getvalidationcode_error);
		} else if (cause == 4) {
			ToastUtils.showToast(this, R.string.getvalidationcode_unregistered);
		} else if (cause == 601) {
			ToastUtils.showToast(this, R.string.getvalidationcode_frequent);
		} else {
			ToastUtils.showToast(this, R.string.getvalidationcode_error);
		}

	}

	private void handlerResetSuccess() {
		ToastUtils.showToast(this, R.string.reset_password_success);
		mRequestState.showSuccessfulStatus();
		// The activity closes only after a successful reset.
		finish();

	}
	
	/* (non-Javadoc)
	 * @Fields 监听集合类
	 */
	private class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {
			// Back hides the keyboard and closes without saving, finish_select starts the reset,
			// and get_registered_code requests a code.
			switch (view.getId()) {
			case R.id.back_image:
				SoftKeyboardUtils.hideSystemKeyBoard(ResetPasswordActivity.this, mResetNumber);
				finish();
				break;
			case R.id.finish_select:
				goModifyFinish();
				break;
			case R.id.get_registered_code:
				goGetResetCode();
				break;
			default:
				break;
			}
		}
		
	}
	
}
