/*
 * Maps rows of the Record table, which store a name, scene, image name, date string, max and min
 * values and a record type, to Record objects and back. The finders select by name, by name and
 * scene, by scene, by record type or by ID, or return every row; the two name finders only report
 * whether a match exists. Each read opens a readable database, copies each cursor row into a new
 * Record through setters, and closes the cursor and then the helper. Inserts and updates send
 * every column except recordID, which the database assigns and which updates use only to find the
 * row. One export method passes scene-filtered rows to ExportUtil.ExportToCSV.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.util.ExportUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordDAO {
	
	/**
	 * Set from DAO.getDataHelper in the constructor and used by all methods below.
	 */
	private DatabaseHelper helper;
	
	public RecordDAO(Context context) {
		this.helper = DAO.getDataHelper(context);
	}
	
	//Query by name
	public boolean findRecordByName(String name){
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor cursor = db.query("Record", null, "recordName=?", new String[]{name}, null, null, null);
		boolean bRet = false;
		// True as soon as one row has this exact name; the check is case- and whitespace-sensitive
		// because it uses plain equality in SQL.
		if(cursor.moveToNext()){
			bRet = true;
		}
		cursor.close();
		helper.close();
		return bRet;
	}
	
	//Query by name and mode
	public boolean findRecordByNameAndMode(String name, int mode){
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// The mode argument is matched against the scene column, bound as text, e.g. mode 1 gives
		// arguments {name, "1"}.
		Cursor cursor = db.query("Record", null, "recordName=? and scene=?", new String[]{name, String.valueOf(mode)}, null, null, null);
		boolean bRet = false;
		if(cursor.moveToNext()){
			bRet = true;
		}
		cursor.close();
		helper.close();
		return bRet;
	}
	
	//Query
	public List<Record> findAll(){
		List<Record> list = new ArrayList<Record>();
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// No selection or ordering, so every row comes back in whatever order the database
		// returns.
		Cursor cursor = db.query("Record", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			Record record = new Record();
			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			int scene = cursor.getInt(cursor.getColumnIndex("scene"));
			String recordName = cursor.getString(cursor.getColumnIndex("recordName"));
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
			// Read as doubles, matching the doubles that insertRecord and updateRecord write.
			double maxValue = cursor.getDouble(cursor.getColumnIndex("maxValue"));
			double minValue = cursor.getDouble(cursor.getColumnIndex("minValue"));
			int recordType = cursor.getInt(cursor.getColumnIndex("recordType"));
			record.setImageName(imageName);
			record.setmDate(mDate);
			record.setMaxValue(maxValue);
			record.setMinValue(minValue);
			record.setRecordID(recordID);
			record.setRecordName(recordName);
			record.setRecordType(recordType);
			record.setScene(scene);
			list.add(record);
		}
		cursor.close();
		helper.close();
		return list;
	} 
	
	//Query by scene
	public List<Record> findByScene(int scene){
		List<Record> list = new ArrayList<Record>();
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// Sorted by mDate descending; because mDate is read as a string, the order follows text
		// comparison of the stored date strings.
		Cursor cursor = db.query("Record", null, "scene=?", new String[]{String.valueOf(scene)}, null, null, "mDate DESC");		
		while(cursor.moveToNext()){
			Record record = new Record();
			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			String recordName = cursor.getString(cursor.getColumnIndex("recordName"));
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
			double maxValue = cursor.getDouble(cursor.getColumnIndex("maxValue"));
			double minValue = cursor.getDouble(cursor.getColumnIndex("minValue"));
			int recordType = cursor.getInt(cursor.getColumnIndex("recordType"));
			record.setImageName(imageName);
			record.setmDate(mDate);
			record.setMaxValue(maxValue);
			record.setMinValue(minValue);
			record.setRecordID(recordID);
			record.setRecordName(recordName);
			record.setRecordType(recordType);
			// Filled from the argument, since every returned row matched scene=? with this value.
			record.setScene(scene);
			list.add(record);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	//Find by recordType
	public List<Record> findByRecordType(int recordType){
		List<Record> list = new ArrayList<Record>();
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// Unlike findByScene, this result has no ORDER BY.
		Cursor cursor = db.query("Record", null, "recordType=?", new String[]{String.valueOf(recordType)}, null, null, null);		
		while(cursor.moveToNext()){
			Record record = new Record();
			int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
			int scene = cursor.getInt(cursor.getColumnIndex("scene"));
			String recordName = cursor.getString(cursor.getColumnIndex("recordName"));
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
			double maxValue = cursor.getDouble(cursor.getColumnIndex("maxValue"));
			double minValue = cursor.getDouble(cursor.getColumnIndex("minValue"));
			record.setImageName(imageName);
			record.setmDate(mDate);
			record.setMaxValue(maxValue);
			record.setMinValue(minValue);
			record.setRecordID(recordID);
			record.setRecordName(recordName);
			// Comes from the argument, as the WHERE clause guarantees each row has this
			// recordType.
			record.setRecordType(recordType);
			record.setScene(scene);
			list.add(record);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	//Query by ID
	public Record findRecord(int recordID){
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor cursor = db.query("Record", null, "recordID=?", new String[]{String.valueOf(recordID)}, null, null, null);
		// When nothing matches, this empty Record is returned rather than null, so callers cannot
		// tell a miss from the result alone.
		Record record = new Record();
		while(cursor.moveToNext()){
			int scene = cursor.getInt(cursor.getColumnIndex("scene"));
			String recordName = cursor.getString(cursor.getColumnIndex("recordName"));
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
			double maxValue = cursor.getDouble(cursor.getColumnIndex("maxValue"));
			double minValue = cursor.getDouble(cursor.getColumnIndex("minValue"));
			int recordType = cursor.getInt(cursor.getColumnIndex("recordType"));
			record.setImageName(imageName);
			record.setmDate(mDate);
			record.setMaxValue(maxValue);
			record.setMinValue(minValue);
			// The ID is copied from the argument; a second matching row would replace the fields
			// set from the first.
			record.setRecordID(recordID);
			record.setRecordName(recordName);
			record.setRecordType(recordType);
			record.setScene(scene);
		}
		cursor.close();
		helper.close();
		return record;
	}
	

	//Insert
	public long insertRecord(Record record){
		ContentValues values = new ContentValues();
		values.put("scene", record.getScene());
		values.put("recordName", record.getRecordName());
		values.put("imageName", record.getImageName());
		values.put("mDate", record.getmDate());
		values.put("maxValue", record.getMaxValue());
		values.put("minValue", record.getMinValue());
		// recordID is not put, so the database assigns it and insert returns that row ID, or -1 on
		// failure.
		values.put("recordType", record.getRecordType());
		SQLiteDatabase db = this.helper.getWritableDatabase();
		long id = db.insert("Record", null, values);
		helper.close();
		return id;
	}
	
	//Update
	public void updateRecord(Record record){
		ContentValues cv = new ContentValues();
		cv.put("scene", record.getScene());
		cv.put("recordName", record.getRecordName());
		cv.put("imageName", record.getImageName());
		cv.put("mDate", record.getmDate());
		cv.put("maxValue", record.getMaxValue());
		cv.put("minValue", record.getMinValue());
		cv.put("recordType", record.getRecordType());
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// Updates all columns of the row whose recordID equals record.getRecordID(); a Record with
		// an ID not in the table changes nothing.
		db.update("Record", cv, "recordID=?", new String[]{String.valueOf(record.getRecordID())});
		helper.close();		
	}
	
	//Delete
	public int deleteRecord(int id){
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// Returns how many rows were removed: 1 for an existing ID, 0 when the ID is absent.
		return db.delete("Record", "recordID=?", new String[]{String.valueOf(id)});
	}
	
	//Export by scene
	public boolean exportRecordByScene(String filename, int scene) {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// Same filter as findByScene but with no ORDER BY, so the exported order is not sorted by
		// date.
		Cursor cursor = db.query("Record", null, "scene=?", new String[]{String.valueOf(scene)}, null, null, null);
		// The open cursor goes straight to ExportToCSV, whose boolean result is returned to the
		// caller.
		return ExportUtil.ExportToCSV(cursor, filename);
	}
}
