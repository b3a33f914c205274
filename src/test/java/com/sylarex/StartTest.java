/*
 * Drives the app through Robolectric screens. The first test opens the launcher's activity from
 * the package manager's launch intent, checks that opening it queued CheckUpdatesService, then
 * clicks each main button and opens the activity that click started. The second test clicks each
 * settings row and checks both the link it opens and the Tracker line it logs.
 */
package com.sylarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensEachScreenAndChecksForUpdates() throws Exception {
        MainActivity main = open(app.getPackageManager().getLaunchIntentForPackage("com.sylarex"));
        // getNextStartedService takes the service start queued when the main activity opened, so
        // this must run before other services are started.
        assertEquals(CheckUpdatesService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.btnPrayerTopics).performClick();
        AuthorsActivity topics = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Prayer topics", topics.getTitle().toString());
        // Clicking the home menu item is expected to finish the topics screen.
        shadowOf(topics).clickMenuItem(android.R.id.home);
        assertTrue(topics.isFinishing());

        main.findViewById(R.id.btnAllPrayers).performClick();
        QuotesActivity all = open(shadowOf(main).getNextStartedActivity());
        // Nine rows matches the nine prayers the database holds before any update, as UpdatesTest
        // also asserts.
        assertEquals(9, all.list.getAdapter().getCount());

        main.findViewById(R.id.btnMyDailyPrayers).performClick();
        QuotesActivity daily = open(shadowOf(main).getNextStartedActivity());
        assertEquals("My daily prayers", daily.getTitle().toString());

        main.findViewById(R.id.btnSettings).performClick();
        assertTrue(open(shadowOf(main).getNextStartedActivity()) instanceof SettingActivity);
    }

    @Test
    public void settingsRowsOpenTheirLinksAndLogTheirEvents() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        int[] rows = {R.id.ll_get_free_guide, R.id.ll_send_your_prayer, R.id.ll_send_feedback};
        String[] links = {SettingActivity.LINK_GET_GUIDE, SettingActivity.LINK_SEND_PRAYER,
                SettingActivity.LINK_SEND_FEEDBACK};
        String[] events = {"Get Free Prayer Guide", "Send Prayer", "Send Feedback"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent link = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(links[i]), link.getData());
            // Relies on each row click logging exactly one Tracker line, in click order, so log
            // entry i belongs to row i; the Tracker writes the event map, whose text contains
            // "action=" followed by the event name.
            String logged = ShadowLog.getLogsForTag("Tracker").get(i).msg;
            assertTrue(logged, logged.contains("action=" + events[i]));
        }
    }
}
