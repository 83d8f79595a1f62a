/*
 * Maps the username, nick and avatar columns of the current account's contacts table to and from
 * UserDetail objects.
 */
package com.belnemex.greencampus.instantMessage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnemex.greencampus.framework.http.data.UserDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地保存的聊天联系人(用户名即userId、昵称、头像)。
 */
public class UserDao {

	private DbOpenHelper mHelper;

	public UserDao(Context context) {
		mHelper = DbOpenHelper.getInstance(context);
	}

	/** 用这个列表替换全部联系人 */
	public void saveContactList(List<UserDetail> contactList) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// The delete and all inserts run in one transaction. If any step throws, endTransaction
		// rolls back and the old rows stay. An empty list leaves the table empty.
		db.beginTransaction();
		try {
			db.delete(DbOpenHelper.TABLE_CONTACTS, null, null);
			for (UserDetail user : contactList) {
				// replace keys on username, so when a username appears twice in the list, the
				// later entry wins.
				db.replace(DbOpenHelper.TABLE_CONTACTS, null, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveContact(UserDetail user) {
		// Inserts a new contact or overwrites the one with the same username.
		mHelper.getWritableDatabase().replace(DbOpenHelper.TABLE_CONTACTS, null, toValues(user));
	}

	/** @return 用户名到联系人的表，只填了用户名、昵称和头像 */
	public Map<String, UserDetail> getContactList() {
		Map<String, UserDetail> users = new HashMap<String, UserDetail>();
		Cursor cursor = mHelper.getReadableDatabase().query(DbOpenHelper.TABLE_CONTACTS,
				new String[] { "username", "nick", "avatar" }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				UserDetail user = new UserDetail();
				user.setUsername(cursor.getString(0));
				user.setNick(cursor.getString(1));
				user.setAvatar(cursor.getString(2));
				// Keyed by username, matching the key that CustomHXSDKHelper uses for its map.
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	public void deleteContact(String username) {
		mHelper.getWritableDatabase().delete(DbOpenHelper.TABLE_CONTACTS, "username = ?",
				new String[] { username });
	}

	/** 关掉当前账号的库(联系人和邀请消息留在库里) */
	public void close() {
		// Closes the helper that every DAO shares. A DAO built after this gets a new helper for
		// whatever id is stored then.
		DbOpenHelper.reset();
	}

	private ContentValues toValues(UserDetail user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		return values;
	}
}
