/*
 * Hosts five tab fragments in one container, creating each on its first selection and afterwards
 * only hiding and showing it. Each fragment is tagged with its index, so after recreation the
 * restored fragments are found, hidden and reused. Choosing the last tab can show a guide dialog
 * once per app version. Each resume logs the saved user into the chat service if no chat session
 * exists yet.
 */
package com.belnemex.greencampus.framework.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.fragment.TopicFragment;
import com.belnemex.greencampus.discovery.fragment.DiscoveryFragment;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.ApplicationUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.fragments.MyMainFragment;
import com.belnemex.greencampus.homepage.popuwindows.GuideDialog;
import com.belnemex.greencampus.inCampus.fragments.InCampusFragment;
import com.belnemex.greencampus.instantMessage.fragment.ContactsFragment;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

/**
 * 主界面：校园、发现、论坛、好友、我的五个标签页。推送和退出登录都回到这里。
 */
public class MainActivity extends BaseActivity {

	/**
	 * Index of the last tab, whose selection triggers the guide check.
	 */
	private static final int TAB_MY = 4;

	@ViewId(R.id.main_tab_campus)
	private TextView mCampusTab;

	@ViewId(R.id.main_tab_discovery)
	private TextView mDiscoveryTab;

	@ViewId(R.id.main_tab_forum)
	private TextView mForumTab;

	@ViewId(R.id.main_tab_chat)
	private TextView mChatTab;

	@ViewId(R.id.main_tab_my)
	private TextView mMyTab;

	private TextView[] mTabs;

	/**
	 * Indexed like mTabs; an entry stays null until that tab is first shown.
	 */
	private Fragment[] mFragments = new Fragment[5];

	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int mCurrent = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This order fixes the tab indexes used by createFragment and by the fragment tags.
		mTabs = new TextView[] { mCampusTab, mDiscoveryTab, mForumTab, mChatTab, mMyTab };
		for (int i = 0; i < mTabs.length; i++) {
			final int index = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		// After recreation the restored fragments are found by tag and hidden, so only the one
		// showTab picks is visible. mCurrent is still -1 here, so the first tab is shown whichever
		// was selected before.
		if (savedInstanceState != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			for (int i = 0; i < mFragments.length; i++) {
				mFragments[i] = getFragmentManager().findFragmentByTag(String.valueOf(i));
				if (mFragments[i] != null) {
					transaction.hide(mFragments[i]);
				}
			}
			transaction.commit();
		}
		showTab(0);
	}

	/** Also back from the login or registering screens: chat logs in as soon as a user is saved. */
	@Override
	protected void onResume() {
		super.onResume();
		loginChat();
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new InCampusFragment();
		case 1:
			return new DiscoveryFragment();
		case 2:
			return new TopicFragment();
		case 3:
			return new ContactsFragment();
		default:
			return new MyMainFragment();
		}
	}

	private void showTab(int index) {
		// Reselecting the current tab does nothing, so the guide check does not run again either.
		if (index == mCurrent) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (mCurrent >= 0) {
			transaction.hide(mFragments[mCurrent]);
			mTabs[mCurrent].setSelected(false);
		}
		if (mFragments[index] == null) {
			mFragments[index] = createFragment(index);
			// The tag is the index as a string, which findFragmentByTag matches after recreation.
			transaction.add(R.id.main_container, mFragments[index], String.valueOf(index));
		} else {
			transaction.show(mFragments[index]);
		}
		transaction.commit();
		mTabs[index].setSelected(true);
		mCurrent = index;
		if (index == TAB_MY) {
			showGuideOnce();
		}
	}

	/** 我的页面的引导图，每个版本只显示一次 */
	private void showGuideOnce() {
		int versionCode = ApplicationUtils.getVersionCode(this, getPackageName());
		// A stored code below the current version means the guide has not been shown for this
		// version, and the default 0 shows it on first run; the new code is stored before the
		// dialog opens.
		if (PreferenceUtils.getInt(this, PreferenceUtils.NAME_GUIDE, PreferenceUtils.KEY_HOMEPAGE_SHOW_CODE, 0) < versionCode) {
			PreferenceUtils.putInt(this, PreferenceUtils.NAME_GUIDE, PreferenceUtils.KEY_HOMEPAGE_SHOW_CODE, versionCode);
			new GuideDialog(this).show();
		}
	}

	/** 已保存用户时登录聊天服务 */
	private void loginChat() {
		// Skips when no user is saved or the chat service already has a session.
		if (!UserDetailsManager.isLogined(this) || EMChat.getInstance().isLoggedIn()) {
			return;
		}
		final UserDetailsManager.HuanXinAccount account = UserDetailsManager
				.getHuanXinAccount(UserDetailsManager.getUserDetails(this));
		// Both the account and the password must be present.
		if (StringUtils.isNullOrEmpty(account.account) || StringUtils.isNullOrEmpty(account.password)) {
			return;
		}
		EMChatManager.getInstance().login(account.account, account.password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// On success, groups and conversations are loaded and the credentials are handed
				// to the application before its listeners are set up.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				CustomApplication application = (CustomApplication) getApplicationContext();
				application.setUserName(account.account);
				application.setPassword(account.password);
				application.initListener();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// Failures are ignored; the next resume tries again.
			@Override
			public void onError(int code, String message) {
			}
		});
	}
}
