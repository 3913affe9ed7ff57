/*
 * Creates the SQLite database at version 1 by running a SQL script from the assets. createDataBase
 * reads the script into the script field, then opens the database, which makes SQLiteOpenHelper
 * call onCreate with that text. onCreate needs script to be set, so when no database file exists
 * createDataBase must run before any other open.
 */
package com.pribenor.userapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's database, built on first use from the statements in assets/userapp_db.sql.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "userapp_db";
	private static final String DB_SCRIPT = "userapp_db.sql";
	private final Context context;
	private String script;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Creates the database from the script when it does not exist yet.
	 */
	public void createDataBase() throws IOException {
		// With an existing file the script is not read and onCreate does not run.
		if (context.getDatabasePath(DB_NAME).exists()) {
			return;
		}
		InputStream in = context.getAssets().open(DB_SCRIPT);
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				text.write(buffer, 0, n);
			}
			script = text.toString("UTF-8");
		} finally {
			in.close();
		}
		getWritableDatabase().close();
	}

	public void openDataBase() {
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements are split at a semicolon that ends a line, so a semicolon inside a line stays
		// in its statement. Blank pieces are skipped.
		for (String statement : script.split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
