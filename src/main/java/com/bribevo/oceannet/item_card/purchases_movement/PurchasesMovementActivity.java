/*
 * Shows a table of purchase receipts passed in as the intent extra "ARRAY". onCreate sets the
 * layout, reads the list, and then findViews appends one TableRow per receipt in list order. The
 * columns are date, quantity, cost and local cost, and the row for the first list entry is tinted
 * orange. Costs use AppController's currency fraction-digits format and quantities use "%d", both
 * in an English locale. The home arrow and Back both finish with a zoom transition.
 */
package com.bribevo.oceannet.item_card.purchases_movement;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import tools.AppController;

public class PurchasesMovementActivity extends LocalizationActivity {

    /**
     * Read from the intent in onCreate before findViews walks it.
     */
    private ArrayList<PurchaseMovement> purchaseMovements;

    /**
     * Appends rows after whatever the layout's table already holds. It is called once from
     * onCreate.
     */
    private void findViews(){
        TableLayout tableLayout = findViewById(R.id.tableLayout);

        for (PurchaseMovement purchaseMovement : purchaseMovements){
            TableRow row = new TableRow(this);

            TextView rDateTextView = new TextView(this);
            TextView qtyTextView = new TextView(this);
            TextView costTextView = new TextView(this);
            TextView localCostTextView = new TextView(this);

            // indexOf searches from the start of the list each time. Only the entry it finds at
            // index 0 gets the orange background.
            if (purchaseMovements.indexOf(purchaseMovement) == 0)
                row.setBackgroundColor(ContextCompat.getColor(this, R.color.orange10));

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            row.setLayoutParams(layoutParams);
            // Integer scale from the 160 dpi baseline: 480 dpi gives 3, so the padding is 15 px.
            // Fractional densities round down.
            int density = this.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            row.setPadding(0, 5 * density, 0, 5 * density);

            rDateTextView.setText(purchaseMovement.getReceiptDate());
            // The English locale keeps the digits Western regardless of the app language.
            qtyTextView.setText(String.format(Locale.ENGLISH, "%d", purchaseMovement.getQty()));
            // One format string serves both cost columns, so they show the same number of
            // decimals.
            String nrmlFormat = AppController.getInstance().getDbConfig().getCurrency().getFractionDigitsFormat();
            costTextView.setText(String.format(Locale.ENGLISH, nrmlFormat, purchaseMovement.getCost()));
            localCostTextView.setText(String.format(Locale.ENGLISH, nrmlFormat, purchaseMovement.getLocalCost()));

            rDateTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            qtyTextView.setGravity(Gravity.CENTER);
            costTextView.setGravity(Gravity.CENTER);
            localCostTextView.setGravity(Gravity.CENTER);

            rDateTextView.setTextColor(Color.parseColor("#1F35AD"));
            qtyTextView.setTextColor(Color.parseColor("#1F35AD"));
            costTextView.setTextColor(Color.parseColor("#1F35AD"));
            localCostTextView.setTextColor(Color.parseColor("#1F35AD"));

            // The order of these calls gives the column order: date, quantity, cost, local cost.
            row.addView(rDateTextView);
            row.addView(qtyTextView);
            row.addView(costTextView);
            row.addView(localCostTextView);

            tableLayout.addView(row);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up tableLayout.
        setContentView(R.layout.activity_purchases_movement);

        // Unchecked cast: the caller must put an ArrayList of PurchaseMovement under "ARRAY".
        purchaseMovements = (ArrayList<PurchaseMovement>) getIntent().getSerializableExtra("ARRAY");

        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-points AppController at this activity each time it returns to the foreground.
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through onBackPressed so both ways out behave the same.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        this.finish();
        // Runs after finish so the zoom animation replaces the default closing transition.
        this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
