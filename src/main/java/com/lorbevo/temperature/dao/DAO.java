package com.lorbevo.temperature.dao;

import android.content.Context;

import com.lorbevo.temperature.database.DatabaseHelper;

/**
 * 静态方法 , 返回DatabaseHelper
 *
 */
public class DAO {
    /**
     * The database file name given to every DatabaseHelper.
     */
    public static final String DATABASE_NAME = "temperature.db";

    /**
     * 返回DatabaseHelper对象
     *
     * @param context
     * @return
     */
    public static DatabaseHelper getDataHelper(Context context) {
        // A new helper is created on each call, so DAOs never share one helper object.
        return new DatabaseHelper(context, DATABASE_NAME);
    }
}
