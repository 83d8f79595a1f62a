/*
 * Contact picker for forwarding a message. The text arrives in an intent extra. Contacts from the
 * application's list are sorted by nick, grouped by header letter into mHXContactMap, and shown
 * fully expanded in an expandable list whose groups cannot be collapsed. The alphabet bar jumps to
 * a letter's group. Tapping a contact asks for confirmation, then opens ChatActivity with that
 * contact and the text and closes this screen.
 */
package com.belnemex.greencampus.instantMessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.widget.AlphabeticalIndexBar;
import com.belnemex.greencampus.instantMessage.adapter.PickContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class ForwardMessageActivity extends BaseActivity {

    /**
     * Intent key under which the forwarded text arrives and is passed on to ChatActivity.
     */
    public static final String KEY_FORWARD_MESSAGE_ID = "forward_msg_id";
    private PickContactsAdapter mAdapter;
    /**
     * Maps each header letter to its contacts; LinkedHashMap keeps groups in the order their first
     * contact was added.
     */
    private LinkedHashMap<String, List<UserDetail>> mHXContactMap = new LinkedHashMap<String, List<UserDetail>>();

    // alphabetical index bar
    @ViewId(R.id.alphabetical_index)
    private AlphabeticalIndexBar mAlphabeticalIndexBar;
    // letter view
    @ViewId(R.id.letter_view)
    private TextView mLetterView;
    // group list view
    @ViewId(R.id.contacts_listview)
    private ExpandableListView mContactListView;
    // save button, hidden on this screen
    @ViewId(R.id.save_menber)
    private Button mSaveBtn;

    private String mForwoardText;

	@Override
	protected int getLayoutId() {
		return R.layout.im_activity_group_pick_contacts;
	}

    /**
     * Finishes on back_image; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;

            default:
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is absent; the value is passed on unchanged.
		mForwoardText = getIntent().getStringExtra(KEY_FORWARD_MESSAGE_ID);
        initData();
	}
	
    private void initData() {
    	
        mAdapter = new PickContactsAdapter(this);
        mContactListView.setAdapter(mAdapter);

        mSaveBtn.setVisibility(View.GONE);

        mAlphabeticalIndexBar.setOnTouchLetterChangeListenner(new AlphabeticalIndexBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean isTouch, int position, String letterStr) {
                mLetterView.setText(letterStr);
                // The letter shows while touched and hides 100 ms after release.
                if (isTouch) {
                    mLetterView.setVisibility(View.VISIBLE);
                } else {
                    mLetterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLetterView.setVisibility(View.GONE);
                        }
                    }, 100);
                }
                int letterPosition = mAdapter.getPositionByLetter(letterStr);
                // -1 means no group has that letter, so the list stays where it is.
                if (letterPosition != -1) {
                    mContactListView.setSelectedGroup(letterPosition);
                }
            }
        });

        mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                boolean flag = false;
                final UserDetail userDetail = mAdapter.getChild(groupPosition, childPosition);
                // Returns true, consuming the click, only when a contact exists at that position.
                if (userDetail != null) {
                	CustomAlterDialog dialog = new CustomAlterDialog(ForwardMessageActivity.this);
                	dialog.setMessage(getString(R.string.confirm_forward_to, userDetail.getNick()));
                	dialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {
						
						@Override
						public void Onclick() {
							// On confirm, opens a single chat keyed by the contact's username,
							// carrying the forwarded text, then closes this picker.
							Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
							// it is single chat
							intent.putExtra("userId", userDetail.getUsername());
							intent.putExtra(KEY_FORWARD_MESSAGE_ID, mForwoardText);
							startActivity(intent);
							finish();
						}
					});
                	dialog.show();
                    flag = true;
                }
                return flag;
            }
        });

        mContactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so the expanded groups can't be collapsed.
                return true;
            }
        });
        
        // load the contacts and group them by header letter
        getContactList();
        
    }

	private void getContactList() {
		List<UserDetail> alluserList = new ArrayList<UserDetail>();
		for (UserDetail user : ((CustomApplication) getApplication())
				.getContactList().values()) {
			// Entries with these three usernames are left out of the list.
			if (!user.getUsername().equals("item_new_friends")
					&& !user.getUsername().equals("item_groups")
					&& !user.getUsername().equals("item_chatroom"))
				alluserList.add(user);
		}
		// Sorting by nick first keeps each group in nick order, and group order follows each
		// header's first nick: nicks "Bea" (header B) then "Cal" (header A) give groups B, then A.
		Collections.sort(alluserList, new Comparator<UserDetail>() {
			@Override
			public int compare(UserDetail lhs, UserDetail rhs) {
				return (lhs.getNick().compareTo(rhs.getNick()));
			}
		});
		// Clearing first keeps a second load from adding every contact twice.
		mHXContactMap.clear();
		for (UserDetail user : alluserList) {
			sortData(user);
		}
		mAdapter.refreshData(mHXContactMap);
		// Every group is expanded after the refresh, so all contacts show at once.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mContactListView.expandGroup(i);
		}
	}

	private void sortData(UserDetail user) {
		String Key = user.getHeader();
		// A user with a null or empty header joins no group and so is not shown.
		if (!StringUtils.isNullOrEmpty(Key)) {
			List<UserDetail> contacts = mHXContactMap.get(Key);
			if (contacts == null) {
				contacts = new ArrayList<UserDetail>();
				contacts.add(user);
				mHXContactMap.put(Key, contacts);
			} else {
				contacts.add(user);
			}
		}
	}

}
