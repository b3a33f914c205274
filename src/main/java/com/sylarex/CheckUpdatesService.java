/*
 * Fetches new authors and quotes from the server and inserts them into the local database.
 * onStartCommand reads the highest stored author and quote web ids and builds the update URL from
 * them. It then runs UpdateData, which downloads the JSON off the main thread and, back on the
 * main thread, passes a non-empty result to updateData for insertion. The DAO opened in
 * onStartCommand is shared through the db field by the task and by onDestroy.
 */
package com.sylarex;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdatesService extends IntentService {
	Context context;
	JSONArray authors = null;
	JSONArray quotes = null;
	String jsonResultNull = "";
	JSONObject json;
	DAO db;
	String siteUrl;

	Handler mHandler = new Handler();
	String updatesUrl;
	int lastAuthor;
	int lastQuote;
	Cursor c;

	public CheckUpdatesService() {
		super("checkUpdatesService");
	}

	@Override
	public void onDestroy() {
		db.closeDatabase();
		Log.e("destroy service", "destroy");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		db = new DAO(context);
		db.open();
		siteUrl = BuildConfig.BASE_URL;
		lastAuthor = db.getLastAuthor();
		lastQuote = db.getLastQuote();
		// The server is asked only for records past these ids: with author 12 and quote 340
		// stored, the path ends in site/get_updates/12/340, and an empty table contributes 0.
		updatesUrl = siteUrl + "site/get_updates/" + lastAuthor
				+ "/" + lastQuote;
		new UpdateData().execute(updatesUrl);
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean checkUpdates(String url) {
		JSONParser jParser = new JSONParser();
		json = jParser.getJSONFromUrl(url);
		try {
			// Returns false when nothing was fetched, when either key is missing, or when both
			// arrays are empty; a JSONException is printed and true is returned.
			if (json == null || !json.has("authors") || !json.has("quotes")) {
				return false;
			}
			authors = json.getJSONArray("authors");
			quotes = json.getJSONArray("quotes");
			if (authors.length() == 0 && quotes.length() == 0) {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Re-reads both arrays from json, so json must hold a response with both keys before this
	 * runs, which onPostExecute ensures by assigning it first.
	 */
	public void updateData() {
		int mCount = 0;
		int total = 0;
		try {
			authors = json.getJSONArray("authors");
			quotes = json.getJSONArray("quotes");
			total = authors.length() + quotes.length();
			for (int i = 0; i < authors.length(); i++) {
				JSONObject e = authors.getJSONObject(i);
				String _auid = e.getString("_auid");
				String au_name = e.getString("au_name");
				String au_picture = e.getString("au_picture");

				// The JSON _auid becomes the local au_web_id, and each quote's qu_author is stored
				// as that author web id, which matches the DAO join.
				db.addAuthor(au_name, au_picture, Integer.parseInt(_auid));
				mCount++;
			}
			for (int i = 0; i < quotes.length(); i++) {
				JSONObject e = quotes.getJSONObject(i);

				String _quid = e.getString("_quid");
				String qu_text = e.getString("qu_text");
				String qu_author = e.getString("qu_author");
				db.addQuote(qu_text, Integer.parseInt(qu_author),
						Integer.parseInt(_quid));
				mCount++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class UpdateData extends AsyncTask<String, Void, JSONObject> {

		protected JSONObject doInBackground(String... args) {
			Log.i("update", "link: " + args[0]);
			JSONParser jParser = new JSONParser();
			return jParser.getJSONFromUrl(args[0]);
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A null result, a missing key or two empty arrays leave the database unchanged.
			if (result != null) {
				try {
					if (result.has("authors") && result.has("quotes")) {
						Log.i("update", "result: " + result.toString());
						authors = result.getJSONArray("authors");
						quotes = result.getJSONArray("quotes");
						if (authors.length() == 0 && quotes.length() == 0) {

						} else {
							json = result;
							updateData();
						}
					}
				} catch (JSONException e) {
					Log.i("update", "result: nothing for updating");
					e.printStackTrace();
				}
			}
			// The inserts reopen the database even after onDestroy has closed it, so it is closed here.
			db.closeDatabase();
		}
	}

}
