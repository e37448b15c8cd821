/*
 * Daily sales report screen: onCreate loads the branch groups into an expandable list, sets the
 * period to today and keeps one OceanService for both requests. The date fields open date pickers,
 * and the options field round-trips the bill, returns, cash and payment type choices through
 * DailySalesAdvOptActivity. The report field sends the request with the spinner choices.
 * didGetDailySales turns each returned JSON row into a DailySalesRow, sums payments by type and
 * every total into a grand totals row, sorts the day rows, then nests them under branch and group
 * rows that carry their own sums. The nested rows, the totals and the chosen options go to
 * DailySalesResultsActivity.
 */
package com.bribevo.oceannet.daily_sales;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.branches_groups.BranchesGroupsExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import modals.Branch;
import modals.BranchesGroup;
import modals.PaymentRow;

import ocean_service.OceanService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.AppController;
import tools.JSONHelper;
import tools.OCNAlert;
import tools.OCNIndicator;

/**
 * Collects the period, branches, sort type, report type and the advanced options, requests the
 * daily sales and opens the results as group, branch and day (or shift) rows with a totals row.
 * Values are shown in the database currency.
 */
public class DailySalesMainActivity extends LocalizationActivity implements View.OnClickListener,
        OceanService.GetBranchesGroupsHandler, OceanService.GetDailySalesHandler
{
    /**
     * Identifies the options screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_ADV_OPT = 1;

    private TextView startDateTextView, endDateTextView, advancedOptionsTextView, showReportTextView;
    private Spinner sortTypeSpinner, reportTypeSpinner;
    private ExpandableListView expandableListView;
    private BranchesGroupsExpandableListAdapter branchesGroupsAdapter;
    /**
     * Created in onCreate and reused for the branches request and every report request.
     */
    private OceanService service;

    private Date startDate, endDate;
    // Posted bills are on until the options screen says otherwise.
    private boolean showPostedBills = true, showNonPostedBills, showReturns, showCash;
    private int paymentTypeID;
    /**
     * Copied from the spinners only when a report is requested. The comparator and the results
     * intent read these copies, so both match the request even if a spinner changes while it runs.
     */
    private int sortTypeID, reportTypeID;

    private void findViews()
    {
        startDateTextView = findViewById(R.id.startDateButton);
        endDateTextView = findViewById(R.id.endDateButton);
        sortTypeSpinner = findViewById(R.id.sortTypeSpinner);
        reportTypeSpinner = findViewById(R.id.reportTypeSpinner);
        advancedOptionsTextView = findViewById(R.id.advancedOptionsTextView);
        showReportTextView = findViewById(R.id.showReportTextView);
        expandableListView = findViewById(R.id.expandableListView);

        startDateTextView.setOnClickListener(this);
        endDateTextView.setOnClickListener(this);
        advancedOptionsTextView.setOnClickListener(this);
        showReportTextView.setOnClickListener(this);
    }

    @Override
    public void didGetBranchesGroups(ArrayList<BranchesGroup> branchesGroups)
    {
        OCNIndicator.hide(this);

        branchesGroupsAdapter = new BranchesGroupsExpandableListAdapter(this, branchesGroups);
        expandableListView.setAdapter(branchesGroupsAdapter);
    }

    @Override
    public void onClick(View view)
    {
        // Both date fields share this branch, and the boolean tells showDatePicker which date to
        // edit.
        if (view == startDateTextView || view == endDateTextView)
        {
            showDatePicker(view == startDateTextView);
        }
        else if (view == advancedOptionsTextView)
        {
            Intent intent = new Intent(this, DailySalesAdvOptActivity.class);
            // The current choices go out so the options screen opens showing them.
            intent.putExtra("SHOW_POSTED_BILLS", showPostedBills);
            intent.putExtra("SHOW_NON_POSTED_BILLS", showNonPostedBills);
            intent.putExtra("SHOW_RETURNS", showReturns);
            intent.putExtra("SHOW_CASH", showCash);
            intent.putExtra("PAYMENT_TYPE_ID", paymentTypeID);
            startActivityForResult(intent, REQUEST_CODE_ADV_OPT);
        }
        else if (view == showReportTextView)
        {
            onShowReportClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADV_OPT && resultCode == Activity.RESULT_OK && data != null)
        {
            // A missing extra keeps the current value, because each default is the field itself.
            showPostedBills = data.getBooleanExtra("SHOW_POSTED_BILLS", showPostedBills);
            showNonPostedBills = data.getBooleanExtra("SHOW_NON_POSTED_BILLS", showNonPostedBills);
            showReturns = data.getBooleanExtra("SHOW_RETURNS", showReturns);
            showCash = data.getBooleanExtra("SHOW_CASH", showCash);
            // The spinner position, where 0 is every payment type and the others are type ids.
            paymentTypeID = data.getIntExtra("PAYMENT_TYPE_ID", paymentTypeID);
        }
    }

    private void onShowReportClick()
    {
        // A null adapter means the branch groups have not arrived yet.
        if (branchesGroupsAdapter == null || branchesGroupsAdapter.getSelectedBranches().size() == 0)
        {
            OCNAlert.showErrorMessage(this, getString(R.string.select_at_least_one_branch));
            return;
        }

        // The results screen gets the sort and report types the request was made with.
        sortTypeID = sortTypeSpinner.getSelectedItemPosition();
        reportTypeID = reportTypeSpinner.getSelectedItemPosition();

        OCNIndicator.show(this);
        // sortTypeID == 2 is the shift sort, the same value the comparator checks. Every other
        // spinner position sends false.
        service.getDailySales(startDate, endDate, branchesGroupsAdapter.getSelectedBranches(), sortTypeID == 2,
                showPostedBills, showNonPostedBills, showReturns, paymentTypeID, this);
    }

    @Override
    public void didGetDailySales(JSONArray dailySalesArray)
    {
        OCNIndicator.hide(this);

        if (dailySalesArray.length() == 0)
        {
            // An empty answer ends with a message and no results screen.
            OCNAlert.showErrorMessage(this, getString(R.string.no_results));
            return;
        }

        try
        {
            // Every row, including the totals built here, shows this many fraction digits.
            int fractionDigitsCount = AppController.getInstance().getDbConfig().getCurrency().getNumberOfDigitsAfterFloatingPoint();
            ArrayList<DailySalesRow> rows = new ArrayList<>();
            DailySalesRow totalsRow = newRow(null, fractionDigitsCount);
            // Payment totals are keyed by PaymentTypeID. The linked map keeps the order in which
            // each type was first seen, and the totals row's payment rows follow that order.
            Map<String, JSONObject> totalPayments = new LinkedHashMap<>();

            for (JSONObject rowJSON : JSONHelper.getJSONObjectListFromJSONArray(dailySalesArray))
            {
                // Values converted by the row's rate into the database currency. The sales total
                // holds sale bills alone, so returns are not taken off it again.
                DailySalesRow row = new DailySalesRow(rowJSON, false, true);
                row.setFractionDigitsCount(fractionDigitsCount);

                // optJSONArray gives null when Payments is absent, and the loop condition then
                // skips the row's payments.
                JSONArray payments = rowJSON.optJSONArray("Payments");

                for (int i = 0; payments != null && i < payments.length(); i++)
                {
                    JSONObject payment = payments.getJSONObject(i);
                    // The value is converted in place before the PaymentRow is built, so the row
                    // and the totals both use the converted figure. Example: a Value of 10 with a
                    // rate of 3.75 becomes 37.5.
                    payment.put("Value", JSONHelper.getFloat(payment, "Value") * row.getCurrencyRate());
                    row.getPaymentRows().add(new PaymentRow(payment));

                    String id = JSONHelper.getString(payment, "PaymentTypeID");
                    // Example: two payments of the same type worth 37.5 and 12.5 leave one total
                    // of 50 under that key.
                    if (totalPayments.containsKey(id))
                    {
                        JSONObject total = totalPayments.get(id);
                        total.put("Value", JSONHelper.getFloat(total, "Value") + JSONHelper.getFloat(payment, "Value"));
                    }
                    else
                    {
                        // The first payment of a type is copied through its JSON text. Later
                        // additions then change the copy, not this row's payment object.
                        totalPayments.put(id, new JSONObject(payment.toString()));
                    }
                }

                rows.add(row);
                // The grand total takes every returned row, whether or not its branch appears in
                // the branch groups list.
                addRow(totalsRow, row);
            }

            for (JSONObject payment : totalPayments.values())
            {
                // Payment totals are attached only after every row has been read, when each sum is
                // final.
                totalsRow.getPaymentRows().add(new PaymentRow(payment));
            }

            // Day rows in date order, or in shift number order when sorted by shift.
            if (sortTypeID != 0)
            {
                // Sorting happens before the nesting below, so each branch row keeps its day rows
                // in this order. The shift sort subtracts shift numbers: shifts 3 and 1 give 2, so
                // shift 1 comes first. In the date sort, a row without a date compares as equal.
                Collections.sort(rows, new Comparator<DailySalesRow>()
                {
                    @Override
                    public int compare(DailySalesRow a, DailySalesRow b)
                    {
                        if (sortTypeID == 2)
                        {
                            return a.getShiftNo() - b.getShiftNo();
                        }
                        return a.getDate() == null || b.getDate() == null ? 0 : a.getDate().compareTo(b.getDate());
                    }
                });
            }

            // Groups in the branches list order, each holding its branches that have rows.
            ArrayList<DailySalesRow> reportArray = new ArrayList<>();

            for (BranchesGroup branchesGroup : branchesGroupsAdapter.getBranchesGroupsList())
            {
                // Group and branch rows start at zero and are filled by addRow from the matching
                // day rows.
                DailySalesRow groupRow = newRow(branchesGroup.getLocalizedName(), fractionDigitsCount);

                for (Branch branch : branchesGroup.getBranchesArray())
                {
                    DailySalesRow branchRow = newRow(branch.getLocalizedName(), fractionDigitsCount);
                    branchRow.setBranch(branch);

                    for (DailySalesRow row : rows)
                    {
                        // Every day row is scanned for every branch and matched by branch id.
                        if (row.getBranch().getId() == branch.getId())
                        {
                            branchRow.getSubRows().add(row);
                            // Each matching row is added into both its branch and its group, so a
                            // group's totals equal the sum of its listed branch rows.
                            addRow(branchRow, row);
                            addRow(groupRow, row);
                        }
                    }

                    // Branches and groups with no rows are left out of the report.
                    if (branchRow.getSubRows().size() > 0)
                    {
                        groupRow.getSubRows().add(branchRow);
                    }
                }

                if (groupRow.getSubRows().size() > 0)
                {
                    reportArray.add(groupRow);
                }
            }

            Intent intent = new Intent(this, DailySalesResultsActivity.class);
            intent.putExtra("ARRAY", reportArray);
            intent.putExtra("TOTALS_ROW", totalsRow);
            // The results screen gets the options as they stood when the report was built.
            intent.putExtra("SORT_TYPE", sortTypeID);
            intent.putExtra("REPORT_TYPE", reportTypeID);
            intent.putExtra("SHOW_RETURNS", showReturns);
            intent.putExtra("SHOW_CASH", showCash);
            startActivity(intent);
        }
        catch (JSONException e)
        {
            // A JSONException from reading or updating a payment abandons the whole report and
            // shows its message.
            OCNAlert.showErrorMessage(this, e.getMessage());
        }
    }

    @Override
    public void failedToGetDailySales(String error)
    {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }

    private static DailySalesRow newRow(String name, int fractionDigitsCount)
    {
        // Builds an empty summary row with the given label. The totals row has a null name.
        DailySalesRow row = new DailySalesRow();
        row.setName(name);
        row.setFractionDigitsCount(fractionDigitsCount);
        return row;
    }

    /**
     * Adds every total of row to total.
     */
    private static void addRow(DailySalesRow total, DailySalesRow row)
    {
        // Used for the totals, group and branch rows alike. A new total field in DailySalesRow
        // stays at zero in all of them unless it is added here.
        total.setSales(total.getSales() + row.getSales());
        total.setReturns(total.getReturns() + row.getReturns());
        total.setDiscounts(total.getDiscounts() + row.getDiscounts());
        total.setExtras(total.getExtras() + row.getExtras());
        total.setTax(total.getTax() + row.getTax());
        total.setCorrections(total.getCorrections() + row.getCorrections());
        total.setNetSales(total.getNetSales() + row.getNetSales());
        total.setCreditInvoices(total.getCreditInvoices() + row.getCreditInvoices());
        total.setExportReturnVoucher(total.getExportReturnVoucher() + row.getExportReturnVoucher());
        total.setCollectReturnVoucher(total.getCollectReturnVoucher() + row.getCollectReturnVoucher());
        total.setExportReservations(total.getExportReservations() + row.getExportReservations());
        total.setCollectReservations(total.getCollectReservations() + row.getCollectReservations());
        total.setExpenses(total.getExpenses() + row.getExpenses());
        total.setOtherCurrencies(total.getOtherCurrencies() + row.getOtherCurrencies());
        total.setQty(total.getQty() + row.getQty());
        total.setReceivedCash(total.getReceivedCash() + row.getReceivedCash());
        total.setReturnedCash(total.getReturnedCash() + row.getReturnedCash());
        total.setNetCash(total.getNetCash() + row.getNetCash());
    }

    /**
     * The period starts as today; a start date begins at 00:00:00 and an end date ends at 23:59:59.
     */
    private void initDates()
    {
        Calendar cal = Calendar.getInstance();
        // The end date is set first, because the start branch of setDate compares against endDate
        // without a null check. The other order would throw on this first call.
        setDate(false, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        setDate(true, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    }

    private void setDate(boolean start, int year, int month, int day)
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (start)
        {
            cal.set(year, month, day, 0, 0, 0);
            startDate = cal.getTime();
            startDateTextView.setText(sdf.format(startDate));

            // A start after the end pulls the end to the same day, so the range never inverts.
            if (startDate.after(endDate))
            {
                // Example: picking the 20th while the end is on the 15th moves the end to the 20th
                // at 23:59:59.
                setDate(false, year, month, day);
            }
        }
        else
        {
            cal.set(year, month, day, 23, 59, 59);
            endDate = cal.getTime();
            endDateTextView.setText(sdf.format(endDate));
        }
    }

    private void showDatePicker(final boolean start)
    {
        Calendar cal = Calendar.getInstance();
        // The dialog opens on the date already chosen for this field, which initDates guarantees
        // is set.
        cal.setTime(start ? startDate : endDate);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                setDate(start, year, monthOfYear, dayOfMonth);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        // The end date cannot be picked before the start date.
        if (!start)
        {
            datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
        }

        datePickerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_sales_main);
        findViews();
        initDates();

        // The service is created after initDates. The indicator stays up until
        // didGetBranchesGroups hides it.
        service = new OceanService(this);
        OCNIndicator.show(this);
        service.getBranchesGroups(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Leaves with a slide animation, unlike the zoom used by the best sellers screen.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
