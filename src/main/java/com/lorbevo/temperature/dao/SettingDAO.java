/*
 * Maps the Setting SQLite table to Setting objects and back. The three findSetting overloads run
 * the same column-to-field copy over different WHERE clauses: the fixed row settingID 1, every row
 * of a product, or one product-and-part pair. Each returns a Setting left at its constructor
 * values when nothing matches. The voice, autoEmissivity, alarm and timer flags are written from
 * boolean getters and read back as integers, where any nonzero value counts as true. Update and
 * delete locate the row by settingID.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.Setting;

public class SettingDAO {	
	/**
	 * Obtained once from DAO.getDataHelper and reused by every method. Each call reopens the
	 * database from it.
	 */
	private DatabaseHelper helper;
	public SettingDAO(Context context) {
		helper = DAO.getDataHelper(context);
	}	
	/**
	 * 查詢settingID為1的設定
	 */
	public Setting findSetting() {
		// Built before the query, so when no row has settingID 1 the caller still gets a non-null
		// Setting with constructor values.
		Setting setting = new Setting();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The id is a literal inside the selection, so no selection arguments are passed.
		Cursor cursor = db.query("Setting", null, "settingID=1", null,null, null, null);
		while (cursor.moveToNext()) {
			int pid = cursor.getInt(cursor.getColumnIndex("settingID"));			
			int partid = cursor.getInt(cursor.getColumnIndex("partID"));
			int qpid = cursor.getInt(cursor.getColumnIndex("productID"));
			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
			int voiceType = cursor.getInt(cursor.getColumnIndex("voiceType"));
			int rate = cursor.getInt(cursor.getColumnIndex("sampleRate"));
			// minTemp, maxTemp and emissivity are read with getFloat, so values come back at float
			// precision whatever the column holds.
			float min = cursor.getFloat(cursor.getColumnIndex("minTemp"));			
			float max = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float em = cursor.getFloat(cursor.getColumnIndex("emissivity"));					
			int voicePeriod = cursor.getInt(cursor.getColumnIndex("lengthTime"));					
			
			// Each flag is an integer column: 0 gives false and any other value, such as 1 or -1,
			// gives true. vtemp is reused for the four flags in turn.
			int vtemp = cursor.getInt(cursor.getColumnIndex("voice"));
			boolean isvice = false;
			if (vtemp == 0) {
				isvice = false;
			} else {
				isvice = true;
			}
			vtemp = cursor.getInt(cursor.getColumnIndex("autoEmissivity"));
			boolean isauto = false;
			if (vtemp == 0) {
				isauto = false;
			} else {
				isauto = true;
			}	
			vtemp = cursor.getInt(cursor.getColumnIndex("alarm"));			
			boolean ontemp = false;
			if (vtemp == 0) {
				ontemp = false;
			} else {
				ontemp = true;
			}
			vtemp= cursor.getInt(cursor.getColumnIndex("timer"));	
			boolean timeon = false;
			if (vtemp == 0) {
				timeon = false;
			} else {
				timeon = true;
			}			
			// The setters run inside the loop. With more than one matching row, the last row read
			// overwrites the earlier ones.
			setting.setAlarm(ontemp);
			setting.setAutoEmissivity(isauto);
			setting.setDuration(duration);
			setting.setEmissivity(em);
			setting.setMaxTemp(max);
			setting.setMinTemp(min);
			setting.setSampleRate(rate);
			setting.setPartID(partid);
			setting.setProductID(qpid);
			setting.setSettingID(pid);
			setting.setTimer(timeon);
			setting.setVoice(isvice);
			setting.setVoiceType(voiceType);
			setting.setLengthTime(voicePeriod);
		}
		cursor.close();
		helper.close();
		return setting;
	}
	
	/**
	 * 依產品查詢
	 * 
	 * @param productID
	 */
	public Setting findSetting(long productID) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Matches every row with this productID. If a product has settings for several parts, the
		// result is the last row the cursor yields, and with no orderBy that order is not fixed.
		Cursor cursor = db.query("Setting", null, "productID=?",
				new String[] { String.valueOf(productID) }, null, null, null);		
		Setting setting = new Setting();
		while (cursor.moveToNext()) {
			int settingID = cursor.getInt(cursor.getColumnIndex("settingID"));			
			int partid = cursor.getInt(cursor.getColumnIndex("partID"));
			int qpid = cursor.getInt(cursor.getColumnIndex("productID"));
			
			int rate = cursor.getInt(cursor.getColumnIndex("sampleRate"));	
			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
	  	    int voiceType = cursor.getInt(cursor.getColumnIndex("voiceType"));	
			float min = cursor.getFloat(cursor.getColumnIndex("minTemp"));			
			float max = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float em = cursor.getFloat(cursor.getColumnIndex("emissivity"));					
			int voicePeriod = cursor.getInt(cursor.getColumnIndex("lengthTime"));				
			int vtemp = cursor.getInt(cursor.getColumnIndex("voice"));
			boolean isvice = false;
			if (vtemp == 0) {
				isvice = false;
			} else {
				isvice = true;
			}
			vtemp = cursor.getInt(cursor.getColumnIndex("autoEmissivity"));
			boolean isauto = false;
			if (vtemp == 0) {
				isauto = false;
			} else {
				isauto = true;
			}
			
			vtemp = cursor.getInt(cursor.getColumnIndex("alarm"));			
			boolean ontemp = false;
			if (vtemp == 0) {
				ontemp = false;
			} else {
				ontemp = true;
			}
			
			vtemp= cursor.getInt(cursor.getColumnIndex("timer"));	
			boolean timeon = false;
			if (vtemp == 0) {
				timeon = false;
			} else {
				timeon = true;
			}
			setting.setAlarm(ontemp);
			setting.setAutoEmissivity(isauto);
			setting.setDuration(duration);
			setting.setEmissivity(em);
			setting.setSampleRate(rate);
			setting.setMaxTemp(max);
			setting.setMinTemp(min);
			setting.setPartID(partid);
			setting.setProductID(qpid);
			setting.setSettingID(settingID);
			setting.setTimer(timeon);
			setting.setVoice(isvice);
			setting.setVoiceType(voiceType);
			setting.setLengthTime(voicePeriod);
		}
		cursor.close();
		helper.close();
		return setting;
	}
	
	/**
	 * 依產品零件查詢
	 * 
	 * @param productID
	 * @param partID
	 */
	public Setting findSetting(long productID,long partID) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Both ids must match. The two arguments bind in order to the two placeholders, productID
		// first.
		Cursor cursor = db.query("Setting", null, "productID=? and partID=?",
				new String[] { String.valueOf(productID),String.valueOf(partID) }, null, null, null);		
		Setting setting = new Setting();
		while (cursor.moveToNext()) {
			int settingID = cursor.getInt(cursor.getColumnIndex("settingID"));			
			int partid = cursor.getInt(cursor.getColumnIndex("partID"));
			int qpid = cursor.getInt(cursor.getColumnIndex("productID"));
			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
			int rate = cursor.getInt(cursor.getColumnIndex("sampleRate"));	
	  	    int voiceType = cursor.getInt(cursor.getColumnIndex("voiceType"));	
			float min = cursor.getFloat(cursor.getColumnIndex("minTemp"));			
			float max = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float em = cursor.getFloat(cursor.getColumnIndex("emissivity"));					
			int voicePeriod = cursor.getInt(cursor.getColumnIndex("lengthTime"));
			
			int vtemp = cursor.getInt(cursor.getColumnIndex("voice"));
			boolean isvice = false;
			if (vtemp == 0) {
				isvice = false;
			} else {
				isvice = true;
			}
			
			vtemp = cursor.getInt(cursor.getColumnIndex("autoEmissivity"));
			boolean isauto = false;
			if (vtemp == 0) {
				isauto = false;
			} else {
				isauto = true;
			}
			
			vtemp = cursor.getInt(cursor.getColumnIndex("alarm"));			
			boolean ontemp = false;
			if (vtemp == 0) {
				ontemp = false;
			} else {
				ontemp = true;
			}
			
			vtemp= cursor.getInt(cursor.getColumnIndex("timer"));	
			boolean timeon = false;
			if (vtemp == 0) {
				timeon = false;
			} else {
				timeon = true;
			}
			
			setting.setAlarm(ontemp);
			setting.setSampleRate(rate);
			setting.setAutoEmissivity(isauto);
			setting.setDuration(duration);
			setting.setEmissivity(em);
			setting.setMaxTemp(max);
			setting.setMinTemp(min);
			setting.setPartID(partid);
			setting.setProductID(qpid);
			setting.setSettingID(settingID);
			setting.setTimer(timeon);
			setting.setVoice(isvice);
			setting.setVoiceType(voiceType);
			setting.setLengthTime(voicePeriod);
		}
		cursor.close();
		helper.close();
		return setting;
	}
	/**
	 * 新增
	 * 
	 * @param setting
	 */
	public void insertSetting(Setting setting) {
		// settingID is not put, so the new row's settingID is not taken from the object.
		ContentValues cv = new ContentValues();
		cv.put("sampleRate", setting.getSampleRate());
		cv.put("partID", setting.getPartID());
		cv.put("duration", setting.getDuration());
		cv.put("productID", setting.getProductID());
		cv.put("voiceType", setting.getVoiceType());
		
		cv.put("minTemp", setting.getMinTemp());
		cv.put("maxTemp", setting.getMaxTemp());
		cv.put("emissivity", setting.getEmissivity());
		// The boolean getters go into ContentValues as Boolean, which SQLite stores as 1 or 0.
		// This matches the nonzero test the find methods use when reading them back.
		cv.put("voice", setting.isVoice());		
		cv.put("autoEmissivity", setting.isAutoEmissivity());
		cv.put("alarm", setting.isAlarm());
		cv.put("timer", setting.isTimer());
		cv.put("lengthTime", setting.getLengthTime());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// The row ID returned by insert is not passed back; this method returns nothing.
		db.insert("Setting", null, cv);
		helper.close();
	}

	/**
	 * 更新
	 * 
	 * @param setting
	 */
	public void updateSetting(Setting setting) {
		// partID and productID are left out of the values, so an update keeps the row's product
		// and part and changes only the columns listed here.
		ContentValues cv = new ContentValues();
		cv.put("sampleRate", setting.getSampleRate());
		cv.put("duration", setting.getDuration());
		cv.put("voiceType", setting.getVoiceType());
		cv.put("minTemp", setting.getMinTemp());
		cv.put("maxTemp", setting.getMaxTemp());
		cv.put("emissivity", setting.getEmissivity());
		cv.put("voice", setting.isVoice());
		cv.put("autoEmissivity", setting.isAutoEmissivity());
		cv.put("alarm", setting.isAlarm());
		cv.put("timer", setting.isTimer());
		cv.put("lengthTime", setting.getLengthTime());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the row whose settingID equals the object's is changed. If none matches, nothing is
		// written and no error is raised.
		db.update("Setting", cv, "settingID=?",new String[] { String.valueOf(setting.getSettingID()) });
		helper.close();
	}

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void deleteSetting(long id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the row with this settingID. The count returned by delete is not passed back.
		db.delete("Setting", "settingID=?",
				new String[] { String.valueOf(id) });
	}

}
