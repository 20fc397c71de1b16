/*
 * Stores users, ECG records and nightly sleep records in an Android SQLite database, and turns
 * rows back into QuanotraUserInfo, ECGRawInfo, SleepDayData and SleepRangeData objects. Users are
 * keyed by device SN. ECG rows carry their owner's SN and file paths, with the unique result path
 * serving as a row key. Sleep rows point at a user's _id and are filed by user and local day.
 * onCreate builds the current schema, onUpgrade walks older databases forward one version at a
 * time, and onOpen rewrites a user list text file. The shared static date formatters fix the text
 * forms that writers store and readers parse back.
 */
package com.quanotra.micor.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.quanotra.ble.ECGRawInfo;
import com.quanotra.ble.GenderTypeEnum;
import com.quanotra.ble.QuanotraAttributes.ETimeZone;
import com.quanotra.ble.QuanotraSleepData;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.micor.DateHelper;
import com.quanotra.micor.FileMgnr;
import com.quanotra.micor.sleep.SleepDayData;
import com.quanotra.micor.sleep.SleepRangeData;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Lint's default-locale warning is silenced for the many String.format calls that build SQL text
 * in this class.
 */
@SuppressLint("DefaultLocale")
public class DBHelper extends AbstractDBHelper {
	
	private static final String TAG = DBHelper.class.getSimpleName();
	
	private static final String DB_NAME = "GOLDENEYE_DB.db";
	/**
	 * Schema version handed to the base helper; onUpgrade's step i moves a database from version i
	 * to i+1, so raising this to 8 needs a matching case 7 there.
	 */
	private static final int VERSION = 7;

	/**
	 * These formatters define the stored text forms: sdf for register times, sdf_day for birthdays
	 * and sleep day keys. SimpleDateFormat keeps working state inside the instance, so these
	 * shared ones must not be used from two threads at once.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat sdf_month = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat sdf_ampm=new SimpleDateFormat("hh:mm a");
	public static final SimpleDateFormat sdf_day_ampm=new SimpleDateFormat("MM-dd hh:mm a");

	public static final String FIELD_DATE = "DATE";
	public static final String FIELD_TESTTIMER = "TESTTIMER";
	/**
	 * Column holding a sleep record's local day as yyyy-MM-dd text; together with UserId it forms
	 * the unique key that decides whether a new sleep record counts as a duplicate.
	 */
	public static final String FIELD_OFFSET_DATE = "OffsetDate";
	////////////////////////////////////////////////////////////////
	private static final String DB_TABLE_HEALTH_USER = "TABLE_USER";
	
	/**
	 * Column names of the user table, in the order initTables declares them; getECGUserInfo reads
	 * that table by position, so this order matters.
	 */
	public interface USER_fields{
		final String USERNAME = "USER_USERNAME";
		final String SN = "USER_SN";
		final String BIRTHDAY = "USER_BIRTHDAY";
		final String GENDER = "USER_GENDER";
		final String TIME_FORMAT = "USER_TIME_FORMAT";
		final String DATE_FORMAT = "USER_DATE_FORMAT";
		final String WAVE_FILTER = "USER_WAVE_FILTER";
		final String REGISTER_TIME = "USER_REGISTER_TIME";
		final String HEIGHT = "USER_HEIGHT";
		final String WEIGHT = "USER_WEIGHT";
	}
	
	////////////////////////////////////////////////////////////////
	private static final String DB_TABLE_HEALTH_ECG = "TABLE_ECG";
	
	/**
	 * ECG table columns; the table also reuses USER_fields.USERNAME and SN for its owner.
	 * RECORD_SN receives the SN at insert and, unlike SN, is not changed by updateECGRecordSN.
	 */
	public interface ECG_fields{
		final String START_TIME = "ECG_START_TIME";
		final String END_TIME   = "ECG_END_TIME";
		final String RAW_FILEPATH = "ECG_RAW_FILEPATH";
		final String RESULT_FILEPATH = "ECG_RESULT_FILEPATH";
		final String RESULT_OPT_FILEPATH = "ECG_RESULT_OPT_FILEPATH";
		final String MEAN_HREATRATE = "ECG_MEAN_HREATRATE";
		final String NOTEMSG = "ECG_NOTEMSG";
		final String RECORD_SN = "RECORD_SN";
	}
	
	////////////////////////////////////////////////////////////////
	private static final String DB_TABLE_HEALTH_MEASURE = "TABLE_HEALTH_MEASURE";
	
	public interface Health_fields{
		final String HEART_RATE = "HEALTH_HEART_RATE";
		final String STRESS     = "HEALTH_STRESS";
		final String BALANCE    = "HEALTH_BALANCE";
		final String ANS_AGE    = "HEALTH_ANS_AGE";
		final String ENERGY     = "HEALTH_ENERGY";
		final String SCORE = "TRAINING_SCORE";
		final String LEVEL = "TRAINING_LEVEL";
		final String MATCHING = "TRAINING_MATCHING";//main item configuration
		final String PERFECT = "TRAINING_PERFECT";
		final String GOOD = "TRAINING_GOOD";
		final String POOR = "TRAINING_POOR";
	}
	
	////////////////////////////////////////////////////////////////
	private static final String DB_TABLE_HEALTH_MEASURE_NOT_UPLOAD = "TABLE_HEALTH_MEASURE_NOT_UPLOAD";
	////////////////////////////////////////////////////////////////
	private static final String DB_TABLE_HEALTH_MEASURE_DAILY_AVG = "TABLE_HEALTH_MEASURE_DAILY_AVG";
	private static final String DB_TABLE_HEALTH_MEASURE_HOURLY_AVG = "TABLE_HEALTH_MEASURE_HOURLY_AVG";
	private static final String DB_TABLE_HEALTH_MEASURE_MONTHLY_AVG = "TABLE_HEALTH_MEASURE_MONTHLY_AVG";
	
    ////////////////////////////////////////////////////////////////
    private static final String DB_TABLE_SLEEP = "TABLE_SLEEP";

	////////////////////////////////////////////////////////////////
	private static final String DB_TABLE_HEALTH_TRAINING = "TABLE_HEALTH_TRAINING";
	
	////////////////////////////////////////////////////////////////
	public static final String USERID = "UserId";	
	/**
	 * Sleep table columns. STARTDATE and ENDDATE hold the record's instants as GMT text, while the
	 * OFFSET_ columns hold the same instants as wall-clock text in the record's own time zone, as
	 * addSleepRecord writes them.
	 */
	public interface Sleep_Fields{
		final String STARTDATE = "StartDate";
		final String ENDDATE = "EndDate";
		final String SLEEPDURATION = "SleepDuration";   //分鐘
		final String SLEEPQUALITY = "SleepQuality";     //百分比
		final String AWAKECOUNT = "AwakeCount";         //次
		final String SLEEPDATA   = "SleepData";         //ENUM
		final String EFFECTIVECOUNT   = "EffectiveCount";         //次
		final String OFFSET_STARTDATE = "OffsetStartDate";         
		final String OFFSET_ENDDATE = "OffsetEndDate";          
	}
    /**
     * Column name shared by the ECG and sleep tables; it stores an ETimeZone constant's text,
     * which the ECG readers turn back with ETimeZone.valueOf.
     */
    public static final String TIMEZONE = "Timezone";
 	/**
 	 * Passes the current schema VERSION and the given path on to AbstractDBHelper.
 	 */
 	public DBHelper(Context context, String path) {
		super(context, VERSION, path);
	}

	/**
	 * Builds the whole current schema in one go, so every table creator must already describe the
	 * newest columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w(TAG, "onCreate");
		initTables(db);
	}

	/**
	 * Each pass of the loop applies the step from version i to i+1 inside its own transaction, and
	 * a step is committed only when its case sets bSuccess. A value of i with no case ends an
	 * empty transaction uncommitted. bEcgRebuilt records that step 4 already ran in this same
	 * call, which changes how step 5 works. Example: going from version 3 to 7 runs i = 3, 4, 5,
	 * 6.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "onUpgrade" );
		String cmd = "";
		boolean bSuccess = false;
		boolean bEcgRebuilt = false;
		for( int i=oldVersion ; i < newVersion ; ++i ) {
			db.beginTransaction();
			bSuccess = false;
			switch(i) {
			// Version 1 to 2 drops the sleep table together with its rows and creates it again in
			// the current layout.
			case 1:
	            cmd = String.format("DROP TABLE IF EXISTS %s", DB_TABLE_SLEEP);
	            db.execSQL(cmd);
	            createTableForSleep(db);
	            bSuccess = true;
				break;
			// Version 2 to 3 appends HEIGHT and WEIGHT to the user table; appended columns go to
			// the end, matching the last two positions getECGUserInfo reads.
			case 2:
				cmd = String.format("ALTER TABLE %s ADD COLUMN %s FLOAT", DB_TABLE_HEALTH_USER, USER_fields.HEIGHT);
				db.execSQL(cmd);
				cmd = String.format("ALTER TABLE %s ADD COLUMN %s FLOAT", DB_TABLE_HEALTH_USER, USER_fields.WEIGHT);
				db.execSQL(cmd);
				bSuccess = true;
				break;
			// Version 3 to 4 again discards every sleep row and recreates the table.
			case 3:
	            cmd = String.format("DROP TABLE IF EXISTS %s", DB_TABLE_SLEEP);
	            db.execSQL(cmd);
	            createTableForSleep(db);
	            bSuccess = true;
				break;
				
			// Version 4 to 5 rebuilds the ECG table. The old table is renamed aside, the current
			// layout is created, and rows are copied over with START_TIME and END_TIME turned from
			// date text into epoch milliseconds. SQLite's strftime('%s', x, 'utc') reads x as
			// local time and gives whole seconds since 1970 in UTC, and the *1000 makes
			// milliseconds. Timezone and RECORD_SN are not in the copy list, so they take their
			// column defaults.
			case 4:
	            cmd = String.format("ALTER TABLE %s RENAME TO %s_old", DB_TABLE_HEALTH_ECG,  DB_TABLE_HEALTH_ECG);
	            db.execSQL(cmd);
	            createTableForECG(db);     
	            cmd = String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s",
	            		DB_TABLE_HEALTH_ECG,
	            		USER_fields.USERNAME,
	                    USER_fields.SN,
	                    ECG_fields.START_TIME,
	                    ECG_fields.END_TIME,
	            		ECG_fields.RAW_FILEPATH,
	            		ECG_fields.RESULT_FILEPATH,
	            		ECG_fields.RESULT_OPT_FILEPATH,
	            		ECG_fields.MEAN_HREATRATE,
	            		ECG_fields.NOTEMSG,
	                    
	                    USER_fields.USERNAME,
	                    USER_fields.SN,
	                    "strftime('%s', " + ECG_fields.START_TIME + ", 'utc')*1000 AS " + ECG_fields.START_TIME,
	                    "strftime('%s', " + ECG_fields.END_TIME + ", 'utc')*1000 AS " + ECG_fields.END_TIME,
	                    ECG_fields.RAW_FILEPATH,
	                    ECG_fields.RESULT_FILEPATH,
	                    ECG_fields.RESULT_OPT_FILEPATH,
	                    ECG_fields.MEAN_HREATRATE,
	                    ECG_fields.NOTEMSG,
	                    DB_TABLE_HEALTH_ECG + "_old");
	            db.execSQL(cmd);
	            bEcgRebuilt = true;
	            bSuccess = true;
				break;
			case 5:
	            if (bEcgRebuilt) {
	                // createTableForECG gave the version 4 step every current column, RECORD_SN
	                // too, so it only needs filling from each row's own SN.
	                db.execSQL(String.format("UPDATE %s SET %s = %s", DB_TABLE_HEALTH_ECG, ECG_fields.RECORD_SN, USER_fields.SN));
	                bSuccess = true;
	                break;
	            }
	            // Without step 4 in this call, the table is rebuilt so RECORD_SN can be added.
	            // SELECT * yields the old columns in their order, and the extra SN AS RECORD_SN
	            // fills the new last column. So the old table must hold exactly the current
	            // columns minus RECORD_SN, in the same order.
	            cmd = String.format("ALTER TABLE %s RENAME TO %s_old_v5", DB_TABLE_HEALTH_ECG,  DB_TABLE_HEALTH_ECG);
	            db.execSQL(cmd);
	            createTableForECG(db);     
	            cmd = String.format("INSERT INTO %s SELECT *, %s as %s from %s", DB_TABLE_HEALTH_ECG, 
	            		USER_fields.SN,
	            		ECG_fields.RECORD_SN, 
	            		DB_TABLE_HEALTH_ECG + "_old_v5");
	            db.execSQL(cmd);
	            bSuccess = true;
				break;
			// Version 6 to 7 moves each user's folder from a name-based path to an id-based one.
			// Only when that rename succeeds does it rewrite the user's ECG file paths, swapping
			// the /name/ segment for /id/. Example: a user named user1 with id 3 turns
			// .../user1/r1.txt into .../3/r1.txt.
			case 6:
				// The db being upgraded is passed down because getWritableDatabase cannot be
				// called from inside onUpgrade.
				ArrayList<QuanotraUserInfo> list = (ArrayList<QuanotraUserInfo>)getECGUserInfo(db);
				FileMgnr fileMgnr = FileMgnr.getShareInstance(mContext);
                if (list != null) {
                    for (QuanotraUserInfo info : list) {
                        String oldPath = fileMgnr.getFolderPathForUser(info.mName);
                        String newPath = fileMgnr.getFolderPathForUser(info.id);
                        // When the folder rename fails, that user's rows keep their old paths, and
                        // the step is still committed.
                        boolean success = FileMgnr.renameFolder(oldPath, newPath);
                        if (success) {
                            ArrayList<ECGRawInfo> ecgInfos = (ArrayList<ECGRawInfo>)getECGDataWithSN(db, info.mSN);
                            if (ecgInfos != null) {
                                // Slashes on both sides make only a whole path segment match, so a
                                // name that also occurs inside a file name is left alone there.
                                String strTarget = "/" + info.mName + "/";
                                String strReplace = "/" + info.id + "/";
                                for (ECGRawInfo ecgInfo : ecgInfos) {
                                    String oldFilePath;
                                    ecgInfo.mEcgRawFileName = ecgInfo.mEcgRawFileName.replace(strTarget, strReplace);

                                    //// resultFilePath is where is the primary key
                                    oldFilePath = ecgInfo.mEcgResultFileName;
                                    ecgInfo.mEcgResultFileName = ecgInfo.mEcgResultFileName.replace(strTarget, strReplace);

                                    ecgInfo.mEcgResultOptFileName = ecgInfo.mEcgResultOptFileName.replace(strTarget, strReplace);

                                    updateECGRecordPath(db, oldFilePath, ecgInfo);
                                }
                            }
                        }
                    }
                }
				bSuccess = true;
				break;
			}
			// Marking the transaction successful before endTransaction is what commits the step;
			// otherwise endTransaction rolls it back.
			if( bSuccess )
				db.setTransactionSuccessful();
			db.endTransaction();			
		}
	}

    /**
     * Rewrites all three paths of the ECG row whose RESULT_FILEPATH equals the old value. That
     * column is UNIQUE, so at most one row changes. It takes the db as an argument so it can run
     * inside onUpgrade's open transaction.
     */
    private void updateECGRecordPath(SQLiteDatabase db, String oldResultFilePath, ECGRawInfo ecgInfo) {
        String cmd = String.format("UPDATE %s SET %s = ?, %s = ?, %s = ? WHERE %s = ?", 
                                   DB_TABLE_HEALTH_ECG,
                                   ECG_fields.RAW_FILEPATH,
                                   ECG_fields.RESULT_FILEPATH,
                                   ECG_fields.RESULT_OPT_FILEPATH,
                                   ECG_fields.RESULT_FILEPATH);
        db.execSQL(cmd, new Object[] {ecgInfo.mEcgRawFileName, ecgInfo.mEcgResultFileName,
                                      ecgInfo.mEcgResultOptFileName, oldResultFilePath});
    }

    /**
     * After the base work, writes UserList.txt with one line per user, the id and name separated
     * by a tab, replacing any earlier file. A write failure is only logged, so opening the
     * database still goes ahead.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        ArrayList<QuanotraUserInfo> list = (ArrayList<QuanotraUserInfo>)getECGUserInfo(db);
        FileMgnr fileMgnr = FileMgnr.getShareInstance(mContext);
        if (list != null) {
            try {
                // The folder path is joined straight to the file name, so getFolderPathForDB must
                // end with a separator.
                PrintWriter writer = new PrintWriter(fileMgnr.getFolderPathForDB() + "UserList.txt", "UTF-8");
                for (QuanotraUserInfo info : list) {
                    writer.println(info.id + "\t" + info.mName);
                }
                writer.close();
            } catch (Exception e) {
                Log.w(TAG, String.format("Create user list failed.[%s]", e.getMessage()));
            }
        }
    }

    /**
     * Creates the sleep, user and ECG tables for a fresh database. Each name array is matched by
     * index with its type array, so adding a column means adding to both at the same position.
     */
    private void initTables(SQLiteDatabase db) {
        createTableForSleep(db);
        
        //HealthUser Table
        String HealthUserFields[] = {
                USER_fields.USERNAME,
                USER_fields.SN,
                USER_fields.BIRTHDAY,
                USER_fields.GENDER,
                USER_fields.TIME_FORMAT,
                USER_fields.DATE_FORMAT,
                USER_fields.WAVE_FILTER,
                USER_fields.REGISTER_TIME,
                USER_fields.HEIGHT,
                USER_fields.WEIGHT,
        };
        
        // SN is UNIQUE, so a second user with the same device SN cannot be stored.
        String HealthUserTypeFields[] = {
        		"TEXT",
        		"TEXT UNIQUE",
        		"TEXT",
        		"TEXT",
        		"INTEGER",
        		"INTEGER",
        		"INTEGER",
        		"TEXT",
        		"FLOAT",
        		"FLOAT",
        };
        createTable(db,DB_TABLE_HEALTH_USER, HealthUserFields, HealthUserTypeFields);       

        createTableForECG(db);     
    }
    /**
     * Builds the ECG table in its current layout; onUpgrade calls it during rebuilds too, so its
     * column order is what step 5's SELECT * copy must match. RESULT_FILEPATH is UNIQUE, which
     * lets updateECGRecordPath and updateECGRecordNote use it as a row key.
     */
    private void createTableForECG(SQLiteDatabase db) {
    	 //HealthECG Table
        String HealthECGFields[] = {
                USER_fields.USERNAME,
                USER_fields.SN,
                ECG_fields.START_TIME,
                ECG_fields.END_TIME,
                "Timezone",
                ECG_fields.RAW_FILEPATH,
                ECG_fields.RESULT_FILEPATH,
                ECG_fields.RESULT_OPT_FILEPATH,
                ECG_fields.MEAN_HREATRATE,
                ECG_fields.NOTEMSG,
                ECG_fields.RECORD_SN,
        };
        
        // Rows inserted without a Timezone value get the default built from
        // ETimeZone.TimeZone_UNKNOWN, since the readers always pass this column to
        // ETimeZone.valueOf.
        String HealthECGTypeFields[] = {
        		"TEXT",
        		"TEXT",
        		"TIMESTAMP",
        		"TIMESTAMP",
        		"TEXT DEFAULT " +  ETimeZone.TimeZone_UNKNOWN.toString(),
        		"TEXT",
        		"TEXT UNIQUE",
        		"TEXT",
        		"INTEGER",
        		"TEXT",
        		"TEXT"
        };
           
        createTable(db,DB_TABLE_HEALTH_ECG, HealthECGFields, HealthECGTypeFields);
	}
    /**
     * UserId refers to the user table's _id. The index idx_sleep over UserId and OffsetDate is the
     * key that addSleepRecord's conflict-ignoring insert runs against.
     */
    private void createTableForSleep(SQLiteDatabase db) {
        String tableName = DB_TABLE_SLEEP;
        String[] fields = {
            USERID, 
            Sleep_Fields.STARTDATE,
            Sleep_Fields.ENDDATE,
            Sleep_Fields.SLEEPDURATION,
            Sleep_Fields.SLEEPQUALITY,
            Sleep_Fields.AWAKECOUNT,
            Sleep_Fields.SLEEPDATA,
            Sleep_Fields.EFFECTIVECOUNT,
            TIMEZONE,
            Sleep_Fields.OFFSET_STARTDATE,
            Sleep_Fields.OFFSET_ENDDATE,
            FIELD_OFFSET_DATE,
        };
        String[] fieldsType = {
        		"INTEGER",
        		"DATETIME",
        		"DATETIME",
        		"INTEGER",
        		"INTEGER",
        		"INTEGER",
        		"BLOB",
        		"INTEGER",
        		"TEXT",
        		"DATETIME",
        		"DATETIME",
        		"DATETIME",
        };
        String[] foreignKey = {USERID};
        String foreignTable = DB_TABLE_HEALTH_USER;
        String[] foreignField = {BaseColumns._ID};
        createTable(db, tableName, fields, fieldsType, foreignKey, foreignTable, foreignField);

        String uniqueKey[] = {USERID, FIELD_OFFSET_DATE};
            createUniqueIndex(db, DB_TABLE_SLEEP, "idx_sleep", uniqueKey);
	}	
    
    /**
     * Reads every user through the writable database by delegating to the overload that takes a
     * db.
     */
    @Override
    public ArrayList<?> getECGUserInfo() {
    	ArrayList<QuanotraUserInfo> mQuanotraUserInfos = new ArrayList<QuanotraUserInfo>();
        return (ArrayList<QuanotraUserInfo>)getECGUserInfo(getWritableDatabase());
    }
	
    /**
     * Returns every user row, or an empty list when the table is empty. Columns are read by
     * position: 0 is the id, 1 the name, 2 the SN, 3 the birthday, 4 the gender, 5 to 7 the three
     * format settings, 8 the register time, 9 the height and 10 the weight.
     */
    public ArrayList<?> getECGUserInfo(SQLiteDatabase db) {    	
    	ArrayList<QuanotraUserInfo> mQuanotraUserInfos = new ArrayList<QuanotraUserInfo>();
    	QuanotraUserInfo quanotraUserInfo;
    	String name;
    	String SN;
    	String gender;
    	Date birthday = null;
    	long   id;
    	
    	int timeFormat;
    	int dateFormat;
		int waveFilter;
    	float height;
    	float weight;
    	
    	Date registerTime = null;
    	String statement = "SELECT * FROM " + DB_TABLE_HEALTH_USER;	
    	Cursor c = db.rawQuery(statement, null );  

		if( c != null && c.getCount() != 0 ) { 
			while (c != null && c.moveToNext() ) {
				
				id = c.getLong(0);
				name = c.getString(1);
				SN = c.getString(2);
				birthday = null;
				registerTime = null;
				// Both dates parse inside one try, so a bad birthday string also leaves
				// registerTime null; the user is still built, with null dates.
				try {
					birthday = sdf_day.parse(c.getString(3));                         
					registerTime = sdf.parse(c.getString(8));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				gender = c.getString(4);
				timeFormat = c.getInt(5);
				dateFormat = c.getInt(6);
				waveFilter = c.getInt(7);
				height = c.getFloat(9);
				weight = c.getFloat(10);
				// GenderTypeEnum.valueOf needs the stored text to name a constant exactly, as
				// addNewUser writes it with toString; any other text throws and ends the read.
				quanotraUserInfo = new QuanotraUserInfo(id, name, SN, birthday, GenderTypeEnum.valueOf(gender), timeFormat, 
												  dateFormat, waveFilter, registerTime, height, weight); 
				
				mQuanotraUserInfos.add(quanotraUserInfo);
			
			}//while
		}//if
		c.close();
        return mQuanotraUserInfos;
	}
    
    /**
     * Uses the same row mapping as the list reader, but for one SN, and returns null when no user
     * has that SN. Because SN is UNIQUE, the loop sees at most one row. The SN argument fills the
     * object instead of column 2.
     */
    public QuanotraUserInfo getECGUserInfo(String SN) {    	
    	QuanotraUserInfo quanotraUserInfo = null;
    	String name;
    	String gender;
    	Date birthday = null;
    	long   id;
    	
    	int timeFormat;
    	int dateFormat;
		int waveFilter;
    	float height;
    	float weight;
    	
    	SQLiteDatabase db = getWritableDatabase();
    	Date registerTime = null;
    	String statement = String.format("SELECT * FROM %s WHERE %s = ?",
                         DB_TABLE_HEALTH_USER,
                         USER_fields.SN
                        );	
    	Cursor c = db.rawQuery(statement, new String[] {String.valueOf(SN)} );  

		if( c != null && c.getCount() != 0) { 
			while (c != null && c.moveToNext() ) {
				
				id = c.getLong(0);
				name = c.getString(1);
				birthday = null;
				registerTime = null;
				try {
					birthday = sdf_day.parse(c.getString(3));                         
					registerTime = sdf.parse(c.getString(8));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				gender = c.getString(4);
				timeFormat = c.getInt(5);
				dateFormat = c.getInt(6);
				waveFilter = c.getInt(7);
				height = c.getFloat(9);
				weight = c.getFloat(10);
				quanotraUserInfo = new QuanotraUserInfo(id, name, SN, birthday, GenderTypeEnum.valueOf(gender), timeFormat, dateFormat, waveFilter, registerTime, height, weight); 
			}//while
		}//if
		c.close();
        return quanotraUserInfo;
	}
	
	/**
	 * Reads every ECG row by column name rather than by position, so column order does not matter
	 * here. A stored null note comes back as null, unlike in getECGDataWithSN.
	 */
	@Override
    public ArrayList<?> getECGRawInfo() {
		ArrayList<ECGRawInfo> mECGRawInfos = new ArrayList<ECGRawInfo>();
		SQLiteDatabase db = getWritableDatabase();     
		Cursor c = db.rawQuery("SELECT * FROM " + DB_TABLE_HEALTH_ECG, null );		
   		if( c != null && c.getCount() != 0 ) { 
			while (c != null && c.moveToNext() ) {
				int id = c.getInt(c.getColumnIndex("_id"));
				
				String name = c.getString(c.getColumnIndex(USER_fields.USERNAME));
				String SN =  c.getString(c.getColumnIndex(USER_fields.SN));
				long start_time  =  c.getLong(c.getColumnIndex(ECG_fields.START_TIME));   
				long end_time  =  c.getLong(c.getColumnIndex(ECG_fields.END_TIME));   
				
				String raw_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RAW_FILEPATH));      
				String result_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RESULT_FILEPATH));      
				String result_opt_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RESULT_OPT_FILEPATH));    
				int meanHR  =  c.getInt(c.getColumnIndex(ECG_fields.MEAN_HREATRATE));  
				String note_msg  =  c.getString(c.getColumnIndex(ECG_fields.NOTEMSG));   

				// A Timezone text that names no ETimeZone constant makes valueOf throw, which
				// stops the whole read.
				ETimeZone timeZone = ETimeZone.valueOf(c.getString(c.getColumnIndex(TIMEZONE)));	
				String recordSN =  c.getString(c.getColumnIndex(ECG_fields.RECORD_SN));
				ECGRawInfo ecgRawInfo = new ECGRawInfo(name, SN, start_time, end_time,
						                            raw_file_name, result_file_name,
						                            result_opt_file_name, note_msg,
                                                    meanHR, 0, timeZone, recordSN) ;
					//add data to ArrayList
					mECGRawInfos.add(ecgRawInfo);
			}//while
		}//if
		c.close();
        return mECGRawInfos;	
	}
	
	//Add  new user
	public void addNewUser(QuanotraUserInfo quanotraUserInfos) {

		// Dates are stored as text in the sdf_day and sdf forms that getECGUserInfo parses back.
		// insert returns -1 when it fails, for example on a duplicate SN, and that value then
		// becomes the object's id.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		
		values.put(USER_fields.USERNAME, quanotraUserInfos.mName);//NAME
		values.put(USER_fields.SN, quanotraUserInfos.mSN);//SN
		values.put(USER_fields.BIRTHDAY, sdf_day.format(quanotraUserInfos.mBirthday));//BIRTHDAY
		values.put(USER_fields.GENDER, quanotraUserInfos.mGender.toString());//GENDER
		values.put(USER_fields.HEIGHT, quanotraUserInfos.mHeight);//Height
		values.put(USER_fields.WEIGHT, quanotraUserInfos.mWeight);//Weight
		values.put(USER_fields.TIME_FORMAT, quanotraUserInfos.mTimeFormat);//mTimeFormat
		values.put(USER_fields.DATE_FORMAT, quanotraUserInfos.mDateFormat);//mDateFormat
		values.put(USER_fields.WAVE_FILTER, quanotraUserInfos.mWaveFilter);//mWaveFilter
		values.put(USER_fields.REGISTER_TIME, sdf.format(quanotraUserInfos.mRegisterTime));//mRegisterTime
		
		long id = db.insert(DB_TABLE_HEALTH_USER, null, values);
		quanotraUserInfos.id = id;
		

	}
	//Add  new ECG Record
	public void addNewECGRecord(ECGRawInfo ecgRawInfos) {	
		// RECORD_SN starts out equal to SN, and later SN changes made through updateECGRecordSN
		// leave it as the SN the record was made under. A RESULT_FILEPATH that is already present
		// makes the insert fail, since that column is UNIQUE.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		
		values.put(USER_fields.USERNAME, ecgRawInfos.mName);
		values.put(USER_fields.SN, ecgRawInfos.mSN);
		values.put(ECG_fields.START_TIME, ecgRawInfos.mEcgStartTime);
		values.put(ECG_fields.END_TIME, ecgRawInfos.mEcgEndTime);
		values.put(TIMEZONE, ecgRawInfos.mTimeZone.toString());
		values.put(ECG_fields.RAW_FILEPATH, ecgRawInfos.mEcgRawFileName);
		values.put(ECG_fields.RESULT_FILEPATH, ecgRawInfos.mEcgResultFileName);
		values.put(ECG_fields.RESULT_OPT_FILEPATH, ecgRawInfos.mEcgResultOptFileName);
		values.put(ECG_fields.MEAN_HREATRATE, ecgRawInfos.mEcgMeanHR);
		values.put(ECG_fields.NOTEMSG, ecgRawInfos.mEcgNoteMsg);
		values.put(ECG_fields.RECORD_SN, ecgRawInfos.mSN);
        db.insert(DB_TABLE_HEALTH_ECG, null, values);

	}

	/**
	 * Returns a list with at most one ECG record for the SN, or an empty list. The query has no
	 * WHERE clause. It groups rows by SN, keeps the group whose HAVING SN = ? matches the one
	 * bound argument, orders by ROWID descending and limits the result to one row.
	 */
	@Override
	public ArrayList<?> getLatestDataWithSN(String SN) {

		ArrayList<ECGRawInfo> mECGRawInfos = new ArrayList<ECGRawInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(DB_TABLE_HEALTH_ECG, 
							null, 
							null, 
							new String[] {String.valueOf(SN)}, 
							USER_fields.SN, 
							USER_fields.SN + " = ?",	
							"ROWID desc", 
							"1");
		// The single row is read in place; moveToFirst is needed because a fresh cursor sits
		// before the first row.
		if( c != null && c.getCount() > 0 ) { 
			c.moveToFirst();
				String name = c.getString(c.getColumnIndex(USER_fields.USERNAME));
				long start_time  =  c.getLong(c.getColumnIndex(ECG_fields.START_TIME));   
				long end_time  =  c.getLong(c.getColumnIndex(ECG_fields.END_TIME));   
				
				String raw_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RAW_FILEPATH));//ECG_RAW_FILEPATH
				String result_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RESULT_FILEPATH));//ECG_RESULT_FILEPATH
				String result_opt_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RESULT_OPT_FILEPATH));    
				int meanHR  =  c.getInt(c.getColumnIndex(ECG_fields.MEAN_HREATRATE));	
				String note_msg  =  c.getString(c.getColumnIndex(ECG_fields.NOTEMSG));  
				ETimeZone timeZone = ETimeZone.valueOf(c.getString(c.getColumnIndex(TIMEZONE)));
				String recordSN = c.getString(c.getColumnIndex(ECG_fields.RECORD_SN));
				//transfer data
				ECGRawInfo ecgRawInfo = new ECGRawInfo(name, SN, start_time, end_time,
			                            raw_file_name, result_file_name,
			                            result_opt_file_name, note_msg,
                                        meanHR, 0, timeZone, recordSN) ;
				
				//add data to ArrayList
				mECGRawInfos.add(ecgRawInfo);
		}
		c.close();
        return mECGRawInfos;	
	}
	
	/**
	 * Delegates to the db overload with the writable database.
	 */
	@Override
    public ArrayList<?> getECGDataWithSN(String SN) {

		return (ArrayList<ECGRawInfo>)getECGDataWithSN(getWritableDatabase(), SN);
	}
	/**
	 * Returns all ECG rows whose SN equals the given one, reading by column name and turning a
	 * null note into "". It takes a db so onUpgrade can call it on the database being upgraded.
	 * The SN argument, not the row's column, fills each ECGRawInfo's SN.
	 */
	public ArrayList<?> getECGDataWithSN(SQLiteDatabase db, String SN) {
        ArrayList<ECGRawInfo> mECGRawInfos = new ArrayList<ECGRawInfo>();

        Cursor c = db.rawQuery("SELECT * FROM " + DB_TABLE_HEALTH_ECG + " WHERE " + USER_fields.SN + " = ?", new String[] {String.valueOf(SN)} );  
        if( c != null && c.getCount() != 0 ) { 
			while (c != null && c.moveToNext() ) {
				int id = c.getInt(c.getColumnIndex("_id"));
				
				String name = c.getString(c.getColumnIndex(USER_fields.USERNAME));
				long start_time  =  c.getLong(c.getColumnIndex(ECG_fields.START_TIME));//ECG_START_TIME   
				long end_time  =  c.getLong(c.getColumnIndex(ECG_fields.END_TIME));//ECG_END_TIME   
				
				String raw_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RAW_FILEPATH));//ECG_RAW_FILEPATH      
				String result_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RESULT_FILEPATH));//ECG_RESULT_FILEPATH     
				String result_opt_file_name  =  c.getString(c.getColumnIndex(ECG_fields.RESULT_OPT_FILEPATH));     
				int meanHR  =  c.getInt(c.getColumnIndex(ECG_fields.MEAN_HREATRATE));//ECG_MEAN_HREATRATE    
				String note_msg  =  c.getString(c.getColumnIndex(ECG_fields.NOTEMSG));//ECG_NOTEMSG  
				ETimeZone timeZone = ETimeZone.valueOf(c.getString(c.getColumnIndex(TIMEZONE)));	
				String recordSN = c.getString(c.getColumnIndex(ECG_fields.RECORD_SN));
				//transfer data
				ECGRawInfo ecgRawInfo = new ECGRawInfo(name, SN, start_time, end_time,
			                            raw_file_name, result_file_name,
			                            result_opt_file_name, (note_msg == null) ? "" : note_msg,
                                        meanHR, 0, timeZone, recordSN);
				
				//add data to ArrayList
				mECGRawInfos.add(ecgRawInfo);

			}//while
		}//if	
	   c.close();
       return mECGRawInfos;	
		
	}

	/**
	 * Moves every ECG row from oldSN to newSN by rewriting SN only, leaving RECORD_SN as it was.
	 * changeDeviceWithSN does the same for the user row, so moving a user to a new device takes
	 * both calls to keep the two tables linked by SN.
	 */
	public void updateECGRecordSN(String oldSN, String newSN) {
		 SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
				 				    DB_TABLE_HEALTH_ECG,
                       	
                                    USER_fields.SN,
                                    
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {newSN, oldSN});
	}

	/**
	 * Rewrites the user's SN. Since SN is UNIQUE, a newSN already held by another user makes
	 * execSQL throw a constraint exception.
	 */
	public void changeDeviceWithSN(String oldSN, String newSN) {
		 SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
				 				    DB_TABLE_HEALTH_USER,
                                    
                                    USER_fields.SN,
                                    
                                    USER_fields.SN);
		 
		 db.execSQL(cmd, new Object[] {newSN, oldSN});
				
	}

	/**
	 * Renames the user row only; ECG rows keep the USERNAME they were stored with.
	 */
	public void changeUserNameWithSN(String SN, String newUserName) {
		 SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
				 					DB_TABLE_HEALTH_USER,
                                    USER_fields.USERNAME,
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {newUserName, SN});
	}

	/**
	 * The date is formatted into the SQL text as yyyy-MM-dd, the form getECGUserInfo parses; only
	 * the SN is bound.
	 */
	public void changeBirthdayWithSN(String SN, Date newBirthday) {
		SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = '%s' WHERE %s = ?", 
                                    DB_TABLE_HEALTH_USER,
                                    USER_fields.BIRTHDAY,
                        	        sdf_day.format(newBirthday),
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {SN});
		
	}

	/**
	 * The gender goes into the SQL as its toString text, which getECGUserInfo later hands to
	 * GenderTypeEnum.valueOf.
	 */
	public void changeGenderWithSN(String SN, GenderTypeEnum newGender) {
		SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = '%s' WHERE %s = ?", 
                                    DB_TABLE_HEALTH_USER,
                                    USER_fields.GENDER,
                                    newGender.toString(),
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {SN});
	}

	public void changeHeightWithSN(String SN, float newHeight) {
		SQLiteDatabase db = getWritableDatabase();
		 // The height is bound as a number, so no locale's decimal comma reaches the SQL.
		 String cmd = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
                                    DB_TABLE_HEALTH_USER,
                                    USER_fields.HEIGHT,
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {newHeight, SN});		
	}

	public void changeWeightWithSN(String SN, float newWeight) {
		SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
                                    DB_TABLE_HEALTH_USER,
                                    USER_fields.WEIGHT,
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {newWeight, SN});		
		
	}

	/**
	 * The int is written into the SQL text with %d while the SN is bound; when no user has that
	 * SN, the table stays unchanged.
	 */
	public void changeTimeFormatWithSN(String SN, int newTimeFormat) {
		SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = %d WHERE %s = ?", 
                                    DB_TABLE_HEALTH_USER,
                                    USER_fields.TIME_FORMAT,
                                    newTimeFormat,
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {SN});
	}

	public void changeDateFormatWithSN(String SN, int newDateFormat) {
		SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = %d WHERE %s = ?", 
                                    DB_TABLE_HEALTH_USER,
                                    USER_fields.DATE_FORMAT,
                                    newDateFormat,
                                    USER_fields.SN);
		 db.execSQL(cmd, new Object[] {SN});
	}

	/**
	 * Unlike the other setters, this one takes the value first and the SN second. The int is
	 * quoted as text, and the column's INTEGER affinity stores text such as '3' as the integer 3.
	 */
	public void changeWaveFilterWithSN(int waveFilter, String sn) {
        SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = '%s' WHERE %s = ?", 
                DB_TABLE_HEALTH_USER,
                USER_fields.WAVE_FILTER,
                waveFilter,
                USER_fields.SN);
       db.execSQL(cmd, new Object[] {sn});		
	}
	
	/**
	 * Returns the lowest _id among users with this SN, or -1 when there is none; this id is the
	 * value sleep records keep in UserId.
	 */
	public long getUserIdWithSN(String SN)
	{
		 String TABLE = DB_TABLE_HEALTH_USER;
         String[] columns   = {BaseColumns._ID};
         String selection   = USER_fields.SN + " = ?";
         String[] selectionArgs = {SN};
         String groupBy = null;
         String having = null;
         String orderBy = BaseColumns._ID + " asc";
         String limit = null;	
         long result = -1;
         
 		SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
		c = db.query(TABLE, 
			         columns, 
			         selection, 
			         selectionArgs, 
			         groupBy, 
			         having, 
			         orderBy,
			         limit);
		if (c != null){
		   if (c.getCount() != 0) {
			   c.moveToFirst();
			   result = c.getLong(c.getColumnIndex(BaseColumns._ID));
		    }
		    c.close();
		}
        return result;
	}
	
	/**
	 * Sets the note on the ECG row found by its UNIQUE result path; when no row matches, nothing
	 * changes.
	 */
	public void updateECGRecordNote(String ecgResultFilePath, String note) {
		SQLiteDatabase db = getWritableDatabase();
		 String cmd = String.format("UPDATE %s SET %s = ? WHERE %s = ?", 
				 				    DB_TABLE_HEALTH_ECG,
                       	
                                    ECG_fields.NOTEMSG,
                                    
                                    ECG_fields.RESULT_FILEPATH);
		 db.execSQL(cmd, new Object[] {note, ecgResultFilePath});
	}

	/**
	 * Removes the user and every ECG row stored under the same SN. Sleep rows are keyed by the
	 * user's _id and are not touched here.
	 */
	public void deleteECGUserInfo(QuanotraUserInfo quanotraUserInfos) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DB_TABLE_HEALTH_USER, USER_fields.SN + "=?", new String[] {quanotraUserInfos.mSN});
		db.delete(DB_TABLE_HEALTH_ECG, USER_fields.SN + "=?", new String[] {quanotraUserInfos.mSN});
	}

	/**
	 * Deletes ECG rows by raw file path, not by the result path that serves as the key elsewhere.
	 */
	public void deleteECGRecord(ECGRawInfo ecgRawInfos) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DB_TABLE_HEALTH_ECG, ECG_fields.RAW_FILEPATH + "=?", new String[] {ecgRawInfos.mEcgRawFileName});
		
	}

    /**
     * Prints the byte's eight bits from highest to lowest. 5 prints 00000101 and -1 prints
     * 11111111, because masking with 1 after each shift keeps one bit even when a negative value
     * is sign-extended.
     */
    public static void byteToBit(byte b) {
    
       System.out.println
        (""
        +(byte)((b>>7) & 0x1) 
        +(byte)((b>>6) & 0x1) 
        +(byte)((b>>5) & 0x1) 
        +(byte)((b>>4) & 0x1) 
        +(byte)((b>>3) & 0x1) 
        +(byte)((b>>2) & 0x1) 
        +(byte)((b>>1) & 0x1) 
        +(byte)((b>>0) & 0x1) 
        );
 
    }

    /**
     * Each record is stored three ways: start and end as GMT text, the same instants as wall-clock
     * text in the record's own zone, and OffsetDate as that zone's calendar day of the end time.
     * So a night that ends the next morning is filed under that morning's day. Example: an end at
     * 2024-03-05 06:30 in the record's zone gives OffsetDate 2024-03-05 whatever the GMT date is.
     * mSinceSec and mEndSec go straight into Date, which takes milliseconds.
     */
    public void addSleepRecord(SQLiteDatabase db, long userId, QuanotraSleepData sleepData) {
    	SimpleDateFormat sdf_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	sdf_utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat sdf_offset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf_offset.setTimeZone(TimeZone.getTimeZone(sleepData.eTimeZone.getFormat()));
        SimpleDateFormat sdf_offset_date = new SimpleDateFormat("yyyy-MM-dd");
        sdf_offset_date.setTimeZone(TimeZone.getTimeZone(sleepData.eTimeZone.getFormat()));
        Date sinceDate = new Date(sleepData.mSinceSec);
        Date endDate = new Date(sleepData.mEndSec);
        
        ContentValues values = new ContentValues();
        values.put(USERID, userId);
        values.put(Sleep_Fields.STARTDATE, sdf_utc.format(sinceDate));
        values.put(Sleep_Fields.ENDDATE, sdf_utc.format(endDate));
        values.put(Sleep_Fields.OFFSET_STARTDATE, sdf_offset.format(sinceDate));
        values.put(Sleep_Fields.OFFSET_ENDDATE, sdf_offset.format(endDate));
        values.put(FIELD_OFFSET_DATE, sdf_offset_date.format(endDate));
        values.put(Sleep_Fields.SLEEPDURATION, sleepData.mTotalBedTime);
        values.put(Sleep_Fields.SLEEPQUALITY, sleepData.mEfficiency);
        values.put(Sleep_Fields.AWAKECOUNT, sleepData.mAwakenCount);
        values.put(Sleep_Fields.SLEEPDATA, sleepData.mSleepData);
		values.put(Sleep_Fields.EFFECTIVECOUNT, sleepData.mSleepEffectiveCount);
		values.put(TIMEZONE, sleepData.eTimeZone.toString());
        
        // Existing days are kept; only today's record is overwritten below
        db.insertWithOnConflict(DB_TABLE_SLEEP, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        SimpleDateFormat sdf_current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
			// Reparsing the zone's wall-clock text in the default zone gives a Date whose fields
			// show that wall clock, and that is what DateHelper.getDayDiff compares with now.
			Date d = sdf_current.parse(sdf_offset.format(endDate));
            if (DateHelper.getDayDiff(new Date(), d) == 0) {
                // The where clause is built as text, with the id as a number and the day in
                // quotes, matching the unique key the insert above just met.
                String where = USERID + " = " + userId
                               + " AND " + FIELD_OFFSET_DATE + " = '" + sdf_offset_date.format(endDate) + "'";
                db.update(DB_TABLE_SLEEP, values, where, null);
            }
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Same as the db overload, run on the writable database.
	 */
	public void addSleepRecord(long userId, QuanotraSleepData sleepData) {
        addSleepRecord(getWritableDatabase(), userId, sleepData);
    }
    
    /**
     * Returns the one record filed under the given day, or null when none exists or its stored
     * times fail to parse. The day key comes from sdf_day in the device's default zone and must
     * equal OffsetDate exactly. The unique key allows at most one row, so only the first is read.
     */
    public SleepDayData getSleepRecords(long userId, Date date) {
        SQLiteDatabase db = getWritableDatabase();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        
        String idxTime = sdf_day.format(cal.getTime());

        SleepDayData result = null;
        String [] columns = {
                Sleep_Fields.SLEEPDURATION,
                Sleep_Fields.SLEEPQUALITY,
                Sleep_Fields.AWAKECOUNT,
                Sleep_Fields.SLEEPDATA, 
                Sleep_Fields.EFFECTIVECOUNT,
                Sleep_Fields.OFFSET_STARTDATE,
                Sleep_Fields.OFFSET_ENDDATE,
        };

        String selection = USERID + " = " + userId + " AND " + FIELD_OFFSET_DATE + " = ?";
        String[] selectionArgs = {idxTime};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor c = db.query(DB_TABLE_SLEEP, 
                            columns,
                            selection,
                            selectionArgs,
                            groupBy,
                            having,
                            orderBy,
                            limit
                            );

        if (c != null && c.getCount() != 0 ) {
            // On a fresh cursor, moveToNext lands on the first row.
            c.moveToNext();

            SimpleDateFormat sdf_current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date startDate = sdf_current.parse(c.getString(c.getColumnIndex(Sleep_Fields.OFFSET_STARTDATE)));
                Date endDate = sdf_current.parse(c.getString(c.getColumnIndex(Sleep_Fields.OFFSET_ENDDATE)));
                int totalBedTime = c.getInt(c.getColumnIndex(Sleep_Fields.SLEEPDURATION));
                int toss = c.getInt(c.getColumnIndex(Sleep_Fields.AWAKECOUNT));
                int quality = c.getInt(c.getColumnIndex(Sleep_Fields.SLEEPQUALITY));
                byte[] sleepData = c.getBlob(c.getColumnIndex(Sleep_Fields.SLEEPDATA));
                int effectiveCount = c.getInt(c.getColumnIndex(Sleep_Fields.EFFECTIVECOUNT));
                result = new SleepDayData(startDate, endDate, totalBedTime, toss, quality, sleepData, effectiveCount);
            } catch (ParseException e) {
                e.printStackTrace();
            } 
        }
        if (c != null)
            c.close();
        return result;
    }

    /**
     * Ranges longer than 31 days, as DateHelper.getDayDiff counts them, get one averaged entry per
     * month; shorter ones get one entry per day. When records exist, the best night in the whole
     * range is looked up separately and stored as bestDate and as text in best. Returns null when
     * the range has no records, and then no best-day lookup runs.
     */
    public SleepRangeData getSleepRecords(long userId, Date startDate, Date endDate) {
        SleepRangeData result;
        if (DateHelper.getDayDiff(startDate, endDate) > 31) {
            result = getSleepMonthRecords(userId, startDate, endDate);
        } else {
            result = getSleepDayRecords(userId, startDate, endDate);
        }

        if (result != null) {
            result.bestDate = getBestSleepDay(userId, startDate, endDate);

            if (result.bestDate != null) {
                result.best = DateHelper.getStringOfDay(result.bestDate);
            }
        }
        
        return result;
    }

    /**
     * Builds per-day lists counted from the range start. idx is the seconds between OffsetDate and
     * beginTime divided by 86400, so with beginTime 2024-03-01 a row for 2024-03-04 gets idx 3.
     * Days without a row are padded with -1 in both lists, so each list position stays equal to
     * its day offset.
     */
    private SleepRangeData getSleepDayRecords(long userId, Date startDate, Date endDate) {
    	SQLiteDatabase db = getWritableDatabase();

        String beginTime = sdf_day.format(startDate);
		String endTime = sdf_day.format(endDate);
        
        // The doubled %% leaves a literal % in the SQL for strftime's format argument.
        String idxColumn = String.format("(strftime('%%s', %s) - strftime('%%s', '%s')) / (24*60*60) AS idx", FIELD_OFFSET_DATE, beginTime);
        SleepRangeData result = null;
        String [] columns = {
                Sleep_Fields.SLEEPDURATION,
                Sleep_Fields.SLEEPQUALITY,
                Sleep_Fields.AWAKECOUNT,
                idxColumn,
        };

        // The BETWEEN bounds are yyyy-MM-dd text compared as strings against OffsetDate; the
        // fixed-width format keeps string order equal to date order, and both ends are included.
        String selection = USERID + " = " + userId + " AND " + FIELD_OFFSET_DATE + " BETWEEN ? AND ?";
        String[] selectionArgs = {beginTime, endTime};
        String groupBy = null;
        String having = null;
        String orderBy = "idx asc";
        String limit = null;

        Cursor c = db.query(DB_TABLE_SLEEP, 
                            columns,
                            selection,
                            selectionArgs,
                            groupBy,
                            having,
                            orderBy,
                            limit
                            );

        if (c != null && c.getCount() != 0 ) {
            result = new SleepRangeData();
            int count = 0;
            int num_data = 0;
            int sum_sleepDuration = 0;
            int sum_quality = 0;
            
            while ( c != null && c.moveToNext() ) {
                int sleepDuration = c.getInt(c.getColumnIndex(Sleep_Fields.SLEEPDURATION));
                int sleepQuality = c.getInt(c.getColumnIndex(Sleep_Fields.SLEEPQUALITY));
                int awakeCount = c.getInt(c.getColumnIndex(Sleep_Fields.AWAKECOUNT));
                int idx = c.getInt(c.getColumnIndex("idx"));

                // Rows arrive in idx order, and this loop pads every missing day before the
                // current row: rows at idx 0 and 3 give entries row 0, -1, -1, row 3.
                while (count != idx) {
                    result.sleepDuration.add(-1);
                    result.awakeDuration.add(-1);                    
                    count++;
                }

                // Half the awake count, truncated, is moved from sleep time to awake time: a
                // sleepDuration of 420 with an awakeCount of 7 gives 3 awake and 417 sleep.
                result.sleepDuration.add(sleepDuration - (int)(awakeCount * 0.5));
                result.awakeDuration.add((int)(awakeCount * 0.5)); 

                count++;
                num_data++;
                sum_sleepDuration += sleepDuration;
                sum_quality += sleepQuality;
            }
            // num_data is at least 1 here because the cursor had rows. The averages use integer
            // division on the raw durations, before the awake share is taken out: 845 over 2
            // nights gives 422, that is 7 hours and 2 minutes.
            result.avgSleepHour=sum_sleepDuration/num_data/60;
            result.avgSleepMinute=sum_sleepDuration/num_data%60;
            result.avgQuality=sum_quality/num_data;
        }
        if (c != null)
            c.close();
        return result;
	}

    /**
     * Groups the range by calendar month and averages each group's duration, quality and awake
     * count in SQL. The same padding and averaging as the daily version then run over months, so
     * the final averages are averages of monthly averages, each month weighted the same.
     */
    private SleepRangeData getSleepMonthRecords(long userId, Date startDate, Date endDate) {
    	SQLiteDatabase db = getWritableDatabase();
        
        String beginTime = sdf_day.format(startDate);
		String endTime = sdf_day.format(endDate);

        // idx counts months from beginTime's month, years included, so a range that crosses a
        // new year keeps counting up: with beginTime 2023-11-01, a row in 2024-01 gets idx 2.
        String idxColumn = String.format("((strftime('%%Y',%s) - strftime('%%Y','%s')) * 12 + strftime('%%m',%s) - strftime('%%m','%s')) as idx", FIELD_OFFSET_DATE, beginTime, FIELD_OFFSET_DATE, beginTime);

        SleepRangeData result = null;
        
        String [] columns = {
            String.format("SUM(%s) / COUNT(%s) as %s", Sleep_Fields.SLEEPDURATION, Sleep_Fields.SLEEPDURATION, Sleep_Fields.SLEEPDURATION),
            String.format("SUM(%s) / COUNT(%s) as %s", Sleep_Fields.SLEEPQUALITY, Sleep_Fields.SLEEPQUALITY, Sleep_Fields.SLEEPQUALITY),
            String.format("SUM(%s) / COUNT(%s) as %s", Sleep_Fields.AWAKECOUNT, Sleep_Fields.AWAKECOUNT, Sleep_Fields.AWAKECOUNT),
            idxColumn
        };

        String selection = USERID + " = " + userId + " AND " + FIELD_OFFSET_DATE + " BETWEEN ? AND ?";
        String[] selectionArgs = {beginTime, endTime};
        // Grouping by the idx alias yields one row per month that has any records.
        String groupBy = "idx";
        String having = null;
        String orderBy = "idx asc";
        String limit = null;

        Cursor c = db.query(DB_TABLE_SLEEP, 
                            columns,
                            selection,
                            selectionArgs,
                            groupBy,
                            having,
                            orderBy,
                            limit
                            );

        if (c != null && c.getCount() != 0 ) {
            result = new SleepRangeData();
            int count = 0;
            int num_data = 0;
            int sum_sleepDuration = 0;
            int sum_quality = 0;
            
            while ( c != null && c.moveToNext() ) {
                int sleepDuration = c.getInt(c.getColumnIndex(Sleep_Fields.SLEEPDURATION));
                int sleepQuality = c.getInt(c.getColumnIndex(Sleep_Fields.SLEEPQUALITY));
                int awakeCount = c.getInt(c.getColumnIndex(Sleep_Fields.AWAKECOUNT));
                int idx = c.getInt(c.getColumnIndex("idx"));

                // Months with no records get -1, so each list position equals the number of months
                // since the start month.
                while (count != idx) {
                    result.sleepDuration.add(-1);
                    result.awakeDuration.add(-1);
                    count++;
                } 

                result.sleepDuration.add(sleepDuration - (int)(awakeCount * 0.5));   //NEEDFIX 排除淺睡
                result.awakeDuration.add((int)(awakeCount * 0.5));   //NEEDFIX 應該為0
                count++;
                num_data++;
                sum_sleepDuration += sleepDuration;
                sum_quality += sleepQuality;
            }
            result.avgSleepHour = sum_sleepDuration / num_data / 60;
            result.avgSleepMinute = sum_sleepDuration / num_data % 60;
            result.avgQuality = sum_quality / num_data;
        }
        if (c != null) {
            c.close();
        }
        
        return result;
	}

    /**
     * Returns the OffsetDate day of the single best record in the range: highest quality first,
     * then fewest awakenings, then longest duration. Returns null when the range holds no records.
     * The day is parsed with sdf_day, giving midnight of that day in the device's default zone.
     */
    public Date getBestSleepDay(long userId, Date startDate, Date endDate) {
        Date result = null;

    	SQLiteDatabase db = getWritableDatabase();

        String beginTime = sdf_day.format(startDate);
		String endTime = sdf_day.format(endDate);

        String [] columns = {
            Sleep_Fields.OFFSET_STARTDATE,
            Sleep_Fields.OFFSET_ENDDATE,
            FIELD_OFFSET_DATE
        };

        String selection = USERID + " = " + userId + " AND " + FIELD_OFFSET_DATE + " BETWEEN ? AND ?";
        String[] selectionArgs = {beginTime, endTime};
        String groupBy = null;
        String having = null;
        String orderBy = Sleep_Fields.SLEEPQUALITY + " desc, " + Sleep_Fields.AWAKECOUNT + " asc, " + Sleep_Fields.SLEEPDURATION + " desc";
        String limit = "1";

        Cursor c = db.query(DB_TABLE_SLEEP, 
                            columns,
                            selection,
                            selectionArgs,
                            groupBy,
                            having,
                            orderBy,
                            limit
                            );

        // A false moveToNext on the fresh cursor means the range has no record, and null is
        // returned.
        if (c != null && c.moveToNext()) {
            try {
                result = sdf_day.parse(c.getString(c.getColumnIndex(FIELD_OFFSET_DATE)));
            } 
            catch (ParseException e) {
                e.printStackTrace();
            } 
        }

        if (c != null)
            c.close();
        
        return result;
    }

    /**
     * Returns a value from min to max with both ends included, so getRandomNum(1, 0) yields 0 or
     * 1. max must not be below min, or nextInt throws IllegalArgumentException. A new Random is
     * made on every call.
     */
    public int getRandomNum(int max, int min) {
        Random rand = new Random();
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Fills each byte with eight random bits, shifting it left and adding one bit per pass; the
     * cast keeps only the low 8 bits of the shifted int.
     */
    public byte[] getRandomByte(int dataSize) {
        byte[] result;
        result = new byte[dataSize];

        for (int i = 0; i < dataSize; ++i) {
            for (int j = 0; j < 8; ++j) {
                int r = getRandomNum(1, 0);
                result[i] = (byte)((result[i] << 1) | r);
            }
        }
        return result;
    }

    /**
     * Inserts COUNT nights of random sleep data for user id 1 in the TST zone, each starting in
     * the 20 to 23 o'clock hours and ending in the 5 to 10 o'clock hours of the next day.
     */
    private void createSleepSampleData(SQLiteDatabase db) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf_offset_date = new SimpleDateFormat("yyyy-MM-dd");
        sdf_offset_date.setTimeZone(TimeZone.getTimeZone(ETimeZone.TimeZone_TST.getFormat()));

        // 產生過去 COUNT 天的資料.
        final int COUNT = 1825;

        Calendar cal = Calendar.getInstance();
        // The calendar starts COUNT days back. Each pass moves it back one day for the start,
        // forward one for the end, then forward again, a net one day per pass. So the nights run
        // from one starting COUNT+1 days ago to one ending yesterday.
        cal.add(Calendar.DAY_OF_YEAR, -COUNT);

        for (int i = 0; i < COUNT; ++i) {
            int h = getRandomNum(23, 20);
            int m = getRandomNum(60, 0);
            int s = getRandomNum(60, 0);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            cal.set(Calendar.HOUR_OF_DAY, h);
            cal.set(Calendar.MINUTE, m);
            cal.set(Calendar.SECOND, s);
            Date startTime = cal.getTime();

            h = getRandomNum(10, 5);
            m = getRandomNum(60, 0);
            s = getRandomNum(60, 0);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR_OF_DAY, h);
            cal.set(Calendar.MINUTE, m); 
            cal.set(Calendar.SECOND, s);
            Date endTime = cal.getTime();

            int totalBed = DateHelper.getMinuteDiff(startTime, endTime);
            int latency = getRandomNum(10, 1);
            int awakenCount = getRandomNum(150, 10);
            int efficiency = getRandomNum(100, 75);
            int periodTime = getRandomNum(50, 25);
            // The random sleep data holds two bytes per minute in bed.
            byte[] sleepData = getRandomByte(totalBed*2);
            QuanotraSleepData data = new QuanotraSleepData(startTime.getTime(), 
                                                     endTime.getTime(), 
                                                     totalBed,
                                                     latency,
                                                     awakenCount,
                                                     efficiency,
                                                     periodTime,
                                                     ETimeZone.TimeZone_TST,
                                                     sleepData,
                                                     0
                                                     );
            // Each night goes through addSleepRecord, so the unique day key and the
            // overwrite-today rule apply to sample data as well.
            addSleepRecord(db, 1, data);
            System.out.println(sdf.format(startTime) + "\t" + sdf.format(endTime));
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
}
