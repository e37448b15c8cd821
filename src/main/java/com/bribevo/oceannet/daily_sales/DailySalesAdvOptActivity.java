/*
 * Shows a screen of report filter options seeded from the launching intent's extras, and hands the
 * chosen values back as a result when the user leaves. The posted and non-posted bill switches
 * guard each other so that a user cannot switch both off. The four switch states and the spinner
 * position go back under the same extra keys they arrived with, so the caller can reopen this
 * screen with the previous choices.
 */
package com.bribevo.oceannet.daily_sales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

public class DailySalesAdvOptActivity extends LocalizationActivity
{
    private Spinner paymentTypeSpinner;
    private SwitchCompat showPostedBillsSwitch, showNonPostedBillsSwitch, showReturnsSwitch, showCashSwitch;

    private void findViews()
    {
        paymentTypeSpinner = findViewById(R.id.paymentTypeSpinner);
        showPostedBillsSwitch = findViewById(R.id.showPosedBillsSwitch);
        showNonPostedBillsSwitch = findViewById(R.id.showNonPosedBillsSwitch);
        showReturnsSwitch = findViewById(R.id.showReturnsSwitch);
        showCashSwitch = findViewById(R.id.showCash);

        // Each switch defaults to off when the caller passed no extra. The listeners are attached
        // below, after these initial setChecked calls, so seeding from the intent does not run the
        // guard.
        showPostedBillsSwitch.setChecked(getIntent().getBooleanExtra("SHOW_POSTED_BILLS", false));
        showNonPostedBillsSwitch.setChecked(getIntent().getBooleanExtra("SHOW_NON_POSTED_BILLS", false));
        showReturnsSwitch.setChecked(getIntent().getBooleanExtra("SHOW_RETURNS", false));
        showCashSwitch.setChecked(getIntent().getBooleanExtra("SHOW_CASH", false));
        // PAYMENT_TYPE_ID is used directly as a spinner position, and onBackPressed returns it the
        // same way through getSelectedItemPosition.
        paymentTypeSpinner.setSelection(getIntent().getIntExtra("PAYMENT_TYPE_ID", 0));

        showPostedBillsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Turning posted bills off while non-posted is also off forces non-posted back on.
                // That setChecked(true) fires the other listener with isChecked true, so the two
                // listeners do not loop.
                if (!isChecked && !showNonPostedBillsSwitch.isChecked())
                {
                    showNonPostedBillsSwitch.setChecked(true);
                }
            }
        });

        showNonPostedBillsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!isChecked && !showPostedBillsSwitch.isChecked())
                {
                    showPostedBillsSwitch.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_sales_adv);
        findViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow takes the same path as back, so the result is delivered either way.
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
        // The result is set before finish so the caller receives it; it is always RESULT_OK, even
        // if nothing changed.
        Intent data = new Intent();
        data.putExtra("SHOW_POSTED_BILLS", showPostedBillsSwitch.isChecked());
        data.putExtra("SHOW_NON_POSTED_BILLS", showNonPostedBillsSwitch.isChecked());
        data.putExtra("SHOW_RETURNS", showReturnsSwitch.isChecked());
        data.putExtra("SHOW_CASH", showCashSwitch.isChecked());
        data.putExtra("PAYMENT_TYPE_ID", paymentTypeSpinner.getSelectedItemPosition());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
