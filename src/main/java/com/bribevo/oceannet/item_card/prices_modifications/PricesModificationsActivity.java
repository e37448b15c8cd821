/*
 * Shows a table of price changes passed in under the intent extra "ARRAY". onCreate sets the
 * layout, reads that list, and then findViews appends one TableRow per entry in list order. Each
 * row has four columns: date, type, old price and new price. Prices use the currency
 * fraction-digits format from AppController with an English locale. Both the home arrow and Back
 * finish the screen with a zoom transition.
 */
package com.bribevo.oceannet.item_card.prices_modifications;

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

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import tools.AppController;

public class PricesModificationsActivity extends LocalizationActivity {

    /**
     * Set in onCreate from the intent and read only by findViews, which runs right after it.
     */
    private ArrayList<PriceModificationRow> priceModificationRows;

    /**
     * Appends rows after whatever the layout's table already holds. It runs once from onCreate, so
     * the rows are not rebuilt on resume.
     */
    private void findViews(){
        TableLayout tableLayout = findViewById(R.id.tableLayout);

        for (PriceModificationRow priceModificationRow : priceModificationRows){
            TableRow row = new TableRow(this);

            TextView dateTextView = new TextView(this);
            TextView typeTextView = new TextView(this);
            TextView priceBeforeTextView = new TextView(this);
            TextView priceAfterTextView = new TextView(this);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            row.setLayoutParams(layoutParams);
            // Integer division of the screen density by the 160 dpi baseline: at 480 dpi this
            // gives 3, so the padding is 15 px. At 240 dpi the fraction is dropped and the factor
            // is 1.
            int density = this.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            row.setPadding(0, 5 * density, 0, 5 * density);

            dateTextView.setText(priceModificationRow.getDate());
            typeTextView.setText(priceModificationRow.getType());
            // The same format string is applied to both prices. The English locale keeps a dot as
            // the decimal separator whatever the app language is.
            String nrmlFormat = AppController.getInstance().getDbConfig().getCurrency().getFractionDigitsFormat();
            priceBeforeTextView.setText(String.format(Locale.ENGLISH, nrmlFormat, priceModificationRow.getPriceBefore()));
            priceAfterTextView.setText(String.format(Locale.ENGLISH, nrmlFormat, priceModificationRow.getPriceAfter()));

            dateTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            typeTextView.setGravity(Gravity.CENTER_VERTICAL);
            priceBeforeTextView.setGravity(Gravity.CENTER);
            priceAfterTextView.setGravity(Gravity.CENTER);

            dateTextView.setTextColor(Color.parseColor("#1F35AD"));
            typeTextView.setTextColor(Color.parseColor("#1F35AD"));
            priceBeforeTextView.setTextColor(Color.parseColor("#1F35AD"));
            priceAfterTextView.setTextColor(Color.parseColor("#1F35AD"));

            // The order of these calls sets the column order: date, type, old price, new price.
            row.addView(dateTextView);
            row.addView(typeTextView);
            row.addView(priceBeforeTextView);
            row.addView(priceAfterTextView);

            tableLayout.addView(row);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up tableLayout.
        setContentView(R.layout.activity_prices_modifications);

        // Unchecked cast: the caller must put an ArrayList of PriceModificationRow under the key
        // "ARRAY".
        priceModificationRows = (ArrayList<PriceModificationRow>) getIntent().getSerializableExtra("ARRAY");

        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points AppController at this activity each time it comes back to the foreground.
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Routes the action-bar home arrow through onBackPressed, so both exits share the same
        // transition.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Applied after finish, so the zoom animation replaces the default close transition.
        this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
