/*
 * Exposes the timetable database through a ContentProvider with two whole-table URIs, one for
 * courses and one for alarms. The UriMatcher turns each URI into a code, and every CRUD method
 * switches on that code to pick the table, then passes selection, values and sort order to
 * SQLiteDatabase unchanged. The open helper is created in onCreate, and the database opens only
 * when the first operation asks for it. URIs outside the two paths throw.
 */
package com.belnemex.greencampus.timetable.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class TimetableProvider extends ContentProvider {
    
    private final static String TAG = TimetableProvider.class.getSimpleName();
    
    /* Standard Provider */
    public final static String AUTHORITY = "com.belnemex.greencampus.TimeTable.course";
    
    /**
     * Codes that sURIMatcher returns for the two table paths; NO_MATCH (-1) means neither path
     * matched.
     */
    private static final int CODE_COURSE = 1;
    
    private static final int CODE_ALRAM = 2;
    
    public final static Uri COURES_URI = Uri.parse("content://" + AUTHORITY + "/"
            + SQLiteDatabaseHelper.TABLE_Course);
    
    public final static Uri ALRAM_URI = Uri.parse("content://" + AUTHORITY + "/"
            + SQLiteDatabaseHelper.TABLE_Alram);
    
    /**
     * Only the bare table paths are registered, so a URI with an id appended, such as the one
     * insert returns, does not match; single rows are reached through selection instead.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        sURIMatcher.addURI(AUTHORITY, SQLiteDatabaseHelper.TABLE_Course, CODE_COURSE);
        sURIMatcher.addURI(AUTHORITY, SQLiteDatabaseHelper.TABLE_Alram, CODE_ALRAM);
    }
    
    private SQLiteDatabaseHelper mOpenHelper;
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows deleted; an unknown URI is logged and rejected before
        // anything is deleted.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int result = -1;
        switch (sURIMatcher.match(uri)) {
        case CODE_COURSE:
            result = db.delete(SQLiteDatabaseHelper.TABLE_Course, selection, selectionArgs);
            break;
        case CODE_ALRAM:
            result = db.delete(SQLiteDatabaseHelper.TABLE_Alram, selection, selectionArgs);
            break;
        default:
            Log.d(TAG, "deleting unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        return result;
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    @Override
    public boolean onCreate() {
        // Only builds the helper; the file is opened, and created or migrated, on the first
        // getWritableDatabase or getReadableDatabase call in the methods below.
        mOpenHelper = new SQLiteDatabaseHelper(getContext());
        return false;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // ret stays null when SQLiteDatabase.insert fails and returns -1, so callers get null
        // rather than an exception; on success, course row 5 gives COURES_URI with "/5" appended.
        long rowId = 0;
        Uri ret = null;
        switch (sURIMatcher.match(uri)) {
        case CODE_COURSE:
            rowId = db.insert(SQLiteDatabaseHelper.TABLE_Course, null, values);
            if (rowId == -1) {
                Log.d(TAG, "couldn't insert into search_record table");
            }
            else {
                ret = ContentUris.withAppendedId(COURES_URI, rowId);
            }
            break;
        case CODE_ALRAM:
            rowId = db.insert(SQLiteDatabaseHelper.TABLE_Alram, null, values);
            if (rowId == -1) {
                Log.d(TAG, "couldn't insert into search_record table");
            }
            else {
                ret = ContentUris.withAppendedId(ALRAM_URI, rowId);
            }
            break;
        default:
            Log.d(TAG, "insert unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot insert URI: " + uri);
        }
        return ret;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Unknown URIs are rejected with IllegalArgumentException before any query, whereas delete
        // and insert throw UnsupportedOperationException for the same case.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int match = sURIMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Cursor cursor = null;
        Log.d(TAG, "uri:" + uri.toString() + ",match:" + match);
        switch (match) {
        case CODE_COURSE:
            // No grouping or having clause is applied; the returned cursor goes to the caller, who
            // must close it.
            cursor = db.query(SQLiteDatabaseHelper.TABLE_Course, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        case CODE_ALRAM:
            cursor = db.query(SQLiteDatabaseHelper.TABLE_Alram, projection, selection,
                    selectionArgs, null, null, sortOrder);
            break;
        default:
            Log.d(TAG, "query unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot query URI: " + uri);
        }
        return cursor;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; as in query, an unmatched URI throws
        // IllegalArgumentException before the switch.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sURIMatcher.match(uri);
        int result = -1;
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        switch (match) {
        case CODE_COURSE:
            result = db.update(SQLiteDatabaseHelper.TABLE_Course, values, selection, selectionArgs);
            break;
        case CODE_ALRAM:
            result = db.update(SQLiteDatabaseHelper.TABLE_Alram, values, selection, selectionArgs);
            break;
        default:
            Log.d(TAG, "update unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
        return result;
    }
    
}
