/*
 * Creates and migrates the local timetable database, which holds a course table and an alarm
 * table. A fresh install runs onUpgrade from version 1, so both tables are built by the same steps
 * an upgrade runs and then get the three columns added in version 3. The table names are public so
 * TimetableProvider can map URIs to them.
 */
package com.belnemex.greencampus.timetable.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {
    
    private final static String DB_NAME = "zte_timetable.db";
    
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new step
     * must be added there.
     */
    private final static int DB_VERSION = 3;
    
    public final static String TABLE_Course = "course";
    
    public final static String TABLE_Alram = "alram";
    
    public SQLiteDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 1, 3);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in order and add up: from version 1 both run (create the tables, then add the
        // columns), from version 2 only the column additions run, and at version 3 onUpgrade is
        // not called.
        if (oldVersion < 2) {
            createCourseTable(db);
            createAlramTable(db);
        }
        if(oldVersion <3){
        	db.execSQL("ALTER TABLE "+TABLE_Course+" ADD COLUMN scheduleType TEXT ;");
        	db.execSQL("ALTER TABLE "+TABLE_Course+" ADD COLUMN yearCode TEXT ;");
        	db.execSQL("ALTER TABLE "+TABLE_Course+" ADD COLUMN termCode TEXT ;");
        }
    }
    
    /**
     * Column name to type map passed to DatabaseUtil.createTable; since it is a HashMap, the
     * second put of scheduleId overwrites the first, so the map holds one scheduleId entry.
     */
    private void createCourseTable(SQLiteDatabase db) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        fields.put("beginPeriod", "TEXT");
        fields.put("beginTime", "TEXT");
        fields.put("classId", "TEXT");
        fields.put("courseId", "TEXT");
        fields.put("courseName", "TEXT");
        fields.put("courseProperty", "TEXT");
        fields.put("endPeriod", "TEXT");
        fields.put("endTime", "TEXT");
        fields.put("scheduleId", "TEXT");
        fields.put("insertTime", "TEXT");
        fields.put("room", "TEXT");
        fields.put("scheduleId", "TEXT");
        fields.put("semesterCode", "TEXT");
        fields.put("semesterName", "TEXT");
        fields.put("stuId", "TEXT");
        fields.put("teacherName", "TEXT");
        fields.put("updateTime", "TEXT");
        fields.put("week", "TEXT");
        fields.put("weekOther", "TEXT");
        fields.put("weekday", "TEXT");
        DatabaseUtil.createTable(db, TABLE_Course, fields);
    }
    
    private void createAlramTable(SQLiteDatabase db) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        fields.put("courseScheduleId", "TEXT");
        fields.put("alramDate", "TEXT");
        DatabaseUtil.createTable(db, TABLE_Alram, fields);
    }
    
}
