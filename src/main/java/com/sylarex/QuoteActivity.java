/*
 * Shows one prayer, looked up by the id passed in the launching Intent, and lets the user share
 * it, copy it, mark it as a daily prayer and pick a reminder time. onCreate opens the DAO, reads
 * the prayer row and the settings row, fills the layout, and then wires the share popup and the
 * favourite toggle. The favourite state lives in isFavorite, which both the toggle and the time
 * dialog read and flip. Toggling writes the flag back through the DAO and registers or cancels an
 * alarm through AlarmNotificationManager. Twitter posting runs in an AsyncTask with OAuth tokens
 * read from the twitterPref preferences, and the DAO is reopened in onResume and closed in onPause
 * and onDestroy.
 */
package com.sylarex;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sylarex.utils.AlarmNotificationManager;
import com.sylarex.utils.Definition;
import com.sylarex.utils.SharedPreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class QuoteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Column names read from the prayer row, so they must match the columns returned by
	 * getOneQuote.
	 */
	static final String KEY_ID = "_id";
	static final String KEY_TEXT = "qu_text";
	static final String KEY_AUTHOR = "au_name";
	static final String KEY_PICTURE = "au_picture";
	static final String KEY_PICTURE_SDCARD = "au_picture_sdcard";
	static final String KEY_FAVORITE = "qu_favorite";
	/**
	 * Id of the shown prayer, taken from the Intent extra and 0 when the extra is absent. It is
	 * the DAO lookup key, part of the stored alarm-time preference key, and the id given to
	 * AlarmNotificationManager.
	 */
	int prayerId;
	// Progress Dialog
	ProgressDialog pDialog;

	String quAuthor;
	String quote;
	// Directory paths
	String siteUrl;
	String auPictureDir;
	private ConnectionDetector cd;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	Cursor c, c2;
	DAO db;

	/**
	 * isFavorite starts as a copy of the stored quFavorite flag and from then on holds the live
	 * state. "0" means not a daily prayer and any other value means it is one.
	 */
	String quText, quPicture, quFavorite, isFavorite;
	/**
	 * 0 means the author picture comes from the bundled authors_pics assets, and any other value
	 * takes the server branch.
	 */
	int auPictureSDCard;
	TextView text, tvAddToFavouriteText;
	// image loading class
	private ImageLoader imgLoader;
	// twitter
	String TWITTER_CONSUMER_KEY;
	String TWITTER_CONSUMER_SECRET;
	ImageView ivAddToFavouriteIcon;
	// Preference Constants
	static String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	static final String PREF_KEY_FACEBOOK_LOGIN = "isFacebookLogedIn";

	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	private SharedPreferences mSharedPreferences;
	/**
	 * These are static but are assigned in onCreate, so isTwitterLoggedInAlready and the posting
	 * task can read them only after onCreate has run.
	 */
	private static SharedPreferences facebookPreferences;
	private static SharedPreferences twitterPreferences;

	// facebook....................
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * Bundle key under which onSaveInstanceState stores pendingPublishReauthorization.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		prayerId = intent.getIntExtra(Definition.PRAYER_ID, 0);
		String title = intent.getStringExtra(Definition.PRAYER_TITLE);
		// An empty or missing title falls back to the default prayer title string.
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.title_the_prayer);
		}

		Log.i("alarm", "start QuoteActivity");

		imgLoader = new ImageLoader(this);
		TWITTER_CONSUMER_KEY = getResources().getString(
				R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getResources().getString(
				R.string.TWITTER_CONSUMER_SECRET);

		// initialize settings from SharedPreferences
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);

		facebookPreferences = getApplicationContext().getSharedPreferences(
				"facebookPref", Context.MODE_PRIVATE);
		twitterPreferences = getApplicationContext().getSharedPreferences(
				"twitterPref", Context.MODE_PRIVATE);

		// Database
		db = new DAO(this);
		// Must be open before the queries below. onResume opens it again and onPause closes it, so
		// it stays open only while this screen is in front.
		db.open();

		// settings
		c2 = db.getSettings();

		// get prayer by id
		c = db.getOneQuote(String.valueOf(prayerId));
		// When no row matches the id, no layout is set and no listeners are attached, but both
		// query results are still closed at the end.
		if (c.getCount() != 0) {
			// Set view
			setContentView(R.layout.quote_dialog);

			showBackButton(true);
			setToolBarTitle(title);

			findViewById(R.id.imAlarm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showNotificationTimeDialog();
				}
			});

			// Background image
			if (c2.getString(c2.getColumnIndex("background")).equals("1")) {
				// select random
				Random rnd = new Random();
				int n = 1 + rnd.nextInt(20);
			}
			// quote data
			quText = c.getString(c.getColumnIndex(KEY_TEXT)).trim();
			quAuthor = c.getString(c.getColumnIndex(KEY_AUTHOR));
			quPicture = c.getString(c.getColumnIndex(KEY_PICTURE));
			auPictureSDCard = c.getInt(c.getColumnIndex(KEY_PICTURE_SDCARD));
			quFavorite = c.getString(c.getColumnIndex(KEY_FAVORITE));
			text = findViewById(R.id.text);
			// The stored text is decoded twice. The first pass turns escaped entities into markup
			// text and the second renders that markup. For example, "&lt;b&gt;Hi&lt;/b&gt;"
			// becomes "<b>Hi</b>", which then shows as bold "Hi".
			text.setText(Html.fromHtml(Html.fromHtml(quText).toString()));

			if (auPictureSDCard == 0) {
				// image from assets
				AssetManager assetManager = getAssets();
				InputStream istr = null;
				try {
					istr = assetManager.open("authors_pics/" + quPicture);
				} catch (IOException e) {
					Log.e("assets", assetManager.toString());
					e.printStackTrace();
				}
				BitmapFactory.decodeStream(istr);
				try {
					if (istr != null) istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// image from server
				siteUrl = "http://images-host.example/";
				auPictureDir = siteUrl + "global/uploads/authors/";
			}
			AssetManager assetManager = getAssets();
			InputStream istr = null;
			try {
				istr = assetManager.open("authors_pics/" + quPicture);
			} catch (IOException e) {
				Log.e("assets", assetManager.toString());
				e.printStackTrace();
			}
			BitmapFactory.decodeStream(istr);
			try {
				if (istr != null) istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}


			// initialize Sharing.............................................................
			initForShareButton();
			initForFavouriteButton();
		}
		// All values needed later were copied into fields, so neither query result is used after
		// onCreate.
		c.close();
		c2.close();
	}

	// Create ActionItems for the Button...............................................................................
	public void initForShareButton() {
		ActionItem twitter = new ActionItem();
		twitter.setTitle("Twitter");
		twitter.setIcon(getResources().getDrawable(R.drawable.twitter));

		ActionItem whatsapp = new ActionItem();
		whatsapp.setTitle("WhatsApp");
		whatsapp.setIcon(getResources().getDrawable(R.drawable.whatsapp));

		ActionItem message = new ActionItem();
		message.setTitle("SMS");
		message.setIcon(getResources().getDrawable(R.drawable.message));

		ActionItem email = new ActionItem();
		email.setTitle("Email");
		email.setIcon(getResources().getDrawable(R.drawable.email));

		ActionItem copy = new ActionItem();
		copy.setTitle("Copy");
		copy.setIcon(getResources().getDrawable(R.drawable.copy));

		// Create action list
		final QuickAction mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(twitter);
		mQuickAction.addActionItem(whatsapp);
		mQuickAction.addActionItem(message);
		mQuickAction.addActionItem(email);
		mQuickAction.addActionItem(copy);

		// share item click listener
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(int pos) {

						// Rebuilt on each click from fields set in onCreate, so "Pray daily" by
						// "Author" gives "Pray daily - Author".
						quote = quText + " - " + quAuthor;

						// instantiate ConnectionDetector for internet
						// connecting
						cd = new ConnectionDetector(getApplicationContext());
						// The Twitter path checks the 140-character limit first, then the network,
						// then the stored login flag. The AsyncTask posts only when all three
						// pass.
						if (pos == 0) {
							// check length of the Status
							if (quote.length() <= 140) {
								// check Internet connection
								if (!cd.isConnectingToInternet()) {
									// Internet Connection is not present
									alert.showAlertDialog(QuoteActivity.this,
											"Internet Connection Error",
											"Please connect to working Internet connection",
											false);
								} else if (!isTwitterLoggedInAlready()) {
									alert.showAlertDialog(QuoteActivity.this,
											"Login !",
											"You must first login to twitter from settings",
											false);
								} else {
									new updateTwitterStatus()
											.execute(new String[] { quote });
								}
							} else {
								alert.showAlertDialog(
										QuoteActivity.this,
										"140-Character limit!",
										"Sorry, You can't publish this status on twitter because it is longer than 140 character",
										false);
							}
						} else if (pos == 1) {
							// share directly to WhatsApp
							Intent waIntent = new Intent(Intent.ACTION_SEND);
							waIntent.setType("text/plain");
							// setPackage restricts the send Intent to WhatsApp, so the chooser
							// offers only that target.
							waIntent.setPackage("com.whatsapp");
							if (waIntent != null) {
								waIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										quote);
								startActivity(Intent.createChooser(waIntent,
										"Share with"));
							}

						} else if (pos == 2) {
							// ACTION_VIEW with the MMS/SMS directory type opens the messaging app
							// with sms_body prefilled.
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.putExtra("sms_body", quote);
							sendIntent.setType("vnd.android-dir/mms-sms");
							startActivity(sendIntent);
						} else if (pos == 3) {
							Intent email = new Intent(Intent.ACTION_SEND);
							email.setType("plain/text");
							email.putExtra(android.content.Intent.EXTRA_SUBJECT,
									"Success Quotes");
							email.putExtra(android.content.Intent.EXTRA_TEXT,
									quote);
							startActivity(email);
						}else if(pos == 4){
							// Copies the same joined text that the other share targets send.
							copyToClipBoard(quote);
						}
					}
				});

		final TextView share = findViewById(R.id.tvShare);
		// Set action to itemButton
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show quickaction popup window
				mQuickAction.show(v);
				mQuickAction.setAnimStyle(4);
			}
		});
	}

	/**
	 * Sets the icon and label from the stored flag so the first tap toggles in the right
	 * direction. It needs the layout set and quFavorite read first.
	 */
	public void initForFavouriteButton(){
		ivAddToFavouriteIcon = findViewById(R.id.ivAddToFavouriteIcon);
		tvAddToFavouriteText = findViewById(R.id.tvAddToFavouriteText);
		ivAddToFavouriteIcon.setOnClickListener(this);
		tvAddToFavouriteText.setOnClickListener(this);

		isFavorite = quFavorite;

		if (isFavorite.equals("0")) {
			ivAddToFavouriteIcon.setImageResource(R.drawable.ic_add);
			tvAddToFavouriteText.setText(R.string.add_my_daily_prayer);
		} else {
			ivAddToFavouriteIcon.setImageResource(R.drawable.ic_minus);
			tvAddToFavouriteText.setText(R.string.remove_from_my_daily_prayer);
		}

	}

	/**
	 * Opens a reminder-time dialog for this prayer. A time saved earlier under ALARM_TIME_FOR +
	 * prayerId preselects the picker, while 0 means none was saved and the picker keeps its
	 * default. The preset rows jump to 9:00, 14:00 and 21:00.
	 */
	public void showNotificationTimeDialog() {
		final SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance(this);
		final long oldNotificationTime = sharedPref.getLongValue(Definition.ALARM_TIME_FOR + prayerId);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_set_notification_time, null, false);
		builder.setView(view);

		final Dialog dialog = builder.create();

		final TimePicker timePicker = view.findViewById(R.id.timePicker);
		if (oldNotificationTime != 0) {
			final Calendar oldCal = Calendar.getInstance();
			oldCal.clear();
			oldCal.setTimeInMillis(oldNotificationTime);
			timePicker.setCurrentHour(oldCal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(oldCal.get(Calendar.MINUTE));
		}

		view.findViewById(R.id.llMorning).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePicker.setCurrentHour(9);
				timePicker.setCurrentMinute(0);
			}
		});
		view.findViewById(R.id.llAfternoon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePicker.setCurrentHour(14);
				timePicker.setCurrentMinute(0);
			}
		});
		view.findViewById(R.id.llEvening).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timePicker.setCurrentHour(21);
				timePicker.setCurrentMinute(0);
			}
		});

		view.findViewById(R.id.btnSetTime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				Log.i("settime", hour + ":" + minute);

				// Seconds and milliseconds are zeroed so the alarm fires exactly on the chosen
				// minute.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				// Moves to the next day when the chosen time has already passed today. For
				// example, at 15:10 choosing 14:00 gives tomorrow at 14:00. Choosing 15:10 stays
				// today because the current minute is not greater than the chosen one.
				if (cal.get(Calendar.HOUR_OF_DAY) > hour
						|| (cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) > minute)) {
					cal.add(Calendar.DATE, 1);
				}

				// Hour and minute are set after the day shift, so the date from the check above is
				// kept.
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);

				// A prayer that is not yet a daily prayer is first marked as one. That call
				// registers the default 8:30 alarm, and the registration below comes after it so
				// the chosen time is the last one registered.
				if (isFavorite.equals("0")) {
					onAddOrRemoveMyDailyPrayer();
				}
				AlarmNotificationManager.registerNotification(QuoteActivity.this, prayerId, cal.getTimeInMillis());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void onSetTimeDialogClicked() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void copyToClipBoard(String quote) {
		 // Below API 11 only the text ClipboardManager exists. From API 11 on, the content
		 // ClipboardManager is used with a ClipData labelled copyQuote.
		 if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		 android.text.ClipboardManager ClipMan=
		 (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		 ClipMan.setText(quote);
		 }
		 else{
		 android.content.ClipboardManager cm = (android.content.ClipboardManager)
				 getSystemService(Context.CLIPBOARD_SERVICE);
		 ClipData clip = ClipData
				 .newPlainText("copyQuote", quote );
		 cm.setPrimaryClip(clip);
	 }
	 }

	@Override
	public void onClick(View view) {
		// The icon and the label share one handler, so a tap on either toggles the state.
		switch (view.getId()) {
			case R.id.ivAddToFavouriteIcon:
			case R.id.tvAddToFavouriteText:
				onAddOrRemoveMyDailyPrayer();
				break;
		}
	}

	/**
	 * Toggles the daily-prayer state. The default reminder is the next 8:30: at 9:00 it is
	 * tomorrow at 8:30, and at 7:00 it is today at 8:30. Adding registers that alarm and removing
	 * cancels it, and in both cases the new flag is stored through the DAO.
	 */
	public void onAddOrRemoveMyDailyPrayer() {
		Calendar currentTime = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (currentTime.getTimeInMillis() > cal.getTimeInMillis()) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (isFavorite.equals("0")) {
			isFavorite = "1";
			ivAddToFavouriteIcon.setImageResource(R.drawable.ic_minus);
			tvAddToFavouriteText.setText(R.string.remove_from_my_daily_prayer);

			// The id is read from the Intent again here, from the same extra that set prayerId.
			AlarmNotificationManager.registerNotification(this, getIntent().getIntExtra(Definition.PRAYER_ID, 0), cal.getTimeInMillis());

		} else {
			isFavorite = "0";
			ivAddToFavouriteIcon.setImageResource(R.drawable.ic_add);
			tvAddToFavouriteText.setText(R.string.add_my_daily_prayer);
			AlarmNotificationManager.unregisterNotification(this, getIntent().getIntExtra(Definition.PRAYER_ID, 0));
		}

		// add quote to favorites
		db.addOrRemoveFavorites(String.valueOf(getIntent().getIntExtra(Definition.PRAYER_ID, 0)), isFavorite);

		// When the screen was opened from the daily-prayer list (quotesType 2) and the prayer was
		// just removed, that list is restarted so it no longer shows the item. CLEAR_TOP brings
		// back the existing list screen, and finish closes this one.
		if (getIntent().getIntExtra("quotesType", 0) == 2 && isFavorite.equals("0")) {
			// restart favorite quotes activity
			Intent i = new Intent(this, QuotesActivity.class);
			i.putExtra("quotesType", 2);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			startActivity(i);
		}
	}

	// Twitter..........................................................................
	/** Read twitter login status from SharedPreferences */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return twitterPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}

	/**
	 * Returns false at the first element of subset that superset lacks, otherwise true. An empty
	 * subset therefore yields true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}

	// when updating each status to twitter...................................................
	class updateTwitterStatus extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
			pDialog = new ProgressDialog(QuoteActivity.this);
			pDialog.setMessage("Updating to twitter...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posting the status to twitter
		 * */
		protected String doInBackground(String... args) {
			Log.d("Tweet Text", "> " + args[0]);
			String status = args[0];
			try {
				// Builds a client from the app consumer key and secret plus the user's access
				// token and secret stored at login.
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

				// Access Token
				String access_token = twitterPreferences.getString(
						PREF_KEY_OAUTH_TOKEN, "");
				// Access Token Secret
				String access_token_secret = twitterPreferences.getString(
						PREF_KEY_OAUTH_SECRET, "");

				AccessToken accessToken = new AccessToken(access_token,
						access_token_secret);
				Twitter twitter = new TwitterFactory(builder.build())
						.getInstance(accessToken);

				// Update status
				twitter4j.Status response = twitter.updateStatus(status);

				Log.d("Status", "> " + response.getText());
			} catch (TwitterException e) {
				// Error in updating status
				Log.d("Twitter Update Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and show
		 * the result toast on the UI thread
		 * **/
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Quote has been published successfully",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	protected void onResume() {
		// Reopens the DAO closed in onPause, because the favourite toggle writes through it while
		// the screen is shown.
		db.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		db.closeDatabase();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Closed here as well as in onPause, so the database is released when the activity is
		// destroyed.
		db.closeDatabase();
		super.onDestroy();

	}

}
