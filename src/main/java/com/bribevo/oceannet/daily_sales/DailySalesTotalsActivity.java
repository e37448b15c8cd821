/*
 * Reads the serialized totals row from the launching intent in onCreate, after the layout is set,
 * then fills the two header labels and a title/value list from it. The home arrow and the back key
 * both close the screen with a slide animation.
 */
package com.bribevo.oceannet.daily_sales;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.Locale;

/**
 * Shows the report's totals row sent by the results screen under "TOTALS_ROW": total qty and net
 * sales in the header, then every total as a title/value line.
 */
public class DailySalesTotalsActivity extends LocalizationActivity
{
    /**
     * Null when the intent had no "TOTALS_ROW" extra; it is read once in onCreate.
     */
    private DailySalesRow totalsRow;

    private void findViews()
    {
        TextView qtyTextView = findViewById(R.id.qtyTextView);
        TextView valueTextView = findViewById(R.id.valueTextView);
        ListView listView = findViewById(R.id.listView);

        // Without a totals row the screen stays empty.
        if (totalsRow != null)
        {
            qtyTextView.setText(String.format(Locale.getDefault(), "%d", totalsRow.getQty()));
            // The row supplies the pattern that the net sales value is formatted with, so this
            // screen does not fix its own precision.
            valueTextView.setText(String.format(Locale.getDefault(), totalsRow.getDecimalFormat(), totalsRow.getNetSales()));
            listView.setAdapter(new DailySalesTotalsListAdapter(this, totalsRow));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_sales_totals);
        totalsRow = (DailySalesRow) getIntent().getSerializableExtra("TOTALS_ROW");
        findViews();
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
        // Finishing directly lets the left-in/right-out slide animation be set right after the
        // close.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
