/*
 * Builds goldeneye_db.db by hand in an old schema with raw SQL and stamps an old version number on
 * it. Opening it through DBHelper then runs the upgrade from that version. The checks show that
 * users and ECG records survive. Record files move from a folder named by user to the folder for
 * the user's number 1, the _id of the inserted row. Every stored file path is rewritten to the new
 * folder.
 */
package com.quanotra.micor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanotra.ble.ECGRawInfo;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.micor.FileMgnr;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperUpgradeTest {

    @Test
    public void versionFiveDatabaseUpgradesKeepingUsersRecordsAndFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMgnr files = FileMgnr.getShareInstance(context);
        // The old folder holds one real result file, so the move of files during the upgrade can
        // be seen on disk.
        String oldFolder = files.getFolderPathForUser("Ann");
        new File(oldFolder + "raw").mkdirs();
        assertTrue(new File(oldFolder + "raw/rec1_ECG_RESULT.txt").createNewFile());

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(files.getFolderPathForDB() + "goldeneye_db.db", null);
        // The version 5 schema: users carry height and weight, ECG rows have a Timezone column and
        // TIMESTAMP times, and TABLE_ECG has no RECORD_SN column yet.
        db.execSQL("CREATE TABLE TABLE_USER(_id INTEGER PRIMARY KEY AUTOINCREMENT, USER_USERNAME TEXT, USER_SN TEXT UNIQUE,"
                + " USER_BIRTHDAY TEXT, USER_GENDER TEXT, USER_TIME_FORMAT INTEGER, USER_DATE_FORMAT INTEGER,"
                + " USER_WAVE_FILTER INTEGER, USER_REGISTER_TIME TEXT, USER_HEIGHT FLOAT, USER_WEIGHT FLOAT)");
        db.execSQL("CREATE TABLE TABLE_ECG(_id INTEGER PRIMARY KEY AUTOINCREMENT, USER_USERNAME TEXT, USER_SN TEXT,"
                + " ECG_START_TIME TIMESTAMP, ECG_END_TIME TIMESTAMP, Timezone TEXT DEFAULT TimeZone_UNKNOWN,"
                + " ECG_RAW_FILEPATH TEXT, ECG_RESULT_FILEPATH TEXT UNIQUE, ECG_RESULT_OPT_FILEPATH TEXT,"
                + " ECG_MEAN_HREATRATE INTEGER, ECG_NOTEMSG TEXT)");
        db.execSQL("INSERT INTO TABLE_USER VALUES(1, 'Ann', 'SN-A', '1980-05-06', 'Female', 0, 0, 1, '2020-01-01 10:00:00', 160, 55)");
        // Start 1000 and end 31000 ms make a 30 s record; of its three paths only the result file
        // exists on disk.
        db.execSQL("INSERT INTO TABLE_ECG(USER_USERNAME, USER_SN, ECG_START_TIME, ECG_END_TIME, ECG_RAW_FILEPATH,"
                + " ECG_RESULT_FILEPATH, ECG_RESULT_OPT_FILEPATH, ECG_MEAN_HREATRATE, ECG_NOTEMSG) VALUES(?,?,?,?,?,?,?,?,?)",
                new Object[] {"Ann", "SN-A", 1000L, 31000L, oldFolder + "raw/rec1_ECG_RAW.txt",
                        oldFolder + "raw/rec1_ECG_RESULT.txt", oldFolder + "raw/rec1_ECG_RESULT_OPT.txt", 72, "after run"});
        // setVersion stores SQLite's user_version, the number that DBHelper's upgrade on open
        // starts from.
        db.setVersion(5);
        db.close();

        DBHelper helper = new DBHelper(context, files.getFolderPathForDB());
        // getECGUserInfo returns an untyped list, hence the unchecked cast.
        @SuppressWarnings("unchecked")
        ArrayList<QuanotraUserInfo> users = (ArrayList<QuanotraUserInfo>) helper.getECGUserInfo();
        assertEquals(1, users.size());
        assertEquals("Ann", users.get(0).mName);
        assertEquals(160f, users.get(0).mHeight, 0.01f);

        String newFolder = files.getFolderPathForUser(1);
        assertTrue(new File(newFolder + "raw/rec1_ECG_RESULT.txt").exists());
        // The whole old raw folder is gone, not only the file that moved.
        assertFalse(new File(oldFolder + "raw").exists());

        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT RECORD_SN, ECG_RAW_FILEPATH, ECG_RESULT_FILEPATH, ECG_RESULT_OPT_FILEPATH, ECG_NOTEMSG FROM TABLE_ECG", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // RECORD_SN, absent at version 5, now holds the record's USER_SN.
        assertEquals("SN-A", c.getString(0));
        // All three paths point at the new folder, including the raw and optional files that never
        // existed on disk.
        assertEquals(newFolder + "raw/rec1_ECG_RAW.txt", c.getString(1));
        assertEquals(newFolder + "raw/rec1_ECG_RESULT.txt", c.getString(2));
        assertEquals(newFolder + "raw/rec1_ECG_RESULT_OPT.txt", c.getString(3));
        assertEquals("after run", c.getString(4));
        c.close();
        helper.close();
    }

    /**
     * Version 1 has no height, weight or Timezone columns, keeps times as text and has a
     * TABLE_SLEEP. Opening it runs every upgrade step from there to the current schema.
     */
    @Test
    public void versionOneDatabaseUpgradesThroughEveryStep() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMgnr files = FileMgnr.getShareInstance(context);
        String oldFolder = files.getFolderPathForUser("Bob");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(files.getFolderPathForDB() + "goldeneye_db.db", null);
        db.execSQL("CREATE TABLE TABLE_USER(_id INTEGER PRIMARY KEY AUTOINCREMENT, USER_USERNAME TEXT, USER_SN TEXT UNIQUE,"
                + " USER_BIRTHDAY TEXT, USER_GENDER TEXT, USER_TIME_FORMAT INTEGER, USER_DATE_FORMAT INTEGER,"
                + " USER_WAVE_FILTER INTEGER, USER_REGISTER_TIME TEXT)");
        db.execSQL("CREATE TABLE TABLE_ECG(_id INTEGER PRIMARY KEY AUTOINCREMENT, USER_USERNAME TEXT, USER_SN TEXT,"
                + " ECG_START_TIME TEXT, ECG_END_TIME TEXT, ECG_RAW_FILEPATH TEXT, ECG_RESULT_FILEPATH TEXT UNIQUE,"
                + " ECG_RESULT_OPT_FILEPATH TEXT, ECG_MEAN_HREATRATE INTEGER, ECG_NOTEMSG TEXT)");
        db.execSQL("CREATE TABLE TABLE_SLEEP(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER)");
        // Nine values fill the nine columns, since version 1 users have no height or weight.
        db.execSQL("INSERT INTO TABLE_USER VALUES(1, 'Bob', 'SN-B', '1975-01-02', 'Male', 1, 1, 0, '2015-06-01 09:00:00')");
        db.execSQL("INSERT INTO TABLE_ECG(USER_USERNAME, USER_SN, ECG_START_TIME, ECG_END_TIME, ECG_RAW_FILEPATH,"
                + " ECG_RESULT_FILEPATH, ECG_RESULT_OPT_FILEPATH, ECG_MEAN_HREATRATE, ECG_NOTEMSG) VALUES(?,?,?,?,?,?,?,?,?)",
                new Object[] {"Bob", "SN-B", "2015-06-02 08:00:00", "2015-06-02 08:00:30", oldFolder + "r_ECG_RAW.txt",
                        oldFolder + "r_ECG_RESULT.txt", oldFolder + "r_ECG_RESULT_OPT.txt", 64, ""});
        db.setVersion(1);
        db.close();

        DBHelper helper = new DBHelper(context, files.getFolderPathForDB());
        assertEquals("Bob", ((QuanotraUserInfo) helper.getECGUserInfo().get(0)).mName);
        ECGRawInfo record = (ECGRawInfo) helper.getECGDataWithSN("SN-B").get(0);
        // The text times 08:00:00 and 08:00:30 read back as millisecond values 30000 apart, so the
        // upgrade turns text times into numbers.
        assertEquals(30000, record.mEcgEndTime - record.mEcgStartTime);
        assertEquals("SN-B", record.mRecordSN);
        // The result path is rewritten to the numbered folder although no file was created for it.
        assertEquals(files.getFolderPathForUser(1) + "r_ECG_RESULT.txt", record.mEcgResultFileName);
        assertEquals(64, record.mEcgMeanHR);
        helper.close();
    }
}
