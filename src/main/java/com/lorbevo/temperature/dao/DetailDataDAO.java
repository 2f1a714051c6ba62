/*
 * Reads and writes rows of the DetailData table through one DatabaseHelper, which the constructor
 * obtains from DAO.getDataHelper. Each finder queries the readable database, copies the six
 * columns of every row into a new DetailData, then closes the cursor and the helper before
 * returning. Insert and update build ContentValues from a DetailData's getters and write them
 * through the writable database, and delete removes a row by dataID. The two export methods run
 * the same filtered query as the finders but pass the cursor to ExportUtil.ExportToCSV instead of
 * mapping rows.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.DetailData;
import com.lorbevo.temperature.util.ExportUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DetailDataDAO {

	/**
	 * Every method uses this helper, and most close it after their statement, so each call reaches
	 * the database again through getReadableDatabase or getWritableDatabase.
	 */
	private DatabaseHelper helper;
	
/**
 * 构造函数，初始化Helper
 * @param context 上下文
 */
	public DetailDataDAO(Context context) {
		helper = DAO.getDataHelper(context);
	}

	/**
	 * 获取全部记录
	 * @return 所有记录
	 */
	public List<DetailData> findAll() {
		// The list is empty when the table has no rows and is never null.
		List<DetailData> list = new ArrayList<>();
		// Null columns and a null selection fetch every column of every row with no ordering, so
		// the list keeps the order the database returns.
		Cursor cursor = helper.getReadableDatabase().query("DetailData", null,
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			DetailData detailData = new DetailData();
			// Column positions are looked up by name on each row, so the mapping does not depend
			// on the column order of the table.
			int dataID = cursor.getInt(cursor.getColumnIndex("dataID"));
			int quickRecordID = cursor.getInt(cursor
					.getColumnIndex("quickRecordID"));
			int partRecordID = cursor.getInt(cursor
					.getColumnIndex("partRecordID"));
			int productID = cursor.getInt(cursor.getColumnIndex("productID"));
			float value = cursor.getFloat(cursor.getColumnIndex("value"));
			String date = cursor.getString(cursor.getColumnIndex("testDate"));
			detailData.setDataID(dataID);
			detailData.setPartRecordID(partRecordID);
			detailData.setProductID(productID);
			detailData.setQuickRecordID(quickRecordID);
			detailData.setTestDate(date);
			detailData.setValue(value);
			list.add(detailData);
		}
		// The cursor is closed before the helper, so it is released before the database it reads
		// from.
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 获取所有属于快速记录的记录
	 * @param quickRecordID 快速记录ID
	 * @return 满足条件的记录
	 */
	public List<DetailData> findAllByQuickRecordID(int quickRecordID) {
		List<DetailData> list = new ArrayList<>();
		// The ID goes in as a string argument for the ? placeholder (7 becomes "7") rather than
		// being concatenated into the selection.
		Cursor cursor = helper.getReadableDatabase().query(
				"DetailData",
				null,
				"quickRecordID=?",
				new String[] {
					String.valueOf(quickRecordID)
				},
				null,
				null,
				null
		);
		while (cursor.moveToNext()) {
			DetailData detailData = new DetailData();
			int dataID = cursor.getInt(cursor.getColumnIndex("dataID"));
			int partRecordID = cursor.getInt(cursor.getColumnIndex("partRecordID"));
			int productID = cursor.getInt(cursor
					.getColumnIndex("productID"));
			float value = cursor.getFloat(cursor.getColumnIndex("value"));
			String date = cursor.getString(cursor.getColumnIndex("testDate"));
			detailData.setDataID(dataID);
			detailData.setPartRecordID(partRecordID);
			detailData.setProductID(productID);
			// This is set from the parameter instead of the column; the selection makes the two
			// equal for every returned row.
			detailData.setQuickRecordID(quickRecordID);
			detailData.setTestDate(date);
			detailData.setValue(value);
			list.add(detailData);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	/**
	 * 获取所有属于部件记录的记录
	 * @param partRecordID 部件记录ID
	 * @return 满足条件的记录
	 */
	public List<DetailData> findAllByPartRecordID(int partRecordID) {
		List<DetailData> list = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(
				"DetailData",
				null,
				"partRecordID=?",
				new String[] {
					String.valueOf(partRecordID)
				},
				null,
				null,
				null
		);
		while (cursor.moveToNext()) {
			DetailData detailData = new DetailData();
			int dataID = cursor.getInt(cursor.getColumnIndex("dataID"));
			int quickRecordID = cursor.getInt(cursor.getColumnIndex("quickRecordID"));
			int productID = cursor.getInt(cursor
					.getColumnIndex("productID"));
			float value = cursor.getFloat(cursor.getColumnIndex("value"));
			String date = cursor.getString(cursor.getColumnIndex("testDate"));
			detailData.setDataID(dataID);
			// This is taken from the parameter, which the selection makes equal to the row's
			// value.
			detailData.setPartRecordID(partRecordID);
			detailData.setProductID(productID);
			detailData.setQuickRecordID(quickRecordID);
			detailData.setTestDate(date);
			detailData.setValue(value);
			list.add(detailData);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	/**
	 * 获取产品的所有记录
	 * @param productID 产品ID
	 * @return 满足条件的记录
	 */
	public List<DetailData> findAllByProductID(int productID){
		List<DetailData> list = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(
				"DetailData",
				null,
				"productID=?",
				new String[] {
					String.valueOf(productID)
				},
				null,
				null,
				null
		);
		while (cursor.moveToNext()) {
			DetailData detailData = new DetailData();
			int dataID = cursor.getInt(cursor.getColumnIndex("dataID"));
			int partRecordID = cursor.getInt(cursor
					.getColumnIndex("partRecordID"));
			int quickRecordID = cursor.getInt(cursor.getColumnIndex("quickRecordID"));
			float value = cursor.getFloat(cursor.getColumnIndex("value"));
			String date = cursor.getString(cursor.getColumnIndex("testDate"));
			detailData.setDataID(dataID);
			detailData.setPartRecordID(partRecordID);
			// productID comes from the parameter, as the selection guarantees it matches.
			detailData.setProductID(productID);
			detailData.setQuickRecordID(quickRecordID);
			detailData.setTestDate(date);
			detailData.setValue(value);
			list.add(detailData);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	/**
	 * 通过记录ID获取记录
	 * @param dataID 记录ID
	 * @return 对应的记录
	 */
	public DetailData findByID(int dataID) {
		// The object is created before the query and returned even when no row matches, so a
		// missing ID yields a default DetailData with dataID unset rather than null.
		DetailData detailData = new DetailData();
		Cursor cursor = helper.getReadableDatabase().query(
				"DetailData",
				null,
				"dataID=?",
				new String[] {String.valueOf(dataID)}, 
				null, 
				null, 
				null
		);
		// If several rows share the dataID, each pass overwrites the same object and the last row
		// wins.
		while (cursor.moveToNext()) {
			int partRecordID = cursor.getInt(cursor.getColumnIndex("partRecordID"));
			int quickRecordID = cursor.getInt(cursor.getColumnIndex("quickRecordID"));
			int productID = cursor.getInt(cursor.getColumnIndex("productID"));
			float value = cursor.getFloat(cursor.getColumnIndex("value"));
			String date = cursor.getString(cursor.getColumnIndex("testDate"));
			detailData.setDataID(dataID);
			detailData.setPartRecordID(partRecordID);
			detailData.setProductID(productID);
			detailData.setQuickRecordID(quickRecordID);
			detailData.setTestDate(date);
			detailData.setValue(value);
		}
		cursor.close();
		helper.close();
		return detailData;
	}

	/**
	 * 插入记录
	 * @param detailData 要插入的记录
	 */
	public void insertDetailData(DetailData detailData) {
		// dataID is not put, so its value is left to the table. The return value of insert is
		// discarded, so a failed insert, which SQLiteDatabase.insert reports as -1, goes
		// unnoticed.
		ContentValues cv = new ContentValues();
		cv.put("partRecordID", detailData.getPartRecordID());
		cv.put("quickRecordID", detailData.getQuickRecordID());
		cv.put("productID", detailData.getProductID());
		cv.put("value", detailData.getValue());
		cv.put("testDate", detailData.getTestDate());
		helper.getWritableDatabase().insert("DetailData", null, cv);
		helper.close();
	}

	/**
	 * 更新记录
	 * @param detailData 要更新的记录
	 */
	public void updateDetailData(DetailData detailData) {
		ContentValues cv = new ContentValues();
		cv.put("partRecordID", detailData.getPartRecordID());
		cv.put("quickRecordID", detailData.getQuickRecordID());
		cv.put("productID", detailData.getProductID());
		cv.put("value", detailData.getValue());
		cv.put("testDate", detailData.getTestDate());
		// All five columns are overwritten from the object, so it must carry every current value,
		// for example one loaded through findByID. A dataID that matches no row updates nothing.
		helper.getWritableDatabase().update("DetailData", cv, "dataID=?",
				new String[] { String.valueOf(detailData.getDataID()) });
		helper.close();
	}

	/**
	 * 删除记录
	 * @param id 要删除的记录的ID
	 */
	public void deleteDetailData(int id) {
		// The count from SQLiteDatabase.delete is discarded, so deleting a missing ID fails
		// silently.
		helper.getWritableDatabase().delete("DetailData", "dataID=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 通过快速记录导出数据
	 * @param name 导出文件名
	 * @param quickRecordID 要导出的记录ID
	 * @return 导出成功标志，成功为true，失败为false
	 */
	public boolean exportDetailDataByQuickRecordID(String name, int quickRecordID) {
		// This uses the same selection as findAllByQuickRecordID, but the raw cursor with all its
		// columns goes to ExportUtil.ExportToCSV along with the file name, and that call's boolean
		// is the result.
		Cursor cursor = helper.getReadableDatabase().query(
				"DetailData",
				null,
				"quickRecordID=?",
				new String[] {
					String.valueOf(quickRecordID)
				},
				null,
				null,
				null
		);
		return ExportUtil.ExportToCSV(cursor, name);
	}

	/**
	 * 通过部件记录导出数据
	 * @param name 导出文件名
	 * @param partRecordID 要导出的部件记录ID
	 * @return 导出成功标志，成功为true，失败为false
	 */
	public boolean exportDeailDataByPartRecordID(String name, int partRecordID) {
		// This mirrors the quick-record export, with partRecordID as the filter.
		Cursor cursor = helper.getReadableDatabase().query(
				"DetailData",
				null,
				"partRecordID=?",
				new String[] {
					String.valueOf(partRecordID)
				},
				null,
				null,
				null
		);
		return ExportUtil.ExportToCSV(cursor, name);
	}

}
