/*
 * Checks that BestSellersAdvOptActivity reads five boolean extras, lets one switch flip one of
 * them, and on back returns RESULT_OK with all five under the same keys. Clearance starts false,
 * so one click on its switch should bring it back true, while the other four return as given.
 */
package com.bribevo.oceannet.best_sellers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bribevo.oceannet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BestSellersAdvOptActivityTest {

    @Test
    public void returnsTheFiveFlagsWithTheSwitchedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestSellersAdvOptActivity.class)
                .putExtra("INCLUDE_END_USER", true).putExtra("INCLUDE_SALES", false)
                .putExtra("INCLUDE_SPECIAL", true).putExtra("INCLUDE_CLEARANCE", false)
                .putExtra("INCLUDE_ADDITIONAL_PRICES", true);
        BestSellersAdvOptActivity activity = Robolectric.buildActivity(BestSellersAdvOptActivity.class, intent).setup().get();

        activity.findViewById(R.id.clearancePriceSwitch).performClick();
        // Back is the only step that ends the screen, so the result code and result intent checked
        // below come from it.
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Each default passed to getBooleanExtra is the opposite of the expected value, so an
        // extra missing from the result fails its assert instead of passing by default.
        assertEquals(true, result.getBooleanExtra("INCLUDE_END_USER", false));
        assertEquals(false, result.getBooleanExtra("INCLUDE_SALES", true));
        assertEquals(true, result.getBooleanExtra("INCLUDE_SPECIAL", false));
        assertEquals(true, result.getBooleanExtra("INCLUDE_CLEARANCE", false));
        assertEquals(true, result.getBooleanExtra("INCLUDE_ADDITIONAL_PRICES", false));
    }
}
