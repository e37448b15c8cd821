/*
 * Walks the best-sellers flow against ReplacementServer. The user, menus and DB config are put
 * into AppController before BestSellersMainActivity is built. The test then picks a start date 30
 * days back, selects two branches of the first group, and captures the report intent. That intent
 * builds BestSellersResultsActivity, whose list must be ordered by falling sale quantity and whose
 * first image must load. Each of the four actions on the first row must open its own screen with a
 * computer number.
 */
package com.bribevo.oceannet.best_sellers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;
import com.bribevo.oceannet.item_card.ItemCardMainActivity;
import com.bribevo.oceannet.item_card.branches_movement.BranchesMovementActivity;
import com.bribevo.oceannet.sale_qty_details.SaleQtyDetailsActivity;
import com.bribevo.oceannet.sales_timeline.SalesTimeLineActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import modals.DBConfig;
import modals.Period;
import modals.User;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.ReplacementServer;
import tools.AppController;

@RunWith(RobolectricTestRunner.class)
public class BestSellersMainActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so only
     * positions already bound on screen can be read; positions 0 and 1 are the ones used.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rankedRowsForTwoBranchesAndEachRowActionOpensItsScreen() throws Exception {
        server.configure(RuntimeEnvironment.getApplication());
        User user = new User(new JSONObject().put("UserName", "sales"));
        AppController.getInstance().setUser(user);
        AppController.getInstance().setMenusArray(new ArrayList<>(Arrays.asList("mnuItm_ItemMotionCard")));
        AppController.getInstance().setDbConfig(new DBConfig(new JSONObject("{\"CurrencyID\":\"1\",\"PricesDigits\":\"0.000\"}")));
        BestSellersMainActivity main = Robolectric.buildActivity(BestSellersMainActivity.class).setup().get();

        main.findViewById(R.id.startDateButton).performClick();
        // The start date is today minus 30 days on the default calendar; for example, the 31st of
        // March becomes the 1st of March.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -30);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is already zero-based, which is what updateDate expects, so no adjustment
        // is needed here.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ExpandableListView groups = main.findViewById(R.id.expandableListView);
        // The branch list arrives from the server, so the test waits until the list has an
        // adapter.
        ReplacementServer.await(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter branches = groups.getExpandableListAdapter();
        // Children 0 and 1 of group 0 are clicked directly on the views the adapter builds; these
        // two selections are the two branches counted in the report intent.
        branches.getChildView(0, 0, false, null, groups).performClick();
        branches.getChildView(0, 1, false, null, groups).performClick();
        main.findViewById(R.id.showReportTextView).performClick();
        // peekNextStartedActivity leaves the intent in place while polling, and
        // getNextStartedActivity then takes it.
        ReplacementServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(2, ((ArrayList<?>) report.getSerializableExtra("BRANCHES")).size());
        // Only the day of the month is compared, read through dayOf in the same default time zone
        // as the picked date.
        assertEquals(start.get(Calendar.DATE), dayOf((Period) report.getSerializableExtra("PERIOD")));

        BestSellersResultsActivity results = Robolectric.buildActivity(BestSellersResultsActivity.class, report).setup().get();
        RecyclerView list = results.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter().getItemCount() > 1);
        // The first row's quantity must be at least the second's, so the rows are ranked from
        // highest sale quantity down.
        assertTrue(Float.parseFloat(text(list, 0, R.id.saleQtyTextView)) >= Float.parseFloat(text(list, 1, R.id.saleQtyTextView)));
        ImageView picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        // The row picture loads asynchronously, so the test polls until the ImageView has a
        // drawable.
        ReplacementServer.await(() -> picture.getDrawable() != null);

        // The order of this array is the order of the entries in the row's action dialog, because
        // action index i must open screens[i].
        Class<?>[] screens = {ItemCardMainActivity.class, SaleQtyDetailsActivity.class, SalesTimeLineActivity.class,
                BranchesMovementActivity.class};
        for (int action = 0; action < screens.length; action++) {
            // Every pass clicks the row again, so each action is chosen from a freshly shown
            // dialog, which getLatestDialog then returns.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // performItemClick needs a row view, so the adapter builds one for the same position
            // before the click is sent.
            actions.performItemClick(actions.getAdapter().getView(action, null, actions), action, action);
            // Idling runs the posted click handling, so the started intent is recorded before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(results).getNextStartedActivity();
            assertEquals(screens[action].getName(), opened.getComponent().getClassName());
            // Every opened screen must receive the row's COMPUTER_NO extra.
            assertNotNull(opened.getStringExtra("COMPUTER_NO"));
        }
    }

    private static int dayOf(Period period) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(period.getStartDate());
        return calendar.get(Calendar.DATE);
    }
}
