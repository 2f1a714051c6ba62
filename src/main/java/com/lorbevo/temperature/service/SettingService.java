/*
 * Keeps two settings, the temperature unit as an int and whether help has been shown, in one
 * SharedPreferences file, reached through a lazily created single instance.
 */
package com.lorbevo.temperature.service;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingService {

	private final String SETTING_PREFERNECES = "setting_preferneces";
	private final String TEMP_UNIT = "temp_unit";

	private static SettingService settingService;

	private Context context;

	private SettingService(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The context from the first call is kept for good; later calls return that same instance and
	 * ignore their argument.
	 */
	public static SettingService getInstance(Context context) {
		if (settingService == null) {
			settingService = new SettingService(context);
		}

		return settingService;
	}

	public void setTempUnit(int type) {
		SharedPreferences pref = context.getSharedPreferences(
				SETTING_PREFERNECES, Context.MODE_APPEND);

		SharedPreferences.Editor editor = pref.edit(); // 获取编辑器
		editor.putInt(TEMP_UNIT, type);

		// commit writes at once and blocks until the value is stored.
		editor.commit();
	}

	public int getTempUnit() {
		SharedPreferences pref = context.getSharedPreferences(
				SETTING_PREFERNECES, Context.MODE_APPEND);

		// Gives 0 until a unit has been saved.
		return pref.getInt(TEMP_UNIT, 0);
	}
	
	public void saveHelpShowed(){
		SharedPreferences pref = context.getSharedPreferences(
				SETTING_PREFERNECES, Context.MODE_APPEND);

		SharedPreferences.Editor editor = pref.edit(); // 获取编辑器
		editor.putBoolean("help", true);
		editor.commit();
	}
	
	public boolean isShowedHelp(){
		SharedPreferences pref = context.getSharedPreferences(
				SETTING_PREFERNECES, Context.MODE_APPEND);
		// Stays false until saveHelpShowed runs once; nothing in this class sets it back.
		return pref.getBoolean("help", false);
	}
}
