/*
 * Runs the live sales flow against the ReplacementServer. runReport sets the start date, grouping
 * and refresh rate on the main screen, ticks two branches and captures the intent for the results
 * screen. From that intent the results, bill lines, totals and photo viewer are opened in turn,
 * each waiting on asynchronous loads. setUp installs dinar as the database currency and a currency
 * list holding dinar and dollar for the report values. Other tests cover the alert shown when no
 * branch is ticked and the order in which ImagesManager reports missing and found images.
 */
package com.bribevo.oceannet.live_sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import modals.Currency;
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
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.ReplacementServer;
import tools.AppController;
import tools.ImagesManager;
import tools.PhotoViewerActivity;

/**
 * Live sales against the replacement server: branches 1 (Downtown, dinar, group Amman) and 3 (Aqaba, dollar at 0.71,
 * group Governorates) from three days ago to today.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSalesTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.configure(context);
        // As the server's CheckLogin answers: settings carry the database currency, then the currencies list.
        JSONObject dinar = new JSONObject("{\"CurrencyID\":\"1\",\"CurrencyEName\":\"Dinar\",\"Rate\":\"1\",\"PricesDigits\":\"0.000\"}");
        // Dollar is listed at rate 0.71 with two price digits, which is why Aqaba's values show
        // two decimals while dinar values show three.
        AppController.getInstance().setDbConfig(new DBConfig(dinar));
        AppController.getInstance().setCurrenciesArray(new ArrayList<>(Arrays.asList(new Currency(dinar),
                new Currency(new JSONObject("{\"CurrencyID\":\"2\",\"CurrencyEName\":\"Dollar\",\"Rate\":\"0.71\",\"PricesDigits\":\"0.00\"}")))));
    }

    private static Intent started(Activity activity) {
        // The lambda cannot assign a local, so a one-element array holds the intent;
        // getNextStartedActivity consumes what it returns, so the first non-null intent must be
        // kept rather than fetched again.
        Intent[] next = new Intent[1];
        ReplacementServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static LiveSalesMainActivity openMain() {
        LiveSalesMainActivity activity = Robolectric.buildActivity(LiveSalesMainActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The adapter appears only once the branch groups have loaded, so callers can click
        // branches right away.
        ReplacementServer.await(() -> list.getExpandableListAdapter() != null);
        return activity;
    }

    private static void pickItem(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes a real row view for the position and assumes the latest dialog is an AlertDialog
        // showing a list.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    /**
     * Picks the start date three days back, grouping by item and the highest refresh rate, ticks Downtown and Aqaba
     * and runs the report; answers the results screen's intent.
     */
    private Intent runReport() {
        LiveSalesMainActivity main = openMain();
        main.findViewById(R.id.startDateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // Calendar.add crosses month and year boundaries, so three days back is valid on any date.
        start.add(Calendar.DATE, -3);
        // Calendar's month is zero-based, the same as DatePickerDialog.updateDate expects.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback run before the next control is touched.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.groupingTypeTextView).performClick();
        // Position 4 of the grouping list is Item Name and position 0 of the refresh list is Very
        // high, as asserted next.
        pickItem(4);
        main.findViewById(R.id.refreshRateTextView).performClick();
        pickItem(0);
        assertEquals("Item Name", text(main.getWindow().getDecorView(), R.id.groupingTypeTextView));
        assertEquals("Very high", text(main.getWindow().getDecorView(), R.id.refreshRateTextView));

        ExpandableListView list = main.findViewById(R.id.expandableListView);
        ExpandableListAdapter branches = list.getExpandableListAdapter();
        // The first child of groups 0 and 1 are Downtown and Aqaba; clicking their views ticks
        // them.
        branches.getChildView(0, 0, false, null, list).performClick();
        branches.getChildView(1, 0, false, null, list).performClick();
        main.findViewById(R.id.showReportTextView).performClick();
        // The results intent is awaited because it may be started only after the report request
        // returns.
        return started(main);
    }

    private static LiveSalesResultsActivity openResults(Intent intent) {
        return Robolectric.buildActivity(LiveSalesResultsActivity.class, intent).setup().get();
    }

    private static ListView branchRows(LiveSalesResultsActivity results, int group, int branch) {
        ExpandableListView list = results.findViewById(R.id.expandableListView);
        // getChildView builds a new view on each call, so every call yields a fresh nested
        // ListView of that branch's rows.
        return list.getExpandableListAdapter().getChildView(group, branch, false, null, list).findViewById(R.id.listView);
    }

    @Test
    public void reportTotalsGroupsBranchesAndRows() {
        LiveSalesResultsActivity results = openResults(runReport());
        View root = results.getWindow().getDecorView();
        // Branch and group values are in the branch's own currency with its extras; the total converts dollars.
        assertEquals("27", text(root, R.id.qtyTextView));
        assertEquals("830.681", text(root, R.id.valueTextView));

        ExpandableListView list = results.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Two groups, Amman and Governorates, one per ticked branch.
        assertEquals(2, adapter.getGroupCount());
        View amman = adapter.getGroupView(0, true, null, list);
        assertEquals("Amman 12 351.560", text(amman, R.id.groupTextView) + " " + text(amman, R.id.qtyTextView) + " " + text(amman, R.id.valueTextView));
        View aqaba = adapter.getChildView(1, 0, false, null, list);
        // Aqaba is child 0 of group 1, and its dollar value has two decimals.
        assertEquals("Aqaba 15 687.86", text(aqaba, R.id.titleTextView) + " " + text(aqaba, R.id.qtyTextView) + " " + text(aqaba, R.id.valueTextView));
        ListView rows = branchRows(results, 0, 0);
        // Downtown shows six rows, and position 2 is Linen Shirt.
        assertEquals(6, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("Linen Shirt 2 117.420", text(row, R.id.titleTextView) + " " + text(row, R.id.qtyTextView) + " " + text(row, R.id.valueTextView));
    }

    @Test
    public void rowShowsItsBillLinesAndTheirPictureOpensTheViewer() {
        LiveSalesResultsActivity results = openResults(runReport());
        ListView rows = branchRows(results, 0, 0);
        // Clicking row 1 starts LiveSalesItemsActivity with that row's bill lines in the
        // serialized Data extra.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent intent = started(results);
        assertNotNull(intent.getSerializableExtra("Data"));

        LiveSalesItemsActivity items = Robolectric.buildActivity(LiveSalesItemsActivity.class, intent).setup().get();
        RecyclerView recyclerView = items.findViewById(R.id.recyclerView);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        View cell = recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("10004 - Wool Jacket", text(cell, R.id.itemNameTextView));
        // The final price uses three decimals, like other dinar values.
        assertEquals("31.680", text(cell, R.id.finalTextView));

        File cached = AppController.getInstance().getImagePath("10004.jpg", items);
        // Waits until the picture for 10004 is stored in the image cache, so the tap on the image
        // comes after the download.
        ReplacementServer.await(cached::exists);
        cell.findViewById(R.id.imageView).performClick();
        // IMAGE_NAME carries the computer number without the .jpg extension.
        assertEquals("10004", started(items).getStringExtra("IMAGE_NAME"));
    }

    @Test
    public void totalsMergeRowsOfAllBranchesByName() {
        LiveSalesResultsActivity results = openResults(runReport());
        // Tapping finalTextView starts LiveSalesTotalsActivity.
        results.findViewById(R.id.finalTextView).performClick();
        LiveSalesTotalsActivity totals = Robolectric.buildActivity(LiveSalesTotalsActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        View root = totals.getWindow().getDecorView();
        // The totals screen repeats the results screen's 27 and 830.681.
        assertEquals("27 830.681", text(root, R.id.qtyTextView) + " " + text(root, R.id.valueTextView));
        ListView list = totals.findViewById(R.id.listView);
        // Rows from both branches merge by name into nine rows, with Cotton Shirt first.
        assertEquals(9, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("Cotton Shirt 7 267.610", text(top, R.id.titleTextView) + " " + text(top, R.id.qtyTextView) + " " + text(top, R.id.valueTextView));
    }

    @Test
    public void viewerSharesTheCachedPicture() throws Exception {
        // Copying the server's picture into the cache path lets the viewer show it from local
        // storage.
        Files.copy(new File(server.images(), "10002.jpg").toPath(), AppController.getInstance().getImagePath("10002.jpg", context).toPath());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                new Intent(context, PhotoViewerActivity.class).putExtra("IMAGE_NAME", "10002")).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.photoView)).getDrawable());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        viewer.findViewById(R.id.shareImageView).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its stream is a content URI
        // under the images path and its text names the computer number.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.bribevo.oceannet/images/10002.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Computer No: 10002", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportWithNoBranchAsksToCheckTheSetUp() {
        // The alert plays the error sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Refused by the server, the branches groups never arrive.
        AppController.getInstance().getSettings(context).getSelectedDBConnection().setPassword("wrong");
        // Report is pressed right after setup, without waiting for the branches.
        Robolectric.buildActivity(LiveSalesMainActivity.class).setup().get().findViewById(R.id.showReportTextView).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message starts with a heading line and lists each failed check on its own line.
        assertEquals("Please check the following:\nSelect at least one branch\n", message.getText().toString());

        // Configuring again before the second part lets the groups load, as openMain waits for
        // them; with no branch ticked, the same alert still appears.
        server.configure(context);
        openMain().findViewById(R.id.showReportTextView).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please check the following:\nSelect at least one branch\n", message.getText().toString());
    }

    @Test
    public void missingImageIsAskedForOnceAndTheQueueMovesOn() {
        ArrayList<String> answers = new ArrayList<>();
        // The callbacks record names in arrival order, and a miss is recorded with the "no "
        // prefix.
        ImagesManager manager = new ImagesManager(context, new ImagesManager.CallBack() {
            @Override
            public void didGetImageWithName(String imageName, android.graphics.Bitmap image) {
                answers.add(imageName);
            }

            @Override
            public void noImageWithName(String imageName) {
                answers.add("no " + imageName);
            }
        });
        manager.addImageName("99999");
        manager.addImageName("10003");
        ReplacementServer.await(() -> answers.contains("10003"));
        // Exact equality shows that 99999 was reported missing once, before 10003 arrived, and
        // that no other answer came in between.
        assertEquals(Arrays.asList("no 99999", "10003"), answers);
    }
}
