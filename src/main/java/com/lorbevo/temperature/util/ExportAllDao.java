/*
 * Writes six database tables into one CSV file in the export folder, one after another, and each
 * table brings its own header row. By default the name is "DS_IR_Therm_" followed by the current
 * time in milliseconds, with ".csv" added when writing.
 */
package com.lorbevo.temperature.util;

import android.content.Context;
import android.database.Cursor;

import com.lorbevo.temperature.dao.DAO;
import com.lorbevo.temperature.database.DatabaseHelper;

public class ExportAllDao {
	
	public String exportFileName ;
	Context context;

	public ExportAllDao(Context context){
		this.context=context;
		 exportFileName = "DS_IR_Therm_"+System.currentTimeMillis();
	}
	public ExportAllDao(Context context, String exportFileName){
		this.context=context;
		this.exportFileName = exportFileName;
	}
	

	public void exportDao(){
		DatabaseHelper helper = DAO.getDataHelper(context);
		// All six cursors are opened before any writing. Each one is closed inside ExportToCSV, in
		// its finally block.
		Cursor cursor_partTemp = helper.getReadableDatabase().query("PartTemplate", null, null, null, null, null, null);
		Cursor cursor_prod = helper.getReadableDatabase().query("ProductTemplate", null, null, null, null, null, null);
		Cursor cursor_setting = helper.getReadableDatabase().query("Setting", null, null, null, null, null, null);
		Cursor cursor_detail = helper.getReadableDatabase().query("DataDetail", null, null, null, null, null, null);
		Cursor cursor_record = helper.getReadableDatabase().query("Record", null, null, null, null, null, null);
		Cursor cursor_recordpart = helper.getReadableDatabase().query("RecordPart", null, null, null, null, null, null);
		
		
		// Every write is in append mode so each table follows the last. If a file with this name
		// already exists, the tables are added after its contents.
		ExportUtil.ExportToCSVAppend(cursor_partTemp, exportFileName+".csv");
		ExportUtil.ExportToCSVAppend(cursor_prod, exportFileName+".csv");
		ExportUtil.ExportToCSVAppend(cursor_setting,  exportFileName+".csv");
		ExportUtil.ExportToCSVAppend(cursor_detail,  exportFileName+".csv");
		ExportUtil.ExportToCSVAppend(cursor_record, exportFileName+".csv");
		ExportUtil.ExportToCSVAppend(cursor_recordpart, exportFileName+".csv");
		
	
	}
}
