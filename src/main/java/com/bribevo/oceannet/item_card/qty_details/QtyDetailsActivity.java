/*
 * Shows a table of per-color and per-size quantities that the launching screen passes in its
 * intent. onCreate inflates the layout, reads the row list from the "ARRAY" extra, and then
 * findViews builds one TableRow of six TextViews for each entry. The first entry's row is shaded
 * as a header, and the total-quantity cell is shaded in every row. onResume registers the activity
 * with AppController, and both the home button and back finish it with a zoom transition.
 */
package com.bribevo.oceannet.item_card.qty_details;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import tools.AppController;

public class QtyDetailsActivity extends LocalizationActivity {
    /**
     * Must be an ArrayList of QtyDetailsRow set by the caller; element 0 is drawn as the header
     * row, so the caller places header texts there.
     */
    private ArrayList<QtyDetailsRow> qtyDetailsRows;

    private void findViews() {
        TableLayout tableLayout = findViewById(R.id.tableLayout);
        for (QtyDetailsRow qtyDetailsRow : qtyDetailsRows) {
            TableRow row = new TableRow(this);
            TextView columnColor = new TextView(this);
            TextView columnSize = new TextView(this);
            TextView columnQty = new TextView(this);
            TextView columnRecieved = new TextView(this);
            TextView columnSale = new TextView(this);
            TextView columnDamaged = new TextView(this);

            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int dpRatio = getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            // The first row is the header
            if (qtyDetailsRows.indexOf(qtyDetailsRow) == 0) {
                row.setBackgroundColor(Color.parseColor("#E0E0E0"));
            }
            columnColor.setText(qtyDetailsRow.getColorName());
            columnSize.setText(qtyDetailsRow.getSizeName());
            // Locale.ENGLISH keeps the digits in ASCII form even when the activity runs under
            // another app locale, such as Arabic.
            columnQty.setText(String.format(Locale.ENGLISH, "%d", qtyDetailsRow.getTotalQty()));
            columnRecieved.setText(String.format(Locale.ENGLISH, "%d", qtyDetailsRow.getReceivedQty()));
            columnSale.setText(String.format(Locale.ENGLISH, "%d", qtyDetailsRow.getSaleQty()));
            columnDamaged.setText(String.format(Locale.ENGLISH, "%d", qtyDetailsRow.getDamagedQty()));

            // View-start alignment puts the color name on the left in left-to-right layouts and on
            // the right in right-to-left ones, while the other five columns are centered.
            columnColor.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            columnColor.setGravity(Gravity.CENTER_VERTICAL);
            columnSize.setGravity(Gravity.CENTER);
            columnQty.setGravity(Gravity.CENTER);
            columnRecieved.setGravity(Gravity.CENTER);
            columnSale.setGravity(Gravity.CENTER);
            columnDamaged.setGravity(Gravity.CENTER);

            columnColor.setTextColor(Color.parseColor("#1F35AD"));
            columnSize.setTextColor(Color.parseColor("#1F35AD"));
            columnQty.setTextColor(Color.parseColor("#1F35AD"));
            columnRecieved.setTextColor(Color.parseColor("#1F35AD"));
            columnSale.setTextColor(Color.parseColor("#1F35AD"));
            columnDamaged.setTextColor(Color.parseColor("#1F35AD"));
            // The total column is shaded on every row, header included, so it reads as one band
            // down the table.
            columnQty.setBackgroundColor(Color.parseColor("#E0E0E0"));

            row.addView(columnColor);
            row.addView(columnSize);
            row.addView(columnQty);
            row.addView(columnRecieved);
            row.addView(columnSale);
            row.addView(columnDamaged);

            // Rows are appended in list order, so the table order is whatever order the caller
            // built.
            tableLayout.addView(row);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qty_details);
        // The cast is unchecked, so the extra must hold an ArrayList of QtyDetailsRow under
        // exactly this key.
        qtyDetailsRows = (ArrayList<QtyDetailsRow>) getIntent().getSerializableExtra("ARRAY");
        // Must run after setContentView, so that R.id.tableLayout exists, and after qtyDetailsRows
        // is assigned, because the loop reads it.
        findViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on creation, so AppController is
        // pointed back at this activity after another screen was shown.
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow is routed through onBackPressed, so both exits share the same
        // transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the zoom animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
