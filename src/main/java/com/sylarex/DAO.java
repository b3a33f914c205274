/*
 * Wraps the SQLite database of quotes, authors and settings, joining quotes to authors where
 * qu_author equals au_web_id. The constructor has DataBaseHandler create and open the database,
 * but the database field used by the queries is set only by open(), so callers open it first.
 * updateSetting, getSettings, addAuthor and addQuote call open() themselves. Methods that return a
 * Cursor hand it back already moved to its first row, and the caller closes it.
 */
package com.sylarex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

public class DAO {
	private DataBaseHandler dbHandler;
	private SQLiteDatabase database;
	private final static String TABLE_QUOTES = "quotes";
	private static final String QU_ID = "_quid";
	private static final String QU_TEXT = "qu_text";
	private static final String QU_AUTHOR = "qu_author";
	private static final String QU_FAVORITE = "qu_favorite";
	private static final String QU_WEB_ID = "qu_web_id";
	private final static String TABLE_AUTHORS = "authors";
	private static final String AU_ID = "_auid";
	private static final String AU_NAME = "au_name";
	private static final String AU_PICTURE = "au_picture";
	private static final String AU_PICTURE_SDCARD = "au_picture_sdcard";
	private static final String AU_WEB_ID = "au_web_id";
	private final static String TABLE_SETTINGS = "settings";

	public DAO(Context context) {
		dbHandler = new DataBaseHandler(context);
		try {
			dbHandler.createDataBase();
		} catch (IOException e) {
			// An IOException during creation is rethrown as an Error, which callers that catch
			// Exception will not intercept.
			throw new Error("Unable to create database");
		}

		try {
			dbHandler.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	public Cursor getQuotes(String start) {
		String limit = "50";
		// start is an offset pasted into the SQL and must be numeric. The value "1000" switches
		// the page size from 50 to the full row count: with 1200 quotes it gives LIMIT 1000, 1200,
		// which is every row from the 1001st on. Any other start, such as "50", gives 50 rows,
		// here rows 51 to 100.
		if (start.equals("1000")) {
			String query_count = "SELECT COUNT(_quid) AS count FROM "
					+ TABLE_QUOTES;
			Cursor c_count = database.rawQuery(query_count, null);
			c_count.moveToFirst();
			Integer count = c_count.getInt(c_count.getColumnIndex("count"));
			c_count.close();
			limit = String.valueOf(count);
		}
		// The inner join drops quotes whose qu_author matches no author's au_web_id.
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " LIMIT " + start + ", " + limit;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getFavoriteQuotes() {
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " WHERE " + QU_FAVORITE + " = 1 ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getAuthorQuotes(String authorID) {
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " WHERE " + QU_AUTHOR + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { authorID });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getOneQuote(String quoteID) {
		String query = "SELECT * FROM " + TABLE_QUOTES + " JOIN "
				+ TABLE_AUTHORS + " ON " + QU_AUTHOR + " = " + AU_WEB_ID
				+ " WHERE " + QU_ID + " = ?";
		Cursor cursor = database.rawQuery(query, new String[] { quoteID });
		cursor.moveToFirst();
		return cursor;
	}

	public void addOrRemoveFavorites(String id, String value) {
		ContentValues args = new ContentValues();
		args.put(QU_FAVORITE, value);
		database.update(TABLE_QUOTES, args, QU_ID + "=?", new String[] { id });
	}

	// count holds the number of quotes of each author
	public Cursor getAllAuthors() {
		// LEFT JOIN keeps authors who have no quotes, and COUNT over qu_author counts only matched
		// rows, so those authors get 0. Grouping by au_name merges authors who share a name into
		// one row.
		String query = "SELECT" + " *," + " COUNT(" + QU_AUTHOR + ") AS count"
				+ " FROM " + TABLE_AUTHORS + " LEFT JOIN " + TABLE_QUOTES
				+ " ON " + AU_WEB_ID + " = " + QU_AUTHOR + " GROUP BY "
				+ " " + AU_NAME + " ORDER BY " + " " + AU_NAME + " ASC";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Integer getQuotesCount() {
		// COUNT of qu_text skips rows whose text is NULL.
		String query = "SELECT COUNT(" + QU_TEXT + ") AS count FROM "
				+ TABLE_QUOTES;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		Integer count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}

	public Integer getQotdId() {
		// ORDER BY RANDOM() picks a random quote on each call.
		String query = "SELECT _quid FROM quotes ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		Integer id = cursor.getInt(cursor.getColumnIndex(QU_ID));
		cursor.close();
		return id;
	}

	public void updateSetting(String field, String value) {
		open();
		ContentValues args = new ContentValues();
		args.put(field, value);
		// With no WHERE clause, every row in settings gets the value in the column named by field.
		database.update(TABLE_SETTINGS, args, null, null);
	}

	public Cursor getSettings() {
		open();
		String query = "SELECT " + " * FROM " + TABLE_SETTINGS;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		return cursor;
	}

	public int getLastAuthor() {
		String query = "SELECT " + AU_WEB_ID + " FROM " + TABLE_AUTHORS
				+ " ORDER BY " + AU_WEB_ID + " DESC LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		// Gives the highest au_web_id, or 0 when the table is empty, and the update request then
		// uses it as its starting point.
		int last = cursor.getCount() > 0 ? cursor.getInt(cursor
				.getColumnIndex(AU_WEB_ID)) : 0;
		cursor.close();
		return last;
	}

	public Cursor getAuthorById(String authorId) {
		String query = "SELECT * FROM " + TABLE_AUTHORS + " WHERE "
				+ AU_WEB_ID + " = ? LIMIT 1";
		Log.i("query", query);
		Cursor cursor = database.rawQuery(query, new String[] { authorId });
		cursor.moveToFirst();
		return cursor;
	}

	public int getLastQuote() {
		String query = "SELECT " + QU_WEB_ID + " FROM " + TABLE_QUOTES
				+ " ORDER BY " + QU_WEB_ID + " DESC LIMIT 1";
		Cursor cursor = database.rawQuery(query, null);
		// Works like getLastAuthor for quotes, using the result of moveToFirst to detect an empty
		// table.
		int last = cursor.moveToFirst() ? cursor.getInt(cursor
				.getColumnIndex(QU_WEB_ID)) : 0;
		cursor.close();
		return last;
	}

	public void addAuthor(String au_name, String au_picture, int au_web_id) {
		open();
		ContentValues v = new ContentValues();
		v.put(AU_NAME, au_name);
		v.put(AU_PICTURE, au_picture);
		// Authors added here are flagged 1 in au_picture_sdcard and keyed by their server id.
		v.put(AU_PICTURE_SDCARD, 1);
		v.put(AU_WEB_ID, au_web_id);

		// insert returns the new row id, or -1 on failure, which is only logged.
		long id = database.insert(TABLE_AUTHORS, null, v);
		Log.i("addAuthor", id + "");
	}

	public void addQuote(String qu_text, int qu_author, int qu_web_id) {
		open();
		ContentValues v = new ContentValues();
		v.put(QU_TEXT, qu_text);
		v.put(QU_AUTHOR, qu_author);
		// New quotes start as not favorite.
		v.put(QU_FAVORITE, "0");
		v.put(QU_WEB_ID, qu_web_id);

		long id = database.insert(TABLE_QUOTES, null, v);
		Log.i("addQuote", id + "");
	}

	public void open() throws SQLException {
		database = dbHandler.getWritableDatabase();
	}

	public void closeDatabase() {
		// Closes what the handler opened; a later open() reopens it through getWritableDatabase.
		dbHandler.close();
	}

}
