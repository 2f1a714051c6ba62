package com.lorbevo.temperature.dao;

import android.content.Context;

import com.lorbevo.temperature.database.DatabaseHelper;

/**
 * 静态方法 , 返回DatabaseHelper
 *
 */
public class DAO {
    /**
     * This is the database file name given to every DatabaseHelper, not a table name.
     */
    public static final String TABLE_NAME = "temperature.db";

    /**
     * 返回DatabaseHelper对象
     *
     * @param context
     * @return
     */
    public static DatabaseHelper getDataHelper(Context context) {
        // A new helper is created on each call, so DAOs never share one helper object.
        DatabaseHelper dbHelper = new DatabaseHelper(context, TABLE_NAME);
        return dbHelper;
    }
}
