package com.sylarex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen: one entry each for the prayer topics, all prayers, my daily prayers and the
 * settings. Opening it starts the check for updates.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setToolBarTitle(getString(R.string.title_main));

		findViewById(R.id.btnPrayerTopics).setOnClickListener(this);
		findViewById(R.id.btnAllPrayers).setOnClickListener(this);
		findViewById(R.id.btnMyDailyPrayers).setOnClickListener(this);
		findViewById(R.id.btnSettings).setOnClickListener(this);

		startService(new Intent(this, CheckUpdatesService.class));
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.btnPrayerTopics:
				intent = new Intent(this, AuthorsActivity.class);
				break;
			case R.id.btnSettings:
				intent = new Intent(this, SettingActivity.class);
				break;
			default:
				// All prayers is quotesType 1, my daily prayers quotesType 2.
				intent = new Intent(this, QuotesActivity.class);
				intent.putExtra("quotesType", view.getId() == R.id.btnAllPrayers ? 1 : 2);
		}
		startActivity(intent);
	}
}
