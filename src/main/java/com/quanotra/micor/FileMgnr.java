package com.quanotra.micor;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's own files: the database's, and one per user, named by the user's id,
 * holding the records' raw data and the exported PDF files. Every path ends with a separator and
 * the folder exists when it is returned.
 */
public class FileMgnr {
	private static FileMgnr shareInstance = null;
	private final Context mContext;

	private FileMgnr(Context context) {
		mContext = context;
	}

	/**
	 * Made again when the application changes, so the paths always follow the running app's files.
	 */
	public static FileMgnr getShareInstance(Context context) {
		// Comparing with the application context rather than the one passed lets every activity
		// share one instance, while a new application still gets a fresh one.
		if (shareInstance == null || shareInstance.mContext != context.getApplicationContext()) {
			shareInstance = new FileMgnr(context.getApplicationContext());
		}
		return shareInstance;
	}

	private String folder(String path) {
		File folder = new File(mContext.getFilesDir(), path);
		// The result of mkdirs is ignored, since it is false when the folder already exists; the
		// path is returned either way.
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	public String getFolderPathForDB() {
		return folder("db");
	}

	/**
	 * The folder that versions before 6 kept a user's files in, named by the user's name.
	 */
	public String getFolderPathForUser(String name) {
		return folder("users" + File.separator + name);
	}

	public String getFolderPathForUser(long id) {
		return folder("users" + File.separator + id);
	}

	public String getFolderPathForUserRawData(long id) {
		return folder("users" + File.separator + id + File.separator + "raw");
	}

	public String getFolderPathForUserPDF(long id) {
		return folder("users" + File.separator + id + File.separator + "pdf");
	}

	public static boolean renameFolder(String oldPath, String newPath) {
		// File.renameTo reports failure only by returning false, so callers must check the result.
		return new File(oldPath).renameTo(new File(newPath));
	}
}
