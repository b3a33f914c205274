package com.sylarex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs onHandleIntent on the IntentService worker thread; onStartCommand prepares the context,
 * database and image loader first.
 */
public class GetUpdatesService extends IntentService{

  JSONArray entries = null;
  JSONArray authors = null;
  JSONArray quotes = null;
  JSONObject json;
  RemoteViews contentView;
  Notification mNotification;
  DAO db;
  
  
  Cursor c;
  
  String siteUrl ;
  String auPictureDir;
  String jsonExtra;
  Context context;
  
  //sd card
  Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //Check if sd card is present or not 
  
  public ImageLoader imgLoader;
  
  
  private final int STATUS_BAR_NOTIFICATION = 1; 
  private NotificationManager nm;
  private Notification noti;
  
  private ConnectionDetector cd;
  private boolean mRun;


  int mMax;
  int mCount;

  Handler mHandler; 
  {       
      mHandler = new Handler();
  } 
  /**
   * The name is given to IntentService for its worker thread.
   */
  public GetUpdatesService() {
    super("getUpdatesService");
    }
  
  /**
   * db is created only in onStartCommand, so this relies on onStartCommand having run first.
   */
  @Override
  public void onDestroy() {
    
    db.closeDatabase();
    Log.e("destroy service", "destroy");
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {

    Bundle extras = intent.getExtras();

    if (extras != null) {
      jsonExtra = extras.getString("json");
  
    }
    
    // context is set in onStartCommand before super.onStartCommand queues this intent, so it is
    // not null here.
    cd = new ConnectionDetector(context);
    
    if(!cd.isConnectingToInternet()){
      // Internet Connection is not present. A service has no window for a dialog, and this
      // worker thread's looper quits when the intent is handled, so the message is shown as a
      // toast on the main thread, where mHandler was created.
      mHandler.post(new Runnable() {
          public void run() {
            Toast.makeText(context, "Please connect to an internet connection!", Toast.LENGTH_LONG).show();
          }
      });
  
    } else {
      getUpdates(jsonExtra);
    }
    
    
    
  }

  /**
   * These fields must be set before the super call, because that call hands the intent to
   * onHandleIntent, which reads context.
   */
  public int onStartCommand(Intent intent, int flags, int startId){
    
  
    context = getApplicationContext();
    // A second start before onDestroy keeps the one database handle that onDestroy closes.
    if (db == null) db = new DAO(context);
    db.open();

    siteUrl = "http://content-host.example/";
    auPictureDir = siteUrl + "global/uploads/levels/";

    imgLoader=new ImageLoader(context);
    nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    contentView = new RemoteViews(getPackageName(), R.layout.notification_progress);
    mNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification_small).setContent(contentView).build();


    return super.onStartCommand(intent, flags, startId);
  }



  /*
   * Stores the authors and quotes of the given JSON text in the local database
   * @param response The JSON text holding the "authors" and "quotes" arrays
   */
  public void getUpdates(final String response) {
    
    Thread thread = new Thread(new Runnable(){

      @Override
      public void run() {
        
    // One counter covers authors and then quotes, so the bar runs from 0 to mMax across both
    // loops.
    mCount = 0;
    try {
      json = new JSONObject(response);
      authors = json.getJSONArray("authors");
      quotes = json.getJSONArray("quotes");
      mMax = authors.length() + quotes.length();

      // loop through all authors
      for(int i = 0; i < authors.length(); i++) {
        
        //get the author object 
        JSONObject e = authors.getJSONObject(i);

        // get the author details
        String _auid = e.getString("_auid");
        String au_name = e.getString("au_name");
        String au_picture = e.getString("au_picture");
       
        // add the authors' details to the local database
        db.addAuthor(au_name, au_picture, Integer.parseInt(_auid));
        
        mCount++;
        
        // The cast to double avoids integer division. For example, 3 of 8 gives 0.375 * 100 =
        // 37.5, shown as 37%.
        CharSequence notiText = "Downloading: "+(int)((((double)mCount)/mMax) * 100)+"%";
         
        contentView.setTextViewText(R.id.status_text, notiText);
        contentView.setProgressBar(R.id.status_progress, mMax, mCount, false);
        mNotification.contentView = contentView;

        // Reusing the same id updates the one progress notification in place.
        nm.notify(STATUS_BAR_NOTIFICATION,  mNotification);
    
        } // end for
      
      
   // loop through all quotes
      for(int i = 0; i < quotes.length(); i++) {

        //get the quote object 
        JSONObject e = quotes.getJSONObject(i);

        // get the quote details
        String _quid = e.getString("_quid");
        String qu_text = e.getString("qu_text");
        String qu_author = e.getString("qu_author");
    
        // add the quote details to the local database
        db.addQuote(qu_text, Integer.parseInt(qu_author), Integer.parseInt(_quid));
        
        mCount++;
        
        CharSequence notiText = "Downloading: "+(int)((((double)mCount)/mMax) * 100)+"%";
         
        contentView.setTextViewText(R.id.status_text, notiText);
        contentView.setProgressBar(R.id.status_progress, mMax, mCount, false);
        mNotification.contentView = contentView;

        nm.notify(STATUS_BAR_NOTIFICATION,  mNotification);
    
        } // end for
      
      // When both loops finish, mCount equals mMax, also for an update with nothing new.
      if(mCount == mMax){
      
        // Removes the progress notification before the completion notice is posted.
        nm.cancelAll();
        
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setTicker("Updating completed successfully")
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle("Success Quotes")
                .setContentText("Updating completed successfully");
        mBuilder.setAutoCancel(true); //removes notification bar once clicked
       PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
         0,
         new Intent(),
         PendingIntent.FLAG_UPDATE_CURRENT);
       mBuilder.setContentIntent(contentIntent);
       
       NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
         Context.NOTIFICATION_SERVICE);
       mNotificationManager.notify(STATUS_BAR_NOTIFICATION, mBuilder.build());
    }
    
    } catch (JSONException e1) {
     
      // Parse errors are only logged, and rows already added stay in the database.
      e1.printStackTrace();
    }
    
    }
    
    });
    
    thread.start();

  }
  // end getUpdates 
}
