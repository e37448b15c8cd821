/*
 * Runs the daily sales report against ReplacementServer. setUp configures the server and DB
 * config, builds the main screen, waits for the branch list, picks a range from 9 to 7 days back,
 * and ticks group 0. runReport sets the spinners, starts the report, and builds
 * DailySalesResultsActivity from the captured intent. row, header and dayLines flatten views into
 * strings such as "Sales 377.800", so that whole reports can be compared as lists. Each test gets
 * a fresh main screen from setUp, and AppController settings are changed only where a test needs
 * it.
 */
package com.bribevo.oceannet.daily_sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bribevo.oceannet.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modals.DBConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.ReplacementServer;
import tools.AppController;

/**
 * The daily sales report of the Amman group (Downtown, Abdoun) from 9 to 7 days ago, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySalesTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private DailySalesMainActivity main;

    @Before
    public void setUp() throws Exception {
        // server.configure runs before the screen is built, so that its first branch request goes
        // to the ReplacementServer.
        server.configure(RuntimeEnvironment.getApplication());
        AppController.getInstance().setDbConfig(new DBConfig(new JSONObject("{\"CurrencyID\":\"1\",\"PricesDigits\":\"0.000\"}")));
        main = Robolectric.buildActivity(DailySalesMainActivity.class).setup().get();
        ExpandableListView branches = main.findViewById(R.id.expandableListView);
        ReplacementServer.await(() -> branches.getExpandableListAdapter() != null);
        // The start date is picked before the end date, so the range is 9 to 7 days back
        // inclusive.
        pickDate(R.id.startDateButton, 9);
        pickDate(R.id.endDateButton, 7);
        // Ticking group 0's checkbox selects the Amman group, whose children are Downtown and
        // Abdoun.
        View amman = branches.getExpandableListAdapter().getGroupView(0, false, null, branches);
        ((CheckBox) amman.findViewById(R.id.checkBox)).performClick();
    }

    /**
     * LocalDate months run from 1 to 12 while the picker's run from 0 to 11, hence the minus one;
     * June, for example, is passed as 5. Idling afterwards lets the picked date reach the screen
     * before the next step.
     */
    private void pickDate(int buttonId, int daysAgo) {
        main.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now().minusDays(daysAgo);
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * reportType is the position picked in the report type spinner: 0 in most tests and 1 in the
     * summary test. The sort spinner is always set to position 1.
     */
    private DailySalesResultsActivity runReport(int reportType) {
        ((Spinner) main.findViewById(R.id.sortTypeSpinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.reportTypeSpinner)).setSelection(reportType);
        main.findViewById(R.id.showReportTextView).performClick();
        ShadowActivity shadow = shadowOf(main);
        // The results screen is started only after the server answers, so the test polls without
        // taking the intent, then takes it for the build.
        ReplacementServer.await(() -> shadow.peekNextStartedActivity() != null);
        return Robolectric.buildActivity(DailySalesResultsActivity.class, shadow.getNextStartedActivity()).setup().get();
    }

    /**
     * A group row shows its groupTextView and a detail line its titleTextView. The quantity is
     * added only when the view has a qtyTextView, so a branch row reads "Downtown 18 550.690" and
     * a detail line reads "Sales 377.800".
     */
    private static String row(View view) {
        String qty = view.findViewById(R.id.qtyTextView) == null ? "" : " " + text(view, R.id.qtyTextView);
        return text(view, view.findViewById(R.id.groupTextView) == null ? R.id.titleTextView : R.id.groupTextView) + qty + " " + text(view, R.id.valueTextView);
    }

    /**
     * The column totals come from the activity's own qtyTextView and valueTextView, giving for
     * example "20 589.050".
     */
    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.qtyTextView)).getText() + " " + ((TextView) activity.findViewById(R.id.valueTextView)).getText();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The nested list of branch b in group 0: one header and the shown lines of each day.
     */
    private static List<String> dayLines(DailySalesResultsActivity results, int b) {
        ExpandableListView list = results.findViewById(R.id.expandableListView);
        View branch = list.getExpandableListAdapter().getChildView(0, b, false, null, list);
        ExpandableListView days = branch.findViewById(R.id.listView);
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        List<String> lines = new ArrayList<>();
        // The view starts as null, so the first line is built new and every later line receives
        // the previous view as its convertView.
        View view = null;
        for (int day = 0; day < adapter.getGroupCount(); day++) {
            lines.add(row(adapter.getGroupView(day, true, null, days)));
            for (int line = 0; line < adapter.getChildrenCount(day); line++) {
                // Each line gets the one before to reuse, as the list recycles its rows.
                view = adapter.getChildView(day, line, false, view, days);
                // Only views that carry a valueTextView are recorded, so other rows are left out
                // of the compared text.
                if (view.findViewById(R.id.valueTextView) != null) {
                    lines.add(row(view));
                }
            }
        }
        return lines;
    }

    /**
     * LocalDate.toString gives the ISO year-month-day form that the day rows are expected to show.
     */
    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    @Test
    public void showsGroupBranchAndDayLinesSortedByDate() {
        DailySalesResultsActivity results = runReport(0);
        ExpandableListView list = results.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // The header is the sum of both branches: 18 + 2 = 20 items and 550.690 + 38.360 =
        // 589.050.
        assertEquals("20 589.050", header(results));
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Amman 20 589.050", row(adapter.getGroupView(0, true, null, list)));
        assertEquals("Downtown 18 550.690", row(adapter.getChildView(0, 0, false, null, list)));
        assertEquals("Abdoun 2 38.360", row(adapter.getChildView(0, 1, false, null, list)));
        // The expected figures follow value = Sales − Discounts + Additions, without Taxes:
        // 377.800 − 16.830 + 3.000 = 363.970 for 9 days back. Net cash is that value less Card:
        // 363.970 − 161.180 = 202.790. The two Downtown days add up to the branch row: 12 + 6 = 18
        // and 363.970 + 186.720 = 550.690.
        assertEquals(Arrays.asList(day(9) + " 12 363.970", "Sales 377.800", "Discounts 16.830", "Additions 3.000",
                "Taxes 50.203", "Net cash 202.790", "Cash 202.790", "Card 161.180",
                day(7) + " 6 186.720", "Sales 193.800", "Discounts 7.080", "Taxes 25.754", "Net cash 186.720", "Cash 186.720"),
                dayLines(results, 0));
        // Abdoun's day 7 days back has no sales, yet it still lists its other lines, and its net
        // cash comes out negative at -19.500.
        assertEquals(Arrays.asList(day(8) + " 2 38.360", "Sales 40.400", "Discounts 4.040", "Additions 2.000",
                "Taxes 5.291", "Net cash 38.360", "Cash 38.360",
                day(7) + " 0 0.000", "Corrections 1.500", "Return vouchers collected 3.000", "Expenses 12.500",
                "Other currencies 7.000", "Net cash -19.500"),
                dayLines(results, 1));
    }

    @Test
    public void totalsScreenShowsTheSums() {
        DailySalesResultsActivity results = runReport(0);
        results.findViewById(R.id.totalButton).performClick();
        DailySalesTotalsActivity totals = Robolectric.buildActivity(DailySalesTotalsActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();

        // The totals match the day lines: Sales 377.800 + 193.800 + 40.400 = 612.000, and Received
        // cash 202.790 + 186.720 + 38.360 = 427.870. Net cash adds the three positive days to
        // Abdoun's -19.500, giving 408.370.
        assertEquals("20 589.050", header(totals));
        ListView list = totals.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> lines = new ArrayList<>();
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each line gets the one before to reuse, hidden ones too, as the list recycles its rows.
            view = adapter.getView(i, view, list);
            if (view.findViewById(R.id.valueTextView) != null) {
                lines.add(row(view));
            }
        }
        assertEquals(Arrays.asList("Sales 612.000", "Discounts 27.950", "Additions 5.000", "Taxes 81.248",
                "Corrections 1.500", "Received cash 427.870", "Return vouchers collected 3.000", "Expenses 12.500",
                "Other currencies 7.000", "Net cash 408.370", "Cash 427.870", "Card 161.180"), lines);
    }

    @Test
    public void aDateWithQuoteSeparatorsIsRead() throws Exception {
        // The JSON holds only BLDate, and the expected date is midnight of that day in the default
        // time zone, which is what SimpleDateFormat.parse returns.
        DailySalesRow row = new DailySalesRow(new JSONObject("{\"BLDate\":\"2020''05''31 00:00:00\"}"), true, true);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-05-31"), row.getDate());
    }

    @Test
    public void optionsKeepOneKindOfBillsOnAndReachTheReport() {
        main.findViewById(R.id.advancedOptionsTextView).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        DailySalesAdvOptActivity options = Robolectric.buildActivity(DailySalesAdvOptActivity.class, request).setup().get();
        SwitchCompat posted = options.findViewById(R.id.showPosedBillsSwitch);
        SwitchCompat nonPosted = options.findViewById(R.id.showNonPosedBillsSwitch);

        // Turning posted bills off must leave non-posted bills on, and turning non-posted bills
        // off must switch posted bills back on, so one kind always stays on.
        posted.performClick();
        assertTrue(nonPosted.isChecked());
        nonPosted.performClick();
        assertTrue(posted.isChecked());

        ((SwitchCompat) options.findViewById(R.id.showReturnsSwitch)).performClick();
        // Back builds the options result, and receiveResult delivers it to the main screen with
        // the same request intent that was captured above.
        options.onBackPressed();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        DailySalesResultsActivity results = runReport(0);
        ExpandableListView list = results.findViewById(R.id.expandableListView);

        // Abdoun's return bill 7 days ago now counts.
        assertEquals("Abdoun 0 -12.230", row(list.getExpandableListAdapter().getChildView(0, 1, false, null, list)));
    }

    @Test
    public void showZeroValuesStillHidesTheDetailedLinesOfTheSummaryReport() {
        // showNilQtys is set on the settings object before the report is run, so the summary
        // report is built with it on.
        AppController.getInstance().getSettings(main).showNilQtys = true;
        List<String> lines = dayLines(runReport(1), 1);

        // The first six entries belong to Abdoun's day 8 days back. From the seventh entry on, the
        // day 7 days back shows zero-valued sales lines and net cash, but none of the correction,
        // voucher, expense or currency lines that report type 0 showed.
        assertEquals(Arrays.asList(day(7) + " 0 0.000", "Sales 0.000", "Discounts 0.000", "Additions 0.000",
                "Taxes 0.000", "Net cash -19.500"), lines.subList(6, lines.size()));
    }
}
