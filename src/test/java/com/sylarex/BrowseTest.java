/*
 * Tests browsing: the all-prayers list paged in fifty rows from a startFrom offset, opening a
 * prayer, the default title, the topics list with its search filter and analytics event, a prayer
 * of a downloaded topic, and the counting rules of the database. Each test starts from the bundled
 * data, sometimes extended through the DAO or the raw database.
 */
package com.sylarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BrowseTest extends AppTestCase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row from the adapter and clicks it as a user tap would, returning the row so that
     * its text can be checked.
     */
    private static View tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    /**
     * A null startFrom leaves the extra out altogether rather than passing an empty value.
     */
    private QuotesActivity allPrayers(String startFrom) throws Exception {
        Intent intent = new Intent(app, QuotesActivity.class).putExtra("quotesType", 1);
        return open(startFrom == null ? intent : intent.putExtra("startFrom", startFrom));
    }

    @Test
    public void allPrayersListsFiftyRowsFromStartFromAndOpensOne() throws Exception {
        // createDataBase must come first, so that on a new file onCreate has the script to run
        // before the bulk insert goes straight to SQLite.
        DataBaseHandler handler = new DataBaseHandler(app);
        handler.createDataBase();
        SQLiteDatabase db = handler.getWritableDatabase();
        // Enough extra prayers that skipping 1000 rows leaves only a short last page, asserted
        // below as 20 rows.
        for (int i = 0; i < 1011; i++) {
            db.execSQL("INSERT INTO quotes (qu_text, qu_author, qu_web_id) VALUES (?, 2, ?)",
                    new Object[] {"Prayer " + i, 100 + i});
        }
        assertEquals(20, allPrayers("1000").list.getAdapter().getCount());

        QuotesActivity all = allPrayers(null);
        // Without startFrom one full page of fifty shows; position 2 is prayer id 3, titled Peace
        // 3.
        assertEquals(50, all.list.getAdapter().getCount());
        View row = tap(all.list, 2);
        assertEquals("Peace 3", text(row, R.id.tv_prayer_title));

        Intent opened = shadowOf(all).getNextStartedActivity();
        // The tapped row's prayer id travels in the extra, and the prayer screen shows that
        // prayer's title and text.
        assertEquals(3, opened.getIntExtra("prayer_id", 0));
        QuoteActivity prayer = open(opened);
        assertEquals("Peace 3", prayer.getTitle().toString());
        assertEquals("Calm my restless heart and let me rest in you.", prayer.text.getText().toString());
    }

    @Test
    public void aPrayerWithoutTitleHasTheDefaultOne() throws Exception {
        // Prayer 7 has no stored title, so the screen falls back to the default one.
        QuoteActivity prayer = open(new Intent(app, QuoteActivity.class).putExtra("prayer_id", 7));
        assertEquals("The prayer", prayer.getTitle().toString());
        assertEquals("Thank you for this day and every good thing in it.", prayer.text.getText().toString());
    }

    @Test
    public void topicsListFilterAndOpenTheirPrayers() throws Exception {
        // A fourth topic with no prayers, and a name that shares letters with Healing, to test the
        // filter.
        dao().addAuthor("Inner Light", "inner.png", 9);
        AuthorsActivity topics = open(new Intent(app, AuthorsActivity.class));
        ListView list = topics.list;
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Gratitude", text(first, R.id.name));
        assertEquals("3", text(first, R.id.quotesNum));
        assertNotNull(((ImageView) first.findViewById(R.id.picture)).getDrawable());

        // The filter follows the text field; "h" must leave only Healing, which the tap below
        // depends on.
        topics.inputSearch.setText("xyz");
        assertEquals(0, list.getAdapter().getCount());
        topics.inputSearch.setText("li");
        assertEquals(1, list.getAdapter().getCount());
        topics.inputSearch.setText("h");
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0);
        // The tap's analytics event is read back from the log under the Tracker tag.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("action=Click on Healing}"));

        Intent opened = shadowOf(topics).getNextStartedActivity();
        // A topic opens the prayer list with quotesType 3, showing the topic's name, picture and
        // three prayers.
        assertEquals(3, opened.getIntExtra("quotesType", 0));
        QuotesActivity topic = open(opened);
        assertEquals("Healing", topic.getTitle().toString());
        ImageView picture = topic.findViewById(R.id.ivTopicIcon);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        assertEquals(3, topic.list.getAdapter().getCount());
    }

    @Test
    public void aPrayerOfADownloadedTopicOpensFromItsList() throws Exception {
        // Fetches the Strength topic and its prayer from the stub server first; that topic has no
        // picture in the assets.
        checkUpdates();
        AuthorsActivity topics = open(new Intent(app, AuthorsActivity.class));
        topics.inputSearch.setText("Strength");
        tap(topics.list, 0);
        QuotesActivity topic = open(shadowOf(topics).getNextStartedActivity());
        tap(topic.list, 0);

        QuoteActivity prayer = open(shadowOf(topic).getNextStartedActivity());
        assertEquals("Be my strength when I am weak.", prayer.text.getText().toString());
    }

    @Test
    public void rulesOfTheDatabase() {
        DAO dao = dao();
        // A prayer whose topic 99 does not exist counts in getQuotesCount but not in getQuotes,
        // hence 10 against 9. A topic without prayers still lists, with a count of 0.
        dao.addQuote("A prayer of a missing topic", 99, 50);
        dao.addAuthor("Silence", "silence.png", 8);
        Cursor all = dao.getQuotes("0");
        assertEquals(9, all.getCount());
        assertEquals(10, (int) dao.getQuotesCount());

        Cursor topics = dao.getAllAuthors();
        // The first row is read before any move, so this relies on getAllAuthors returning the
        // cursor on its first row.
        do {
            String expected = topics.getString(topics.getColumnIndex("au_name")).equals("Silence") ? "0" : "3";
            assertEquals(expected, topics.getString(topics.getColumnIndex("count")));
        } while (topics.moveToNext());
    }
}
