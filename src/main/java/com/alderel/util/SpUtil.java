/*
 * Provides one shared store backed by the SharedPreferences file CaSdkDb plus LocalDataDao and
 * CertDao, all built from the application context. The typed getters and setters use the
 * preferences, while the local-data and cert methods use the DAOs. initDb copies the older
 * preference values, read through decryptAES, into the DAOs once and then sets the sp2sq flag.
 * getInstance must run before any instance method, because it supplies the context and creates the
 * DAOs.
 */
package com.alderel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alderel.dao.Cert;
import com.alderel.dao.CertDao;
import com.alderel.dao.LocalData;
import com.alderel.dao.LocalDataDao;

import java.util.List;

public class SpUtil {

    private SharedPreferences sharedPrefs;

    public static String PREFERENCES_NAME = "CaSdkDb";

    private static SpUtil instance = null;
    private static Context context = null;

    private static LocalDataDao localDataDao = null;
    private static CertDao certDao = null;

    public static SpUtil getInstance(Context context) {
        // The static context is replaced with the latest caller's application context on every
        // call, while the singleton and both DAOs are created only on the first call.
        SpUtil.context = context.getApplicationContext();
        if (instance == null) {
            instance = new SpUtil();
        }
        if (localDataDao == null) {
            localDataDao = new LocalDataDao(SpUtil.context);
        }
        if (certDao == null) {
            certDao = new CertDao(SpUtil.context);
        }
        return instance;
    }

    /**
     * Every preference accessor calls this first, so the preferences file is opened on first use
     * with the stored application context.
     */
    private void load() {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setBoolean(String key, boolean value) {
        load();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        // apply writes to disk asynchronously, but getters see the new value immediately.
        editor.apply();
    }

    public boolean getBoolean(String key) {
        load();
        return sharedPrefs.getBoolean(key, false);
    }

    public boolean getBoolean_true(String key) {
        load();
        // Same as getBoolean, except that an absent key reads as true.
        return sharedPrefs.getBoolean(key, true);
    }

    public void setString(String key, String value) {
        load();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public String getString(String key) {
        load();
        // An absent key reads as the empty string, not null.
        return sharedPrefs.getString(key, "");
    }

    public void setStringWithEncrypt(String key, String value) {
        load();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, SafeEngineUtil.encryptAES(value));
        editor.apply();
    }

    public String getStringWithDecrypt(String key) {
        load();
        // A missing key passes the empty string to decryptAES.
        return SafeEngineUtil.decryptAES(sharedPrefs.getString(key, ""));
    }

    public void setInt(String key, int value) {
        load();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        load();
        // An absent key reads as -1, so a stored -1 cannot be told apart from a missing value.
        return sharedPrefs.getInt(key, -1);
    }

    public String[] getStringList(String key) {
        load();
        // Lists are stored as one comma-joined string; a null or empty value yields null, not an
        // empty array.
        String values = sharedPrefs.getString(key, null);
        String[] result = null;
        if (values != null && values.length() > 0) {
            // String.split drops trailing empty strings, so the trailing comma written by
            // setStringList disappears: "a,b," becomes {"a","b"}.
            result = values.split(",");
        }
        return result;
    }

    public void setStringList(String key, String[] values) {
        load();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Each value is followed by a comma, so {"a","b"} is stored as "a,b," and an empty array
        // as "", which getStringList reads back as null.
        String result = "";
        // A null array writes nothing, so the existing value stays in place.
        if (values != null) {
            for (String value : values) {
                result += value;
                result += ",";
            }
            editor.putString(key, result);
        }
        editor.apply();
    }

    /**
     * 数据迁移操作
     */
    public void initDb() {
        // The sp2sq flag defaults to false, so the migration runs on each call until it has once
        // completed.
        boolean migration = SpUtil.getInstance(SpUtil.context).getBoolean(CommonValue.SP_KEY_SP_TO_SQ);
        if (!migration) {
            String rawLocalData = SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_LOCAL_DATA);
            LocalData localData = new LocalData();
            // The local data is copied even when no value was ever stored under its key.
            localData.setRaw(rawLocalData);
            localDataDao.addData(localData);
            List<String> containerIds = CommonUtil.getContainerIds(SpUtil.context);
            for (int i = 0; i < containerIds.size(); i++) {
                Cert cert = new Cert();
                String containerId = containerIds.get(i);
                cert.setContainerId(containerId);
                // Each key is the CommonValue prefix plus the container ID.
                cert.setPrivateKey(SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_PRIVATE_KEY + containerId));
                cert.setSignCert(SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_SIGN_CERT + containerId));
                cert.setEncryptKey(SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_ENCRYPT_KEY + containerId));
                cert.setEncryptCert(SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_ENCRYPT_CERT + containerId));
                cert.setPin(SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_PIN + containerId));
                cert.setUserInfo(SpUtil.getInstance(SpUtil.context).getStringWithDecrypt(CommonValue.SP_KEY_USER_INFO + containerId));
                certDao.addCert(cert);
            }
            // Set only after every record has been added, so an interrupted migration runs again
            // on the next call.
            SpUtil.getInstance(SpUtil.context).setBoolean(CommonValue.SP_KEY_SP_TO_SQ, true);
        }
    }

    public void saveLocalData(String rawLocalData) {
        // Treated as a single record: an existing one is updated in place, otherwise one is added.
        LocalData localData = localDataDao.getLocalData();
        if (localData == null) {
            localData = new LocalData();
            localData.setRaw(rawLocalData);
            localDataDao.addData(localData);
        } else {
            localData.setRaw(rawLocalData);
            localDataDao.updateData(localData);
        }
    }

    public String getLocalData() {
        LocalData localData = localDataDao.getLocalData();
        // Returns the empty string rather than null when no record exists.
        String localDataStr = "";
        if (localData != null) {
            localDataStr = localData.getRaw();
        }
        return localDataStr;
    }

    public void saveCert(Cert cert) {
        // The container ID is the lookup key, so saving a cert for an existing container goes
        // through updateCert instead of adding a second record.
        Cert storedCert = certDao.getCertByContainerId(cert.getContainerId());
        if (storedCert != null) {
            certDao.updateCert(cert);
        } else {
            certDao.addCert(cert);
        }
    }

    public Cert getCert(String containerId) {
        return certDao.getCertByContainerId(containerId);
    }

    public void deleteCert(String containerId) {
        certDao.deleteCert(containerId);
    }

    public List<Cert> getCertList() {
        return certDao.getAllCertsInUse();
    }

}
