/*
 * Maps the PartTemplate table to PartTemplate objects and back; each row holds a partID, an owning
 * productID, an imageName and a partName. Readers query through a DatabaseHelper from
 * DAO.getDataHelper, build one PartTemplate per row, and close the cursor and the helper before
 * returning. Writers put the three non-ID columns from the getters. Templates can be fetched all
 * at once, by owning product, or by partID.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.PartTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 部件模板数据库访问接口
 *
 */
public class PartTemplateDAO {

	/**
	 * Every method shares this helper; all methods except delete close it after their statement.
	 */
	private DatabaseHelper helper;

	/**
	 * 构造函数，初始化Helper
	 * @param context 上下文
	 */
	public PartTemplateDAO(Context context) {
		helper = DAO.getDataHelper(context);
	}
	
	/**
	 * 获取全部部件
	 * @return 全部部件list
	 */
	public List<PartTemplate> findAll() {
		List<PartTemplate> list = new ArrayList<>();
		// Every row and column is fetched unordered; an empty table gives an empty list.
		Cursor cursor = helper.getReadableDatabase().query("PartTemplate", null,
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			PartTemplate partTemplate = new PartTemplate();
			int partID = cursor.getInt(cursor.getColumnIndex("partID"));
			int productID = cursor.getInt(cursor.getColumnIndex("productID"));
			String imageName = cursor.getString(cursor
					.getColumnIndex("imageName"));
			String partName = cursor.getString(cursor
					.getColumnIndex("partName"));
			partTemplate.setImageName(imageName);
			partTemplate.setPartID(partID);
			partTemplate.setPartName(partName);
			partTemplate.setProductID(productID);
			list.add(partTemplate);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 根据产品ID查找
	 * @param productID 要查找所属的产品ID
	 * @return 满足条件的部件
	 */
	public List<PartTemplate> findAllByProductID(long productID) {
		// productID is a long here and is bound as its decimal string (12L becomes "12"). It is
		// also copied onto each template instead of being read from the column.
		List<PartTemplate> list = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(
				"PartTemplate",
				null,
				"productID=?",
				new String[] { String.valueOf(productID) },
				null,
				null,
				null
		);
		while (cursor.moveToNext()) {
			PartTemplate partTemplate = new PartTemplate();
			int partID = cursor.getInt(cursor.getColumnIndex("partID"));
			String imageName = cursor.getString(cursor
					.getColumnIndex("imageName"));
			String partName = cursor.getString(cursor
					.getColumnIndex("partName"));
			partTemplate.setImageName(imageName);
			partTemplate.setPartID(partID);
			partTemplate.setPartName(partName);
			partTemplate.setProductID(productID);
			list.add(partTemplate);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 根据部件ID查找
	 * @param partID 要查找的部件ID
	 * @return 满足条件的部件
	 */
	public PartTemplate findPartTemplate(int partID) {
		Cursor cursor = helper.getReadableDatabase().query("PartTemplate",
				null, "partID=?", new String[] { String.valueOf(partID) },
				null, null, null);
		// The template is returned even when partID matches nothing, so the caller gets a default
		// object with partID unset rather than null. With several matches, the last row wins.
		PartTemplate partTemplate = new PartTemplate();
		while (cursor.moveToNext()) {
			int productID = cursor.getInt(cursor.getColumnIndex("productID"));
			String imageName = cursor.getString(cursor
					.getColumnIndex("imageName"));
			String partName = cursor.getString(cursor
					.getColumnIndex("partName"));
			partTemplate.setImageName(imageName);
			partTemplate.setPartID(partID);
			partTemplate.setPartName(partName);
			partTemplate.setProductID(productID);
		}
		cursor.close();
		helper.close();
		return partTemplate;
	}

	/**
	 * 插入1种部件
	 * @param partTemplate 要插入的部件
	 * @return 插入的ID
	 */
	public long insertPartTemplate(PartTemplate partTemplate) {
		// partID is omitted, so the table assigns it. The returned rowID is -1 when
		// SQLiteDatabase.insert fails.
		ContentValues cv = new ContentValues();
		cv.put("productID", partTemplate.getProductID());
		cv.put("imageName", partTemplate.getImageName());
		cv.put("partName", partTemplate.getPartName());
		long rowID = helper.getWritableDatabase().insert("PartTemplate", null,
				cv);
		helper.close();
		return rowID;
	}

	/**
	 * 更新部件信息
	 * @param partTemplate 要更新的部件信息
	 */
	public void updatePartTemplate(PartTemplate partTemplate) {
		ContentValues cv = new ContentValues();
		cv.put("productID", partTemplate.getProductID());
		cv.put("imageName", partTemplate.getImageName());
		cv.put("partName", partTemplate.getPartName());
		// productID is overwritten too, so this can move a template to another product; an unknown
		// partID changes nothing.
		helper.getWritableDatabase().update("PartTemplate", cv, "partID=?",
				new String[] { String.valueOf(partTemplate.getPartID()) });
		helper.close();
	}

	/**
	 * 删除部件
	 * @param id 要删除的部件ID
	 */
	public void deletePartTemplate(long id) {
		// The ID is a long bound as a string, and the number of deleted rows is discarded.
		helper.getWritableDatabase().delete("PartTemplate", "partID=?",
				new String[] { String.valueOf(id) });
	}
}
