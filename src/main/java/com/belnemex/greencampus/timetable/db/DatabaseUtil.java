package com.belnemex.greencampus.timetable.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * 建表工具
 */
public class DatabaseUtil {

    /**
     * 按字段名和类型建表，已存在则跳过
     *
     * @param fields 字段名 -> 类型，如 "id" -> "INTEGER PRIMARY KEY AUTOINCREMENT"
     */
    public static void createTable(SQLiteDatabase db, String table, Map<String, String> fields) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean first = true;
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(field.getKey()).append(' ').append(field.getValue());
            first = false;
        }
        db.execSQL(sql.append(")").toString());
    }
}
