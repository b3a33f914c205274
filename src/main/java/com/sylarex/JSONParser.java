package com.sylarex;

import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a URL with an HTTP GET and parses its body as a JSON object.
 */
public class JSONParser {

	/**
	 * Returns null when the request or the parsing fails.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("JSONParser", "failed to get " + url, e);
			return null;
		}
	}
}
