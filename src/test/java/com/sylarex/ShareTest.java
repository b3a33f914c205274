/*
 * Tests the share popup of a prayer screen: its five items in order, what each does with the
 * shared text (the prayer, a dash, then the topic), and the cases where posting to Twitter is
 * refused. The stub server records each posted status.
 */
package com.sylarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestCase {

    private static final String SHARED = "Lord, make me an instrument of your peace. - Peace";

    /**
     * Each test starts logged in to Twitter with a token pair, so the refusals below can switch
     * one condition off at a time.
     */
    @Before
    public void logInToTwitter() {
        app.getSharedPreferences("twitterPref", 0).edit().putBoolean("isTwitterLogedIn", true)
                .putString("oauth_token", "token").putString("oauth_token_secret", "secret").commit();
    }

    private QuoteActivity share(int prayerId, int item) throws Exception {
        QuoteActivity prayer = open(new Intent(app, QuoteActivity.class).putExtra("prayer_id", prayerId));
        prayer.findViewById(R.id.tvShare).performClick();
        // The popup's content view is the vertical track of items, so child n is item n.
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
        // Runs the work posted to the main looper, such as the toast or alert that follows a post.
        idle();
        return prayer;
    }

    private void assertRefused(String title) {
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A refusal shows an alert with that title and posts nothing to the server.
        assertTrue(server.postedStatuses.isEmpty());
    }

    @Test
    public void eachShareItemDoesItsPart() throws Exception {
        QuoteActivity prayer = share(1, 0);
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        String[] titles = {"Twitter", "WhatsApp", "SMS", "Email", "Copy"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) items.getChildAt(i)).getText().toString());
        }
        assertEquals(SHARED, server.postedStatuses.get(0));
        assertEquals("Quote has been published successfully", ShadowToast.getTextOfLatestToast());

        prayer = share(1, 1);
        Intent whatsApp = shadowOf(prayer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(SHARED, whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        prayer = share(1, 2);
        assertEquals(SHARED, shadowOf(prayer).getNextStartedActivity().getStringExtra("sms_body"));

        prayer = share(1, 3);
        Intent email = shadowOf(prayer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(SHARED, email.getStringExtra(Intent.EXTRA_TEXT));

        prayer = share(1, 4);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARED, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void twitterRefusesLongPrayersNoConnectionAndNoLogin() throws Exception {
        // A prayer of exactly 140 characters, stored as prayer 10 under topic 1, must be refused.
        dao().addQuote(new String(new char[140]).replace('\0', 'a'), 1, 10);
        share(10, 0);
        assertRefused("140-Character limit!");

        app.getSharedPreferences("twitterPref", 0).edit().putBoolean("isTwitterLogedIn", false).commit();
        share(1, 0);
        assertRefused("Login !");

        // Still logged out, going offline gives the connection error instead of the login one, so
        // connectivity is checked first.
        disconnect();
        share(1, 0);
        assertRefused("Internet Connection Error");
    }
}
