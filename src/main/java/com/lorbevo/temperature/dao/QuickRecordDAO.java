/*
 * Stores QuickRecord rows, each holding a picture plus a name, test date and four temperature
 * figures, and maps them to QuickRecord objects. Pictures go into the image column as PNG bytes on
 * insert and update and are decoded back into a Bitmap on every read. Read methods open a readable
 * database, copy each cursor row through setters, and close the cursor and helper. The export
 * method hands an open cursor over the whole table to ExportUtil.ExportToCSV, which writes the
 * file and reports success.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.QuickRecord;
import com.lorbevo.temperature.util.ExportUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class QuickRecordDAO {

	/**
	 * Obtained from DAO.getDataHelper when the object is built and used by every query and write.
	 */
	private DatabaseHelper helper;
	
	public QuickRecordDAO(Context context) {
		this.helper = DAO.getDataHelper(context);
	}
	
	//Query
	public List<QuickRecord> findAll(){
		List<QuickRecord> list = new ArrayList<QuickRecord>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("QuickRecord", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			QuickRecord qr = new QuickRecord();
			int quickRecordID = cursor.getInt(cursor.getColumnIndex("QuickRecordID"));
			byte[] in = cursor.getBlob(cursor.getColumnIndex("image"));
			// BitmapFactory.decodeByteArray returns null when the stored bytes are not a decodable
			// image, so the record may carry a null image.
			Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
			String recordName = cursor.getString(cursor.getColumnIndex("recordName"));
			String testDate = cursor.getString(cursor.getColumnIndex("testDate"));
			float maxTemp = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float minTemp = cursor.getFloat(cursor.getColumnIndex("minTemp"));
			float meanTemp = cursor.getFloat(cursor.getColumnIndex("meanTemp"));
			float diffTemp = cursor.getFloat(cursor.getColumnIndex("diffTemp"));
			qr.setDiffTemp(diffTemp);
			qr.setImage(bmpout);
			qr.setMaxTemp(maxTemp);
			qr.setMeanTemp(meanTemp);
			qr.setMinTemp(minTemp);
			qr.setRecordID(quickRecordID);
			qr.setRecordName(recordName);
			qr.setTestDate(testDate);
			list.add(qr);
		}
		cursor.close();
		helper.close();
		return list;
	}
	
	//Query by ID
	public QuickRecord findQuickRecord(int quickRecordID){
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor cursor = db.query("QuickRecord", null, "QuickRecordID=?", new String[]{String.valueOf(quickRecordID)}, null, null, null);
		// Returned as is, with unset fields, when no row has this ID; if several did, the last row
		// read would win.
		QuickRecord qr = new QuickRecord();
		while(cursor.moveToNext()){
			byte[] in = cursor.getBlob(cursor.getColumnIndex("image"));
			Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
			String recordName = cursor.getString(cursor.getColumnIndex("recordName"));
			String testDate = cursor.getString(cursor.getColumnIndex("testDate"));
			float maxTemp = cursor.getFloat(cursor.getColumnIndex("maxTemp"));
			float minTemp = cursor.getFloat(cursor.getColumnIndex("minTemp"));
			float meanTemp = cursor.getFloat(cursor.getColumnIndex("meanTemp"));
			float diffTemp = cursor.getFloat(cursor.getColumnIndex("diffTemp"));
			qr.setDiffTemp(diffTemp);
			qr.setImage(bmpout);
			qr.setMaxTemp(maxTemp);
			qr.setMeanTemp(meanTemp);
			qr.setMinTemp(minTemp);
			// The ID comes from the argument, which the WHERE clause has already matched against
			// QuickRecordID.
			qr.setRecordID(quickRecordID);
			qr.setRecordName(recordName);
			qr.setTestDate(testDate);
		}
		cursor.close();
		helper.close();
		return qr;
	}
	
	//Insert
	public long insertQuickRecord(QuickRecord qr){
		ContentValues cv = new ContentValues();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored and the stored bytes keep the
		// bitmap exactly.
		qr.getImage().compress(Bitmap.CompressFormat.PNG, 100, os);
		// Putting the byte array stores it as a BLOB, which the read methods fetch with getBlob.
		cv.put("image", os.toByteArray());
		cv.put("recordName", qr.getRecordName());
		cv.put("testDate", qr.getTestDate());
		cv.put("maxTemp", qr.getMaxTemp());
		cv.put("minTemp", qr.getMinTemp());
		cv.put("meanTemp", qr.getMeanTemp());
		cv.put("diffTemp", qr.getDiffTemp());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// The database assigns QuickRecordID; the call returns that row ID or -1 on failure.
		long id = db.insert("QuickRecord", null, cv);
		helper.close();
		return id;		
	}
	
	//update
	public void updateQuickRecord(QuickRecord qr){
		ContentValues values = new ContentValues();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The image is re-encoded and rewritten on each update even if only the text or numbers
		// changed.
		qr.getImage().compress(Bitmap.CompressFormat.PNG, 100, os);
		values.put("image", os.toByteArray());
		values.put("recordName", qr.getRecordName());
		values.put("testDate", qr.getTestDate());
		values.put("maxTemp", qr.getMaxTemp());
		values.put("minTemp", qr.getMinTemp());
		values.put("meanTemp", qr.getMeanTemp());
		values.put("diffTemp", qr.getDiffTemp());
		
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// The key is read from getRecordID and used only to pick the row, never written.
		db.update("QuickRecord", values, "QuickRecordID=?", new String[]{String.valueOf(qr.getRecordID())});
		helper.close();	
	}
	
	//delete
	public void deleteQuickRecord(int id){
		SQLiteDatabase db =this.helper.getWritableDatabase();
		// Deletes the rows whose QuickRecordID equals id; if none match, nothing changes.
		db.delete("QuickRecord", "QuickRecordID=?", new String[]{String.valueOf(id)});
	}
	
	//Export
	public boolean exportQuickRecord(String filename) {
		SQLiteDatabase db = this.helper.getReadableDatabase();
		// All columns and rows, in no set order, including the image blob column.
		Cursor cursor = db.query("QuickRecord", null, null, null, null, null, null);
		// The open cursor is passed on, and the boolean from ExportToCSV is returned unchanged.
		return ExportUtil.ExportToCSV(cursor, filename);
	}

}
