/*
 * Screen that lets the user toggle five price-inclusion options for the best-sellers view and
 * hands the choices back to the activity that launched it. onCreate reads the starting flags from
 * the launching intent, with each flag false when its extra is absent. findViews then binds the
 * five switches and presets them from those flags. When the user leaves by back or by the
 * action-bar home button, the current switch states are returned as a RESULT_OK intent under the
 * same extra keys they arrived with.
 */
package com.bribevo.oceannet.best_sellers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.SwitchCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

public class BestSellersAdvOptActivity extends LocalizationActivity {

    private boolean includeEndUserPrice;
    private boolean includeSalesPrice;
    private boolean includeSpecialPrice;
    private boolean includeClearancePrice;
    private boolean includeAdditionalPrices;


    private SwitchCompat endUserSwitch;
    private SwitchCompat salesPriceSwitch;
    private SwitchCompat specialPriceSwitch;
    private SwitchCompat clearancePriceSwitch;
    private SwitchCompat additionalPricesSwitch;

    /**
     * Must run after setContentView and after the include flags are read; otherwise the lookups
     * find no views, or every switch starts from the default false.
     */
    private void findViews() {
        endUserSwitch = findViewById(R.id.endUserSwitch);
        salesPriceSwitch = findViewById(R.id.salesPriceSwitch);
        specialPriceSwitch = findViewById(R.id.specialPriceSwitch);
        clearancePriceSwitch = findViewById(R.id.clearancePriceSwitch);
        additionalPricesSwitch = findViewById(R.id.additionalPricesSwitch);

        endUserSwitch.setChecked(includeEndUserPrice);
        salesPriceSwitch.setChecked(includeSalesPrice);
        specialPriceSwitch.setChecked(includeSpecialPrice);
        clearancePriceSwitch.setChecked(includeClearancePrice);
        additionalPricesSwitch.setChecked(includeAdditionalPrices);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_best_sellers_adv_opt);

        includeEndUserPrice = getIntent().getBooleanExtra("INCLUDE_END_USER", false);
        includeSalesPrice = getIntent().getBooleanExtra("INCLUDE_SALES", false);
        includeSpecialPrice = getIntent().getBooleanExtra("INCLUDE_SPECIAL", false);
        includeClearancePrice = getIntent().getBooleanExtra("INCLUDE_CLEARANCE", false);
        includeAdditionalPrices = getIntent().getBooleanExtra("INCLUDE_ADDITIONAL_PRICES", false);

        findViews();

    }

    /**
     *
     * Override default actionbar button behaviour
     *
     * Back button return value from one activity to another (caller)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is routed through onBackPressed so both ways out return the same result.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     *
     * Press of back button return value
     */
    @Override
    public void onBackPressed() {
        // The live switch states are sent back, not the fields, so the fields only hold the
        // starting values; the keys mirror the ones read in onCreate.
        Intent passIntent = new Intent();
        passIntent.putExtra("INCLUDE_END_USER", endUserSwitch.isChecked());
        passIntent.putExtra("INCLUDE_SALES", salesPriceSwitch.isChecked());
        passIntent.putExtra("INCLUDE_SPECIAL", specialPriceSwitch.isChecked());
        passIntent.putExtra("INCLUDE_CLEARANCE", clearancePriceSwitch.isChecked());
        passIntent.putExtra("INCLUDE_ADDITIONAL_PRICES", additionalPricesSwitch.isChecked());



        // setResult comes before finish so the caller receives these values; without it the caller
        // would get RESULT_CANCELED with no data.
        setResult(RESULT_OK, passIntent);

        finish();

        // Animation
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
