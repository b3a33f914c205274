/*
 * Binds a list of quote maps to list rows showing the quote text, its 1-based row number and a
 * title built from the author's name. The ListPrayerType given at construction decides the row
 * style. DAILY rows also show the author's picture, from a bundled asset or from the server as
 * chosen by au_picture_sdcard, plus the alarm area. NORMAL rows hide both and append the row
 * number to the title instead.
 */
package com.sylarex;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyQuotesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    private ImageLoader imgLoader;
    String siteUrl;
    String auPictureDir;
    /**
     * Set once in the constructor; every row uses it to decide whether the icon and alarm area
     * appear and how the title is built.
     */
    private ListPrayerType type;
    Context context;
    
    
    public LazyQuotesAdapter(Activity a, ArrayList<HashMap<String, String>> d,
    		ListPrayerType pType) {
        activity = a;
        data=d;
        context=a;
        
        type = pType;
        imgLoader=new ImageLoader(activity);
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the quote map, so callers must look the map up in their own
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvPrayerTitle;
        View vi = inflater.inflate(R.layout.quote_list_row, null);

        TextView text = vi.findViewById(R.id.text); 
        TextView number = vi.findViewById(R.id.tvNumber);
        tvPrayerTitle = vi.findViewById(R.id.tv_prayer_title);
        ImageView ivTopicIcon = vi.findViewById(R.id.ivPrayerTopicIcon);
        RelativeLayout rlAlarmLayout = vi.findViewById(R.id.rlAlarmLayout);
        
        HashMap<String, String> quote = data.get(position);
       
        // The first pass decodes entities and the second renders the tags. For example,
        // "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", which then shows as bold "Hi".
        text.setText(Html.fromHtml(Html.fromHtml(quote.get("qu_text").trim()).toString()));
        // Numbering starts at 1, so position 0 shows "1".
        number.setText(String.valueOf(position+1)); 
        String prayerTitle = quote.get("au_name").trim();
        
        // DAILY rows show the icon and alarm area; NORMAL rows set both to GONE so they take no
        // space in the row.
        if (type == ListPrayerType.DAILY)
        {
        	ivTopicIcon.setVisibility(View.VISIBLE);
            rlAlarmLayout.setVisibility(View.VISIBLE);
        
	        // Unlike the authors adapter, any nonzero flag goes to the remote branch, so a value
	        // of 2 also loads from the server. A missing or non-numeric value makes parseInt
	        // throw.
	        if (Integer.parseInt(quote.get("au_picture_sdcard")) == 0)
	        {
	        	AssetManager assetManager = context.getAssets();
	            InputStream istr = null;
	            try {
	                    istr = assetManager.open("authors_pics/"+quote.get("au_picture"));
	            } catch (IOException e) {
	                    e.printStackTrace();
	            }
	            // If the asset could not be opened, istr is null here, which is why the close
	            // below checks for null.
	            Bitmap bmp= BitmapFactory.decodeStream(istr);
	            try {
	                if (istr != null) istr.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	     		ivTopicIcon.setImageBitmap(bmp);
	        }
	        else
	        {
	        	
				siteUrl = "http://content-host.example/";
				auPictureDir = siteUrl + "global/uploads/authors/";
	        	imgLoader.DisplayImage(auPictureDir + quote.get("au_picture"), ivTopicIcon);
	        	
	        }
        }
        else //normal
        {
        	// For example, au_name "X" at position 2 gives the title "X 3", matching the number
        	// shown in tvNumber.
        	prayerTitle = prayerTitle + " " + (position + 1);
        	ivTopicIcon.setVisibility(View.GONE);
            rlAlarmLayout.setVisibility(View.GONE);
        }
        
        tvPrayerTitle.setText(prayerTitle);
        
        
        return vi;
    }
   
   // Kind of list the adapter shows
   public enum ListPrayerType
   {
	   /**
	    * NORMAL gives a plain numbered list; DAILY adds the author picture and alarm controls.
	    */
	   NORMAL, DAILY
   }

}
