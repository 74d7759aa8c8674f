/*
 * Creates the umplusdb SQLite database with a cert table and a localData table, and wraps
 * SQLiteDatabase calls for the DAOs. Each wrapper fetches a writable or readable handle, stores it
 * in the shared db field and runs one statement. close then shuts whichever handle was stored
 * last.
 */
package com.alderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "umplusdb";
    public static final String TBL_CERT = "cert";
    public static final String TBL_LOCAL_DATA = "localData";
    /**
     * onUpgrade does nothing, so raising this number changes no existing schema.
     */
    private static final int DB_VERSION = 1;
    private SQLiteDatabase db;

    /**
     * The column order here fixes the cursor indexes that CertDao reads, from 0 for id through 7
     * for userInfo.
     */
    private static final String CREATE_TBL_CERT = " create table if not exists cert(" +
            "id integer primary key autoincrement," +
            "containerId text," +
            "privateKey text," +
            "signCert text," +
            "encryptKey text," +
            "encryptCert text," +
            "pin text," +
            "userInfo text" +
        ") ";

    private static final String CREATE_TBL_LOCAL_DATA = " create table if not exists localData(" +
            "id integer primary key autoincrement," +
            "raw text" +
        ") ";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created, from inside the first
        // getWritableDatabase or getReadableDatabase call.
        this.db = db;
        db.execSQL(CREATE_TBL_CERT);
        db.execSQL(CREATE_TBL_LOCAL_DATA);
    }

    /**
     * 插入
     * @param tblName 表名
     * @param cv ContentValues
     */
    public long insert(String tblName, ContentValues cv){
        db = getWritableDatabase();
        return db.insert(tblName, null, cv);
    }

    /**
     * 覆盖性插入
     * @param tblName 表名
     * @param cv ContentValues
     */
    public long replace(String tblName, ContentValues cv) {
        db = getWritableDatabase();
        // SQLite REPLACE first deletes any row that conflicts on a unique column, here only id,
        // and then inserts.
        return db.replace(tblName, null, cv);

    }
    /**
     * 删除
     * @param tblName 表名
     * @param whereClause 删除条件
     */
    public void delete(String tblName, String whereClause){
        db = getWritableDatabase();
        // whereClause is passed as raw SQL with no bound arguments, so callers must quote values
        // themselves. A null clause deletes all rows.
        db.delete(tblName, whereClause, null);
    }

    /**
     * 更新
     * @param tblName 表名
     * @param cv ContentValues
     * @param whereClause 更新条件
     */
    public void update(String tblName, ContentValues cv, String whereClause){
        db = getWritableDatabase();
        db.update(tblName, cv, whereClause, null);
    }

    /**
     * 查询，返回游标
     * @param tblName 表名
     * @param selection 查询条件
     */
    public Cursor query(String tblName, String selection){
        db = getReadableDatabase();
        // All columns are returned, highest id first, and the cursor must be read before close is
        // called.
        return db.query(tblName, null, selection, null, null, null, "id desc");
    }

    /**
     * 查询
     * @param sql 带有占位符的sql
     * @param selectionArgs 占位参数
     */
    public Cursor rawQuery(String sql, String[] selectionArgs){
        db = getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * 关闭数据库
     */
    public void close(){
        if(db != null)
            db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
