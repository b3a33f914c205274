package com.sylarex;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a simple alert with a title, a message and an OK button.
 */
public class AlertDialogManager {

	/**
	 * @param status whether the alert reports a success; the alerts look the same either way
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
