/*
 * Application entry point: on creation it keeps itself as a static context, opens and closes the
 * local database once, initialises the Bluetooth connection manager, and then initialises the
 * permission preferences.
 */
package com.lorbevo.temperature.application;

import android.content.Context;

import com.lorbevo.permission.EvvaDexProPrefsClass;
import com.lorbevo.temperature.dao.DAO;
import com.lorbevo.temperature.database.DatabaseHelper;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.library.console.project.TMApplication;

/**
 * Application全局Application
 *
 */
public class BaseApplication extends TMApplication {
    public final static boolean ISDEBUG = false;

    private ConnectionManager bluetoothManager;

    private static Context mContext;
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Opening the database and closing it right away makes any first-open work of the helper
        // happen at startup.
        DatabaseHelper dbHelper = DAO.getDataHelper(this);
        dbHelper.getReadableDatabase();
        dbHelper.close();
        bluetoothManager = ConnectionManager.getIntanse();
        bluetoothManager.init(this);
        init();
    }

    private void init() {
        EvvaDexProPrefsClass.getInstance().Init(this);
    }
    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
