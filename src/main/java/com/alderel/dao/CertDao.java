/*
 * Maps Cert objects to rows of the cert table and back through a DBHelper. Each public method runs
 * one operation through the helper and closes the database before returning, so no connection
 * outlives a call; the next helper call reopens it. Reads come back newest first because the
 * helper orders by id descending.
 */
package com.alderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CertDao {

    private DBHelper db;

    public CertDao(Context context) {
        db = new DBHelper(context);
    }

    public int addCert(Cert cert) {
        ContentValues cv = new ContentValues();
        cv.put("containerId", cert.getContainerId());
        cv.put("privateKey", cert.getPrivateKey());
        cv.put("signCert", cert.getSignCert());
        cv.put("encryptKey", cert.getEncryptKey());
        cv.put("encryptCert", cert.getEncryptCert());
        cv.put("pin", cert.getPin());
        cv.put("userInfo", cert.getUserInfo());

        // SQLiteDatabase.insert gives the new row id, or -1 when the insert fails, and the long is
        // narrowed to int.
        int result = (int) db.insert("cert", cv);
        db.close();
        return result;
    }

    public void updateCert(Cert cert) {
        ContentValues cv = new ContentValues();
        cv.put("containerId", cert.getContainerId());
        cv.put("privateKey", cert.getPrivateKey());
        cv.put("signCert", cert.getSignCert());
        cv.put("encryptKey", cert.getEncryptKey());
        cv.put("encryptCert", cert.getEncryptCert());
        cv.put("pin", cert.getPin());
        cv.put("userInfo", cert.getUserInfo());

        // Rows are matched only by id, and all seven other columns are overwritten, so a null
        // field clears its column.
        db.update("cert", cv, "id=" + cert.getId());
        db.close();
    }

    public Cert getCertByContainerId(String containerId) {
        Cert cert = null;
        // quote and escape the value so it cannot alter the SQL
        Cursor cursor = db.query("cert", "containerId="
                + DatabaseUtils.sqlEscapeString(String.valueOf(containerId)));
        // Rows are ordered by id descending and the loop breaks after the first row, so a
        // duplicated containerId yields the newest row, and no match leaves the result null. A
        // null argument becomes the text 'null' through String.valueOf, so rows whose containerId
        // is SQL NULL are not found.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cert = new Cert();
            cert.setId(cursor.getInt(0));
            cert.setContainerId(cursor.getString(1));
            cert.setPrivateKey(cursor.getString(2));
            cert.setSignCert(cursor.getString(3));
            cert.setEncryptKey(cursor.getString(4));
            cert.setEncryptCert(cursor.getString(5));
            cert.setPin(cursor.getString(6));
            cert.setUserInfo(cursor.getString(7));
            break;
        }

        cursor.close();
        db.close();
        return cert;
    }

    public List<Cert> getAllCerts () {
        List<Cert> result = new ArrayList<Cert>();
        // An empty selection adds no WHERE clause, so every row is read.
        Cursor cursor = db.query("cert", "");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Cert cert = new Cert();
            cert.setId(cursor.getInt(0));
            cert.setContainerId(cursor.getString(1));
            cert.setPrivateKey(cursor.getString(2));
            cert.setSignCert(cursor.getString(3));
            cert.setEncryptKey(cursor.getString(4));
            cert.setEncryptCert(cursor.getString(5));
            cert.setPin(cursor.getString(6));
            cert.setUserInfo(cursor.getString(7));
            result.add(cert);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return result;
    }

    public List<Cert> getAllCertsInUse () {
        List<Cert> result = new ArrayList<Cert>();
        Cursor cursor = db.query("cert", "");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // skip entries without both a signing and an encryption certificate
            if(TextUtils.isEmpty(cursor.getString(3)) || TextUtils.isEmpty(cursor.getString(5))){
                // The cursor must advance before continue, or the loop would test the same row
                // forever.
                cursor.moveToNext();
                continue;
            }
            Cert cert = new Cert();
            cert.setId(cursor.getInt(0));
            cert.setContainerId(cursor.getString(1));
            cert.setPrivateKey(cursor.getString(2));
            cert.setSignCert(cursor.getString(3));
            cert.setEncryptKey(cursor.getString(4));
            cert.setEncryptCert(cursor.getString(5));
            cert.setPin(cursor.getString(6));
            cert.setUserInfo(cursor.getString(7));
            result.add(cert);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return result;
    }
    
    public void deleteCert (String containerId) {
        try{
            // Any exception from delete or close is discarded. In that case close is not reached,
            // and the handle stays open until a later call closes it.
            db.delete("cert", "containerId=" + DatabaseUtils.sqlEscapeString(String.valueOf(containerId)));
            db.close();
        }catch(Exception ex){
            
        }
    }
}
