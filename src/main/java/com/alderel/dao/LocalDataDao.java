/*
 * Keeps raw text records in the localData table through a DBHelper, opening and closing the
 * database around each call in the same way as CertDao.
 */
package com.alderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class LocalDataDao {

    private DBHelper db;

    public LocalDataDao(Context context) {
        db = new DBHelper(context);
    }

    public int addData(LocalData data) {
        ContentValues cv = new ContentValues();
        cv.put("raw", data.getRaw());
        int result = (int) db.insert("localData", cv);
        db.close();
        return result;
    }

    public void updateData(LocalData data) {
        ContentValues cv = new ContentValues();
        cv.put("raw", data.getRaw());
        db.update("localData", cv, "id=" + data.getId());
        db.close();
    }

    public LocalData getLocalData() {
        LocalData data = null;
        Cursor cursor = db.query("localData", "");
        cursor.moveToFirst();
        // The loop visits every row and keeps the last one. With ordering by id descending that is
        // the row with the smallest id, and the result is null when the table is empty.
        while (!cursor.isAfterLast()) {
            data = new LocalData();
            data.setId(cursor.getInt(0));
            data.setRaw(cursor.getString(1));
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return data;
    }

    public void deleteData (LocalData data) {
        // Rows are matched by id alone.
        db.delete("localData", "id=" + data.getId());
        db.close();
    }
}
