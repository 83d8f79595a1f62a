package com.belnemex.greencampus.instantMessage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天的联系人表和邀请消息表；全进程共用一个实例，几个线程都会用到。
 */
class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "im_contacts.db";
	private static final int DB_VERSION = 1;

	static final String TABLE_CONTACTS = "contacts";
	static final String TABLE_INVITES = "invite_messages";

	private static DbOpenHelper sInstance;

	private final Context mAppContext;

	private DbOpenHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		mAppContext = appContext;
	}

	static synchronized DbOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mAppContext != appContext) {
			sInstance = new DbOpenHelper(appContext);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_INVITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
				+ " groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, time INTEGER, nick TEXT, logo TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 退出或换账号时清空两张表 */
	void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_CONTACTS, null, null);
		db.delete(TABLE_INVITES, null, null);
	}
}
