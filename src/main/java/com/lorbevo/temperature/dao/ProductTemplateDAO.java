/*
 * Reads and writes rows of the ProductTemplate table, turning each row into a ProductTemplate
 * object and back. Each read method opens a readable database from the helper, walks the cursor,
 * copies the columns into new objects through setters, then closes the cursor and the helper. The
 * write methods build ContentValues from the object's getters and leave productID out of the
 * values, so inserts get their key from the database and updates use it only in the WHERE clause.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.ProductTemplate;

import java.util.ArrayList;
import java.util.List;

public class ProductTemplateDAO {
	
	/**
	 * Obtained once from DAO.getDataHelper in the constructor and reused by every method of this
	 * object.
	 */
	private DatabaseHelper helper;

	public ProductTemplateDAO(Context context) {
		this.helper = DAO.getDataHelper(context);
	}
	
	//Query
	public List<ProductTemplate> findAll(){
		List<ProductTemplate> list = new ArrayList<ProductTemplate>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Null columns, selection and order mean every column of every row, in no guaranteed
		// order.
		Cursor cursor = db.query("ProductTemplate", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			ProductTemplate pt = new ProductTemplate();
			int productID = cursor.getInt(cursor.getColumnIndex("productID"));
			int productMode = cursor.getInt(cursor.getColumnIndex("productMode"));
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String productName = cursor.getString(cursor.getColumnIndex("productName"));
			String lastUpdate = cursor.getString(cursor.getColumnIndex("lastUpdate"));
			pt.setImageName(imageName);
			pt.setLastUpdate(lastUpdate);
			pt.setProductID(productID);
			pt.setProductMode(productMode);
			pt.setProductName(productName);
			list.add(pt);
		}
		cursor.close();
		// The cursor is closed before the helper so all rows are copied out before the connection
		// goes away.
		helper.close();
		return list;
	}

	//Query by mode
	public List<ProductTemplate> findALLByMode(int productMode){
		List<ProductTemplate> list = new ArrayList<ProductTemplate>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The mode is bound as text, so for example mode 2 becomes selection "productMode=?" with
		// argument "2".
		Cursor cursor = db.query("ProductTemplate", null, "productMode=?", new String[]{String.valueOf(productMode)}, null, null, null);
		while(cursor.moveToNext()){
			ProductTemplate pt = new ProductTemplate();
			int productID = cursor.getInt(cursor.getColumnIndex("productID"));
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String productName = cursor.getString(cursor.getColumnIndex("productName"));
			String lastUpdate = cursor.getString(cursor.getColumnIndex("lastUpdate"));
			pt.setImageName(imageName);
			pt.setLastUpdate(lastUpdate);
			pt.setProductID(productID);
			// Taken from the argument instead of the cursor, since the WHERE clause already
			// ensures each row has this mode.
			pt.setProductMode(productMode);
			pt.setProductName(productName);
			list.add(pt);
		}
		cursor.close();
		helper.close();
		return list;
	}

	//Query by ID
	public ProductTemplate findProductTemplate(long productID){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("ProductTemplate",  null, "productID=?", new String[]{String.valueOf(productID)}, null, null, null);
		// When no row matches, the caller gets this fresh object with its fields never set, not
		// null.
		ProductTemplate pt = new ProductTemplate();
		// If several rows shared the ID, the last one read would overwrite the earlier values.
		while(cursor.moveToNext()){
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String productName = cursor.getString(cursor.getColumnIndex("productName"));
			String lastUpdate = cursor.getString(cursor.getColumnIndex("lastUpdate"));
			int productMode = cursor.getInt(cursor.getColumnIndex("productMode"));
			pt.setImageName(imageName);
			pt.setLastUpdate(lastUpdate);
			pt.setProductID(productID);
			pt.setProductMode(productMode);
			pt.setProductName(productName);
		}
		cursor.close();
		helper.close();
		return pt;
	}
	
	//Query by name
	public boolean findProductByName(String name, String mode){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Both arguments are passed as strings, so mode is compared in the same way as the name.
		Cursor cursor = db.query("ProductTemplate",  null, "productName=? and productMode=?", new String[]{name, mode}, null, null, null);
		boolean bRet = false;
		// Only existence matters: one matching row is enough for true, and no further rows are
		// read.
		if(cursor.moveToNext()){
			bRet = true;
		}
		
		cursor.close();
		helper.close();
		return bRet;
	}
	
	//Insert
	public long insertProductTemplate(ProductTemplate pt){
		ContentValues cv = new ContentValues();
		cv.put("productMode", pt.getProductMode());
		cv.put("imageName", pt.getImageName());
		cv.put("productName", pt.getProductName());
		cv.put("lastUpdate", pt.getLastUpdate());
		SQLiteDatabase db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
		long id = db.insert("ProductTemplate", null, cv);
		helper.close();
		return id;		
	}
	
	//Update
	public void updateProductTemplate(ProductTemplate pt){
		ContentValues values = new ContentValues();
		values.put("productMode", pt.getProductMode());
		values.put("imageName", pt.getImageName());
		values.put("productName", pt.getProductName());
		values.put("lastUpdate", pt.getLastUpdate());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every non-key column is overwritten from the object; the matched row count returned by
		// update is dropped.
		db.update("ProductTemplate", values, "productID=?", new String[]{String.valueOf(pt.getProductID())});
		helper.close();	
	}
	
	//Delete
	public void deleteProductTemplate(long id){
		SQLiteDatabase db =helper.getWritableDatabase();
		// Removes at most the rows whose productID equals the argument; nothing happens if none
		// match.
		db.delete("ProductTemplate", "productID=?", new String[]{String.valueOf(id)});
	}
}
