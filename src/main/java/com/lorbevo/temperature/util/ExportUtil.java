/*
 * Writes CSV files into the export folder, either from a database cursor or from a list of
 * DataDetail. The cursor form writes the column names as a header, then each row with cells passed
 * through csvCell, and closes the cursor whatever happens. The list form writes a fixed header and
 * joined fields, and creates no file when the list is empty.
 */
package com.lorbevo.temperature.util;

import android.database.Cursor;
import android.util.Log;

import com.lorbevo.temperature.model.DataDetail;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class ExportUtil {

	/**
	 * 导出数据
	 * 
	 * @param c
	 *            查询结果
	 * @param fileName
	 *            文件名
	 */
	public static boolean ExportToCSV(Cursor c, String fileName) {
		return ExportToCSV(c, fileName, false);
	}
	
	/**
	 * 追加数据到原文件
	 */
	public static boolean ExportToCSVAppend(Cursor c, String fileName) {
		return ExportToCSV(c, fileName, true);
	}

	/**
	 * @param isAppend 是否追加
	 */
	public static boolean ExportToCSV(Cursor c, String fileName, boolean isAppend){
		File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH), fileName);
	
		try {
				int rowCount = c.getCount();
				int colCount = c.getColumnCount();
				// Without append an existing file is truncated. With an empty cursor the file is
				// still created or emptied, but gets no header.
				FileWriter fw = new FileWriter(saveFile, isAppend);
				BufferedWriter bfw = new BufferedWriter(fw);
				if (rowCount > 0) {
					c.moveToFirst();
					// 写入表头
					for (int i = 0; i < colCount; i++) {
						if (i != colCount - 1)
							bfw.append(c.getColumnName(i) + ",");
						else
							bfw.append(c.getColumnName(i));
					}
					// 写好表头后换行
					bfw.newLine();
					// 写入数据
					for (int i = 0; i < rowCount; i++) {
						c.moveToPosition(i);
						for (int j = 0; j < colCount; j++) {
							// Example: a cell a,b is written as "a,b". A null cell becomes the
							// text null.
							if (j != colCount - 1)
								bfw.append(csvCell(c.getString(j)) + ",");
							else
								bfw.append(csvCell(c.getString(j)));
						}
						// 写好每条记录后换行
						bfw.newLine();
					}
				}
				// 将缓存数据写入文件
				bfw.flush();
				// 释放缓存
				bfw.close();
				Log.e("导出数据", "导出完毕！" + saveFile.getAbsolutePath());
				return true;
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed even when writing fails, so callers must not reuse it.
			c.close();
		}
		// Reached only after an IOException.
		return false;
	}

	public static boolean ExportToCSV(List<DataDetail> list, String fileName) {
		int rowCount = list.size();
		File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH), fileName);
		// An empty list returns true without touching the file.
		if (rowCount > 0) {

			FileWriter fw;
			try {
				fw = new FileWriter(saveFile);
				BufferedWriter bfw = new BufferedWriter(fw);

				// 写入表头
				bfw.write("数据ID,记录ID,记录单元ID,温度值,测量时间,不合格");
				bfw.newLine();

				// 写入数据
				for (int i = 0; i < rowCount; i++) {
					DataDetail dd = list.get(i);

					// These fields are joined as they are, without csvCell, and the defective flag
					// is written as 是 or 否.
					bfw.write(dd.getDetailID() + "," + dd.getRecordID() + ","
							+ dd.getPartID() + "," + dd.getValue() + ","
							+ dd.getmDate() + ","
							+ (dd.isDefective() ? "是" : "否"));
					bfw.newLine();
				}
				// 将缓存数据写入文件
				bfw.flush();
				// 释放缓存
				bfw.close();
				Log.v("导出数据", "导出完毕！");
			} catch (IOException e) {
				
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * A cell holding a comma, a quote or a line break is quoted, with its quotes doubled, so that it
	 * stays one CSV field; any other text is written as it is.
	 */
	public static String csvCell(String text) {
		// (?s) lets . match line breaks, so a break anywhere in the text is found. Example: the
		// text he said "hi" becomes "he said ""hi""". Null comes back as null.
		if (text != null && text.matches("(?s).*[,\"\r\n].*")) {
			return "\"" + text.replace("\"", "\"\"") + "\"";
		}
		return text;
	}

}
