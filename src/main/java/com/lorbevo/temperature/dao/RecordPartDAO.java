/*
 * Reads and writes rows of the RecordPart SQLite table, copying each cursor row into a RecordPart
 * and each RecordPart back into ContentValues by column name. The constructor gets a
 * DatabaseHelper from DAO.getDataHelper, and every method opens the database from it for a single
 * query, insert, update or delete. Reads can fetch the whole table, all parts of one recordID, or
 * the single object for one partID. Update and delete locate rows by partID.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.RecordPart;

import java.util.ArrayList;
import java.util.List;

public class RecordPartDAO {

	/**
	 * Shared by every method. Each method opens a fresh readable or writable database from it, so
	 * no call order is required between methods.
	 */
	private DatabaseHelper helper;

	public RecordPartDAO(Context context) {
		helper = DAO.getDataHelper(context);
	}

	/**
	 * 查詢
	 */
	public List<RecordPart> findAll() {
		// Loads every row with no filter or orderBy, so list order is whatever SQLite yields. An
		// empty table gives an empty list, never null.
		List<RecordPart> recordParts = new ArrayList<RecordPart>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("RecordPart", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			RecordPart recordPart = new RecordPart();

			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			int partID = cursor.getInt(cursor.getColumnIndex("partID"));
			String partName = cursor.getString(cursor
					.getColumnIndex("partName"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productName"));
			double sMax = cursor.getDouble(cursor.getColumnIndex("sMax"));
			double sMin = cursor.getDouble(cursor.getColumnIndex("sMin"));
			double sEmissivity = cursor.getDouble(cursor
					.getColumnIndex("sEmissivity"));
			int samplerate = cursor.getInt(cursor.getColumnIndex("sampleRate"));
			int lenthTime = cursor.getInt(cursor.getColumnIndex("lengthTime"));
			recordPart.setLengthTime(lenthTime);
			recordPart.setPartID(partID);
			recordPart.setPartName(partName);
			recordPart.setProductName(productName);
			recordPart.setRecordID(recordID);
			recordPart.setSampleRate(samplerate);
			recordPart.setsEmissivity(sEmissivity);
			recordPart.setsMax(sMax);
			recordPart.setsMin(sMin);
			recordParts.add(recordPart);
		}
		// The cursor is closed before the helper. The list holds values already copied out of the
		// cursor, so it stays usable after both are closed.
		cursor.close();
		helper.close();
		return recordParts;
	}

	/**
	 * 依record ID找
	 * 
	 * @param recordID
	 */
	public List<RecordPart> findByRecordId(int recordID) {
		List<RecordPart> recordParts = new ArrayList<RecordPart>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The id is bound as a selection argument rather than spliced into the SQL text.
		Cursor cursor = db.query("RecordPart", null, "recordID=?",
				new String[] { String.valueOf(recordID) }, null, null, null);
		while (cursor.moveToNext()) {
			RecordPart recordPart = new RecordPart();

			int partID = cursor.getInt(cursor.getColumnIndex("partID"));
			String partName = cursor.getString(cursor
					.getColumnIndex("partName"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productName"));
			double sMax = cursor.getDouble(cursor.getColumnIndex("sMax"));
			double sMin = cursor.getDouble(cursor.getColumnIndex("sMin"));
			double sEmissivity = cursor.getDouble(cursor
					.getColumnIndex("sEmissivity"));
			int samplerate = cursor.getInt(cursor.getColumnIndex("sampleRate"));
			int lenthTime = cursor.getInt(cursor.getColumnIndex("lengthTime"));

			recordPart.setLengthTime(lenthTime);
			recordPart.setPartID(partID);
			recordPart.setPartName(partName);
			recordPart.setProductName(productName);
			// recordID comes from the parameter, not the row. It still equals the column value
			// because the query filtered on it.
			recordPart.setRecordID(recordID);
			recordPart.setSampleRate(samplerate);
			recordPart.setsEmissivity(sEmissivity);
			recordPart.setsMax(sMax);
			recordPart.setsMin(sMin);

			recordParts.add(recordPart);
		}
		cursor.close();
		helper.close();
		return recordParts;
	}

	/**
	 * 依part ID找
	 * 
	 * @param partID
	 */
	public RecordPart findPartRecord(int partID) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("RecordPart", null, "partID=?",
				new String[] { String.valueOf(partID) }, null, null, null);

		// Created before the loop, so a partID with no row still returns a non-null RecordPart
		// that no setter has touched. If several rows share the partID, each pass overwrites the
		// fields and the last row read wins.
		RecordPart recordPart = new RecordPart();
		while (cursor.moveToNext()) {
			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			String partName = cursor.getString(cursor
					.getColumnIndex("partName"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productName"));
			double sMax = cursor.getDouble(cursor.getColumnIndex("sMax"));
			double sMin = cursor.getDouble(cursor.getColumnIndex("sMin"));
			double sEmissivity = cursor.getDouble(cursor
					.getColumnIndex("sEmissivity"));
			int samplerate = cursor.getInt(cursor.getColumnIndex("sampleRate"));
			int lenthTime = cursor.getInt(cursor.getColumnIndex("lengthTime"));

			recordPart.setLengthTime(lenthTime);
			recordPart.setPartID(partID);
			recordPart.setPartName(partName);
			recordPart.setProductName(productName);
			recordPart.setRecordID(recordID);
			recordPart.setSampleRate(samplerate);
			recordPart.setsEmissivity(sEmissivity);
			recordPart.setsMax(sMax);
			recordPart.setsMin(sMin);
		}
		cursor.close();
		helper.close();
		return recordPart;

	}

	/**
	 * 新增
	 * 
	 * @param recordPart
	 */
	public long insertRecordPart(RecordPart recordPart) {
		// partID is not put, so the new row does not take the object's partID. Every other column
		// is copied from the object.
		ContentValues cv = new ContentValues();
		cv.put("recordID", recordPart.getRecordID());
		cv.put("partName", recordPart.getPartName());
		cv.put("productName", recordPart.getProductName());
		cv.put("sMax", recordPart.getsMax());
		cv.put("sMin", recordPart.getsMin());
		cv.put("sEmissivity", recordPart.getsEmissivity());
		cv.put("sampleRate", recordPart.getSampleRate());
		cv.put("lengthTime", recordPart.getLengthTime());
		SQLiteDatabase db = helper.getWritableDatabase();

		// SQLiteDatabase.insert returns the new row ID, or -1 if the insert failed, and that value
		// goes straight back to the caller.
		long id = db.insert("RecordPart", null, cv);
		helper.close();
		return id;
	}

	/**
	 * 更新
	 * 
	 * @param recordPart
	 */
	public void updateRecordPart(RecordPart recordPart) {
		ContentValues cv = new ContentValues();
		// recordID is written, so an update can move a part to another record. partID stays out of
		// the values because it is the key in the WHERE clause.
		cv.put("recordID", recordPart.getRecordID());

		cv.put("partName", recordPart.getPartName());
		cv.put("productName", recordPart.getProductName());
		cv.put("sMax", recordPart.getsMax());
		cv.put("sMin", recordPart.getsMin());
		cv.put("sEmissivity", recordPart.getsEmissivity());
		cv.put("sampleRate", recordPart.getSampleRate());
		cv.put("lengthTime", recordPart.getLengthTime());

		SQLiteDatabase db = helper.getWritableDatabase();
		// Every row with the object's partID is overwritten. If none matches, nothing changes and
		// no error is raised.
		db.update("RecordPart", cv, "partID=?",
				new String[] { String.valueOf(recordPart.getPartID()) });
		helper.close();
	}

	/**
	 * 刪除
	 * 
	 * @param id
	 */
	public int deleteRecordPart(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// count is the number of rows removed, 0 when no row has that partID.
		int count = db.delete("RecordPart", "partID=?",
				new String[] { String.valueOf(id) });
		return count;
	}

}
