/*
 * Builds a checkable contact list for adding members to a chat group and returns the picks to the
 * caller. onCreate wires the index bar and click handlers, then getContactsList filters and sorts
 * the application's contacts. sortData groups them by header into mHXContactMap, which is handed
 * to the adapter. When the extra "groupId" names a group, that group's current members are left
 * out. Pressing save returns the adapter's selection as the "newmembers" string array.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.widget.AlphabeticalIndexBar;
import com.belnemex.greencampus.instantMessage.adapter.PickContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选人
 * 
 */
public class GroupPickContactsActivity extends Activity {
	private ExpandableListView mContactListView;
	/**
	 * Keys are headers in first-inserted order; users arrive already sorted by nick, so each
	 * header's list stays nick-ordered.
	 */
	private LinkedHashMap<String, List<UserDetail>> mHXContactMap = new LinkedHashMap<String, List<UserDetail>>();
	private TextView mLetterView;
	private PickContactsAdapter mAdapter;
	protected boolean isCreatingNewGroup;
	private List<String> mExitingMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_group_pick_contacts);

		mContactListView = (ExpandableListView) findViewById(R.id.contacts_listview);
		mAdapter = new PickContactsAdapter(this);
		mContactListView.setAdapter(mAdapter);
		mLetterView = (TextView) findViewById(R.id.letter_view);
		AlphabeticalIndexBar mAlphabeticalIndexBar = (AlphabeticalIndexBar) findViewById(R.id.alphabetical_index);
		mAlphabeticalIndexBar
				.setOnTouchLetterChangeListenner(new AlphabeticalIndexBar.OnTouchLetterChangeListenner() {

					@Override
					public void onTouchLetterChange(boolean isTouch,
							int position, String letterStr) {
						mLetterView.setText(letterStr);
						// While the finger is down the letter stays visible; on release it is
						// hidden after a 100 ms delay.
						if (isTouch)
							mLetterView.setVisibility(View.VISIBLE);
						else {
							mLetterView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mLetterView.setVisibility(View.GONE);
								}
							}, 100);
						}
						int letterPosition = mAdapter
								.getPositionByLetter(letterStr);
						// A result of -1 means the adapter has no group for that letter, so the
						// list does not move.
						if (letterPosition != -1) {
							mContactListView.setSelectedGroup(letterPosition);
						}
					}
				});
		
		mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView arg0, View view, int arg2, int arg3,
					long arg4) {
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_contact);
				// Tapping anywhere on a row toggles its checkbox; returning true consumes the
				// click.
				checkBox.toggle();
				return true;
			}
		});
		
		mContactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				// Returning true consumes group clicks, so the groups expanded below can never be
				// collapsed.
				return true;
			}
		});
	
		getContactsList();
	}

	private void getContactsList() {
		String groupId = getIntent().getStringExtra("groupId");
		// A missing "groupId" means a new group is being made, so there are no existing members to
		// exclude.
		if (groupId == null) {
			isCreatingNewGroup = true;
		} else {
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			mExitingMembers = group.getMembers();
		}

		// An empty list keeps the contains() check below usable when there is no group or
		// getMembers returned null.
		if (mExitingMembers == null) {
			mExitingMembers = new ArrayList<String>();
		}
		List<UserDetail> alluserList = new ArrayList<UserDetail>();
		for (UserDetail user : ((CustomApplication)getApplication()).getContactList().values()) {
			// Placeholder entries for new friends, groups and chatrooms are not real people, so
			// they are skipped along with existing members.
			if (!user.getUsername()
					.equals("item_new_friends")
					&& !user.getUsername().equals(
							"item_groups")
					&& !user.getUsername().equals(
							"item_chatroom")
					&& !mExitingMembers.contains(user.getUsername()))
				alluserList.add(user);
		}
		Collections.sort(alluserList, new Comparator<UserDetail>() {

            @Override
            public int compare(UserDetail lhs, UserDetail rhs) {
                // This is plain case-sensitive String order on nick, so "Zoe" sorts before "amy".
                return lhs.getNick().compareTo(rhs.getNick());
            }

        });
		
		// Clearing first keeps a repeated call from adding duplicate users.
		mHXContactMap.clear();
		for (UserDetail user : alluserList) {
			sortData(user);
		}
		mAdapter.refreshData(mHXContactMap);
		// Every group is expanded so all contacts show at once.
		for(int i = 0; i< mAdapter.getGroupCount(); i++){
			mContactListView.expandGroup(i);
		}
	}

	private void sortData(UserDetail user){
		String Key = user.getHeader();
		// Users with a null or empty header are dropped and never appear in the list.
		if (StringUtils.isNullOrEmpty(Key)) {
			return;
		}
		List<UserDetail> contacts = mHXContactMap.get(Key);
		if(contacts == null){
			contacts = new ArrayList<UserDetail>();
			contacts.add(user);
			mHXContactMap.put(Key, contacts);
		} else {
			contacts.add(user);
		}
	}

	private List<String> getToBeAddMembers() {
		List<String> members = mAdapter.getGroupData();
		return members;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.save_menber:
			// The adapter's selected usernames are returned to the caller as a String[] under
			// "newmembers".
			setResult(RESULT_OK, new Intent().putExtra("newmembers",
					(String[]) getToBeAddMembers()
							.toArray(new String[0])));
			finish();
			break;
		default:
			break;
		}
	}

}
