/*
 * Exercises the news-ticker list against a ReplacementServer that the JUnit rule recreates for
 * every test, so an added or reposted line does not carry into the next test. openList points the
 * app at that server, builds the list screen and waits for its adapter. edit then runs one round
 * trip through NewsTickerEditActivity: it takes the intent the list started, lets the test fill
 * the screen, waits for the server's success alert, closes it, hands the result back to the list
 * and waits for the adapter to be replaced. Rows are read by building adapter views directly
 * rather than from laid-out children.
 */
package com.bribevo.oceannet.news_ticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTickerTest {

    // A fresh server (and news data) for each test.
    @Rule
    public ReplacementServer server = new ReplacementServer();

    private NewsTickerMainActivity main;
    private ListView listView;

    @Before
    public void openList() {
        // ShadowMediaPlayer needs media info for any source it is asked to play. An empty
        // MediaInfo for every source lets dialogs that play sounds run without failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Must run before buildActivity so the screen's first request goes to this test's server.
        server.configure(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(NewsTickerMainActivity.class).setup().get();
        listView = main.findViewById(R.id.listView);
        // Waits for the first load to install an adapter, so every test starts from the server's
        // three lines.
        ReplacementServer.await(() -> listView.getAdapter() != null);
    }

    /**
     * Builds a fresh row view with no convertView, so any position can be read even if it is off
     * screen.
     */
    private String row(int position, int textViewId) {
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(textViewId)).getText().toString();
    }

    /**
     * Opens the screen that the list started, lets the test fill it, waits for the server's answer,
     * closes the success alert and hands the result back to the list, then waits for the reload.
     */
    private void edit(Consumer<NewsTickerEditActivity> change) {
        // Must follow the click that opened the edit screen, because getNextStartedActivity
        // consumes that intent. The same intent is reused below as the request that receiveResult
        // answers.
        Intent intent = shadowOf(main).getNextStartedActivity();
        NewsTickerEditActivity edit = Robolectric.buildActivity(NewsTickerEditActivity.class, intent).setup().get();
        change.accept(edit);
        // Saving is asynchronous, and a showing AlertDialog is the sign that the server has
        // answered.
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Clicking the alert's negative button is expected to set RESULT_OK on the edit screen,
        // which the next line checks.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The list installs a new adapter when it reloads, so the wait below ends when this
        // reference changes.
        ListAdapter before = listView.getAdapter();
        // Robolectric does not pass results between activities by itself, so the edit screen's
        // result intent is delivered to the list by hand.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ReplacementServer.await(() -> listView.getAdapter() != before);
    }

    /**
     * Idling the main looper runs the work the click posted before the caller goes on.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRow(int position) {
        listView.getAdapter().getView(position, null, listView).performClick();
    }

    @Test
    public void listsTheServersLines() {
        // Three rows: the lines the fresh server starts with.
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("Summer collection arrives this week", row(0, R.id.titleTextView));
        assertEquals("Stock count on Friday in all branches", row(1, R.id.titleTextView));
        assertEquals("Clearance prices end today", row(2, R.id.titleTextView));
    }

    @Test
    public void addsALineForTodayAndListsIt() {
        // The count is taken before adding, so the new line is expected at index count, which is
        // the end of the list.
        int count = listView.getAdapter().getCount();
        main.findViewById(R.id.addButton).performClick();
        edit(screen -> {
            ((EditText) screen.findViewById(R.id.newsEditText)).setText("Eid opening hours");
            screen.findViewById(R.id.saveButton).performClick();
        });
        assertEquals(count + 1, listView.getAdapter().getCount());
        assertEquals("Eid opening hours", row(count, R.id.titleTextView));
        // A new line is expected to run from 00:00 to 23:59 of the current day, with the two ends
        // on separate lines of the value text.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        assertEquals(today + " 00:00\n" + today + " 23:59", row(count, R.id.valueTextView));
    }

    @Test
    public void editsALinesText() {
        int count = listView.getAdapter().getCount();
        // The dates are captured before the edit to show that changing only the text keeps the
        // line's period.
        String dates = row(0, R.id.valueTextView);
        tapRow(0);
        edit(screen -> {
            ((EditText) screen.findViewById(R.id.newsEditText)).setText("Summer collection is here");
            screen.findViewById(R.id.saveButton).performClick();
        });
        assertEquals(count, listView.getAdapter().getCount());
        assertEquals("Summer collection is here", row(0, R.id.titleTextView));
        assertEquals(dates, row(0, R.id.valueTextView));
    }

    @Test
    public void repostsALineAsASecondCopy() {
        int count = listView.getAdapter().getCount();
        String text = row(2, R.id.titleTextView);
        // The repost button first opens a confirmation dialog inside the edit screen. Its positive
        // button confirms, and only then does the server's success alert appear for edit to wait
        // on and close.
        tapRow(2);
        edit(screen -> {
            screen.findViewById(R.id.repostButton).performClick();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        });
        // A repost is expected to leave the original row in place and add a copy at the end with
        // the same text and the same dates.
        assertEquals(count + 1, listView.getAdapter().getCount());
        assertEquals(text, row(2, R.id.titleTextView));
        assertEquals(text, row(count, R.id.titleTextView));
        assertEquals(row(2, R.id.valueTextView), row(count, R.id.valueTextView));
    }
}
