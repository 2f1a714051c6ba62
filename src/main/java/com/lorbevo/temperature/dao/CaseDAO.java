/*
 * Reads and writes rows of the CaseTable table as Case objects. Each method asks the helper for a
 * database and runs one query, insert, update or delete; most then close the helper. The read
 * methods copy each cursor row, column by column, into a new Case. Lookups are by category, by a
 * name fragment plus the cLocal value, or by caseID, and export hands a caseID cursor to
 * ExportUtil.
 */
package com.lorbevo.temperature.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbevo.temperature.database.DatabaseHelper;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.util.ExportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 案例数据库操作Dao
 *
 */
public class CaseDAO {
    private DatabaseHelper helper;

    public CaseDAO(Context context) {
        helper = DAO.getDataHelper(context);
    }

    /**
     * 获取数据表内所有案例
     *
     * @return
     */
    public List<Case> findAll() {
        // No filter or ordering is applied; an empty table gives an empty list rather than null.
        List<Case> list = new ArrayList<Case>();
        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("CaseTable", null, null, null,
                null, null, null);
        // Columns are looked up by name on each row, so the column order in the table does not
        // matter.
        while (cursor.moveToNext()) {
            Case c = new Case();
            int cId = cursor.getInt(cursor.getColumnIndex("caseID"));
            String headImage = cursor.getString(cursor
                    .getColumnIndex("cHeadImage"));
            String cTime = cursor.getString(cursor.getColumnIndex("cTime"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String cName = cursor.getString(cursor.getColumnIndex("cName"));
            String cImage = cursor.getString(cursor.getColumnIndex("cImages"));
            String cDescription = cursor.getString(cursor
                    .getColumnIndex("cDescription"));
            String cNote = cursor.getString(cursor.getColumnIndex("cNote"));
            c.setcTime(cTime);
            c.setCaseID(cId);
            c.setCategory(category);
            c.setcName(cName);
            c.setcImages(cImage);
            c.setcDescription(cDescription);
            c.setcNote(cNote);
            c.setimgHead(headImage);
            list.add(c);
        }
        cursor.close();
        // Every value has already been copied out, so the returned list stays usable after the
        // helper closes.
        helper.close();
        return list;
    }

    /**
     * Returns the cases whose category equals the argument exactly. The category on each Case is
     * set from the argument rather than read from the row, which gives the same value because of
     * the filter.
     */
    public List<Case> findALLByCategory(String category){
        List<Case> list = new ArrayList<Case>();
        SQLiteDatabase sql = helper.getReadableDatabase();
        // category is bound as a parameter, so its text is never parsed as SQL.
        Cursor cursor = sql.query("CaseTable", null, "category=?", new String[]{category}, null,
                null, null);
        while (cursor.moveToNext()) {
            Case c = new Case();
            int cId = cursor.getInt(cursor.getColumnIndex("caseID"));
            String headImage = cursor.getString(cursor
                    .getColumnIndex("cHeadImage"));
            String cTime = cursor.getString(cursor.getColumnIndex("cTime"));
            String cName = cursor.getString(cursor.getColumnIndex("cName"));
            String cImage = cursor.getString(cursor.getColumnIndex("cImages"));
            String cDescription = cursor.getString(cursor
                    .getColumnIndex("cDescription"));
            String cNote = cursor.getString(cursor.getColumnIndex("cNote"));
            c.setcTime(cTime);
            c.setCaseID(cId);
            c.setCategory(category);
            c.setcName(cName);
            c.setcImages(cImage);
            c.setcDescription(cDescription);
            c.setcNote(cNote);
            c.setimgHead(headImage);
            list.add(c);
        }
        cursor.close();
        helper.close();
        return list;
    }
    /**
     * 模糊搜索
     *
     * @param name
     * @return
     */
    public List<Case> findLikeName(String name,String order,String cLocal) {
        List<Case> list = new ArrayList<Case>();
        SQLiteDatabase sql = helper.getReadableDatabase();
        // Matches a cName that contains name anywhere: for example, name "arm" becomes "%arm%" and
        // matches "Left arm". A % or _ inside name also acts as a wildcard. Only rows whose cLocal
        // equals cLocal are kept, and order is passed as the raw ORDER BY clause, so null leaves
        // the order unspecified.
        Cursor cursor = sql.query("CaseTable", null,
                "cName like ? and cLocal = ?", new String[]{"%" + name + "%",cLocal}, null, null, order);
        while (cursor.moveToNext()) {
            Case c = new Case();
            int cId = cursor.getInt(cursor.getColumnIndex("caseID"));
            String headImage = cursor.getString(cursor
                    .getColumnIndex("cHeadImage"));
            String cTime = cursor.getString(cursor.getColumnIndex("cTime"));
            String cName = cursor.getString(cursor.getColumnIndex("cName"));
            String cImage = cursor.getString(cursor.getColumnIndex("cImages"));
            String cDescription = cursor.getString(cursor
                    .getColumnIndex("cDescription"));
            String cNote = cursor.getString(cursor.getColumnIndex("cNote"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            c.setcTime(cTime);
            c.setCaseID(cId);
            c.setCategory(category);
            c.setcName(cName);
            c.setcImages(cImage);
            c.setcDescription(cDescription);
            c.setcNote(cNote);
            c.setimgHead(headImage);
            list.add(c);
        }
        cursor.close();
        helper.close();
        return list;
    }

    /**
     * 根据ID查找案例
     *
     * @param id
     * @return
     */
    public Case findById(int id) {

        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("CaseTable", null,
                "caseID=?", new String[]{String.valueOf(id)}, null, null, null);
        // If no row has this id, the returned Case is the default-constructed one; if several rows
        // matched, the last row's values would remain.
        Case c = new Case();
        while (cursor.moveToNext()) {
            int cId = cursor.getInt(cursor.getColumnIndex("caseID"));
            String headImage = cursor.getString(cursor
                    .getColumnIndex("cHeadImage"));
            String cTime = cursor.getString(cursor.getColumnIndex("cTime"));
            String cName = cursor.getString(cursor.getColumnIndex("cName"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String cImage = cursor.getString(cursor.getColumnIndex("cImages"));
            String cDescription = cursor.getString(cursor
                    .getColumnIndex("cDescription"));
            String cNote = cursor.getString(cursor.getColumnIndex("cNote"));
            c.setcTime(cTime);
            c.setCaseID(cId);
            c.setCategory(category);
            c.setcName(cName);
            c.setcImages(cImage);
            c.setcDescription(cDescription);
            c.setcNote(cNote);
            c.setimgHead(headImage);
        }
        helper.close();
        return c;
    }

    /**
     * 插入一条案例
     *
     * @param c
     */
    public void insertCase(Case c) {
        ContentValues cv = new ContentValues();
        // caseID is not put, so the id on c is ignored; cLocal comes from the static
        // Case.getcLocal() rather than from c.
        cv.put("cHeadImage", c.getimgHead());
        cv.put("cName", c.getcName());
        cv.put("cTime", c.getcTime());
        cv.put("category",c.getCategory());
        cv.put("cImages", c.getcImages());
        cv.put("cDescription", c.getcDescription());
        cv.put("cNote", c.getcNote());
        cv.put("cLocal", Case.getcLocal());
        SQLiteDatabase sql = helper.getWritableDatabase();
        sql.insert("CaseTable", null, cv);
        helper.close();
    }

    /**
     * 更新某一个案例
     *
     * @param c
     */
    public void updateCase(Case c) {
        ContentValues cv = new ContentValues();
        cv.put("cHeadImage", c.getimgHead());
        cv.put("cTime", c.getcTime());
        cv.put("cName", c.getcName());
        cv.put("category",c.getCategory());
        cv.put("cImages", c.getcImages());
        cv.put("cDescription", c.getcDescription());
        cv.put("cNote", c.getcNote());
        // Every column except caseID is overwritten on the row matched by c's caseID. cLocal again
        // comes from the static value, so an update moves a case to the current cLocal.
        cv.put("cLocal", Case.getcLocal());

        SQLiteDatabase sql = helper.getWritableDatabase();
        sql.update("CaseTable", cv, "caseID=?",
                new String[]{String.valueOf(c.getCaseID())});
        helper.close();
    }

    /**
     * Removes the row with this caseID; an id that matches nothing deletes nothing.
     */
    public void deleteCase(int caseID) {
        SQLiteDatabase sql = helper.getWritableDatabase();
        sql.delete("CaseTable", "caseID=?",
                new String[]{String.valueOf(caseID)});
    }

    /**
     * Queries the case by id and returns whatever ExportUtil.ExportToCSV reports for that cursor
     * and file name.
     */
    public boolean exporCaseDataByID(String name, int CaseID) {
        SQLiteDatabase sql = helper.getReadableDatabase();
        Cursor cursor = sql.query("CaseTable", null,
                "caseID=?", new String[]{String.valueOf(CaseID)}, null, null, null);
        return ExportUtil.ExportToCSV(cursor, name);
    }
}
