/*
 * Exercises ItemsFilterActivity launched the way other screens launch it: eight filter cards in a
 * RecyclerView, with one item given in advance and empty season and brand lists. Tests reach each
 * card's views through its ItemsFilterViewHolder, search on a card against the ReplacementServer,
 * pick or clear entries, and check that going back returns the edited lists with RESULT_OK.
 */
package com.bribevo.oceannet.items_filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modals.Brand;
import modals.FilterSpecifier;
import modals.Item;
import modals.Season;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ItemsFilterActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private ItemsFilterActivity activity;

    @Before
    public void setUp() throws Exception {
        server.configure(RuntimeEnvironment.getApplication());
        // As ImagesSyncMainActivity and PhotolessItemsMainActivity open it (default screen: 320 dp wide).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsFilterActivity.class);
        // The specifier order fixes card positions: 0 item, 1 season and 4 brand, as the
        // card(position) calls below rely on.
        intent.putExtra("SPECIFIERS", new ArrayList<>(Arrays.asList(FilterSpecifier.item, FilterSpecifier.season, FilterSpecifier.department, FilterSpecifier.country, FilterSpecifier.brand, FilterSpecifier.fabric, FilterSpecifier.itemType, FilterSpecifier.year)));
        // A single item, so card 0 starts with one entry.
        intent.putExtra("ITEMS", new ArrayList<>(Arrays.asList(new Item(new JSONObject("{\"ItemID\":\"1\",\"ItemName\":\"x\",\"ItemEName\":\"Shirt\"}")))));
        intent.putExtra("SEASONS", new ArrayList<Season>());
        intent.putExtra("BRANDS", new ArrayList<Brand>());
        activity = Robolectric.buildActivity(ItemsFilterActivity.class, intent).setup().get();
    }

    private ItemsFilterViewHolder card(int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Idling first runs any pending adapter updates, so the holders reflect the latest lists.
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(0, 0);
        // Laying out at 320 by 2000 pixels makes room for every card;
        // findViewHolderForAdapterPosition returns null for a position that was not laid out.
        recyclerView.layout(0, 0, 320, 2000);
        return (ItemsFilterViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    private void search(int position, String text) {
        // Each card call lays out again and fetches the holder currently bound to that position.
        card(position).getSearchEditText().setText(text);
        card(position).getSearchButton().performClick();
    }

    @Test
    public void picksABrandAddsASeasonClearsACardAndReturnsTheLists() {
        assertEquals(activity.getString(R.string.brand_title), card(4).getTitleTextView().getText().toString());
        assertEquals(1, card(0).getListView().getAdapter().getCount());

        // "o" on the brand card yields two choices, and picking position 1 adds Lotus, which the
        // result below checks.
        search(4, "o");
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);

        search(1, "sum");
        // The season search fills card 1 asynchronously, so the test waits for its single entry.
        ReplacementServer.await(() -> card(1).getListView().getAdapter().getCount() == 1);
        card(0).getClearButton().performClick();
        assertEquals(0, card(0).getListView().getAdapter().getCount());

        // Going back returns all three lists with RESULT_OK and finishes the screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The item list is empty because of the clear above.
        assertEquals(0, ((List<?>) result.getSerializableExtra("ITEMS")).size());
        assertEquals("Lotus", ((List<Brand>) result.getSerializableExtra("BRANDS")).get(0).getLocalizedName());
        assertEquals("Summer", ((List<Season>) result.getSerializableExtra("SEASONS")).get(0).getLocalizedName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSearchThatMatchesNothingShowsNoResults() {
        // "zzz" matches no brand, so a no_results toast appears and the brand card stays empty;
        // the test waits on the toast because the search answers asynchronously.
        search(4, "zzz");
        ReplacementServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        assertEquals(0, card(4).getListView().getAdapter().getCount());
    }
}
