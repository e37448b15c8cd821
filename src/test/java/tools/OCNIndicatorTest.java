/*
 * Checks that one OCNIndicator.hide closes every dialog opened by show, even after two shows.
 */
package tools;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OCNIndicatorTest {

    @Test
    public void aSecondShowBeforeTheHideLeavesNoDialogUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OCNIndicator.show(activity);
        OCNIndicator.show(activity);
        OCNIndicator.hide(activity);
        // Scans every dialog Robolectric recorded as shown, so a second dialog left open would
        // fail.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
