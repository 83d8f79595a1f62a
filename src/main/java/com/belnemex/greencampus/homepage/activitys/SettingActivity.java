/*
 * Settings screen that shows the installed version, toggles message sound, vibration and
 * notification flags on the instant-messaging model, opens phone-binding, password, and about
 * screens, and handles logout. onCreate sets up the views from login state and from the model,
 * then starts a background update check. UpdateRunnable posts its result through CustomHandler,
 * which calls handleAppUpdateEvent or handlerQueryFailed on the main thread. mIsManual is shared
 * by these steps: it records whether the latest check came from tapping the update row, and it
 * decides whether toasts and the update dialog appear.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.UpdateDialog;
import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.ApplicationDetail;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.updater.ApplicationDownloader;
import com.belnemex.greencampus.framework.utils.ApplicationUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.instantMessage.CustomHXSDKHelper;
import com.belnemex.greencampus.instantMessage.controller.HXSDKHelper;
import com.belnemex.greencampus.instantMessage.model.HXSDKModel;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.httpClient.PersistentCookieStore;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

public class SettingActivity extends BaseActivity {
	@ViewId(R.id.update) private LinearLayout mUpdateLayout;
	@ViewId(R.id.update_text) private TextView mUpdateText;
	@ViewId(R.id.update_image) private TextView mUpdateImage;
	@ViewId(R.id.show_line_all) private LinearLayout mShowLineAll;
	@ViewId(R.id.show_line) private View mShowLine;
	@ViewId(R.id.show_line1) private View mShowLineLong;
	@ViewId(R.id.reset_password) private LinearLayout mResetPassword;
	@ViewId(R.id.bind_number) private LinearLayout mBindNumber;
	@ViewId(R.id.bind_number_text) private TextView mNumberText;
	@ViewId(R.id.mew_message_notice) private TextView mNewMessageNotice;
	@ViewId(R.id.select_vibrate) private LinearLayout mSelectVibrate;
	@ViewId(R.id.select_sound) private LinearLayout mSelectSound;
	@ViewId(R.id.btn_exit) private Button mExitBtn;
	@ViewId(R.id.bing_number_text) private TextView mBingNumberText;
	@ViewId(R.id.seeting_parameter) private LinearLayout mSeetingParameter;
	/**
	 * Set only when a manual check finds a newer version, and holds the data shown in the update
	 * dialog.
	 */
	private ApplicationDetail.ApplicationData mApplicationDetail;
	/**
	 * Created in the constructor, which runs on the main thread, so the handler uses the main
	 * looper and every UpdateRunnable result is handled there.
	 */
	private CustomHandler         mHandler;
	private boolean               mIsManual;
	private UpdateDialog mUpdateDialog;

	/**
	 * Values 1 and 2 are message codes for mHandler; values 3 and 4 are request codes for
	 * startActivityForResult, told apart again in onActivityResult.
	 */
	private final int EVENT_UPDATE_OK    = 1;
	private final int EVENT_UPDATE_ERROR = 2;
	private final int BIND_NUMBER = 3;
	private final int EDIT_BIND_NUMBER = 4;

	public SettingActivity() {
		mHandler  = new CustomHandler(this);
		mIsManual = false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		fillData();
		// The automatic check passes false, so a result that is up to date or failed shows nothing
		// to the user.
		startUpdateThread(false);
	}

	private void initview() {
		// The version text is the default; handleAppUpdateEvent swaps it for the update mark when
		// a manual check finds a newer version.
		mUpdateImage.setVisibility(View.GONE);
		mUpdateText.setVisibility(View.VISIBLE);
        // When logged in, a bound phone replaces the number text and the label switches to the
        // edit wording. When logged out, the account rows, their separators and the exit button
        // are hidden.
        if (UserDetailsManager.isLogined(this)) {
   		    UserDetail detail = UserDetailsManager.getUserDetails(this);
   		    if (!StringUtils.isNullOrEmpty(detail.phone)) {
   		    	mNumberText.setText(detail.phone);
   		    	mBingNumberText.setText(getResources().getString(R.string.my_bindnumber_edit));
   		    }
        } else {
        	mBindNumber.setVisibility(View.GONE);
        	mResetPassword.setVisibility(View.GONE);
        	mShowLineLong.setVisibility(View.GONE);
        	mShowLineAll.setVisibility(View.GONE);
        	mExitBtn.setVisibility(View.GONE);
        	
        }
		// The switch states mirror the stored message settings, and the sound and vibrate group is
		// visible only while notifications are on.
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		mSelectSound.setSelected(model.getSettingMsgSound());
		mSelectVibrate.setSelected(model.getSettingMsgVibrate());
		mNewMessageNotice.setSelected(model.getSettingMsgNotification());
		mSeetingParameter.setVisibility(model.getSettingMsgNotification() ? View.VISIBLE : View.GONE);
		// Created once here and reused by every manual check that finds a newer version.
		mUpdateDialog = new UpdateDialog(this);
	}

	private void fillData() {
		String versionName = ApplicationUtils.getVersionName(this, getPackageName());
		mUpdateText.setText(versionName);
	}
    /**
     * Dispatches clicks by view id; unknown ids fall through to default and do nothing.
     */
    public void layoutClick(View v) {
        switch (v.getId()) {
	        case R.id.back_image :
	        	finish();
	        	break;
	        case R.id.btn_exit :
	        	goExitLogin();
	        	break;
	        case R.id.bind_number :
	        	goBindNumber();
	        	break;
	        case R.id.mew_message_notice :
	        	goChangeNoticeMethod();
	        	break;
	        case R.id.select_sound :
	        	goSelectSound();
	        	break;
	        case R.id.select_vibrate :
	        	goSelectVibrate();
	        	break;
	        case R.id.reset_password :
	        	goResetPassword();
	        	break;
	        case R.id.update :
	        	goUpDate();
	        	break;
	        case R.id.about :
	        	goAbout();
	        	break;
	        default :
	            break;
        }
    }
    
    /**
     * Nothing is cleared until the user confirms. Confirming logs out of the messaging service,
     * the server and QQ, and removes the stored user details, the "DataCache" and "login"
     * preferences, the in-memory cache and the timetable courses that were not added locally. It
     * then restarts MainActivity.
     */
    private void goExitLogin() {
    	CustomAlterDialog dialog = new CustomAlterDialog(this);
    	dialog.setMessage(R.string.sure_to_loginout);
    	dialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {
			
			@Override
			public void Onclick() {
				((CustomHXSDKHelper)(HXSDKHelper.getInstance())).logout(null);
				// The server's session ends too, off the main thread, and its stored cookie goes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FrameworkHttpClientFactory.buildSynHttpClient(SettingActivity.this).loginOut();
						new PersistentCookieStore(getApplicationContext()).clear();
					}
				}).start();
				Tencent.createInstance("YOUR_QQ_APP_ID", SettingActivity.this).logout(SettingActivity.this);
				UserDetailsManager.removeUserDetails(SettingActivity.this);
				PreferenceUtils.removeAll(SettingActivity.this, "DataCache");
				PreferenceUtils.removeAll(SettingActivity.this, "login");
				CacheData.clearData();
				TimetableProviderMannager.getInstance(SettingActivity.this).deleteAllCourseWithoutLocalCustom();
				// restart the main screen in a fresh task
				Intent newIntent = new Intent();
				newIntent.setClass(SettingActivity.this, com.belnemex.greencampus.framework.activities.MainActivity.class);
				// NEW_TASK combined with CLEAR_TASK removes every activity in the current task, so
				// Back cannot return to screens that belonged to the logged-out user.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(newIntent);
				finish();
			}
		});
    	dialog.show();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled the same way: after a successful result the user details
		// are read again. A non-empty phone replaces the shown number; an empty one leaves the old
		// text.
		if (requestCode == BIND_NUMBER && resultCode == RESULT_OK) {
			UserDetail detail = UserDetailsManager.getUserDetails(this);
			if (!StringUtils.isNullOrEmpty(detail.phone)) {
				mNumberText.setText(detail.phone);
			}
		}
		if (requestCode == EDIT_BIND_NUMBER && resultCode == RESULT_OK) {
			UserDetail detail = UserDetailsManager.getUserDetails(this);
			if (!StringUtils.isNullOrEmpty(detail.phone)) {
				mNumberText.setText(detail.phone);
			}
		}
	}
    private void goAbout() {
    	startActivity(new Intent(this,com.belnemex.greencampus.homepage.activitys.AboutAppActivity.class));
    }
    
    private void goUpDate() {
    	startUpdateThread(true);
    }
    
    private void goResetPassword() {
    	startActivity(new Intent(this,com.belnemex.greencampus.homepage.activitys.ResetPasswordActivity.class));
    }
    
    /**
     * Picks the screen by whether a phone is already bound: with none it opens binding under
     * BIND_NUMBER, otherwise editing under EDIT_BIND_NUMBER. If no user details are stored,
     * nothing happens.
     */
    private void goBindNumber() {
    	if (UserDetailsManager.getUserDetails(this) != null) {
    		if (StringUtils.isNullOrEmpty(UserDetailsManager.getUserDetails(this).phone)) {
    			Intent intent = new Intent(this,com.belnemex.greencampus.homepage.activitys.BindPhoneNumberActivity.class);
    			startActivityForResult(intent, BIND_NUMBER);
    		} else {
    			Intent intent = new Intent(this,com.belnemex.greencampus.homepage.activitys.EditBindNumberActivity.class);
    			startActivityForResult(intent, EDIT_BIND_NUMBER);
    		}
    	}
    }
    
    /**
     * Flips the row's selected state and writes the same value to the model, so the view and the
     * stored setting stay equal.
     */
    private void goSelectVibrate() {
    	HXSDKModel model = HXSDKHelper.getInstance().getModel();
    	if (mSelectVibrate.isSelected()) {
    		mSelectVibrate.setSelected(false);
    		model.setSettingMsgVibrate(false);
    	} else {
    		mSelectVibrate.setSelected(true);  
    		model.setSettingMsgVibrate(true);
    	}
    }
    
    /**
     * Same toggle pattern as goSelectVibrate, applied to the sound flag.
     */
    private void goSelectSound() {
    	HXSDKModel model = HXSDKHelper.getInstance().getModel();
    	if (mSelectSound.isSelected()) {
    		mSelectSound.setSelected(false);
    		model.setSettingMsgSound(false);
    	} else {
    		mSelectSound.setSelected(true);
    		model.setSettingMsgSound(true);
    	}
    }
    
    /**
     * Turning notifications off also hides the sound and vibrate group and its separator line;
     * turning them on shows both again.
     */
    private void goChangeNoticeMethod() {
    	HXSDKModel model = HXSDKHelper.getInstance().getModel();
    	if (mNewMessageNotice.isSelected()) {
    		mNewMessageNotice.setSelected(false);
    		mSeetingParameter.setVisibility(View.GONE);
    		mShowLine.setVisibility(View.GONE);
    		model.setSettingMsgNotification(false);
    	} else {
    		mNewMessageNotice.setSelected(true);
    		mSeetingParameter.setVisibility(View.VISIBLE);
    		mShowLine.setVisibility(View.VISIBLE);
    		model.setSettingMsgNotification(true);
    	}
    }
    /**
     * mIsManual is written before the thread starts so the runnable sees this check's flag; a
     * later call overwrites it for any check still running.
     */
    private void startUpdateThread(boolean isManual) {
		mIsManual = isManual;

		Thread thread = new Thread(new UpdateRunnable());
		thread.start();
	}

	/**
	 * Compares the installed version code with the server's. Example: installed 12, server 13
	 * gives a newer version, and the dialog appears only on a manual check. Installed 13, server
	 * 13 counts as up to date, and the toast appears only on a manual check. An automatic check
	 * that finds a newer version changes nothing on screen.
	 */
	private void handleAppUpdateEvent(boolean successful,ApplicationDetail.ApplicationData appDetail) {
		if (!successful) {
	        	ToastUtils.showToast(this, R.string.app_is_newest);
		} else if (appDetail != null && appDetail.mData != null) {
			int currentVersionCode = ApplicationUtils.getVersionCode(this, getPackageName());

			if (currentVersionCode >= appDetail.mData.versionCode) {
				if (mIsManual) {
		        	ToastUtils.showToast(this, R.string.app_is_newest);
				}
	    		} else {
	    			if (mIsManual) {
	    				mApplicationDetail = appDetail;
	    				mUpdateDialog.setVersionInfo(mApplicationDetail.mData.versionName);
	    				mUpdateDialog.setFunctionInfo(mApplicationDetail.mData.description);
	    				// Confirming the dialog passes the server's version data to
	    				// ApplicationDownloader.
	    				mUpdateDialog.setOnConfirmClikListener(new OnConfirmedListener(mApplicationDetail.mData));
	    				mUpdateDialog.show();
	    				mUpdateImage.setVisibility(View.VISIBLE);
	    				mUpdateText.setVisibility(View.GONE);
	        		}
	    		}
		}
	}
	
	/**
	 * On failure the user sees the same "newest" toast as for an up-to-date app, and only when the
	 * check was manual.
	 */
	private void handlerQueryFailed(boolean isManual) {
		if (isManual) {
        	ToastUtils.showToast(this, R.string.app_is_newest);
		}
	}
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. Messages that arrive after the activity has been collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<SettingActivity> mActivityRef;

		public CustomHandler(SettingActivity activity) {
			mActivityRef = new WeakReference<SettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingActivity activity = mActivityRef.get();

			if (activity != null) {
				if (msg.what == activity.EVENT_UPDATE_OK) {
					activity.handleAppUpdateEvent(true, (ApplicationDetail.ApplicationData)msg.obj);
				} else if (msg.what == activity.EVENT_UPDATE_ERROR) {
					// obj is the Boolean that UpdateRunnable boxed from mIsManual when it built
					// the message.
					activity.handlerQueryFailed((Boolean)msg.obj);
				}
			}
		}
	}
	/**
	 * Runs on a worker thread and makes a blocking query through the synchronous client. Only a
	 * non-null result with result code 1 counts as success; anything else becomes
	 * EVENT_UPDATE_ERROR.
	 */
	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			FrameworkHttpClient client = FrameworkHttpClientFactory.buildSynHttpClient(SettingActivity.this);
			ApplicationDetail.ApplicationData detail = client.queryApplicationUpdate(getPackageName());
			Message msg = null;

			if (detail != null && detail.mResultCode == 1) {
				msg = mHandler.obtainMessage(EVENT_UPDATE_OK, detail);
			} else {
				// mIsManual is boxed into the message so failure handling uses the flag's value at
				// the moment the check finished.
				msg = mHandler.obtainMessage(EVENT_UPDATE_ERROR, mIsManual);
			}

			msg.sendToTarget();
		}
	}
	/**
	 * Keeps the version data passed from handleAppUpdateEvent and starts the download when the
	 * dialog is confirmed.
	 */
	private class OnConfirmedListener implements UpdateDialog.OnConfirmClickListener {
		private ApplicationDetail mDetail;
		public OnConfirmedListener(ApplicationDetail detail) {
			mDetail = detail;
		}
		@Override
		public void Onclick() {
			ApplicationDownloader.downloadApp(SettingActivity.this, mDetail);
		}
	}
}
