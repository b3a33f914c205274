/*
 * Shows a screen of three tappable rows, each opening a fixed web page through an ACTION_VIEW
 * intent and then recording a Google Analytics event with category "Action" and a label for that
 * row. The tracker is fetched once in onCreate and shared by all three click handlers, which
 * differ only in the link they open and the label they send.
 */
package com.sylarex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingActivity extends BaseActivity {

    private View getFreePrayerLayout, sendPrayerLayout, sendFeedbackLayout;
    /**
     * Package-private static constants, so other classes in com.sylarex can refer to the same
     * links.
     */
    static final String LINK_GET_GUIDE = "http://www.prayers.example/freeprayer/";
    static final String LINK_SEND_PRAYER = "http://www.prayers.example/sendprayer/";
    static final String LINK_SEND_FEEDBACK = "http://www.prayers.example/sendfeedback/";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_free_prayer_guide);
        setToolBarTitle(getString(R.string.title_main));
        showBackButton(true);

        // The cast requires the application class declared for the app to be PrayersApplication;
        // any other class makes onCreate throw ClassCastException.
        PrayersApplication application = (PrayersApplication) getApplication();
        // Declared final so the anonymous click listeners below can capture it.
        final Tracker tracker = application.getDefaultTracker();

        // If the layout lacks any of these ids, findViewById returns null and the matching
        // setOnClickListener call throws a NullPointerException.
        getFreePrayerLayout = findViewById(R.id.ll_get_free_guide);
        sendPrayerLayout = findViewById(R.id.ll_send_your_prayer);
        sendFeedbackLayout = findViewById(R.id.ll_send_feedback);

        getFreePrayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(LINK_GET_GUIDE);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // Throws ActivityNotFoundException when no installed app can view the link; since
                // the event is sent afterwards, a failed launch is never tracked.
                startActivity(i);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Get Free Prayer Guide")
                        .build());
            }
        });

        sendPrayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(LINK_SEND_PRAYER);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Send Prayer")
                        .build());
            }
        });

        sendFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(LINK_SEND_FEEDBACK);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Send Feedback")
                        .build());
            }
        });
    }
}
