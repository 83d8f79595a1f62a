/*
 * Opens one SQLite database per chat account, named after the stored chat id, holding a contacts
 * table and an invite-messages table. getInstance gives every DAO the same helper until the stored
 * id or the application context changes. reset closes it so that the next call builds a new one.
 */
package com.belnemex.greencampus.instantMessage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnemex.greencampus.instantMessage.controller.HXSDKHelper;

/**
 * 聊天的联系人表和邀请消息表，每个聊天账号一个库；全进程共用当前账号的实例，几个线程都会用到。
 */
class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * The stored chat id replaces %s. For example, id "abc" gives "im_contacts_abc.db".
	 */
	private static final String DB_NAME = "im_contacts_%s.db";
	private static final int DB_VERSION = 1;

	static final String TABLE_CONTACTS = "contacts";
	static final String TABLE_INVITES = "invite_messages";

	private static DbOpenHelper sInstance;

	private final Context mAppContext;

	private DbOpenHelper(Context appContext, String name) {
		super(appContext, name, null, DB_VERSION);
		mAppContext = appContext;
	}

	static synchronized DbOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Reads the id through HXSDKHelper, so a helper must already be built and initialised
		// before any DAO is created.
		String name = String.format(DB_NAME, HXSDKHelper.getInstance().getHXId());
		// A new helper is made when none exists, when the context differs, or when the stored id
		// now maps to another file name.
		if (sInstance == null || sInstance.mAppContext != appContext || !name.equals(sInstance.getDatabaseName())) {
			sInstance = new DbOpenHelper(appContext, name);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, so replace() in UserDao overwrites an existing contact
		// rather than adding a duplicate.
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
		// status holds the enum's ordinal, and time holds milliseconds.
		db.execSQL("CREATE TABLE " + TABLE_INVITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
				+ " groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, time INTEGER, nick TEXT, logo TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 退出或换账号时关掉这个账号的库，它的表留给它下次登录；下一个账号打开自己的库 */
	static synchronized void reset() {
		// Safe to call when nothing is open. Afterwards the next getInstance opens the database of
		// whatever id is stored at that time.
		if (sInstance != null) {
			sInstance.close();
			sInstance = null;
		}
	}
}
