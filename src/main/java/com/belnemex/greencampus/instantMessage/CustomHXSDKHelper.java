/*
 * Keeps the chat contact map in step with the chat server and a per-account local database, and
 * turns server events into database rows, notifications and in-app broadcasts. onInit fills the
 * map from the database and then logs in. Only a successful login calls addListener, which merges
 * the server's contact names into the map and registers the contact and message listeners. Those
 * listeners run on the chat SDK's threads, can block on HTTP lookups through queryUser, and end by
 * sending a broadcast limited to this package so screens can reload. Logging out or switching to
 * another account empties the map and closes that account's database.
 */
package com.belnemex.greencampus.instantMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.Constants;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.instantMessage.activity.ChatActivity;
import com.belnemex.greencampus.instantMessage.controller.HXSDKHelper;
import com.belnemex.greencampus.instantMessage.db.InviteMessgeDao;
import com.belnemex.greencampus.instantMessage.db.UserDao;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage.InviteMesageStatus;
import com.belnemex.greencampus.instantMessage.model.HXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本应用的聊天助手：联系人表(以userId为键，几个线程共用)、好友邀请/联系人/消息监听和退出。
 * 监听的回调都在聊天SDK的线程上，改动之后发Constants里的广播。
 */
public class CustomHXSDKHelper extends HXSDKHelper {

	private static final String TAG = CustomHXSDKHelper.class.getSimpleName();
	/**
	 * One fixed notification id, so each new-message notification replaces the previous one
	 * instead of adding another.
	 */
	private static final int NOTIFY_ID = 0x1e;

	/**
	 * Keyed by username. It is concurrent because the SDK callback threads write it while screens
	 * read it, and loadContacts removes keys while iterating over it.
	 */
	private final Map<String, UserDetail> mContactList = new ConcurrentHashMap<String, UserDetail>();
	private final ContactListener mContactListener = new ContactListener();
	private final MessageListener mMessageListener = new MessageListener();

	/**
	 * 冷启动时若保存着聊天账号，先放入本地联系人，再重新登录聊天服务器并注册监听。
	 */
	@Override
	public synchronized boolean onInit(Context context) {
		// The base class returns false on any call after the first, so a repeated onInit neither
		// reloads contacts nor logs in again.
		if (!super.onInit(context)) {
			return false;
		}
		String hxId = getHXId();
		String password = getPassword();
		if (hxId != null && password != null) {
			// Local contacts go into the map before login, so screens have names and headers
			// before the server answers or when login fails.
			for (UserDetail user : new UserDao(mAppContext).getContactList().values()) {
				mContactList.put(user.getUsername(), withHeader(user));
			}
			// The login is asynchronous. Listeners are registered only in onSuccess, and a failed
			// login is only logged, which leaves the map holding just the local rows.
			EMChatManager.getInstance().login(hxId, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					addListener();
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					Log.w(TAG, "chat login failed: " + code + " " + message);
				}
			});
		}
		return true;
	}

	/**
	 * 登录聊天服务器成功后调用：取服务器上的联系人，再注册邀请、联系人和消息监听。
	 */
	public void addListener() {
		// Contacts are merged before the login broadcast so that receivers of ACTION_HX_LOGIN read
		// the refreshed map.
		loadContacts();
		broadcast(Constants.ACTION_HX_LOGIN);
		EMContactManager.getInstance().setContactListener(mContactListener);
		EMChatManager.getInstance().registerEventListener(mMessageListener);
	}

	public Map<String, UserDetail> getContactList() {
		return mContactList;
	}

	public void setContactList(Map<String, UserDetail> contactList) {
		// Passing the shared map itself must return early, because clear() would otherwise empty
		// the very map that putAll then copies from. Passing null simply empties the map.
		if (contactList == mContactList) {
			return;
		}
		mContactList.clear();
		if (contactList != null) {
			mContactList.putAll(contactList);
		}
	}

	/** 换了账号就清掉上个账号的联系人，关掉它的库 */
	@Override
	public void setHXId(String hxId) {
		// The old id must be read before super.setHXId overwrites it. Contacts are dropped only
		// when a different id was stored; a first login or the same id keeps them.
		String oldId = getHXId();
		if (oldId != null && !oldId.equals(hxId)) {
			mContactList.clear();
			// Closing here means the next DAO asks DbOpenHelper for a helper while the new id is
			// stored, so it opens that account's own database file.
			new UserDao(mAppContext).close();
		}
		super.setHXId(hxId);
	}

	@Override
	public void logout(EMCallBack callback) {
		// Memory and the database are cleared first, and then super removes the saved id and
		// password and logs out of the server.
		mContactList.clear();
		new UserDao(mAppContext).close();
		super.logout(callback);
	}

	/** 服务器上的联系人为准，本地只补昵称头像；"item_"开头的占位项保留 */
	private void loadContacts() {
		List<String> usernames;
		try {
			// This call goes to the chat server. If it throws, the method returns early and leaves
			// both the map and the database untouched.
			usernames = EMContactManager.getInstance().getContactUserNames();
		} catch (Exception e) {
			Log.w(TAG, "load contacts failed", e);
			return;
		}
		UserDao dao = new UserDao(mAppContext);
		Map<String, UserDetail> saved = dao.getContactList();
		Map<String, UserDetail> contacts = new HashMap<String, UserDetail>();
		// A saved row is reused with its header recomputed. A name with no saved row costs one
		// blocking HTTP lookup through newContact.
		for (String username : usernames) {
			UserDetail user = saved.get(username);
			contacts.put(username, user != null ? withHeader(user) : newContact(username));
		}
		// Entries absent on the server are dropped, except keys starting with "item_". For
		// example, map {a, b, item_x} with server names [a, c] becomes {a, item_x}, and the putAll
		// below then makes it {a, c, item_x}.
		for (String key : mContactList.keySet()) {
			if (!key.startsWith("item_") && !contacts.containsKey(key)) {
				mContactList.remove(key);
			}
		}
		mContactList.putAll(contacts);
		// The whole table is rewritten from the merged map, including "item_" entries, so the
		// database matches memory.
		dao.saveContactList(new ArrayList<UserDetail>(mContactList.values()));
	}

	/** 新联系人：昵称头像等从应用服务器取(阻塞)，取不到时只有用户名 */
	private UserDetail newContact(String username) {
		// queryUser never returns null. The username is set afterwards because the fallback empty
		// UserDetail has none, and withHeader needs it when the nick is empty.
		UserDetail user = queryUser(username);
		user.setUsername(username);
		return withHeader(user);
	}

	private UserDetail queryUser(String userId) {
		UserDetail.UserDetailData data = MyHttpClientFactory.buildSynHttpClient(mAppContext).queryOtherInfo(userId);
		// A result is accepted only when mResultCode is 1 and mData is present. A failed or empty
		// reply yields a blank UserDetail instead.
		if (data != null && data.mResultCode == 1 && data.mData != null) {
			return data.mData;
		}
		return new UserDetail();
	}

	/** 没有昵称就用用户名；首字母(A-Z，其他为#)作分组头 */
	private static UserDetail withHeader(UserDetail user) {
		// The object passed in is changed and returned as is. For example, nick "alice" gets
		// header "A". A nick starting with a digit or a non-Latin character gets "#". An empty
		// nick is first replaced by the username.
		if (user.getNick() == null || user.getNick().length() == 0) {
			user.setNick(user.getUsername());
		}
		char first = Character.toUpperCase(user.getNick().charAt(0));
		user.setHeader(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
		return user;
	}

	private void broadcast(String action) {
		Intent intent = new Intent(action);
		// Setting the package keeps the broadcast inside this app, so only its own receivers get
		// it.
		intent.setPackage(mAppContext.getPackageName());
		mAppContext.sendBroadcast(intent);
	}

	private void saveInvite(String from, String reason, InviteMesageStatus status) {
		InviteMessgeDao dao = new InviteMessgeDao(mAppContext);
		// Earlier friend-invite rows from the same sender are deleted first, so only the newest
		// one is kept. Group rows are not touched, because deleteMessage matches only a null
		// groupid.
		dao.deleteMessage(from);
		InviteMessage message = new InviteMessage();
		message.setFrom(from);
		message.setReason(reason);
		message.setStatus(status);
		message.setTime(System.currentTimeMillis());
		UserDetail user = queryUser(from);
		// Runs a blocking HTTP lookup on the SDK thread. When the lookup fails, the sender id is
		// shown as the nickname.
		message.setNickName(user.nickName != null ? user.nickName : from);
		message.setLogoPath(user.logoPath);
		dao.saveMessage(message);
	}

	/** 按提醒设置(通知、声音、振动)发一条新消息通知，点开进入和对方的聊天 */
	private void notifyNewMessage(EMMessage message) {
		HXSDKModel model = getModel();
		// With message notifications off, nothing is shown. The caller still sends its broadcast.
		if (!model.getSettingMsgNotification()) {
			return;
		}
		UserDetail user = mContactList.get(message.getFrom());
		Intent intent = new Intent(mAppContext, ChatActivity.class);
		intent.putExtra("userId", message.getFrom());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Sound and vibration are OR-ed into one flag set. With both on it holds
		// DEFAULT_SOUND|DEFAULT_VIBRATE; with both off it is 0 and the notification is silent.
		int defaults = 0;
		if (model.getSettingMsgSound()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (model.getSettingMsgVibrate()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		// The title falls back to the sender id for non-contacts, and only text bodies supply
		// content text. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
		// "userId" extra always points at the latest sender. NEW_TASK is needed because the
		// activity is started from the application context.
		Notification notification = new Notification.Builder(mAppContext)
				.setSmallIcon(R.drawable.im_ic_notify)
				.setContentTitle(user != null ? user.getNick() : message.getFrom())
				.setContentText(message.getBody() instanceof TextMessageBody
						? ((TextMessageBody) message.getBody()).getMessage() : null)
				.setContentIntent(PendingIntent.getActivity(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults(defaults)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, notification);
	}

	private class ContactListener implements EMContactListener {

		@Override
		public void onContactInvited(String username, String reason) {
			// Each invite or acceptance is stored with its status, and then one broadcast per
			// event lets the invite screen reload.
			saveInvite(username, reason, InviteMesageStatus.BEINVITEED);
			broadcast(Constants.ACTION_CONTACT_INVITED);
		}

		@Override
		public void onContactAgreed(String username) {
			saveInvite(username, null, InviteMesageStatus.BEAGREED);
			broadcast(Constants.ACTION_CONTACT_AGREED);
		}

		@Override
		public void onContactAdded(List<String> usernames) {
			// Each added name costs a blocking lookup, then goes into memory and the database. A
			// single broadcast is sent after the whole batch.
			UserDao dao = new UserDao(mAppContext);
			for (String username : usernames) {
				UserDetail user = newContact(username);
				mContactList.put(username, user);
				dao.saveContact(user);
			}
			broadcast(Constants.ACTION_CONTACT_ADDED);
		}

		@Override
		public void onContactDeleted(List<String> usernames) {
			UserDao dao = new UserDao(mAppContext);
			InviteMessgeDao inviteDao = new InviteMessgeDao(mAppContext);
			for (String username : usernames) {
				// A deleted contact is removed from memory, the contacts table and its
				// friend-invite rows, so old invites do not remain after the contact is removed.
				mContactList.remove(username);
				dao.deleteContact(username);
				inviteDao.deleteMessage(username);
			}
			broadcast(Constants.ACTION_CONTACT_DELETED);
		}
	}

	private class MessageListener implements EMEventListener {

		@Override
		public void onEvent(EMMessage message) {
			if (message.getType() == EMMessage.Type.CMD) {
				// 好友改了资料(PersonalInfoActivity/ModificationActivity发来的"infoModify")
				CmdMessageBody body = (CmdMessageBody) message.getBody();
				// Commands from senders outside the map, or with any other action, are ignored.
				UserDetail user = mContactList.get(message.getFrom());
				if (user != null && Constants.ACTION_INFO_MODIFY.equals(body.getAction())) {
					UserDetail detail = GsonUtils.parseJson(
							message.getStringAttribute(Constants.KEY_USER_DETAIL), UserDetail.class);
					// A missing or unparsable attribute gives null and is skipped. Otherwise the
					// object already in the map is updated in place and then saved.
					if (detail != null) {
						user.setNick(detail.nickName);
						user.setAvatar(detail.logoPath);
						// The header is recomputed because the nick, and so its first letter, may
						// have changed.
						withHeader(user);
						new UserDao(mAppContext).saveContact(user);
						broadcast(Constants.ACTION_INFO_MODIFY);
					}
				}
			} else {
				// Every message that is not a command triggers both the notification, subject to
				// the user's settings, and the new-message broadcast.
				notifyNewMessage(message);
				broadcast(Constants.ACTION_NEW_MESSAGE);
			}
		}
	}
}
