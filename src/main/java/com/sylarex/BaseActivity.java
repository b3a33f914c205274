package com.sylarex;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Screens of the app: a title and a back arrow on the platform action bar.
 */
public class BaseActivity extends Activity {

	public void setToolBarTitle(String title) {
		setTitle(title);
	}

	public void showBackButton(boolean show) {
		getActionBar().setDisplayHomeAsUpEnabled(show);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
