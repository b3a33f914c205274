/*
 * Lists prayers in one of three modes chosen by the quotesType extra. Mode 1 lists all prayers
 * from an optional startFrom value, mode 2 lists the daily-prayer favourites, and mode 3 lists one
 * author's prayers with that author's name and picture in the toolbar. The DAO result is copied
 * row by row into a list of string maps, which is handed to LazyQuotesAdapter. A tap opens
 * QuoteActivity with the prayer id, the mode and the row's title.
 */
package com.sylarex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylarex.utils.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class QuotesActivity extends BaseActivity {
	
	AlertDialog PageDialog;
    // All quotes
	static final String KEY_WEB_ID = "au_web_id";
	/**
	 * Here the id column is _quid, and each row map is keyed by these column names.
	 */
	static final String KEY_ID = "_quid";
	static final String KEY_TEXT = "qu_text";
	static final String KEY_AUTHOR = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_FAVORITE = "qu_favorite";
	Cursor c;
	DAO db;
	// quotesLists
	ArrayList<HashMap<String, String>> quotesList;
	HashMap<String, String> map;
	LazyQuotesAdapter adapter;
	ListView list;
	Integer quType;
	// image loading class
	private ImageLoader imgLoader;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    imgLoader = new ImageLoader(this);
	    
		// Database
		db = new DAO(this);
		db.open();

        setContentView(R.layout.activity_quotes);

		showBackButton(true);

		// Get Quotes Type
		quType = getIntent().getIntExtra("quotesType", 0);
		
		if(quType != 0){
			switch(quType){
		    case 1: // Quotes
		     // Select quotes for all pages
		     if (getIntent().getStringExtra("startFrom")==null){
		    	 // Without a startFrom extra the query starts from "0".
		    	 c = db.getQuotes("0");
		     }else{
		    	 c = db.getQuotes(getIntent().getStringExtra("startFrom"));
		     }
		    break;
		    case 2: // Favorites Page // Select For Favorite Quotes
		    	c = db.getFavoriteQuotes();
				setToolBarTitle(getString(R.string.title_my_daily_prayers));
		    break;
		    case 3: // Authors // Select For One Author
				String authorId = getIntent().getStringExtra("AuthorId");
				c = db.getAuthorQuotes(authorId);

				Cursor cursor = db.getAuthorById(authorId);
				// The author header is filled only when the author row exists. A picture flag of 0
				// reads the image from bundled assets, 1 loads it from the server through
				// ImageLoader, and any other value shows no image.
				if (cursor.getCount() != 0) {
					setToolBarTitle(cursor.getString(cursor.getColumnIndex(KEY_AUTHOR)));
					ImageView ivTopic = findViewById(R.id.ivTopicIcon);
					ivTopic.setVisibility(View.VISIBLE);

					int pictureSdCard = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_PICTURE_SDCARD)));
					String pictureName = cursor.getString(cursor.getColumnIndex(KEY_PICTURE));
					if (pictureSdCard == 0) {
						// image from assets
						AssetManager assetManager = getAssets();
						InputStream istr = null;
						try {
							istr = assetManager.open("authors_pics/" + pictureName);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Bitmap bmp = BitmapFactory.decodeStream(istr);
						try {
							if (istr != null) istr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						ivTopic.setImageBitmap(bmp);
					} else if (pictureSdCard == 1) {

						// image from server
						String siteUrl = "http://images-host.example/";
						String auPictureDir = siteUrl + "global/uploads/authors/";
						imgLoader.DisplayImage(auPictureDir + pictureName, ivTopic);
					}
				}
				cursor.close();
				break;
		  } 
		}
     
		// The loop reads the row the result is positioned on before the first moveToNext and stops
		// when moveToNext returns false.
		if (c.getCount() != 0) {
		    quotesList = new ArrayList<HashMap<String, String>>();
		    list = findViewById(R.id.list);
			do{
		 	// new HashMap
	        map = new HashMap<String, String>();
	        // adding each child node to HashMap key . value pair
	        map.put(KEY_ID, c.getString(c.getColumnIndex(KEY_ID)));
	        map.put(KEY_TEXT, c.getString(c.getColumnIndex(KEY_TEXT)));
	        map.put(KEY_AUTHOR, c.getString(c.getColumnIndex(KEY_AUTHOR)));
	        map.put(KEY_PICTURE, c.getString(c.getColumnIndex(KEY_PICTURE)));
	        map.put(KEY_PICTURE_SDCARD, String.valueOf(c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD))));
	        map.put(KEY_WEB_ID, String.valueOf(c.getInt(c.getColumnIndex(KEY_WEB_ID))));
	        // adding HashList to ArrayList
	        quotesList.add(map);
		    } while(c.moveToNext());
		    
			// Mode 2 uses the DAILY list type and every other mode uses NORMAL.
			adapter=new LazyQuotesAdapter(this, quotesList, quType == 2 ? LazyQuotesAdapter.ListPrayerType.DAILY : LazyQuotesAdapter.ListPrayerType.NORMAL);
	        list.setAdapter(adapter);

	        // Launching new screen on Selecting Single ListItem
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // getting values from selected ListItem
	                
	            	map     = quotesList.get(position);
	                // Starting new intent
					Intent intent = new Intent(QuotesActivity.this, QuoteActivity.class);
	                // Send quote ID
					intent.putExtra(Definition.PRAYER_ID, Integer.parseInt(map.get(KEY_ID)));
					intent.putExtra("quotesType", quType);

					TextView tvTitle = view.findViewById(R.id.tv_prayer_title);
					// Sends the title only when the row view has that TextView, otherwise
					// QuoteActivity falls back to its default title.
					if (tvTitle != null) {
						intent.putExtra(Definition.PRAYER_TITLE, tvTitle.getText().toString());
					}

	                startActivity(intent);
	 
	            }
	        });
		}
		// Every row has been copied into quotesList, so the query result is no longer needed.
		c.close();
	}
	
	@Override
	protected void onResume() {
		// Pairs with closeDatabase in onPause so the DAO is open only while this list is in front.
		db.open();
	    super.onResume();
	}
	@Override
	protected void onPause() {
		db.closeDatabase();
	    super.onPause();
	}

}
