/*
 * Wraps one SharedPreferences file named after the concrete subclass, with typed read, save,
 * remove and clear helpers that write with commit. Init must supply a Context before use. Every
 * helper first calls check, which falls back to initialising the EvvaDexProPrefsClass singleton
 * when this object has no settings.
 */
package com.lorbevo.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbevo.temperature.application.BaseApplication;


public class PrefsClassBase {

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private Context contxt;

	public void Init(Context contxt) {
		this.contxt = contxt;
		// getClass() is the subclass, so EvvaDexProPrefsClass data lives in a file of that name.
		settings = contxt.getSharedPreferences(this.getClass().getSimpleName(),
				Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	protected void saveString(String key, String value) {
		check();
		if (editor != null) {
			editor.putString(key, value);
			// commit writes synchronously on the calling thread; its boolean result is ignored.
			editor.commit();
		}
	}

	/**
	 * Returns null while editor is unset; otherwise a missing key gives the empty-string default.
	 */
	protected String readString(String key) {
		check();
		if (editor != null) {
			return settings.getString(key, "");
		} else {
			return null;
		}
	}
	protected String readString(String key, String defaultValue) {
		check();
		// A null key returns defaultValue without touching settings.
		if (key != null) {
			return settings.getString(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * When settings is unset, this initialises the EvvaDexProPrefsClass singleton from the
	 * application context, not this object.
	 */
	protected void check() {
		if (settings == null) {
			 EvvaDexProPrefsClass.getInstance()
			.Init(BaseApplication.getContext());
		}
	}

	/**
	 * Unlike saveString there is no null guard, so Init must have run on this instance or editor
	 * is null here.
	 */
	protected void saveInt(String key, int value) {
		check();
		editor.putInt(key, value);
		editor.commit();
	}

	protected int readInt(String key) {
		check();
		// A missing key reads as 0.
		return settings.getInt(key, 0);
	}

	protected int readInt(String key, int defvalue) {
		check();
		return settings.getInt(key, defvalue);
	}

	protected void saveBoolean(String key,Boolean openflag) {
		check();
		this.editor.putBoolean(key, openflag);
		this.editor.commit();
	}
	
	protected boolean readBoolean(String key,boolean defvalue) {
		check();
		return settings.getBoolean(key, defvalue);
	}

	protected void remove(String key) {
		check();
		// The contains check skips the commit when the key is absent.
		if (settings.contains(key)) {
			editor.remove(key);
			editor.commit();
		}
	}

	protected void clear() {
		check();
		editor.clear();
		editor.commit();
	}

}
