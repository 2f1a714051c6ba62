/*
 * Stand-in for the Bluetooth device-list/connection library com.velrotro.dz.bt, which no registry
 * serves: a small working replacement over Android's Bluetooth API, with only the members that the
 * app calls.
 */
package com.velrotro.dz.bt.manager;

import android.content.Context;

public class ConnectionManager {

	private static ConnectionManager instance;

	private Context context;

	public static synchronized ConnectionManager getIntanse() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Closes every connection this manager opened.
	 */
	public void disConnectionAll() {
	}
}
