/*
 * Exercises how new topics and prayers reach the database. checkUpdates makes the app ask the
 * content server for rows past its highest stored ids, and handIn feeds JSON straight to
 * GetUpdatesService. Other tests cover topic pictures downloaded for the list, and what happens
 * when the update is empty, the server is down or the device is offline. server.requests records
 * every path the app asked for, in order, so tests can check both the request and the stored
 * counts.
 */
package com.sylarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdatesTest extends AppTestCase {

    /**
     * Builds one topic and one prayer whose qu_author points back at that topic, with both ids
     * written as strings.
     */
    private static String updates(int topicId, int prayerId) {
        return "{\"authors\": [{\"_auid\": \"" + topicId + "\", \"au_name\": \"Hope\", \"au_picture\": \"hope.png\"}],"
                + " \"quotes\": [{\"_quid\": \"" + prayerId + "\", \"qu_text\": \"Fill me with hope.\", \"qu_author\": \"" + topicId + "\"}]}";
    }

    /** Starts GetUpdatesService with updates handed in as its "json" extra. */
    private void handIn(String json) {
        Intent intent = new Intent(app, GetUpdatesService.class).putExtra("json", json);
        Robolectric.buildService(GetUpdatesService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void checkUpdatesStoresWhatIsNewThenNothingMore() {
        DAO dao = dao();
        checkUpdates();
        // The starting database's highest topic and prayer ids are 3 and 9, so the server returns
        // only rows past those: 14 prayers in all, two of them under topic 4.
        assertEquals("/site/get_updates/3/9", server.requests.get(0));
        assertEquals(14, (int) dao.getQuotesCount());
        assertEquals(2, dao.getAuthorQuotes("4").getCount());

        checkUpdates();
        // After the first update the highest ids are 5 and 14, so this request gets nothing new
        // and the counts stay the same.
        assertEquals("/site/get_updates/5/14", server.requests.get(1));
        assertEquals(14, (int) dao.getQuotesCount());
        assertEquals(5, dao.getAllAuthors().getCount());
    }

    @Test
    public void checkUpdatesOnAnEmptyDatabaseAsksFromZeroAndStoresAll() throws Exception {
        DataBaseHandler handler = new DataBaseHandler(app);
        handler.createDataBase();
        // Emptying both tables makes getLastAuthor and getLastQuote return 0, so the request is
        // /0/0 and the server sends every row, giving 5 topics and 14 prayers.
        handler.getWritableDatabase().execSQL("DELETE FROM quotes");
        handler.getWritableDatabase().execSQL("DELETE FROM authors");
        DAO dao = dao();
        assertEquals(0, dao.getLastAuthor());
        assertEquals(0, dao.getLastQuote());

        checkUpdates();
        assertEquals("/site/get_updates/0/0", server.requests.get(0));
        assertEquals(14, (int) dao.getQuotesCount());
        assertEquals(5, dao.getAllAuthors().getCount());
    }

    private void assertCompletionNoticePosted() throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for notification 1 with this title instead of checking once, so the test moves on
        // only after the service has finished.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null
                && "Success Quotes".equals(shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("Updating completed successfully",
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void updatesHandedInAsJsonAreStoredWithANotification() throws Exception {
        handIn(updates(6, 15));
        assertCompletionNoticePosted();
        DAO dao = dao();
        // Column 1 of the first row for topic 6 holds the prayer text stored from the handed-in
        // JSON.
        assertEquals("Fill me with hope.", dao.getAuthorQuotes("6").getString(1));
    }

    @Test
    public void aDownloadedTopicPictureShowsInTheTopicsList() throws Exception {
        dao().addAuthor("Faith", "faith.png", 5);
        AuthorsActivity topics = open(new Intent(app, AuthorsActivity.class));
        ListView list = topics.list;
        // Building the first row starts the picture download from the server's uploads path, so
        // the test waits until the ImageView gets a drawable.
        ImageView picture = list.getAdapter().getView(0, null, list).findViewById(R.id.picture);
        waitFor(() -> picture.getDrawable() != null);

        assertNotNull(picture.getDrawable());
        assertTrue(server.requests.contains("/global/uploads/authors/faith.png"));
    }

    @Test
    public void emptyOrFailedUpdatesLeaveTheDatabaseAsItWas() throws Exception {
        DAO dao = dao();
        // Empty arrays still count as a successful update and post the completion notice, while
        // the counts stay at 9 and 3.
        handIn("{\"authors\": [], \"quotes\": []}");
        assertCompletionNoticePosted();
        assertEquals(9, (int) dao.getQuotesCount());
        assertEquals(3, dao.getAllAuthors().getCount());

        // With the server stopped, the update request fails, and the prayer count must stay at 9.
        server.stop();
        checkUpdates();
        assertEquals(9, (int) dao.getQuotesCount());

        // Once offline, even valid JSON is not stored; the service shows a toast instead.
        disconnect();
        handIn(updates(6, 15));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please connect to an internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(9, (int) dao.getQuotesCount());
    }
}
