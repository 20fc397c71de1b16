/*
 * A base SQLite helper for one database file at the given path plus goldeneye_db.db, with the
 * SQLiteOpenHelper handle and a second handle from openDataBase, plus SQL-building helpers for
 * subclasses that declare the data queries. Subclasses call createTable, createUnitTable and
 * createUniqueIndex with a database to run CREATE statements built by joining the given names and
 * types into strings. The usual order is createDataBase so the file exists, then openDataBase
 * before queries, then close to release both handles.
 */
package com.quanotra.micor.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDBHelper  extends SQLiteOpenHelper{
	@SuppressWarnings("unused")
	private static final String TAG = AbstractDBHelper.class.getSimpleName();

	/**
	 * It is static, so the path from the last helper constructed applies to every instance; the
	 * path must end with a separator because it is joined directly to DB_NAME.
	 */
	private static String DB_PATH = "";
    private static String DB_NAME = "goldeneye_db.db";

    public final  String FIELD_ID = "_id";

	protected SQLiteDatabase mDataBase;
	protected final Context mContext;
	/**
	 * Maps each table name to a map of its columns and their types; only the two-array createTable
	 * fills it, and close empties the inner maps.
	 */
	protected Map<String, Map<String, String>> mTableMap;

	public AbstractDBHelper(Context context, int VERSION, String path) {
		super(context, path + DB_NAME, null, VERSION);
		mTableMap = new HashMap<String, Map<String, String>>();

		DB_PATH = path;
		mContext = context;
	}

	public void createDataBase() throws IOException {
		boolean mDataBaseExist = checkDataBase();
		if (!mDataBaseExist) {
			// Opening through the helper creates the file when it is missing (onCreate does
			// nothing here), and closing right after leaves only the file.
			this.getReadableDatabase();
			this.close();
		}
	}

	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	private void copyDataBase() throws IOException {
		InputStream mInput = mContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream mOutput = new FileOutputStream(outFileName);
		byte[] mBuffer = new byte[1024];
		int mLength;
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	public boolean openDataBase() throws SQLException {
		// CREATE_IF_NECESSARY creates a missing file; if the open fails, an SQLException is
		// thrown.
		mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase != null;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	public abstract ArrayList<?> getECGDataWithSN(String sn);
	public abstract ArrayList<?> getLatestDataWithSN(String sn);
	public abstract ArrayList<?> getECGUserInfo();
	public abstract ArrayList<?> getECGRawInfo();

	@Override
    public synchronized void close() {

		    // Each column map is emptied, but the table names stay as keys.
		    for (Map<String, String> table : mTableMap.values()) {
		        table.clear();
		    }

		    if(mDataBase != null)
			    mDataBase.close();

		    // Closes the helper's own handle after the handle from openDataBase.
		    super.close();
	}

    protected void createTable(SQLiteDatabase db, final String tableName,
    		final String[] fields, final String[] fieldsType,
    		final String[] foreignKey, final String foreignTable,
    		final String[] foreignField){

    	Map<String, String> Map_Fields_Type = new HashMap<String, String>();

    	// Every table gets an auto-incrementing integer _id primary key before the given columns.
    	String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "( " + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

    	int i;

    	// every column is followed by a comma since the foreign keys come after it
    	for(i = 0;i < fields.length;i++){
    		sql += fields[i] + " " + fieldsType[i];
    		sql += ", ";
    		Map_Fields_Type.put(fields[i], fieldsType[i]);
    	}

    	// foreignKey and foreignField are paired by index and all refer to the one foreignTable;
    	// e.g. fields {a, b} of types {TEXT, INTEGER} with key {a} pointing to T(x) give "_id
    	// INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b INTEGER, FOREIGN KEY(a) REFERENCES T(x)
    	// );".
    	for(i = 0;i < foreignKey.length;i++){
    		sql += "FOREIGN KEY(" + foreignKey[i] + ") " +
    		"REFERENCES " + foreignTable + "(" + foreignField[i] + ")";

    		if(i == (foreignKey.length-1)){
        		sql += " ";
    		}else {
        		sql += ", ";
    		}
    	}

    	sql += ");";

    	db.execSQL(sql);

    }

    protected void createTable(SQLiteDatabase db, final String tableName,
    		final String[] fields, final String[] fieldsType){

    	Map<String, String> Map_Fields_Type = new HashMap<String, String>();

    	String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "( " + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

    	// fieldsType is paired with fields by index and must be at least as long.
    	for(int i = 0;i < fields.length;i++){
    		sql += fields[i] + " " + fieldsType[i];

    		if(i ==(fields.length-1)){
        		sql += " ";
    		}else {
        		sql += ", ";
    		}
    		Map_Fields_Type.put(fields[i], fieldsType[i]);
    	}

    	sql += ");";

    	db.execSQL(sql);

    	mTableMap.put(tableName, Map_Fields_Type);

    }

    protected void createUnitTable(SQLiteDatabase db, final String tableName,
    		final String[] fields, final String[] fieldsType){

    	String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "( ";

    	// No _id column is added here, and the first column becomes the primary key, e.g. {sn,
    	// name} gives "sn TEXT PRIMARY KEY, name TEXT". With only one column the last-column
    	// branch is taken, so that column gets no PRIMARY KEY.
    	for(int i = 0;i < fields.length;i++){

    		sql += fields[i] + " " + fieldsType[i];

    		if(i ==(fields.length-1)){
        		sql += " ";
    		}else if(i ==(0)){
        		sql += " PRIMARY KEY, ";
    		}else {
        		sql += ", ";
    		}
    	}

    	sql += ");";

    	db.execSQL(sql);

    } 
    protected void createUniqueIndex(SQLiteDatabase db, final String tableName,
    		final String idxName, final String[] fields){

    	// Dropping first means an existing index of that name is rebuilt on the given fields
    	// rather than skipped by IF NOT EXISTS.
    	dropUniqueIndex(db, idxName);

    	String sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + idxName + " ON " + tableName + " (";

    	for(int i = 0;i < fields.length;i++){

    		sql += fields[i];

    		if(i != (fields.length-1)){
        		sql += ", ";
    		}
    	}

    	sql += ");";

    	db.execSQL(sql);

    }

    protected void dropUniqueIndex(SQLiteDatabase db, final String index_name){

    	String sql = "DROP INDEX IF EXISTS " + index_name + ";";
    	db.execSQL(sql);

    }
}
