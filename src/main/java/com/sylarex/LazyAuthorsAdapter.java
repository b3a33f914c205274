/*
 * Binds a list of author maps to list rows, each showing the author's name, a quote count and a
 * picture. Each row reads the keys au_name, quotes_num, au_picture_sdcard and au_picture from its
 * map. The sdcard flag picks the picture's source: an image bundled in the app's assets, or a
 * remote file fetched through ImageLoader.
 */
package com.sylarex;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAuthorsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor replaces it with
     * one taken from its own activity.
     */
    private static LayoutInflater inflater=null;
    private ImageLoader imgLoader;
    String siteUrl;
    String auPictureDir;
    Context context;
    
    public LazyAuthorsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        context = a;
  
        imgLoader = new ImageLoader(activity);
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the author map, so callers that need the map must
     * index their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.author_list_row, null);

        TextView name = vi.findViewById(R.id.name); 
        TextView quotesNum = vi.findViewById(R.id.quotesNum);
        ImageView picture = vi.findViewById(R.id.picture);

        HashMap<String, String> author = data.get(position);
        
        name.setText(author.get("au_name").trim());
        quotesNum.setText(author.get("quotes_num"));
        
        // parseInt throws NumberFormatException if the key is missing or not numeric. A value of 0
        // loads the asset authors_pics/<au_picture>, 1 loads from the server, and any other value
        // leaves the picture as the layout defines it.
        if (Integer.parseInt(author.get("au_picture_sdcard")) == 0)
        {
        	AssetManager assetManager = context.getAssets();
            InputStream istr = null;
            try {
                    istr = assetManager.open("authors_pics/"+author.get("au_picture"));
            } catch (IOException e) {
                    e.printStackTrace();
            }
            // If opening the asset failed, istr is still null here, which is why the close below
            // checks for null.
            Bitmap bmp= BitmapFactory.decodeStream(istr);
            try {
                if (istr != null) istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
     		picture.setImageBitmap(bmp);
        }
        
        else if (Integer.parseInt(author.get("au_picture_sdcard")) == 1)
        {
        	siteUrl = "http://content-host.example/";
        	auPictureDir = siteUrl + "global/uploads/authors/";
        
        	imgLoader.DisplayImage(auPictureDir + author.get("au_picture"), picture);
        }

        return vi;
    }

}
