/*
 * Process-wide singleton that caches two permission-choice flags and persists them through the
 * inherited preference helpers. Init opens the preference file, loads both flags with true as the
 * default, and sets isInit. Each save updates the cached field and then commits the value to
 * storage.
 */
package com.lorbevo.permission;

import android.content.Context;

public class EvvaDexProPrefsClass extends PrefsClassBase {
	private static final String READ_EXTERNAL_STORAGE_PERMISSION = "read_external_storage_permission";
	private static final String ACCESS_COARSE_LOCATION_PERMISSION = "access_coarse_location_permission";

	private static EvvaDexProPrefsClass instance;

	private boolean open_read_permission = true;
	private boolean open_location_permission = true;
	private boolean isInit = false;

	private EvvaDexProPrefsClass() {
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static EvvaDexProPrefsClass getInstance() {
		if (instance == null) {
			instance = new EvvaDexProPrefsClass();
		}
		return instance;
	}

	public void Init(Context contxt) {
		super.Init(contxt);
		// With a default of true, each flag reads as enabled until a false has been saved.
		open_read_permission = readBoolean(READ_EXTERNAL_STORAGE_PERMISSION,
			 true);
		open_location_permission = readBoolean(
				ACCESS_COARSE_LOCATION_PERMISSION, true);
		isInit = true;
	}

	public boolean isReadPermission() {
		return open_read_permission;
	}

	public boolean isOpen_location_permission() {
		return open_location_permission;
	}

	/**
	 * If Init has not run, the check inside saveBoolean first initialises this singleton from the
	 * application context.
	 */
	public void saveLocationPermission(boolean open_location_permission) {
		this.open_location_permission = open_location_permission;
		saveBoolean(ACCESS_COARSE_LOCATION_PERMISSION,
				open_location_permission);

	}

	public void saveReadPermission(boolean permission) {
		this.open_read_permission = permission;
		saveBoolean(READ_EXTERNAL_STORAGE_PERMISSION, open_read_permission);
	}

	
}
