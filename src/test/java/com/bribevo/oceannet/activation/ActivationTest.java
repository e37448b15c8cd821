/*
 * Exercises activation against the ReplacementServer on port 8090, which a ClassRule holds for the
 * whole class. typeKey builds ActivationActivity and fills its key boxes. Each test then polls
 * with ReplacementServer.await for the dialog or toast that the asynchronous answer produces. A
 * well-formed key is answered as invalid and is not stored. A malformed key raises only the format
 * alert. A data message handed to MyFirebaseMessagingService ends in a no-config toast and leaves
 * no web service URL in the settings.
 */
package com.bribevo.oceannet.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import testsupport.ReplacementServer;
import tools.AppController;
import tools.MyFirebaseMessagingService;

/**
 * Against the licence server stand-in, on the port its setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer(8090);

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Fills as many boxes as groups are given, in order from the first; passing more than four
     * groups throws ArrayIndexOutOfBoundsException. The media info provider is set before the
     * activity is built, for the same reason as in the launch test.
     */
    private static ActivationActivity typeKey(String... groups) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        int[] ids = {R.id.firstEditText, R.id.secondEditText, R.id.thirdEditText, R.id.fourthEditText};
        for (int i = 0; i < groups.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(groups[i]);
        }
        return activity;
    }

    @Test
    public void aWellFormedKeyIsRefusedAsInvalidAndNotStored() {
        // Filling the fourth group submits the key.
        ActivationActivity activity = typeKey("abcd", "EFGH", "IJKL", "MNOP");
        // The server answers asynchronously, so the test polls until the latest dialog is an
        // AlertDialog; instanceof is also false while no dialog exists yet.
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.invalid_activation_key), message(ShadowDialog.getLatestDialog()));
        // The refused key must leave the stored activation key null.
        assertNull(AppController.getInstance().getSettings(activity).activationKey);
    }

    @Test
    public void aKeyOfTheWrongFormShowsTheFormatAlertWithoutACall() {
        // Only three groups are typed and the second has three characters. The fourth box stays
        // empty, so nothing submits on its own, and the button click is what triggers the format
        // check.
        ActivationActivity activity = typeKey("ABCD", "EFG", "IJKL");
        activity.findViewById(R.id.activationButton).performClick();
        // Only the alert: no "please wait" indicator, so no request was made.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.activation_code_is_not_in_correct_format), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aClientConfigPushEndsInNoClientConfigFound() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only a category entry of 13 in its data map and goes straight to
        // onMessageReceived.
        service.onMessageReceived(new RemoteMessage.Builder("oceannet@fcm.googleapis.com").addData("category", "13").build());
        ReplacementServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(service.getString(R.string.no_client_config_found), ShadowToast.getTextOfLatestToast());
        // No web service URL may be saved after the failed lookup.
        assertNull(AppController.getInstance().getSettings(service).webServiceURL);
    }
}
