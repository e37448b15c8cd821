/*
 * Displays a daily sales report passed in through intent extras: a list of grouped rows in an
 * expandable list, a footer with total quantity and net sales, and a button that opens a totals
 * screen. onCreate must read the extras before findViews, because the adapter is built from them.
 * The footer text is filled once in onResume, guarded by didStart.
 */
package com.bribevo.oceannet.daily_sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import modals.IndexPath;

import tools.AppController;

public class DailySalesResultsActivity extends LocalizationActivity implements View.OnClickListener, DailySalesResultsEListAdapter.OnItemClickListener
{
    private ArrayList<DailySalesRow> reportArray;
    private DailySalesRow totalsRow;
    private Button totalButton;
    private TextView totalValTextView, totalQtyTextView;
    private int sortTypeID, reportTypeID;
    private boolean showReturns, showCash;
    /**
     * Keeps the footer from being reformatted on each resume, for example after returning from the
     * totals screen.
     */
    private boolean didStart = false;

    private void findViews()
    {
        totalValTextView = this.findViewById(R.id.valueTextView);
        totalButton = this.findViewById(R.id.totalButton);
        totalQtyTextView = this.findViewById(R.id.qtyTextView);
        ExpandableListView expandableListView = this.findViewById(R.id.expandableListView);
        totalButton.setOnClickListener(this);

        // When the ARRAY extra is missing, no adapter is set and the list stays empty.
        if (reportArray != null)
        {
            DailySalesResultsEListAdapter adapter = new DailySalesResultsEListAdapter(this, reportArray, sortTypeID, reportTypeID, showReturns, showCash, this);
            expandableListView.setAdapter(adapter);

            // Every group is expanded at start so the branch rows show without a tap.
            for (int x = 0; x < adapter.getGroupCount(); x++)
            {
                expandableListView.expandGroup(x);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == totalButton)
        {
            Intent intent = new Intent(DailySalesResultsActivity.this, DailySalesTotalsActivity.class);
            // totalsRow is forwarded as it is and is null if the TOTALS_ROW extra was absent.
            intent.putExtra("TOTALS_ROW", totalsRow);
            this.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_sales_results);

        /**
         * Get intent data
         * */
        Serializable arrayObj = getIntent().getSerializableExtra("ARRAY");

        if (arrayObj != null)
        {
            // The cast is unchecked; the adapters read each element as a DailySalesRow.
            reportArray = (ArrayList)arrayObj;
        }

        Serializable totalsRowObj = this.getIntent().getSerializableExtra("TOTALS_ROW");

        if (totalsRowObj != null)
        {
            totalsRow = (DailySalesRow)totalsRowObj;
        }

        // Both default to 0. In the adapters, sort type 0 means no date or shift headers, and
        // report type 0 means the full set of report lines.
        sortTypeID = this.getIntent().getIntExtra("SORT_TYPE", 0);
        reportTypeID = this.getIntent().getIntExtra("REPORT_TYPE", 0);
        showReturns = this.getIntent().getBooleanExtra("SHOW_RETURNS", false);
        showCash = this.getIntent().getBooleanExtra("SHOW_CASH", false);
        findViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!didStart && totalsRow != null)
        {
            totalQtyTextView.setText(String.format(Locale.getDefault(),"%d", totalsRow.getQty()));

            // The number of decimal places comes from the currency config. For example, 2 digits
            // builds "%.2f", so a net sales value of 1234.5 shows as 1234.50 in an English locale.
            String format = "%." + AppController.getInstance().getDbConfig().getCurrency().getNumberOfDigitsAfterFloatingPoint() + "f";
            totalValTextView.setText(String.format(Locale.getDefault(), format, totalsRow.getNetSales()));

            didStart = true;
        }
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
        // The slide animation is applied right after finish so the screen leaves to the right.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Required by the adapter's interface; clicks on nested lines do nothing on this screen.
     */
    @Override
    public void OnClick(IndexPath indexPath, int pos)
    {
    }
}
