/*
 * Runs a live sales report screen: the user picks a date range, a grouping type, a refresh rate,
 * whether to show values in each branch's currency, and a set of branches, then requests a report.
 * Two service callbacks are chained: live sales rows arrive first and are held in a field, then
 * the branches' total extras arrive and both are merged into a tree of group rows holding branch
 * rows holding item rows. That tree, with grand totals and the chosen filters, is packed into
 * LiveSalesData and handed to LiveSalesResultsActivity. The switch, the grouping type, the refresh
 * rate and the selected branch ids are kept in the "LiveSales" shared preferences and restored
 * when the screen is built.
 */
package com.bribevo.oceannet.live_sales;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArraySet;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.branches_groups.BranchesGroupsExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import modals.Branch;
import modals.BranchesGroup;
import modals.Currency;

import ocean_service.OceanService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.AppController;
import tools.JSONHelper;
import tools.OCNAlert;
import tools.OCNIndicator;

public class LiveSalesMainActivity extends LocalizationActivity implements
        OceanService.GetBranchesGroupsHandler, View.OnClickListener,
        OceanService.GetLiveSalesHandler,
        OceanService.GetBranchesTotalDiscountsAndExtrasHandler {

    /**
     * Preference file name and keys; the switch is stored as a boolean, the branches as a set of
     * id strings, and the grouping type and refresh rate as list indexes.
     */
    public static final String PREFS_NAME = "LiveSales";
    public static final String SHOW_VALUES_BY_BRANCH_CURRENCY = "ShowValuesByBranchCurrency";
    public static final String BRANCHES_SET = "BranchesSet";
    public static final String GROUPING_TYPE = "GroupingType";
    public static final String REFRESH_RATE = "RefreshRate";

    private TextView startDateTextView;
    private TextView endDateTextView;
    private TextView groupingTypeTextView;
    private TextView refreshRateTextView;
    private SwitchCompat showValuesByBranchCurrencySwitch;
    private TextView showReportTextView;
    private ExpandableListView expandableListView;
    /**
     * Fixed option lists; saved settings refer to them by index, so their order decides which
     * option is restored.
     */
    private List<GroupingType> groupingTypes;
    private List<RefreshRate> refreshRates;

    private BranchesGroupsExpandableListAdapter branchesGroupsAdapter;

    private OceanService service;

    /**
     * Both dates are set by initDates before any click, and the pickers only ever replace them
     * with non-null values.
     */
    private Date startDate;
    private Date endDate;
    private GroupingType selectedGroupingType;
    private RefreshRate selectedRefreshRate;
    /**
     * Group rows of the report being built; it is replaced with a new list on each accepted report
     * click, so old results are not appended to.
     */
    private ArrayList<SalesRow> reportArray;
    /**
     * Live sales rows kept from the first callback until the extras callback merges them.
     */
    private List<JSONObject> liveSalesWithoutAdditionsArray;

    /**
     * Binds the views, routes their clicks to onClick and restores the switch, which is on when
     * nothing was saved yet.
     */
    private void findViews() {
        startDateTextView = (TextView) findViewById(R.id.startDateButton);
        endDateTextView = (TextView) findViewById(R.id.endDateButton);
        groupingTypeTextView = (TextView) findViewById(R.id.groupingTypeTextView);
        refreshRateTextView = (TextView) findViewById(R.id.refreshRateTextView);
        showValuesByBranchCurrencySwitch = (SwitchCompat) findViewById(R.id.showValuesByBranchCurrencySwitch);
        showReportTextView = (TextView) findViewById(R.id.showReportTextView);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        startDateTextView.setOnClickListener(this);
        endDateTextView.setOnClickListener(this);
        groupingTypeTextView.setOnClickListener(this);
        refreshRateTextView.setOnClickListener(this);
        showReportTextView.setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        boolean showValuesByBranchCurrency = sp.getBoolean(SHOW_VALUES_BY_BRANCH_CURRENCY, true);
        showValuesByBranchCurrencySwitch.setChecked(showValuesByBranchCurrency);

        // The branches groups request is fired here, and the adapter exists only once it returns.
        // A report click before that is told to select a branch.
        OCNIndicator.show(this);
        new OceanService(this).getBranchesGroups(this);
    }

    /**
     * Runs when the branches groups arrive; the saved branch selection can only be applied now,
     * because the adapter that holds the selection is created here.
     */
    @Override
    public void didGetBranchesGroups(ArrayList<BranchesGroup> branchesGroups) {
        OCNIndicator.hide(this);

        branchesGroupsAdapter = new BranchesGroupsExpandableListAdapter(this, branchesGroups);
        expandableListView.setAdapter(branchesGroupsAdapter);

        loadSelectedBranches();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields bound in findViews.
        if (view == startDateTextView) {
            showStartDatePicker();
        } else if (view == endDateTextView) {
            showEndDatePicker();
        } else if (view == groupingTypeTextView) {
            showGroupingTypePicker();
        } else if (view == refreshRateTextView) {
            showRefreshRatesPicker();
        } else if (view == showReportTextView) {
            onViewReportClick();
        }
    }

    /**
     * Checks every required choice and gathers each missing one into a single message, one per
     * line, so the user sees all problems at once rather than one per click.
     */
    private void onViewReportClick() {
        String errMsg = getString(R.string.check_the_following) + "\n";
        Boolean canShowReport = true;

        if (startDate == null) {
            errMsg += getString(R.string.select_start_date) + "\n";
            canShowReport = false;
        }
        if (endDate == null) {
            errMsg += getString(R.string.select_end_date) + "\n";
            canShowReport = false;
        }
        if (selectedGroupingType == null) {
            errMsg += getString(R.string.select_grouping_type) + "\n";
            canShowReport = false;
        }
        if (selectedRefreshRate == null) {
            errMsg += getString(R.string.select_refresh_rate) + "\n";
            canShowReport = false;
        }
        // Until the branches groups arrive there is no adapter, and so no branch is selected.
        if (branchesGroupsAdapter == null || branchesGroupsAdapter.getSelectedBranches().size() == 0) {
            errMsg += getString(R.string.select_at_least_one_branch) + "\n";
            canShowReport = false;
        }

        // Settings and branches are saved only when a request is actually sent, not when
        // validation fails.
        if (canShowReport) {
            reportArray = new ArrayList<>();

            OCNIndicator.show(this);

            service.getLiveSales(
                    branchesGroupsAdapter.getSelectedBranches(),
                    startDate,
                    endDate,
                    selectedGroupingType.id,
                    1.0f,
                    null,
                    this
            );

            // Saving happens right after the request starts, so the stored choices are those of
            // the last requested report even if it returns no rows.
            saveSelectedBranches();
            saveSettings();
        } else {
            OCNAlert.showErrorMessage(this, errMsg);
        }
    }

    @Override
    public void didGetLiveSales(JSONArray liveSalesArray) {

        // With no rows the indicator is hidden here; otherwise it stays shown until the extras
        // callback finishes.
        if (liveSalesArray.length() == 0) {
            OCNIndicator.hide(this);
            OCNAlert.showErrorMessage(this, getString(R.string.no_results));
            return;
        }

        // The rows are kept in a field because the next callback needs them to build the report.
        liveSalesWithoutAdditionsArray = JSONHelper.getJSONObjectListFromJSONArray(liveSalesArray);

        service.getBranchesTotalDiscountsAndExtras(
                startDate,
                endDate,
                showValuesByBranchCurrencySwitch.isChecked(),
                null,
                false,
                this
        );
    }

    /**
     * Merges the held live sales rows with the extras rows into the report tree, converting values
     * by each row's Rate unless the switch asks for branch currency.
     */
    @Override
    public void didGetBranchesTotalDiscAndExtras(JSONArray extrasArray) {

        try {
            List<TotalDiscountAndExtrasRow> totalDiscountAndExtrasRows = new ArrayList<>();

            for (int i = 0; i < extrasArray.length(); i++) {
                JSONObject jRow = extrasArray.getJSONObject(i);
                TotalDiscountAndExtrasRow row = new TotalDiscountAndExtrasRow(jRow);
                totalDiscountAndExtrasRows.add(row);
            }

            // Precision of the database's currency, used for each item row unless the switch is
            // on.
            int defaultNumberOfDigitsAfterFloatingPoint = AppController.getInstance()
                    .getDbConfig().getCurrency().getNumberOfDigitsAfterFloatingPoint();

            // Distinct branch ids in the order they first appear in the sales rows; rows for
            // branches 4, 2, 4, 7 give [4, 2, 7].
            List<Integer> branchesIds = new ArrayList<>();

            for (int i = 0; i < liveSalesWithoutAdditionsArray.size(); i++) {
                JSONObject jItem = liveSalesWithoutAdditionsArray.get(i);
                int branchID = JSONHelper.getInt(jItem, "BranchID");
                if (!branchesIds.contains(branchID)) {
                    branchesIds.add(branchID);
                }
            }

            int reportTotalQty = 0;
            float reportTotalVal = 0;

            // Groups are walked in the adapter's order, so report groups keep that order.
            for (BranchesGroup branchesGroup : branchesGroupsAdapter.getBranchesGroupsList()) {

                List<Integer> branchesGroupIds = new ArrayList<>();
                for (Branch branch : branchesGroup.getBranchesArray()) {
                    branchesGroupIds.add(branch.getId());
                }

                // Keeps only this group's branches that have sales, in the group's own order; a
                // group whose branches have no sales is left out of the report.
                branchesGroupIds.retainAll(branchesIds);

                if (branchesGroupIds.size() > 0) {
                    SalesRow groupSalesRow = new SalesRow();
                    groupSalesRow.name = branchesGroup.getLocalizedName();

                    for (final Integer branchId : branchesGroupIds) {

                        // Looked up among the selected branches; if the id is not there, the row
                        // keeps no id or name.
                        Branch branch = getBranchByID(branchId);

                        SalesRow salesRow = new SalesRow();
                        if (branch != null) {
                            salesRow.id = Integer.toString(branch.getId());
                            salesRow.name = branch.getLocalizedName();
                        }

                        // Picks this branch's sales rows; the branch id came from these same rows,
                        // so at least one row is always found.
                        List<JSONObject> liveSalesArray =
                                Lists.newArrayList(
                                        Collections2.filter(liveSalesWithoutAdditionsArray,
                                                new Predicate<JSONObject>() {
                                                    @Override
                                                    public boolean apply(@Nullable JSONObject s) {
                                                        return s != null && JSONHelper.getInt(s, "BranchID") == branchId;
                                                    }
                                                }
                                        )
                                );

                        for (JSONObject jItem : liveSalesArray) {
                            SalesRow row = new SalesRow(jItem);
                            // The item row's id is the string found under the grouping type's
                            // column key in that sales row.
                            row.id = JSONHelper.getString(jItem, selectedGroupingType.groupingColumn);

                            // Example: database currency with 3 digits and a branch currency with
                            // 2; switch off gives 3, switch on gives 2, and a currency missing
                            // from the list gives 0.
                            int fractionDigitsCount = defaultNumberOfDigitsAfterFloatingPoint;
                            int currencyID = JSONHelper.getInt(jItem, "CurrencyID");
                            int currencyFractionDigitsCount = getFractionDigitsCount(currencyID);
                            if (showValuesByBranchCurrencySwitch.isChecked()) {
                                fractionDigitsCount = currencyFractionDigitsCount;
                            }
                            row.fractionDigitsCount = fractionDigitsCount;

                            // Example: value 100 with Rate 3.75 converts to 375; with the switch
                            // off the row shows 375, with it on it keeps 100.
                            float rate = JSONHelper.getFloat(jItem, "Rate");
                            float convertedValue = row.value * rate;
                            if (!showValuesByBranchCurrencySwitch.isChecked()) {
                                row.value = convertedValue;
                            }

                            salesRow.subRows.add(row);
                            salesRow.qty += row.qty;
                            salesRow.value += row.value;

                            groupSalesRow.qty += row.qty;
                            groupSalesRow.value += row.value;
                            reportTotalQty += row.qty;
                            // The grand total always adds convertedValue, whatever
                            // the switch says. So with the switch on, branch and group rows show
                            // branch-currency values while the total is still converted.
                            reportTotalVal += convertedValue;
                        }

                        // Precision of the branch row follows its first sub row
                        salesRow.fractionDigitsCount = salesRow.subRows.get(0).fractionDigitsCount;

                        // Extras for this branch are added to the branch and group values,
                        // converted by the extras row's own Rate unless the switch is on; the
                        // grand total value does not receive them.
                        for (final TotalDiscountAndExtrasRow totalDiscountAndExtrasRow : totalDiscountAndExtrasRows) {
                            if (totalDiscountAndExtrasRow.branchID == branchId) {
                                float totalExtra;
                                if (showValuesByBranchCurrencySwitch.isChecked()) {
                                    totalExtra = totalDiscountAndExtrasRow.totalExtra;
                                } else {
                                    totalExtra = totalDiscountAndExtrasRow.totalExtra * totalDiscountAndExtrasRow.rate;
                                }
                                salesRow.value += totalExtra;
                                groupSalesRow.value += totalExtra;
                            }
                        }

                        groupSalesRow.subRows.add(salesRow);
                    }

                    // Precision of the group row follows its first branch row
                    groupSalesRow.fractionDigitsCount = groupSalesRow.subRows.get(0).fractionDigitsCount;

                    reportArray.add(groupSalesRow);
                }
            }

            // When no group had sales the indicator is simply hidden and no results screen is
            // opened.
            OCNIndicator.hide(this);

            if (reportArray.size() > 0) {

                Intent intent = new Intent(this, LiveSalesResultsActivity.class);

                // Everything the results screen shows travels in one object under the "Data"
                // extra, including the grouping type id and the date range.
                LiveSalesData data = new LiveSalesData();
                data.setReportArray(reportArray);
                data.setTotalQty(reportTotalQty);
                data.setTotalVal(reportTotalVal);
                data.setGroupingTypeID(selectedGroupingType.id);
                data.setStartDate(startDate);
                data.setEndDate(endDate);

                intent.putExtra("Data", data);

                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the selected branch ids as strings; loadSelectedBranches passes them back to the
     * adapter in that form.
     */
    private void saveSelectedBranches() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Set<String> branchesIdesSet = new ArraySet<>();
        for (Branch b : branchesGroupsAdapter.getSelectedBranches()) {
            branchesIdesSet.add(Integer.toString(b.getId()));
        }
        editor.putStringSet(BRANCHES_SET, branchesIdesSet);
        editor.apply();
    }

    /**
     * An empty saved set is skipped, so the adapter keeps whatever selection it starts with.
     */
    private void loadSelectedBranches() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Set<String> branchesIdesSet = settings.getStringSet(BRANCHES_SET, new ArraySet<String>());
        if (branchesIdesSet.size() > 0) {
            branchesGroupsAdapter.selectBranchesByIDs(branchesIdesSet);
        }
    }

    /**
     * The indexes are never -1, because both selections are only ever set to elements of their
     * lists.
     */
    private void saveSettings() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_VALUES_BY_BRANCH_CURRENCY, showValuesByBranchCurrencySwitch.isChecked());
        editor.putInt(GROUPING_TYPE, groupingTypes.indexOf(selectedGroupingType));
        editor.putInt(REFRESH_RATE, refreshRates.indexOf(selectedRefreshRate));
        editor.apply();
    }

    private Branch getBranchByID(int id) {
        for (Branch b : branchesGroupsAdapter.getSelectedBranches()) {
            if (b.getId() == id) {
                return b;
            }
        }

        return null;
    }

    /**
     * Looks the currency up in the app's currency list and returns 0 when the list is null or has
     * no currency with that id.
     */
    private int getFractionDigitsCount(int currencyID) {
        ArrayList<Currency> currencies = AppController.getInstance().getCurrenciesArray();

        if (currencies != null) {
            for (Currency c : currencies) {
                if (c.getId() == currencyID) {
                    return c.getNumberOfDigitsAfterFloatingPoint();
                }
            }
        }

        return 0;
    }

    /**
     * Sets the range to the whole of today, from 00:00:00 to 23:59:59, and shows both dates as
     * yyyy-MM-dd.
     */
    private void initDates() {
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        cal.set(year, month, day, 0, 0, 0);
        startDate = cal.getTime();
        startDateTextView.setText(sdf.format(startDate));

        cal.set(year, month, day, 23, 59, 59);
        endDate = cal.getTime();
        endDateTextView.setText(sdf.format(endDate));
    }

    /**
     * Opens on the current start date, or on today when none is set.
     */
    private void showStartDatePicker() {
        int year;
        int month;
        int day;

        final Calendar cal = Calendar.getInstance();

        if (startDate != null) {
            cal.setTime(startDate);
        }

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // A picked start date always begins at 00:00:00.
                        cal.set(year, monthOfYear, dayOfMonth, 0,0, 0);
                        startDate = cal.getTime();

                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                        // Keeps the range valid: with an end on the 5th and a new start on the
                        // 7th, the end moves to the 7th at 23:59:59.
                        if (endDate != null && startDate.after(endDate)) {
                            final Calendar c = Calendar.getInstance();
                            c.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                            endDate = c.getTime();
                            endDateTextView.setText(sdf.format(endDate));
                        }

                        startDateTextView.setText(sdf.format(startDate));
                    }
                }, year, month, day
        );

        datePickerDialog.show();
    }

    private void showEndDatePicker() {
        int year;
        int month;
        int day;

        final Calendar cal = Calendar.getInstance();

        if (endDate != null) {
            cal.setTime(endDate);
        }

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // A picked end date always ends at 23:59:59, so the whole day is inside
                        // the range.
                        cal.set(year, monthOfYear, dayOfMonth, 23,59, 59);
                        endDate = cal.getTime();

                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        endDateTextView.setText(sdf.format(endDate));
                    }
                }, year, month, day
        );

        // Days before the start date cannot be picked as the end date.
        if (startDate != null) {
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(startDate);
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }

        datePickerDialog.show();
    }

    /**
     * Builds the eight grouping types and restores the saved one, falling back to index 0, the
     * first type, when nothing was saved.
     */
    private void prepareGroupingTypesArray() {
        groupingTypes = new ArrayList<>();

        GroupingType billNo = new GroupingType(1, "Bill No", "Col");
        GroupingType employeeName = new GroupingType(2, "Employee Name", "Col");
        GroupingType countryName = new GroupingType(3, "Country Name", "CountryID");
        GroupingType brand = new GroupingType(4, "Brand", "BrandID");
        GroupingType itemName = new GroupingType(5, "Item Name", "ComputerNo");
        GroupingType department = new GroupingType(6, "Department", "DeptID");
        GroupingType saleHour = new GroupingType(7, "Sale Hour", "DatePart(Hour,q.BLTime)");
        GroupingType saleDate = new GroupingType(8, "Date", "BLDate");

        groupingTypes.addAll(Arrays.asList(
                billNo,
                employeeName,
                countryName,
                brand,
                itemName,
                department,
                saleHour,
                saleDate
        ));

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        int groupingTypeIndex = sp.getInt(GROUPING_TYPE, 0);
        didPickGroupingType(groupingTypes.get(groupingTypeIndex));
    }

    /**
     * Dialog item positions match list positions, so the tapped index maps straight back to its
     * grouping type.
     */
    private void showGroupingTypePicker() {
        final CharSequence[] groupingTypesArray = new CharSequence[groupingTypes.size()];

        for (GroupingType type : groupingTypes) {
            groupingTypesArray[groupingTypes.indexOf(type)] = type.name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.seleect_grouping_type);
        builder.setItems(groupingTypesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                didPickGroupingType(groupingTypes.get(i));
            }
        });

        builder.show();
    }

    /**
     * Sets the choice and its label together so the field and the screen stay in step.
     */
    private void didPickGroupingType(GroupingType selected) {
        selectedGroupingType = selected;
        groupingTypeTextView.setText(selectedGroupingType.name);
    }

    /**
     * Builds the five refresh rates; when nothing was saved, index 2, the medium rate with
     * duration 240, is chosen.
     */
    private void prepareRefreshRatesArray() {
        refreshRates = new ArrayList<>();

        RefreshRate veryHigh = new RefreshRate(1, 30, getString(R.string.very_high));
        RefreshRate high = new RefreshRate(2, 120, getString(R.string.high));
        RefreshRate medium = new RefreshRate(3, 240, getString(R.string.medium));
        RefreshRate low = new RefreshRate(4, 420, getString(R.string.low));
        RefreshRate veryLow = new RefreshRate(5, 600, getString(R.string.very_low));

        refreshRates.addAll(Arrays.asList(
                veryHigh,
                high,
                medium,
                low,
                veryLow
        ));

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        int refreshRateIndex = sp.getInt(REFRESH_RATE, 2);
        didPickRefreshRate(refreshRates.get(refreshRateIndex));
    }

    /**
     * Dialog item positions match list positions, so the tapped index maps straight back to its
     * refresh rate.
     */
    private void showRefreshRatesPicker() {
        final CharSequence[] refreshRatesArray = new CharSequence[refreshRates.size()];

        for (RefreshRate refreshRate : refreshRates) {
            refreshRatesArray[refreshRates.indexOf(refreshRate)] = refreshRate.name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.select_refresh_rate);
        builder.setItems(refreshRatesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                didPickRefreshRate(refreshRates.get(i));
            }
        });

        builder.show();
    }

    private void didPickRefreshRate(RefreshRate selected) {
        selectedRefreshRate = selected;
        refreshRateTextView.setText(selectedRefreshRate.name);
    }

    /**
     * findViews runs first because every later step writes to the views it binds; the service used
     * for reports is created last, separately from the one findViews uses for the branches groups
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sales_main);

        findViews();
        initDates();
        prepareGroupingTypesArray();
        prepareRefreshRatesArray();

        service = new OceanService(this);
    }

    /**
     * The toolbar home button leaves the screen the same way the back button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen and plays the slide animations instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(
                R.anim.left_slide_in,
                R.anim.right_slide_out
        );
    }

    /**
     * A grouping option: id is sent with the live sales request, name is its label, and
     * groupingColumn is the key read from each sales row to give that item row its id.
     */
    private class GroupingType {
        int id;
        String name;
        String groupingColumn;

        GroupingType(int id, String name, String groupingColumn) {
            this.id = id;
            this.name = name;
            this.groupingColumn = groupingColumn;
        }
    }

    /**
     * A refresh option with its id, duration and label; this screen only displays and saves the
     * choice.
     */
    private class RefreshRate {
        int id;
        int duration;
        String name;

        RefreshRate(int id, int duration, String name) {
            this.id = id;
            this.duration = duration;
            this.name = name;
        }
    }

    /**
     * One branch's totals parsed from the extras response; only branchID, totalExtra and rate are
     * used in building the report here.
     */
    private class TotalDiscountAndExtrasRow {
        float totalDiscount = 0;        /// TotalDisc
        float localTotalDiscount = 0;   /// LocalTotalDisc
        float totalExtra = 0;           /// TotalExtra
        float localTotalExtra = 0;      /// LocalTotalExtra
        int groupID = 0;                /// GroupID
        int branchID = 0;               /// BranchID
        float rate = 0;                 /// Rate

        TotalDiscountAndExtrasRow(JSONObject fromJSON) {
            totalDiscount = JSONHelper.getFloat(fromJSON, "TotalDisc");
            localTotalDiscount = JSONHelper.getFloat(fromJSON, "LocalTotalDisc");
            totalExtra = JSONHelper.getFloat(fromJSON, "TotalExtra");
            localTotalExtra = JSONHelper.getFloat(fromJSON, "LocalTotalExtra");
            groupID = JSONHelper.getInt(fromJSON, "GroupID");
            branchID = JSONHelper.getInt(fromJSON, "BranchID");
            rate = JSONHelper.getFloat(fromJSON, "Rate");
        }

    }
}
