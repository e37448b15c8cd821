/*
 * Checks the items search flow end to end against the ReplacementServer. The filter button opens
 * ItemsFilterActivity with eight specifiers. A brand returned from it narrows the search to that
 * brand's computer numbers, and tapping a number opens BranchesQuantitiesActivity for it.
 */
package com.bribevo.oceannet.items_search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevo.oceannet.R;
import com.bribevo.oceannet.branches_quantities.BranchesQuantitiesActivity;
import com.bribevo.oceannet.items_filter.ItemsFilterActivity;

import java.util.ArrayList;

import modals.Brand;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ItemsSearchMainActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    @Test
    public void aBrandFilterListsItsNumbersAndATapOpensTheirBranchQuantities() throws Exception {
        // Must precede building the activity, which may contact the server as soon as it is set
        // up.
        server.configure(RuntimeEnvironment.getApplication());
        ItemsSearchMainActivity activity = Robolectric.buildActivity(ItemsSearchMainActivity.class).setup().get();

        activity.findViewById(R.id.filterButton).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(8, ((ArrayList<?>) filter.getSerializableExtra("SPECIFIERS")).size());

        ArrayList<Brand> brands = new ArrayList<>();
        brands.add(new Brand(new JSONObject().put("BrandID", "1").put("BrandEName", "Nova")));
        // new Intent(filter) copies the request with its extras, so the specifiers go back
        // unchanged with only BRANDS added, as the filter screen itself would return.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent(filter).putExtra("BRANDS", brands));
        activity.findViewById(R.id.searchButton).performClick();

        ListView list = activity.findViewById(R.id.computerNoListView);
        ReplacementServer.await(() -> list.getAdapter() != null);
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.titleTextView)).getText().toString());
        }
        // The Nova brand filter yields these three numbers in this order, read from each row's
        // titleTextView.
        assertEquals("[10001, 10005, 10009]", numbers.toString());

        // The row view handles the click itself, so the started intent carries that row's number
        // as COMPUTER_NO.
        list.getAdapter().getView(0, null, list).performClick();
        Intent quantities = shadowOf(activity).getNextStartedActivity();
        assertEquals(BranchesQuantitiesActivity.class.getName(), quantities.getComponent().getClassName());
        assertEquals("10001", quantities.getStringExtra("COMPUTER_NO"));
    }
}
