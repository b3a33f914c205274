package com.sylarex;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens the local database. On first use it is built from the SQL statements of the asset
 * prayers.sql, one statement a line, which hold the tables and the bundled topics and prayers.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	private static final String DB_NAME = "prayers.db";
	private static final String DB_SCRIPT = "prayers.sql";
	private final Context context;
	private String script;

	public DataBaseHandler(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Reads the creation script when the database file does not exist yet; onCreate runs it.
	 */
	public void createDataBase() throws IOException {
		if (!context.getDatabasePath(DB_NAME).exists()) {
			InputStream in = context.getAssets().open(DB_SCRIPT);
			try {
				script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			} finally {
				in.close();
			}
		}
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : script.split(";\\s*\n")) {
			db.execSQL(statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
