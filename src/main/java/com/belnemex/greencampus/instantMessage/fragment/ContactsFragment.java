/*
 * The chat tab. When the user is logged in it shows a contact list grouped by header, below rows
 * for invites and group chat; otherwise it shows only login and register entries. The list is
 * rebuilt from the application's contact map on each onStart and on each login, contact-added,
 * contact-deleted or info-modify broadcast. These broadcasts are received only between onStart and
 * onStop. Tapping a contact opens ChatActivity, and members picked in GroupPickContactsActivity
 * are used to create a private group on a background thread.
 */
package com.belnemex.greencampus.instantMessage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.Constants;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.RegisteredActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.instantMessage.activity.AddNewFriendsActivity;
import com.belnemex.greencampus.instantMessage.activity.ChatActivity;
import com.belnemex.greencampus.instantMessage.activity.GroupPickContactsActivity;
import com.belnemex.greencampus.instantMessage.activity.NewFriendsMsgActivity;
import com.belnemex.greencampus.instantMessage.adapter.PersonContactsAdapter;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天页：好友列表(PersonContactsAdapter，按首字母分组)，上面是"申请与通知"、"群聊"两行，
 * 标题栏可去加好友。未登录时只显示登录/注册。联系人变化的广播到来时刷新。
 */
public class ContactsFragment extends BaseFragment {

	/**
	 * Request code used to recognise the group-member picker's result in handleResult.
	 */
	private static final int REQUEST_PICK_CONTACTS = 1;

	@ViewId(R.id.add_new_friend)
	private View mAddFriendView;
	@ViewId(R.id.continer)
	private LinearLayout mContainer;
	@ViewId(R.id.newfriend_layout)
	private View mNewFriendLayout;
	@ViewId(R.id.group_chat_layout)
	private View mGroupChatLayout;
	@ViewId(R.id.contacts_listview)
	private ExpandableListView mContactListView;
	@ViewId(R.id.unlogin_toast)
	private LinearLayout mUnloginLayout;
	@ViewId(R.id.im_login)
	private View mLoginView;
	@ViewId(R.id.im_registered)
	private View mRegisterView;

	private PersonContactsAdapter mAdapter;

	/**
	 * Every registered action has the same effect: a full rebuild of the list.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshContacts();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.im_fragment_contacts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
		// The view is built and wired only once. Later calls return the same view, so the
		// listeners are not attached again.
		if (mMainView == null) {
			super.onCreateView(inflater, viewgroup, bundle);
			init();
		}
		return mMainView;
	}

	private void init() {
		mAdapter = new PersonContactsAdapter(getActivity());
		mContactListView.setAdapter(mAdapter);
		mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// Opens the chat with the username of the tapped child, which is the key
				// ChatActivity looks up.
				intent.putExtra("userId", mAdapter.getChild(groupPosition, childPosition).getUsername());
				startActivity(intent);
				return true;
			}
		});
		mContactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so the user cannot collapse a group.
				return true;
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				switch (v.getId()) {
				case R.id.add_new_friend:
					startActivity(new Intent(activity, AddNewFriendsActivity.class));
					break;
				case R.id.newfriend_layout:
					startActivity(new Intent(activity, NewFriendsMsgActivity.class));
					break;
				case R.id.group_chat_layout:
					startActivityForResult(new Intent(activity, GroupPickContactsActivity.class), REQUEST_PICK_CONTACTS);
					break;
				case R.id.im_login:
					((CustomApplication) activity.getApplication()).askTologin(activity);
					break;
				case R.id.im_registered:
					startActivity(new Intent(activity, RegisteredActivity.class));
					break;
				default:
					break;
				}
			}
		};
		mAddFriendView.setOnClickListener(listener);
		mNewFriendLayout.setOnClickListener(listener);
		mGroupChatLayout.setOnClickListener(listener);
		mLoginView.setOnClickListener(listener);
		mRegisterView.setOnClickListener(listener);
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_HX_LOGIN);
		filter.addAction(Constants.ACTION_CONTACT_ADDED);
		filter.addAction(Constants.ACTION_CONTACT_DELETED);
		filter.addAction(Constants.ACTION_INFO_MODIFY);
		// Broadcasts sent while the fragment is stopped are missed, so the list is also refreshed
		// right after registering.
		getActivity().registerReceiver(mReceiver, filter);
		refreshContacts();
	}

	@Override
	public void onStop() {
		// Unregistered in onStop to pair with the registration in onStart.
		getActivity().unregisterReceiver(mReceiver);
		super.onStop();
	}

	/** 选好的人建一个群 */
	@Override
	protected void handleResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or a cancelled picker, are ignored.
		if (requestCode == REQUEST_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
			final String[] members = data.getStringArrayExtra("newmembers");
			final Activity activity = getActivity();
			// Group creation runs off the main thread. Any exception only selects the failure
			// text, and the toast is then posted to the UI thread through the captured activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int result;
					try {
						EMGroupManager.getInstance().createPrivateGroup(activity.getString(R.string.group_chat), members);
						result = R.string.im_group_created;
					} catch (Exception e) {
						result = R.string.im_group_create_failed;
					}
					final int text = result;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(activity, text);
						}
					});
				}
			}).start();
		}
	}

	private void refreshContacts() {
		Activity activity = getActivity();
		// Can be called when the fragment has no activity, in which case there is nothing to
		// refresh.
		if (activity == null) {
			return;
		}
		// When logged out, the list stays empty and an empty list is still passed to the adapter,
		// which clears any previous contacts.
		boolean logined = UserDetailsManager.isLogined(activity);
		mUnloginLayout.setVisibility(logined ? View.GONE : View.VISIBLE);
		mContainer.setVisibility(logined ? View.VISIBLE : View.GONE);
		List<UserDetail> users = new ArrayList<UserDetail>();
		if (logined) {
			for (UserDetail user : ((CustomApplication) activity.getApplication()).getContactList().values()) {
				// Entries whose username starts with "item_" are kept in the map but never shown
				// here.
				if (!user.getUsername().startsWith("item_")) {
					users.add(user);
				}
			}
		}
		Collections.sort(users, new Comparator<UserDetail>() {
			@Override
			public int compare(UserDetail lhs, UserDetail rhs) {
				// String.compareTo is case-sensitive. "Bob" sorts before "alice" because capitals
				// come first, and names in non-Latin scripts sort after Latin ones.
				return lhs.getNick().compareTo(rhs.getNick());
			}
		});
		mAdapter.refreshData(users);
		// Every group is expanded here, since group clicks are consumed and cannot expand them.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mContactListView.expandGroup(i);
		}
	}
}
