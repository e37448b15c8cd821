/*
 * Screen for the best sellers report: on creation it loads the branch groups into an expandable
 * list and sets the period to today. Tapping a date field opens a date picker. The options field
 * round-trips the five price flags through BestSellersAdvOptActivity, reading them back in
 * onActivityResult, and the report field sends the request. didGetBestSellers turns the answer
 * into BestSellerMaterial items and starts BestSellersResultsActivity with the period and the
 * branches the report was asked for. A busy indicator is shown before each server call and hidden
 * in its callbacks.
 */
package com.bribevo.oceannet.best_sellers;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.branches_groups.BranchesGroupsExpandableListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import modals.Branch;
import modals.BranchesGroup;
import modals.Period;

import ocean_service.OceanService;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.JSONHelper;
import tools.OCNAlert;
import tools.OCNIndicator;

/**
 * Collects the period, the branches and the price options, requests the best sellers and opens
 * the results screen with them.
 */
public class BestSellersMainActivity extends LocalizationActivity implements
        OceanService.GetBranchesGroupsHandler, View.OnClickListener,
        OceanService.GetBestSellersHandler {

    /**
     * Tags the options screen's result so onActivityResult reads only its extras.
     */
    private static final int REQUEST_CODE_ADV_OPT = 1;

    private TextView startDateTextView;
    private TextView endDateTextView;
    private TextView advOptionsTextView;
    private TextView showReportTextView;
    private ExpandableListView expandableListView;

    private BranchesGroupsExpandableListAdapter branchesGroupsAdapter;

    private Date startDate;
    private Date endDate;
    /**
     * Kept from the last request so the results screen receives the same branches the report was
     * computed for.
     */
    private ArrayList<Branch> selectedBranches;
    /**
     * Every price kind is included until the options screen returns a choice.
     */
    private boolean includeEndUser = true;
    private boolean includeSales = true;
    private boolean includeSpecial = true;
    private boolean includeClearance = true;
    private boolean includeAdditionalPrices = true;

    private void findViews() {
        startDateTextView = findViewById(R.id.startDateButton);
        endDateTextView = findViewById(R.id.endDateButton);
        advOptionsTextView = findViewById(R.id.advOptionsTextView);
        showReportTextView = findViewById(R.id.showReportTextView);
        expandableListView = findViewById(R.id.expandableListView);

        startDateTextView.setOnClickListener(this);
        endDateTextView.setOnClickListener(this);
        advOptionsTextView.setOnClickListener(this);
        showReportTextView.setOnClickListener(this);

        // The indicator is hidden in didGetBranchesGroups. Until then the adapter is null, and the
        // report button shows the branch error.
        OCNIndicator.show(this);
        new OceanService(this).getBranchesGroups(this);
    }

    @Override
    public void didGetBranchesGroups(ArrayList<BranchesGroup> branchesGroups) {
        OCNIndicator.hide(this);

        branchesGroupsAdapter = new BranchesGroupsExpandableListAdapter(this, branchesGroups);
        expandableListView.setAdapter(branchesGroupsAdapter);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields assigned above.
        if (view == startDateTextView) {
            showDatePicker(true);
        } else if (view == endDateTextView) {
            showDatePicker(false);
        } else if (view == advOptionsTextView) {
            // The current flags go out as extras so the options screen opens with them already
            // set.
            Intent intent = new Intent(this, BestSellersAdvOptActivity.class);
            intent.putExtra("INCLUDE_END_USER", includeEndUser);
            intent.putExtra("INCLUDE_SALES", includeSales);
            intent.putExtra("INCLUDE_SPECIAL", includeSpecial);
            intent.putExtra("INCLUDE_CLEARANCE", includeClearance);
            intent.putExtra("INCLUDE_ADDITIONAL_PRICES", includeAdditionalPrices);
            startActivityForResult(intent, REQUEST_CODE_ADV_OPT);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        } else if (view == showReportTextView) {
            onViewReportClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADV_OPT && resultCode == RESULT_OK && data != null) {
            // A missing extra turns its option off, because the default here is false rather than
            // the current value.
            includeEndUser = data.getBooleanExtra("INCLUDE_END_USER", false);
            includeSales = data.getBooleanExtra("INCLUDE_SALES", false);
            includeSpecial = data.getBooleanExtra("INCLUDE_SPECIAL", false);
            includeClearance = data.getBooleanExtra("INCLUDE_CLEARANCE", false);
            includeAdditionalPrices = data.getBooleanExtra("INCLUDE_ADDITIONAL_PRICES", false);
        }
    }

    private void onViewReportClick() {
        if (branchesGroupsAdapter == null || branchesGroupsAdapter.getSelectedBranches().size() == 0) {
            OCNAlert.showErrorMessage(this, getString(R.string.check_the_following) + "\n" + getString(R.string.select_at_least_one_branch) + "\n");
            return;
        }

        // The same list is used for both the request and the results intent.
        selectedBranches = branchesGroupsAdapter.getSelectedBranches();

        OCNIndicator.show(this);
        // startDate and endDate are never null here, because onCreate sets both through initDates.
        new OceanService(this).getBestSellers(startDate, endDate, selectedBranches, includeEndUser, includeSales,
                includeSpecial, includeClearance, includeAdditionalPrices, this);
    }

    @Override
    public void didGetBestSellers(JSONArray bestSellersArray) {
        OCNIndicator.hide(this);

        // An empty array ends with a message and no results screen.
        if (bestSellersArray.length() == 0) {
            OCNAlert.showErrorMessage(this, getString(R.string.no_results));
            return;
        }

        ArrayList<BestSellerMaterial> reportArray = new ArrayList<>();
        for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(bestSellersArray)) {
            reportArray.add(new BestSellerMaterial(json));
        }

        Intent intent = new Intent(this, BestSellersResultsActivity.class);
        // The report items, period and branches travel as Intent extras, so these model types must
        // be storable in an Intent.
        intent.putExtra("ARRAY", reportArray);
        intent.putExtra("PERIOD", new Period(startDate, endDate));
        intent.putExtra("BRANCHES", selectedBranches);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void failedToGetBestSellers(String error) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }

    /**
     * The default range is today, from 00:00:00 to 23:59:59. Both dates are shown as yyyy-MM-dd.
     */
    private void initDates() {
        Calendar cal = Calendar.getInstance();
        // The start date is set first, while endDate is still null. setDate's null check skips the
        // range test on this first call.
        setDate(true, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        setDate(false, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    }

    /**
     * A start date begins at 00:00:00 and an end date ends at 23:59:59. A start date after the end
     * date pulls the end date to the same day, so the range never inverts.
     */
    private void setDate(boolean isStart, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (isStart) {
            cal.set(year, month, day, 0, 0, 0);
            startDate = cal.getTime();
            startDateTextView.setText(sdf.format(startDate));
            if (endDate != null && startDate.after(endDate)) {
                // Example: picking day 5 while the end is on day 3 sets the start to day 5 at
                // 00:00:00, and this call moves the end to day 5 at 23:59:59.
                setDate(false, year, month, day);
            }
        } else {
            cal.set(year, month, day, 23, 59, 59);
            endDate = cal.getTime();
            endDateTextView.setText(sdf.format(endDate));
        }
    }

    private void showDatePicker(final boolean isStart) {
        Calendar cal = Calendar.getInstance();
        // The dialog opens on the date already chosen for this field.
        cal.setTime(isStart ? startDate : endDate);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setDate(isStart, year, monthOfYear, dayOfMonth);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)
        );

        // The end date cannot be picked before the start date.
        if (!isStart) {
            datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
        }

        datePickerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_sellers_main);

        findViews();
        // findViews must run first, because setDate writes into the date text views.
        initDates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same zoom animation used when opening the other screens.
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
