/*
 * Shows the merged rows built when finalTextView is tapped on the results screen, already sorted
 * by value, under the report's overall quantity and value. onCreate reads the ARRAY, VAL and QTY
 * extras into fields before findViews binds them.
 */
package com.bribevo.oceannet.live_sales;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;

import tools.AppController;

public class LiveSalesTotalsActivity extends LocalizationActivity {

    private ArrayList<SalesRow> salesRows;
    private float totalVal = 0;
    private int totalQty = 0;

    private void findViews() {
        TextView qtyTextView = (TextView) findViewById(R.id.qtyTextView);
        TextView valueTextView = (TextView) findViewById(R.id.valueTextView);
        qtyTextView.setText(Integer.toString(totalQty));
        // Uses the same currency digit pattern as the results screen, so both screens show totals
        // with equal precision.
        valueTextView.setText(String.format("%." + AppController.getInstance().getDbConfig().getCurrency().getNumberOfDigitsAfterFloatingPoint() + "f", totalVal));
        ListView listView = (ListView) findViewById(R.id.listView);
        LiveSalesResultsListAdapter adapter = new LiveSalesResultsListAdapter(salesRows, LiveSalesTotalsActivity.this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sales_totals);
        // ARRAY must be present; otherwise salesRows is null and the adapter fails when the list
        // asks for its count.
        this.salesRows = (ArrayList) getIntent().getSerializableExtra("ARRAY");
        // Missing VAL or QTY extras fall back to 0.
        this.totalVal = getIntent().getFloatExtra("VAL", 0);
        this.totalQty = getIntent().getIntExtra("QTY", 0);
        findViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same slide-out transition used by the results screen.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
