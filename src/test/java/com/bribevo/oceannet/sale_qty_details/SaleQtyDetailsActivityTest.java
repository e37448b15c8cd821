/*
 * Opens the sale-quantity details screen for item 10006 over the last 30 days in two branches,
 * using the same extras the presenter supplies. It then checks the total and the per-branch
 * breakdown the screen builds from the replacement server's sales. The screen fills the total text
 * view when its data arrives, so the test waits for that text before it reads the expandable list.
 */
package com.bribevo.oceannet.sale_qty_details;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import modals.Branch;
import modals.Period;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SaleQtyDetailsActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachBranchsColourAndSizeQuantitiesAndTheTotal() throws Exception {
        server.configure(RuntimeEnvironment.getApplication());
        // Only the hour is changed: the end is today at hour 23, and the start is thirty days
        // earlier at hour 0. Minutes and seconds keep the current time's values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        Date end = cal.getTime();
        cal.add(Calendar.DATE, -30);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Branches 1 and 2, expected to show as groups in this same order.
        ArrayList<Branch> branches = new ArrayList<>(Arrays.asList(
                new Branch(new JSONObject("{\"BranchID\":1,\"BranchEName\":\"Downtown\"}")),
                new Branch(new JSONObject("{\"BranchID\":2,\"BranchEName\":\"Abdoun\"}"))));
        // The extras OCNPresenter.presentSaleQtyDetails puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleQtyDetailsActivity.class)
                .putExtra("COMPUTER_NO", "10006").putExtra("PERIOD", new Period(cal.getTime(), end))
                .putExtra("BRANCHES", branches);
        SaleQtyDetailsActivity activity = Robolectric.buildActivity(SaleQtyDetailsActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.totalQtyTextView);
        // The non-empty total is the sign that the server's answer has been applied.
        ReplacementServer.await(() -> total.getText().length() > 0);

        // In the last 30 days item 10006 sold 1 Black/40 in Downtown, 3 Red/42 and 3 Black/40 in Abdoun.
        assertEquals("7", total.getText().toString());
        // Each group's value is that branch's sum: 1 for Downtown, and 3 + 3 = 6 for Abdoun, which
        // together make the total of 7.
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        View downtown = adapter.getGroupView(0, false, null, list);
        assertEquals("Downtown", text(downtown, R.id.titleTextView));
        assertEquals("1", text(downtown, R.id.valueTextView));
        View abdoun = adapter.getGroupView(1, false, null, list);
        assertEquals("Abdoun", text(abdoun, R.id.titleTextView));
        assertEquals("6", text(abdoun, R.id.valueTextView));
        // Abdoun has three children: a header row whose colour cell reads "Color", then one row
        // for each colour and size. Red/42 with quantity 3 is the second child.
        assertEquals(3, adapter.getChildrenCount(1));
        assertEquals("Color", text(adapter.getChildView(1, 0, false, null, list), R.id.colorTextView));
        View red = adapter.getChildView(1, 1, false, null, list);
        assertEquals("Red", text(red, R.id.colorTextView));
        assertEquals("42", text(red, R.id.sizeTextView));
        assertEquals("3", text(red, R.id.qtyTextView));
    }
}
