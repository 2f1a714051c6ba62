/*
 * Maps rows of the PartRecord table to PartRecord objects and back, using a DatabaseHelper from
 * DAO.getDataHelper. Each reader queries the readable database and copies eleven columns into a
 * fresh PartRecord: the ID, scence, three names, the test date and five float statistics. It then
 * closes the cursor and the helper. insertPartRecord and updatePartRecord write the ten non-ID
 * columns from the object's getters. Insert returns the new row ID and delete returns how many
 * rows were removed; rows are keyed by recordID and can be filtered by the integer scence.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.PartRecord;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PartRecordDAO {

	/**
	 * Every method shares this helper; readers, insert and update close it once their statement
	 * finishes.
	 */
	private DatabaseHelper helper;

	/**
	 * 构造函数，初始化Helper
	 * @param context 上下文
	 */
	public PartRecordDAO(Context context) {
		helper = DAO.getDataHelper(context);
	}

	/**
	 * 获取全部记录
	 * @return 所有记录
	 */
	public List<PartRecord> findAll() {
		List<PartRecord> list = new ArrayList<>();
		// With no selection or ordering, every row is returned in whatever order the database
		// yields.
		Cursor cursor = helper.getReadableDatabase().query("PartRecord", null,
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			PartRecord partRecord = new PartRecord();
			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			int scence = cursor.getInt(cursor.getColumnIndex("scence"));
			String imageName = cursor.getString(cursor
					.getColumnIndex("imageName"));
			String recordName = cursor.getString(cursor
					.getColumnIndex("recordName"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productName"));
			String testDate = cursor
					.getString(cursor.getColumnIndex("testDate"));
			// The five statistics are copied exactly as stored; this class computes none of them.
			float maxTemp = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float minTemp = cursor.getFloat(cursor.getColumnIndex("minTemp"));
			float meanTemp = cursor.getFloat(cursor.getColumnIndex("meanTemp"));
			float diffTemp = cursor.getFloat(cursor.getColumnIndex("diffTemp"));
			float passRate = cursor.getFloat(cursor
					.getColumnIndex("passRate"));
			partRecord.setDiffTemp(diffTemp);
			partRecord.setImageName(imageName);
			partRecord.setMaxTemp(maxTemp);
			partRecord.setMeanTemp(meanTemp);
			partRecord.setMinTemp(minTemp);
			partRecord.setPassRate(passRate);
			partRecord.setProductName(productName);
			partRecord.setRecordID(recordID);
			partRecord.setRecordName(recordName);
			partRecord.setScence(scence);
			partRecord.setTestDate(testDate);
			list.add(partRecord);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	/**
	 * 通过状况ID获取
	 * @param scence 状况ID
	 * @return 所有记录
	 */
	public List<PartRecord> findByScence(int scence){
		List<PartRecord> list = new ArrayList<>();
		// scence is bound as a string argument, so 3 becomes "3" for the placeholder.
		Cursor cursor = helper.getReadableDatabase().query(
				"PartRecord",
				null,
				"scence=?",
				new String[] {
					String.valueOf(scence)
				},
				null,
				null,
				null
		);
		while(cursor.moveToNext()){
			PartRecord partRecord = new PartRecord();
			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			String imageName = cursor.getString(cursor
					.getColumnIndex("imageName"));
			String recordName = cursor.getString(cursor
					.getColumnIndex("recordName"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productName"));
			String testDate = cursor
					.getString(cursor.getColumnIndex("testDate"));
			float maxTemp = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float minTemp = cursor.getFloat(cursor.getColumnIndex("minTemp"));
			float meanTemp = cursor.getFloat(cursor.getColumnIndex("meanTemp"));
			float diffTemp = cursor.getFloat(cursor.getColumnIndex("diffTemp"));
			float passRate = cursor.getFloat(cursor
					.getColumnIndex("passRate"));
			partRecord.setDiffTemp(diffTemp);
			partRecord.setImageName(imageName);
			partRecord.setMaxTemp(maxTemp);
			partRecord.setMeanTemp(meanTemp);
			partRecord.setMinTemp(minTemp);
			partRecord.setPassRate(passRate);
			partRecord.setProductName(productName);
			partRecord.setRecordID(recordID);
			partRecord.setRecordName(recordName);
			// This is set from the parameter, which the selection makes equal to the column.
			partRecord.setScence(scence);
			partRecord.setTestDate(testDate);
			list.add(partRecord);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 通过recordID查找记录
	 * @param recordID 记录ID
	 * @return 对应的记录
	 */
	public PartRecord findPartRecord(int recordID) {
		Cursor cursor = helper.getReadableDatabase().query(
				"PartRecord",
				null,
				"recordID=?",
				new String[] { String.valueOf(recordID) },
				null,
				null,
				null
		);
		// The object is built before the loop and returned even when recordID matches nothing,
		// giving a default PartRecord with recordID unset instead of null. With several matches,
		// the last row's values remain.
		PartRecord partRecord = new PartRecord();
		while (cursor.moveToNext()) {
			int scence = cursor.getInt(cursor.getColumnIndex("scence"));
			String imageName = cursor.getString(cursor
					.getColumnIndex("imageName"));
			String recordName = cursor.getString(cursor
					.getColumnIndex("recordName"));
			String productName = cursor.getString(cursor
					.getColumnIndex("productName"));
			String testDate = cursor
					.getString(cursor.getColumnIndex("testDate"));
			float maxTemp = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float minTemp = cursor.getFloat(cursor.getColumnIndex("minTemp"));
			float meanTemp = cursor.getFloat(cursor.getColumnIndex("meanTemp"));
			float diffTemp = cursor.getFloat(cursor.getColumnIndex("diffTemp"));
			float passRate = cursor.getFloat(cursor
					.getColumnIndex("passRate"));
			partRecord.setDiffTemp(diffTemp);
			partRecord.setImageName(imageName);
			partRecord.setMaxTemp(maxTemp);
			partRecord.setMeanTemp(meanTemp);
			partRecord.setMinTemp(minTemp);
			partRecord.setPassRate(passRate);
			partRecord.setProductName(productName);
			// recordID comes from the parameter rather than the column, because the selection
			// already fixed it.
			partRecord.setRecordID(recordID);
			partRecord.setRecordName(recordName);
			partRecord.setScence(scence);
			partRecord.setTestDate(testDate);

		}
		cursor.close();
		helper.close();
		return partRecord;
	}

	/**
	 * 插入记录
	 * @param partRecord 记录内容
	 * @return 数据ID
	 */
	public long insertPartRecord(PartRecord partRecord) {
		// recordID is not put, so its value is left to the table.
		ContentValues cv = new ContentValues();
		cv.put("scence", partRecord.getScence());
		cv.put("recordName", partRecord.getRecordName());
		cv.put("imageName", partRecord.getImageName());
		cv.put("productName", partRecord.getProductName());
		cv.put("testDate", partRecord.getTestDate());
		cv.put("maxTemp", partRecord.getMaxTemp());
		cv.put("minTemp", partRecord.getMinTemp());
		cv.put("meanTemp", partRecord.getMeanTemp());
		cv.put("diffTemp", partRecord.getDiffTemp());
		cv.put("passRate", partRecord.getPassRate());
		// SQLiteDatabase.insert returns the new row's ID, or -1 on failure, so callers should
		// check for -1 before using the result as a record ID.
		long rowID = helper.getWritableDatabase().insert("PartRecord", null, cv);
		helper.close();
		return rowID;
	}

	/**
	 * 更新记录
	 * @param partRecord 要更新的记录
	 */
	public void updatePartRecord(PartRecord partRecord) {
		// All ten non-ID columns are overwritten, so the object must hold every current value, not
		// only the changed ones.
		ContentValues cv = new ContentValues();
		cv.put("scence", partRecord.getScence());
		cv.put("imageName", partRecord.getImageName());
		cv.put("recordName", partRecord.getRecordName());
		cv.put("productName", partRecord.getProductName());
		cv.put("testDate", partRecord.getTestDate());
		cv.put("maxTemp", partRecord.getMaxTemp());
		cv.put("minTemp", partRecord.getMinTemp());
		cv.put("meanTemp", partRecord.getMeanTemp());
		cv.put("diffTemp", partRecord.getDiffTemp());
		cv.put("passRate", partRecord.getPassRate());
		// The row is matched by recordID; an unknown ID updates zero rows, and that count is
		// discarded.
		helper.getWritableDatabase().update("PartRecord", cv, "recordID=?",
				new String[] { String.valueOf(partRecord.getRecordID()) });
		helper.close();
	}

	/**
	 * 删除记录
	 * @param id 要删除的记录ID
	 * @return 删除的行数
	 */
	public int deletePartRecord(int id) {
		// This returns 0 when no row has that recordID.
		return helper.getWritableDatabase().delete("PartRecord",
				"recordID=?", new String[] { String.valueOf(id) });
	}

}
