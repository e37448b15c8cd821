/*
 * Shows, for a period, a computer number and a list of branches passed in the launching intent,
 * how much was sold per branch, with each branch expandable to its colour and size lines. onCreate
 * reads the extras and then calls findViews, which shows the progress indicator and starts the
 * service request. The service answers through didGetSaleQtyDetails or failedToGetSaleQtyDetails.
 * The success path groups the flat rows into one summary row per branch, sums the grand total, and
 * hands the summaries to SaleQtyDetailsEListAdapter.
 */
package com.bribevo.oceannet.sale_qty_details;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bribevo.oceannet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nullable;

import modals.Branch;
import modals.Period;

import ocean_service.OceanService;

import tools.AppController;
import tools.OCNIndicator;

public class SaleQtyDetailsActivity extends LocalizationActivity implements OceanService.GetSaleQtyDetailsHandler {

    private Period period;
    private String computerNo;
    private ArrayList<Branch> branches;
    /**
     * Holds the per-branch summary rows built in didGetSaleQtyDetails; the callback's parameter
     * has the same name, so code there reaches this field only through "this.".
     */
    ArrayList<SaleQtyDetailsRow> saleQtyDetailsRows;

    private TextView totalQtyTextView;
    private ExpandableListView expandableListView;

    private void findViews() {
        totalQtyTextView = findViewById(R.id.totalQtyTextView);
        expandableListView = findViewById(R.id.expandableListView);

        // Must exist before the request starts, because the success callback appends to it.
        saleQtyDetailsRows = new ArrayList<>();

        OCNIndicator.show(SaleQtyDetailsActivity.this);
        // Relies on the PERIOD extra having been a Period, since period is dereferenced here
        // without a check.
        new OceanService(SaleQtyDetailsActivity.this).getSaleQtyDetails(period.getStartDate(), period.getEndDate(), computerNo, branches, SaleQtyDetailsActivity.this);
    }

    @Override
    public void didGetSaleQtyDetails(ArrayList<SaleQtyDetailsRow> saleQtyDetailsRows) {
        OCNIndicator.hide(SaleQtyDetailsActivity.this);

        // Branch IDs already grouped, so each branch yields one summary row, placed in the order
        // it first appears.
        final ArrayList<String> branchesIDs = new ArrayList<>();
        int totalQty = 0;

        for (final SaleQtyDetailsRow row : saleQtyDetailsRows) {
            if (!branchesIDs.contains(row.getBranchID())) {
                // For rows A(3), B(2), A(4), the first A gathers both A rows into a summary of 7,
                // B gives 2, and the second A is skipped; the total becomes 9.
                ArrayList<SaleQtyDetailsRow> branchRows = Lists.newArrayList(Collections2.filter(saleQtyDetailsRows, new Predicate<SaleQtyDetailsRow>() {
                    @Override
                    public boolean apply(@Nullable SaleQtyDetailsRow input) {
                        // Calls equals on the row's branch ID, so each row's branch ID must be
                        // non-null.
                        return input != null && input.getBranchID().equals(row.getBranchID());
                    }
                }));

                int branchQty = 0;
                for (SaleQtyDetailsRow detailRow : branchRows) {
                    // Counted only inside the first-occurrence block, so each input row adds to
                    // the total exactly once.
                    totalQty += detailRow.getQty();
                    branchQty += detailRow.getQty();
                }
                // Built with the three-argument constructor, which leaves its branch ID null; the
                // fetched rows become its subRows.
                SaleQtyDetailsRow branchRow = new SaleQtyDetailsRow(row.getBranchName(), branchQty, branchRows);
                this.saleQtyDetailsRows.add(branchRow);
                branchesIDs.add(row.getBranchID());
            }
        }

        // Locale.ENGLISH keeps ASCII digits whatever the activity's locale.
        totalQtyTextView.setText(String.format(Locale.ENGLISH, "%d", totalQty));

        SaleQtyDetailsEListAdapter adapter = new SaleQtyDetailsEListAdapter(SaleQtyDetailsActivity.this, this.saleQtyDetailsRows);
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void failedToGetSaleQtyDetails(String msg) {
        // Only the indicator is hidden; the list stays empty and the total text is left unchanged.
        OCNIndicator.hide(SaleQtyDetailsActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_qty_details);

        computerNo =  getIntent().getStringExtra("COMPUTER_NO");

        Serializable obj = getIntent().getSerializableExtra("PERIOD");
        if (obj != null && obj instanceof Period)
            period = (Period)obj;

        obj = getIntent().getSerializableExtra("BRANCHES");
        // Only the outer type is checked; the elements are assumed to be Branch.
        if (obj != null && obj instanceof ArrayList)
            branches = (ArrayList<Branch>)obj;

        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.setContext(SaleQtyDetailsActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
