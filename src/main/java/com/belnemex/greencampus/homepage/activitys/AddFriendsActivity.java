/*
 * Sends a friend request to the user whose id arrives in the userId intent extra, using the typed
 * text as the request message. goSendMessage turns away the current user's own id and ids already
 * in the application's contact list, then runs the chat SDK's addContact on a new thread. Results
 * come back through runOnUiThread: on success a toast shows, RESULT_OK is set and the screen
 * closes; on failure only a toast shows.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;

public class AddFriendsActivity extends BaseActivity {

	@ViewId(R.id.back_image)
	private ImageView mBackImage;
	
	@ViewId(R.id.send_message)
	private EditText mAddFriedMiss;
	
	@ViewId(R.id.send_miss)
	private TextView mSendMiss;
	
	private String mUserId;

	@Override
	protected int getLayoutId() {
		return R.layout.homepager_addnew_frieds;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; goSendMessage calls equals on it, so the extra must be present.
		mUserId=getIntent().getStringExtra("userId");
		init();
		initListeners();
	}

	private void init() {
	}

	private void initListeners() {
		ClickListener click=new ClickListener();
		mBackImage.setOnClickListener(click);
		mSendMiss.setOnClickListener(click);
	}

	private class ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.back_image:
					AddFriendsActivity.this.finish();
				break;
				case R.id.send_miss:
					goSendMessage();
			}
		}
	}
	public void goSendMessage() {
		if (mUserId.equals(UserDetailsManager.getUserId(AddFriendsActivity.this))) {
			ToastUtils.showToast(AddFriendsActivity.this, R.string.not_add_myself);
			return;
		}

		// Ids already among the contact list keys get a toast instead of a request.
		if (((CustomApplication) this.getApplication()).getContactList().containsKey(
				mUserId)) {
			// 提示已在好友列表中，无需添加
			ToastUtils.showToast(AddFriendsActivity.this, R.string.This_user_is_already_your_friend);
			return;
		}
		
		// addContact runs off the UI thread; the message text is captured now, when the button is
		// pressed.
		new Thread(new addFriendRunnable(mAddFriedMiss.getText()
				.toString())).start();
	}

	private class addFriendRunnable implements Runnable {

		String mReson;

		public addFriendRunnable(String reson) {
			mReson = reson;
		}

		@Override
		public void run() {
			try {
				EMContactManager.getInstance().addContact(mUserId, mReson);
				// Toasts and finishing must run on the UI thread, so the worker posts them through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.showToast(AddFriendsActivity.this, R.string.send_successful);
						AddFriendsActivity.this.setResult(RESULT_OK);
						AddFriendsActivity.this.finish();
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.showToast(AddFriendsActivity.this, R.string.Request_add_buddy_failure);
					}
				});
			}
		}

	}

}
