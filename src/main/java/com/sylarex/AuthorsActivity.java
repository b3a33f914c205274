/*
 * Lists every author with a quote count and filters the list as the user types. onCreate copies
 * each row from DAO.getAllAuthors into a string map. The text watcher rebuilds authorsListSort
 * from those maps, and the click handler reads from whichever list is showing before opening
 * QuotesActivity for that author. The DAO is opened in onCreate and onResume and closed in
 * onPause, and returning to the screen relaunches the activity so the list is rebuilt.
 */
package com.sylarex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorsActivity extends BaseActivity {
	DAO db;
	Cursor cu;
	static final String KEY_ID = "_auid";
	static final String KEY_NAME = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_QUOTES_NUM = "quotes_num";
	static final String KEY_COUNT = "count";
	static final String KEY_WEB_ID = "au_web_id";
	ListView list;
	LazyAuthorsAdapter adapter;
	LazyAuthorsAdapter adapterSort;
	ArrayList<HashMap<String, String>> authorsList;
	ArrayList<HashMap<String, String>> authorsListSort = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch map shared by the loading loop, the search watcher and the click handler, and each
	 * of them overwrites it.
	 */
	HashMap<String, String> map;
	EditText inputSearch;
	ImageButton search;
	int textlength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrayersApplication application = (PrayersApplication) getApplication();
		Tracker tracker = application.getDefaultTracker();
		db = new DAO(this);
		db.open();
		Cursor c = db.getAllAuthors();
		// With no authors, no layout is set and no list or search field is wired up; only the
		// cursor is closed.
		if (c.getCount() != 0) {
			setContentView(R.layout.activity_authors);
            showBackButton(true);
            setToolBarTitle(getString(R.string.title_prayer_topics));
			authorsList = new ArrayList<HashMap<String, String>>();
			// A do-while fits here because getAllAuthors has already moved to the first row and
			// the count check guarantees that one exists.
			do {
				map = new HashMap<String, String>();
				map.put(KEY_ID, c.getString(c.getColumnIndex(KEY_ID)));
				map.put(KEY_NAME, c.getString(c.getColumnIndex(KEY_NAME)));
				map.put(KEY_PICTURE,
						c.getString(c.getColumnIndex(KEY_PICTURE)));
				// The picture flag and web id are integer columns, turned into strings so they fit
				// the String-valued map.
				map.put(KEY_PICTURE_SDCARD,
						String.valueOf(c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD))));
				map.put(KEY_WEB_ID,
						String.valueOf(c.getInt(c.getColumnIndex(KEY_WEB_ID))));
				map.put(KEY_QUOTES_NUM,
						c.getString(c.getColumnIndex(KEY_COUNT)));
				authorsList.add(map);	
			} while (c.moveToNext());

			list = findViewById(R.id.list);
			adapter = new LazyAuthorsAdapter(this, authorsList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// When the filtered list is empty the position indexes the full list; a search
					// that matches nothing shows an empty list, so no click arrives then. Clearing
					// the search field matches every name and refills authorsListSort with copies
					// of all rows.
					if (authorsListSort.size() != 0) {
						map = authorsListSort.get(position);
					}else{
						map = authorsList.get(position);	
					}
					
					Intent intent = new Intent(AuthorsActivity.this,
							QuotesActivity.class);
					// The author's web id is passed because the DAO joins quotes to authors on
					// au_web_id, not _auid.
					intent.putExtra("AuthorId", map.get(KEY_WEB_ID));
					intent.putExtra("quotesType", 3);
					
					startActivity(intent);
					tracker.send(new HitBuilders.EventBuilder()
						    .setCategory("Action")
						    .setAction("Click on " + map.get(KEY_NAME))
						    .build());
					Log.v("TAG", map.get(KEY_NAME));
				}

			});
			
			inputSearch = findViewById(R.id.edtSearch);
			inputSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					authorsListSort.clear();
					for (int i = 0; i < authorsList.size(); i++) {	
							map = authorsList.get(i);
							String auID = map.get(KEY_ID);
							String auName = map.get(KEY_NAME);
							String auPicture = map.get(KEY_PICTURE);
							String auPictureSDCard = map.get(KEY_PICTURE_SDCARD);		
							String auQuotesNum = map.get(KEY_QUOTES_NUM);
							String auWebId = map.get(KEY_WEB_ID);
							
							// Case-insensitive match on the start of the name or the start of any
							// later word: typing "jo" keeps "John Smith" and "Mary Jones" (through
							// " jo") but not "Major".
							if (auName.toLowerCase().startsWith(s.toString().toLowerCase()) || (auName.toLowerCase().contains(" " + s.toString().toLowerCase()))) {
								map = new HashMap<String, String>();
								map.put(KEY_ID, auID);
								map.put(KEY_NAME, auName);
								map.put(KEY_PICTURE, auPicture);
								map.put(KEY_PICTURE_SDCARD, auPictureSDCard);
								map.put(KEY_QUOTES_NUM, auQuotesNum);
								map.put(KEY_WEB_ID, auWebId);
								authorsListSort.add(map);		
							}
						}
						// A fresh adapter is set on each keystroke, which is why the click handler
						// reads positions from authorsListSort.
						adapterSort = new LazyAuthorsAdapter(AuthorsActivity.this, authorsListSort);
						list.setAdapter(adapterSort);	
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		c.close();
	}

	@Override
	protected void onResume() {
		db.open();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Finishing and restarting the same intent without animation rebuilds the activity, so
		// onCreate reloads the authors from the database.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
		super.onRestart();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
