/*
 * Opens the sales-timeline screen for an item number passed as COMPUTER_NO. For a known item it
 * checks the filled table and graph; for an unknown item it checks the error path. open points the
 * app at the class-wide replacement server before building the activity, so the screen's first
 * request reaches it.
 */
package com.bribevo.oceannet.sales_timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;
import com.jjoe64.graphview.GraphView;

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
public class SalesTimeLineActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private SalesTimeLineActivity open(String computerNo) {
        server.configure(RuntimeEnvironment.getApplication());
        // The extra OCNPresenter.presentItemTimeLineSales puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesTimeLineActivity.class)
                .putExtra("COMPUTER_NO", computerNo);
        return Robolectric.buildActivity(SalesTimeLineActivity.class, intent).setup().get();
    }

    @Test
    public void showsOneRowPerBranchAndAGraphSeries() {
        SalesTimeLineActivity activity = open("10001");
        TableLayout table = activity.findViewById(R.id.tableLayout);
        // The table starts with only its header row, so more than one child means branch rows have
        // been added.
        ReplacementServer.await(() -> table.getChildCount() > 1);

        // The header row and the four branches, the branch with the most sold in three months first.
        assertEquals(5, table.getChildCount());
        // Child 1 is the first branch row. The test expects "AQ" in its first cell and 20 in its
        // fifth.
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("AQ", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("20", ((TextView) first.getChildAt(4)).getText().toString());
        // A single series is expected on the graph.
        assertEquals(1, ((GraphView) activity.findViewById(R.id.graph)).getSeries().size());
    }

    @Test
    public void anUnknownItemEndsInTheErrorAlertWithTheProgressDialogGone() {
        // The alert plays the error sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Item 99999 does not exist on the server, so the load is expected to end in an error
        // alert.
        open("99999");
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Item 99999 was not found",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Every ProgressDialog shown along the way must be closed by the time the alert appears,
        // so no spinner is left over it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
    }
}
