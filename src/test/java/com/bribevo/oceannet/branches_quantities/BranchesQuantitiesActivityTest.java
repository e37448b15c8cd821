/*
 * Checks BranchesQuantitiesActivity's expandable list of stock per branch. open builds the screen
 * with COMPUTER_NO 10001 and waits for the server's answer to install an adapter. The list first
 * shows a total group and one group per branch, each with a header row and barcode rows. Tapping a
 * barcode refills the same adapter with that barcode's quantity in every branch, and back restores
 * the branch view instead of closing the screen. Two more tests cover an empty answer and a screen
 * opened without an item.
 */
package com.bribevo.oceannet.branches_quantities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BranchesQuantitiesActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * group renders group i's header view fresh and joins its title and value with an equals sign,
     * giving for example "Total=60".
     */
    private static String group(ExpandableListView list, int i) {
        View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
        return text(row, R.id.titleTextView) + "=" + text(row, R.id.valueTextView);
    }

    private static BranchesQuantitiesActivity open() {
        server.configure(RuntimeEnvironment.getApplication());
        // As OCNPresenter.presentBranchesQuantities opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchesQuantitiesActivity.class);
        intent.putExtra("COMPUTER_NO", "10001");
        BranchesQuantitiesActivity activity = Robolectric.buildActivity(BranchesQuantitiesActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The adapter is only set once the server has answered, so open waits for it before
        // returning the screen.
        ReplacementServer.await(() -> list.getExpandableListAdapter() != null);
        return activity;
    }

    @Test
    public void showsTheTotalAndEachBranchAndOneBarcodeInEveryBranch() {
        BranchesQuantitiesActivity activity = open();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // The five groups are the total row plus one row for each of the four branches, the fourth
        // of which is Irbid.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("Total=60", group(list, 0));
        assertEquals("Downtown=12", group(list, 1));
        assertEquals("Abdoun=17", group(list, 2));

        // Downtown: the header row, then its barcodes, highest qty first.
        assertEquals(6, adapter.getChildrenCount(1));
        View header = adapter.getChildView(1, 0, false, null, list);
        assertEquals(activity.getString(R.string.barcode), text(header, R.id.barcodeTextView));
        View first = adapter.getChildView(1, 1, false, null, list);
        assertEquals("1000121 Blue S 4", text(first, R.id.barcodeTextView) + " " + text(first, R.id.colorTextView)
                + " " + text(first, R.id.sizeTextView) + " " + text(first, R.id.qtyTextView));
        assertEquals("1", text(adapter.getChildView(1, 5, false, null, list), R.id.qtyTextView));

        // Tapping the barcode lists it in every branch.
        first.performClick();
        // The adapter reference taken before the click is reused here; its new counts show that it
        // was refilled in place and not replaced.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(activity.getString(R.string.branch) + "=" + activity.getString(R.string.qty), group(list, 0));
        assertEquals(4, adapter.getChildrenCount(0));
        // Child 3 is the fourth of the four branch rows under the single branch-and-qty header
        // group.
        View irbid = adapter.getChildView(0, 3, false, null, list);
        assertEquals("Irbid=3", text(irbid, R.id.titleTextView) + "=" + text(irbid, R.id.valueTextView));

        // In barcode view, back returns to the branch groups, and the screen must not be
        // finishing.
        activity.onBackPressed();
        assertEquals(5, adapter.getGroupCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTotalWithoutBarcodesStaysWhenItsHeaderIsTapped() {
        BranchesQuantitiesActivity activity = open();
        // As the service answers for an item with no stock.
        activity.didGetMaterialQuantities(new ArrayList<>());
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // Child 0 of the total group is its header row; tapping it must leave the total in place
        // at zero instead of switching views.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        assertEquals("Total=0", group(list, 0));
    }

    @Test
    public void withoutAnItemSaysNoItemSelectedAndCloses() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // No COMPUTER_NO extra is given, which is what leads to the no-item alert.
        BranchesQuantitiesActivity activity = Robolectric.buildActivity(BranchesQuantitiesActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_item_selected),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal is handled by work posted to the main looper, so idling is needed before
        // isFinishing can turn true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
