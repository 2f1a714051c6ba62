/*
 * Reads and writes measurement rows of the DataDetail table; each row holds a value with a date
 * and a defective flag, tied to a record and a part. The finder methods filter by nothing, by
 * recordID, by partID, by both, or by detailID, and map each cursor row into a DataDetail. Writes
 * go one row at a time or as a batch inside one transaction. Most methods close the helper when
 * done, and export hands a recordID cursor to ExportUtil.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.util.ExportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情数据库操作数据
 *
 */
public class DataDetailDAO {
    private DatabaseHelper helper;

    public DataDetailDAO(Context context) {
        helper = DAO.getDataHelper(context);
    }

    /**
     * 获取数据库中所有的DataDetail数据
     *
     * @return
     */
    public List<DataDetail> findAll() {
        // An empty table gives an empty list rather than null.
        List<DataDetail> list = new ArrayList<DataDetail>();
        DataDetail data = null;

        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("DataDetail", null, null,
                null, null, null, null);

        while (cursor.moveToNext()) {
            data = new DataDetail();
            int detailID = cursor.getInt(cursor.getColumnIndex("detailID"));
            int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
            int partID = cursor.getInt(cursor.getColumnIndex("partID"));
            double dataValue = cursor.getDouble(cursor.getColumnIndex("value"));
            String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
            // defective is kept as an integer: 0 maps to false and any other value maps to true.
            boolean defective = cursor.getInt(cursor.getColumnIndex("defective"))==0?false:true;
            data.setDefective(defective);
            data.setDetailID(detailID);
            data.setmDate(mDate);
            data.setPartID(partID);
            data.setRecordID(recordID);
            data.setValue(dataValue);
            list.add(data);
        }
        cursor.close();
        // Every field is copied before the helper closes, so the returned objects need no open
        // database.
        helper.close();
        return list;

    }

    /**
     * 根据RecordID查找出数据详情List
     * @param recordID
     * @return
     */
    public List<DataDetail> findAllByRecordID(int recordID) {
        List<DataDetail> list = new ArrayList<DataDetail>();
        DataDetail data = null;

        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("DataDetail", null,
                "recordID=?", new String[]{String.valueOf(recordID)}, null,
                null, null);

        // Each row becomes a new DataDetail, so the items in the list share no state.
        while (cursor.moveToNext()) {
            data = new DataDetail();
            int detailID = cursor.getInt(cursor.getColumnIndex("detailID"));
            int partID = cursor.getInt(cursor.getColumnIndex("partID"));
            double dataValue = cursor.getDouble(cursor.getColumnIndex("value"));
            String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
            boolean defective = cursor.getInt(cursor.getColumnIndex("defective"))==0?false:true;
            data.setDefective(defective);
            data.setDetailID(detailID);
            data.setmDate(mDate);
            data.setPartID(partID);
            // recordID is taken from the argument rather than read from the row; the filter makes
            // the two equal.
            data.setRecordID(recordID);
            data.setValue(dataValue);
            list.add(data);
        }
        cursor.close();
        helper.close();
        return list;
    }

    /**
     * 根据partID查找出 数据信息明细list
     * @param partID
     * @return
     */
    public List<DataDetail> findAllByPartID(int partID) {
        List<DataDetail> list = new ArrayList<DataDetail>();
        DataDetail data = null;

        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("DataDetail", null,
                "partID=?", new String[]{String.valueOf(partID)}, null,
                null, null);

        while (cursor.moveToNext()) {
            data = new DataDetail();
            int detailID = cursor.getInt(cursor.getColumnIndex("detailID"));
            int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
            double dataValue = cursor.getDouble(cursor.getColumnIndex("value"));
            String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
            boolean defective = cursor.getInt(cursor.getColumnIndex("defective"))==0?false:true;
            data.setDefective(defective);
            data.setDetailID(detailID);
            data.setmDate(mDate);
            // partID on each item comes from the argument, which matches the filter.
            data.setPartID(partID);
            data.setRecordID(recordID);
            data.setValue(dataValue);
            list.add(data);
        }
        cursor.close();
        helper.close();
        return list;
    }
    /**
     * 根据partID和recordID查找出 数据信息明细list
     * @param partID
     * @return
     */
    public List<DataDetail> findAllByPartIDAndRecordID(int partID,int recordID) {
        // Both ids must match: for example, partID 3 with recordID 7 skips the part 3 rows of
        // other records.
        List<DataDetail> list = new ArrayList<DataDetail>();
        DataDetail data = null;

        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("DataDetail", null,
                "partID=? and recordID=?", new String[]{String.valueOf(partID),String.valueOf(recordID)}, null,
                null, null);

        // Only detailID, value, mDate and defective are read; both ids come from the arguments.
        while (cursor.moveToNext()) {
            data = new DataDetail();
            int detailID = cursor.getInt(cursor.getColumnIndex("detailID"));
            double dataValue = cursor.getDouble(cursor.getColumnIndex("value"));
            String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
            boolean defective = cursor.getInt(cursor.getColumnIndex("defective"))==0?false:true;
            data.setDefective(defective);
            data.setDetailID(detailID);
            data.setmDate(mDate);
            data.setPartID(partID);
            data.setRecordID(recordID);
            data.setValue(dataValue);
            list.add(data);
        }
        cursor.close();
        helper.close();
        return list;
    }

    /**
     * 根据数据ID查找出一条 数据数据
     * @param dataID
     * @return
     */
    public DataDetail findByID(int dataID) {
        // Starts from an empty DataDetail, so an unknown id yields an object with default fields
        // instead of null; if several rows shared the id, the last row's values would win.
        DataDetail data = new DataDetail();

        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("DataDetail", null,
                "detailID=?", new String[]{String.valueOf(dataID)}, null, null,
                null);
        while (cursor.moveToNext()) {
            int detailID = cursor.getInt(cursor.getColumnIndex("detailID"));
            int recordID = cursor.getInt(cursor.getColumnIndex("recordID"));
            int partID = cursor.getInt(cursor.getColumnIndex("partID"));
            double dataValue = cursor.getDouble(cursor.getColumnIndex("value"));
            String mDate = cursor.getString(cursor.getColumnIndex("mDate"));
            boolean defective = cursor.getInt(cursor.getColumnIndex("defective"))==0?false:true;
            data.setDefective(defective);
            data.setDetailID(detailID);
            data.setmDate(mDate);
            data.setPartID(partID);
            data.setRecordID(recordID);
            data.setValue(dataValue);
        }
        cursor.close();
        helper.close();
        return data;
    }

    /**
     * 插入一条数据
     * @param data
     */
    public void insertDataDetail(DataDetail data) {
        ContentValues cv = new ContentValues();
        // detailID is not put, so the id on data is ignored on insert.
        cv.put("recordID", data.getRecordID());
        cv.put("partID", data.getPartID());
        cv.put("value", data.getValue());
        cv.put("mDate", data.getmDate());
        // ContentValues stores the boolean, which SQLite keeps as 1 or 0; this matches the 0 test
        // used when reading.
        cv.put("defective", data.isDefective());

        SQLiteDatabase sql = helper.getWritableDatabase();
        sql.insert("DataDetail", null, cv);
        helper.close();
    }

    /**
     * 批量插入明细数据
     *
     * @param dataList
     */
    public void insertDataDetailList(List<DataDetail> dataList, int quickRecordId, int partId) {
        DataDetail data = null;
        SQLiteDatabase sql = helper.getWritableDatabase();
        // All inserts run in one transaction, so the batch is written together instead of with one
        // commit per row.
        sql.beginTransaction();
        for (int i = 0; i < dataList.size(); i++) {
            data=dataList.get(i);
            ContentValues cv = new ContentValues();
            // recordID and partID come from the arguments for every row and override whatever the
            // items carry. For example, items read from record 4 and inserted with quickRecordId 9
            // are stored under record 9.
            cv.put("recordID", quickRecordId);
            cv.put("partID", partId);
            cv.put("value", data.getValue());
            cv.put("mDate", data.getmDate());
            cv.put("defective", data.isDefective());

            sql.insert("DataDetail", null, cv);
        }
        // Marking success before endTransaction is what makes the rows commit; without it,
        // endTransaction rolls them all back. An empty dataList commits an empty transaction.
        sql.setTransactionSuccessful();
        sql.endTransaction();
        sql.close();
        helper.close();
    }

    /**
     * 更新某一个数据表中的一个数据
     * @param data
     */
    public void updateDetailData(DataDetail data) {
        ContentValues cv = new ContentValues();
        cv.put("recordID", data.getRecordID());
        cv.put("partID", data.getPartID());
        cv.put("value", data.getValue());
        cv.put("mDate", data.getmDate());
        cv.put("defective", data.isDefective());
        SQLiteDatabase sql = helper.getWritableDatabase();
        // Every column except detailID is overwritten on the row whose detailID matches data's.
        sql.update("DataDetail", cv, "detailID=?",
                new String[]{String.valueOf(data.getDetailID())});
        helper.close();
    }

    /**
     * 根据ID删除一个数据
     * @param id
     */
    public void deleteDetailData(int id) {
        // Deletes the rows with this detailID; an unknown id deletes nothing.
        SQLiteDatabase sql = helper.getWritableDatabase();
        sql.delete("DataDetail", "detailID=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Selects all readings of one record and returns whatever ExportUtil.ExportToCSV reports for
     * that cursor and file name.
     */
    public boolean exportDataDetailByRecordID(String name, int mRecordID) {
        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("DataDetail", null,
                "recordID=?", new String[]{String.valueOf(mRecordID)}, null,
                null, null);
        return ExportUtil.ExportToCSV(cursor, name);
    }
}
