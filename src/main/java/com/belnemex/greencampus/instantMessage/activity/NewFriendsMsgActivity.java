/*
 * Lists the stored friend invitation messages and resets the unread count of the
 * "item_new_friends" contact entry. If that placeholder entry is missing, it is first created with
 * a nick from a string resource, added to the application's contact map and saved along with the
 * whole contact list.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.instantMessage.adapter.NewFriendsMsgAdapter;
import com.belnemex.greencampus.instantMessage.db.InviteMessgeDao;
import com.belnemex.greencampus.instantMessage.db.UserDao;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请与通知
 *
 */
public class NewFriendsMsgActivity extends Activity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
        Log.d("111", "msg.size:" + msgs.size());
		NewFriendsMsgAdapter  adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		CustomApplication application = (CustomApplication) getApplication();
		Map<String, UserDetail> contactList = application.getContactList();
		UserDetail userDetail = contactList
				.get("item_new_friends");
		// The entry is created only when absent, so it is saved at most once, and the whole map is
		// saved through UserDao.
		if(userDetail == null){
			userDetail = new UserDetail();
			userDetail.setUsername("item_new_friends");
			userDetail.userId = "item_new_friends";
			String strChat = getString(R.string.newfirend_application);
			userDetail.setNick(strChat);
			contactList.put("item_new_friends", userDetail);
			application.setContactList(contactList);
			UserDao userDao = new UserDao(this);
			List<UserDetail> users = new ArrayList<UserDetail>(contactList.values());
			userDao.saveContactList(users);
		}
		// The count is reset on the in-memory object only, whether the entry was found or just
		// created; this code does not save it.
		userDetail.setUnreadMsgCount(0);
	}

	public void back(View view) {
		// Closes this screen and returns to the previous one.
		finish();
	}
}
