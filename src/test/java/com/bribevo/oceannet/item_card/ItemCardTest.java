/*
 * Drives the item card screens through Robolectric against the ReplacementServer rule. The
 * advanced search picks a brand and a season and returns one item to the hub, and the hub then
 * launches each detail screen for that item so its table or list rows can be checked. Activities
 * are built one by one, and the intent one activity started is handed to the next through the
 * shadow's started-activity queue. Asynchronous loads are awaited with ReplacementServer.await.
 * setUp runs before every test so that each screen finds the server configured and a DBConfig
 * installed before it is built.
 */
package com.bribevo.oceannet.item_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;
import com.bribevo.oceannet.item_card.branches_movement.BranchesMovementActivity;
import com.bribevo.oceannet.item_card.movement_summary.MovementSummaryActivity;
import com.bribevo.oceannet.item_card.prices_modifications.PricesModificationsActivity;
import com.bribevo.oceannet.item_card.promotions.PromotionsActivity;
import com.bribevo.oceannet.item_card.purchases_movement.PurchasesMovementActivity;
import com.bribevo.oceannet.item_card.qty_details.QtyDetailsActivity;
import com.bribevo.oceannet.item_card.sizes_analysis.SizesAnalysisActivity;

import modals.Brand;
import modals.DBConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.ReplacementServer;
import tools.AppController;

@RunWith(RobolectricTestRunner.class)
public class ItemCardTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    @Before
    public void setUp() throws Exception {
        // Runs per test rather than once, because Robolectric gives each test a fresh application
        // object to configure against.
        server.configure(RuntimeEnvironment.getApplication());
        // OCNAlert's error sound: Robolectric's MediaPlayer plays only sources it knows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bribevo.oceannet/" + R.raw.error), new ShadowMediaPlayer.MediaInfo(1, 0));
        // The DBConfig carries currency 1 and a price-digits pattern and must be set before any
        // activity is built, since every test builds its screens after setUp.
        AppController.getInstance().setDbConfig(new DBConfig(new JSONObject("{\"CurrencyID\":\"1\",\"PricesDigits\":\"0.000\"}")));
    }

    /** Waits for a new dialog and taps the entry with this label. */
    private static void pick(Dialog previous, String label) {
        // Requiring a dialog different from previous keeps a dialog left over from an earlier pick
        // from being taken as the new one; pass null when no dialog was shown before.
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry whose toString equals label is clicked, and a missing label clicks nothing,
        // so a wrong label surfaces only as a failure in a later assertion.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label)) list.performItemClick(null, i, i);
        }
    }

    /**
     * Assumes row is a ViewGroup whose child at column is a TextView; anything else throws
     * ClassCastException.
     */
    private static String text(View row, int column) {
        return ((TextView) ((ViewGroup) row).getChildAt(column)).getText().toString();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent from the queue, so the button that starts the
        // screen must be clicked just before each call.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static ItemCardMainActivity loadedHub(Intent intent) {
        ItemCardMainActivity hub = Robolectric.buildActivity(ItemCardMainActivity.class, intent).setup().get();
        // The tests treat cardLayout turning visible as the sign that the item named by the intent
        // has been loaded.
        ReplacementServer.await(() -> hub.findViewById(R.id.cardLayout).getVisibility() == View.VISIBLE);
        return hub;
    }

    @Test
    public void findsAnItemByBrandAndSeasonAndTheHubShowsItAndKeepsTheSearch() {
        // Built with no extras, so the hub starts with no item.
        ItemCardMainActivity hub = Robolectric.buildActivity(ItemCardMainActivity.class).setup().get();
        hub.findViewById(R.id.advSearchButton).performClick();
        // The search is started for result, and this request intent is kept so the result can be
        // routed back to the hub.
        Intent searchIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        ItemCardAdvSearchActivity search = Robolectric.buildActivity(ItemCardAdvSearchActivity.class, searchIntent).setup().get();

        ((TextView) search.findViewById(R.id.brandSearchEditText)).setText("atl");
        search.findViewById(R.id.brandSearchButton).performClick();
        // null because no dialog has appeared yet; typing "atl" must offer Atlas among the brand
        // matches.
        pick(null, "Atlas");
        assertTrue(((TextView) search.findViewById(R.id.brandTitleTextView)).getText().toString().endsWith("Atlas"));
        // Kept so the season pick waits for a dialog other than the brand list.
        Dialog brands = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.seasonButton).performClick();
        pick(brands, "Summer");
        search.findViewById(R.id.searchItemsButton).performClick();
        ListView results = search.findViewById(R.id.computerNoListView);
        ReplacementServer.await(() -> results.getAdapter() != null);
        // Atlas in Summer matches exactly one item; tapping its row hands it back and finishes the
        // search.
        assertEquals(1, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).performClick();
        assertTrue(search.isFinishing());

        // Results do not flow between separately built activities, so the search's result intent
        // is delivered to the hub by hand, paired with the original request.
        shadowOf(hub).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ReplacementServer.await(() -> hub.findViewById(R.id.cardLayout).getVisibility() == View.VISIBLE);
        assertEquals("10003 - Jeans", ((TextView) hub.findViewById(R.id.itemTextView)).getText().toString());
        String details = ((TextView) hub.findViewById(R.id.detailsTextView)).getText().toString();
        assertTrue(details, details.contains("Brand: Atlas") && details.contains("Summer"));

        // A second tap on the advanced search button passes the last brand and the found computer
        // numbers back, which is how the search is kept.
        hub.findViewById(R.id.advSearchButton).performClick();
        Intent again = shadowOf(hub).getNextStartedActivity();
        assertEquals("Atlas", ((Brand) again.getSerializableExtra("BRAND")).getLocalizedName());
        assertEquals("[10003]", again.getSerializableExtra("COMPUTER_NUMBERS").toString());
    }

    @Test
    public void theHubOpensEachDetailScreenWithTheItemsRows() {
        // Loads the hub for computer number 10003 through the COMPUTER_NO extra, as the search
        // result does.
        ItemCardMainActivity hub = loadedHub(new Intent().putExtra("COMPUTER_NO", "10003"));

        hub.findViewById(R.id.qtyDetailsButton).performClick();
        TableLayout qty = open(hub, QtyDetailsActivity.class).findViewById(R.id.tableLayout);
        // Row 0 holds the titles, row 1 the Total and rows from 2 on one colour each, Red first.
        assertEquals("Total", text(qty.getChildAt(1), 0));
        assertEquals("Red", text(qty.getChildAt(2), 0));
        int total = 0;
        // Sums column 2 of the colour rows; for example, colours of 4 and 6 must give a Total of
        // 10.
        for (int i = 2; i < qty.getChildCount(); i++) total += Integer.parseInt(text(qty.getChildAt(i), 2));
        // More than three rows means titles, Total and at least two colours, so the sum covers
        // more than one row.
        assertTrue(qty.getChildCount() > 3);
        assertEquals(String.valueOf(total), text(qty.getChildAt(1), 2));

        hub.findViewById(R.id.promotionsButton).performClick();
        TableLayout promotions = open(hub, PromotionsActivity.class).findViewById(R.id.tableLayout);
        // Two rows: titles plus a single promotion.
        assertEquals(2, promotions.getChildCount());
        // Columns 1 to 3 of the first data row, joined with spaces.
        assertEquals("Sales 20.200 17.200", text(promotions.getChildAt(1), 1) + " " + text(promotions.getChildAt(1), 2) + " " + text(promotions.getChildAt(1), 3));

        hub.findViewById(R.id.pricesModificationsButton).performClick();
        TableLayout prices = open(hub, PricesModificationsActivity.class).findViewById(R.id.tableLayout);
        assertEquals("Sale 22.200 20.200", text(prices.getChildAt(1), 1) + " " + text(prices.getChildAt(1), 2) + " " + text(prices.getChildAt(1), 3));

        hub.findViewById(R.id.purchasesMovementButton).performClick();
        TableLayout purchases = open(hub, PurchasesMovementActivity.class).findViewById(R.id.tableLayout);
        // Three rows in all on the purchases table.
        assertEquals(3, purchases.getChildCount());

        hub.findViewById(R.id.sizesAnalysisButton).performClick();
        ExpandableListView sizes = open(hub, SizesAnalysisActivity.class).findViewById(R.id.expandableListView);
        assertTrue(sizes.getExpandableListAdapter().getGroupCount() > 0);

        hub.findViewById(R.id.movementSummaryButton).performClick();
        ListView summary = open(hub, MovementSummaryActivity.class).findViewById(R.id.listView);
        // Nine adapter positions, with position 0 acting as the header and position 1 as Opening.
        assertEquals(9, summary.getAdapter().getCount());
        View opening = summary.getAdapter().getView(1, null, summary);
        assertEquals("Opening", ((TextView) opening.findViewById(R.id.movementNameTextView)).getText().toString());
        // Scrolled back up, the header may get a data row to reuse and still shows its titles.
        View header = summary.getAdapter().getView(0, opening, summary);
        // Compared against the string resource rather than a literal, so the check holds in any
        // locale.
        assertEquals(hub.getString(R.string.movement), ((TextView) header.findViewById(R.id.movementNameTextView)).getText().toString());
    }

    @Test
    public void branchesMovementShowsARowPerBranchAndNeedsAnItem() {
        BranchesMovementActivity movement = Robolectric.buildActivity(BranchesMovementActivity.class,
                new Intent().putExtra("COMPUTER_NO", "10003")).setup().get();
        ListView list = movement.findViewById(R.id.listView);
        ReplacementServer.await(() -> list.getAdapter() != null);
        // Five list positions for item 10003, with Downtown at position 1.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Downtown", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.movementNameTextView)).getText().toString());

        // Without COMPUTER_NO the screen shows the "No item selected" alert instead of loading
        // anything.
        BranchesMovementActivity none = Robolectric.buildActivity(BranchesMovementActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No item selected", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's button handling is delivered through the main looper, so it must be idled
        // before isFinishing can turn true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
    }

    @Test
    public void aSearchThatMatchesNothingShowsTheNoItemsMatchAlert() throws Exception {
        // Brand 1 in year 2021 matches nothing on the server, so the search shows an alert and
        // stays open instead of returning a result.
        Intent intent = new Intent().putExtra("BRAND", new Brand(new JSONObject("{\"BrandID\":\"1\"}"))).putExtra("YEAR", 2021);
        ItemCardAdvSearchActivity search = Robolectric.buildActivity(ItemCardAdvSearchActivity.class, intent).setup().get();
        search.findViewById(R.id.searchItemsButton).performClick();
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No items match the search criteria", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(search.isFinishing());
    }
}
