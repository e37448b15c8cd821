/*
 * Drives the settings screen under Robolectric against a local ReplacementServer on port 8090 and
 * checks what reaches the shared settings object held by AppController. Each test builds a fresh
 * activity. Helper methods find fields, press buttons on the latest dialog and read a dialog's
 * message, idling the main looper so that posted work runs. The tests cover URL validation and
 * completion, choosing a language, and a deactivation that the server refuses.
 */
package com.bribevo.oceannet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import modals.LocalSettings;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import testsupport.ReplacementServer;
import tools.AppController;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** The licence server stand-in, on the port its setting names. */
    @ClassRule
    public static ReplacementServer server = new ReplacementServer(8090);

    private AppSettingsActivity activity;

    @Before
    public void setUp() {
        // Gives every media source empty media info, so MediaPlayer use inside the activity has
        // data to work with under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the click's posted work, including the next dialog, finish before the test
        // looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savesCompletedURLsAndRefusesAnEmptyOne() {
        field(R.id.webServiceUrlEditText).setText("");
        field(R.id.imagesServiceUrlEditText).setText("127.0.0.1:8090");
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        // With the web service field empty, saving sets the field error and stores nothing: the
        // images URL stays null even though its own field was filled.
        assertEquals("Enter web service URL", field(R.id.webServiceUrlEditText).getError().toString());
        LocalSettings settings = AppController.getInstance().getSettings(activity);
        assertEquals(null, settings.imageServiceURL);

        field(R.id.webServiceUrlEditText).setText("127.0.0.1:8090\\ocean");
        ((SeekBar) activity.findViewById(R.id.imageQualitySeekBar)).setProgress(1);
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        assertEquals("http://127.0.0.1:8090/ocean/OceanService.svc", settings.webServiceURL);
        assertEquals("http://127.0.0.1:8090/WebService.asmx", settings.imageServiceURL);
        // The seek bar's progress of 1 is stored directly as the upload quality.
        assertEquals(1, settings.imageUploadQuality);
        assertEquals(activity.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        // After saving, the completed images URL is also written back into its field.
        assertEquals("http://127.0.0.1:8090/WebService.asmx", field(R.id.imagesServiceUrlEditText).getText().toString());

        // Clearing the value in memory and then reloading proves that the save reached the
        // settings file, not only the shared object.
        settings.webServiceURL = null;
        settings.load(activity);
        assertEquals("http://127.0.0.1:8090/ocean/OceanService.svc", settings.webServiceURL);
    }

    @Test
    public void choosingArabicAsksToRestart() {
        activity.findViewById(R.id.languageHolderView).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 of the language list is Arabic, as the label check on the next line confirms.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(activity.getString(R.string.arabic), ((TextView) activity.findViewById(R.id.languageTextView)).getText().toString());

        field(R.id.webServiceUrlEditText).setText("127.0.0.1:8090");
        field(R.id.imagesServiceUrlEditText).setText("127.0.0.1:8090");
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        // Its OK button exits the process, so the test stops at the dialog.
        assertEquals(activity.getString(R.string.application_will_close), message(ShadowDialog.getLatestDialog()));
        // The language is stored before the restart dialog is answered.
        assertEquals(LocalSettings.Language.Arabic.getValue(), AppController.getInstance().getSettings(activity).selectedLanguage);
    }

    @Test
    public void deactivationIsRefusedByTheLicenceServer() {
        LocalSettings settings = AppController.getInstance().getSettings(activity);
        // A key is written first so that there is an activation to deactivate.
        settings.activationKey = "ABCD-EFGH-IJKL-MNOP";
        assertTrue(settings.write(activity));
        activity.findViewById(R.id.deactivateButton).performClick();
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Deactivating goes through two dialogs, and each is confirmed with its positive button.
        clickButton(DialogInterface.BUTTON_POSITIVE);

        // Waits until the server's answer shows a dialog whose message contains "refused".
        ReplacementServer.await(() -> message(ShadowDialog.getLatestDialog()).contains("refused"));
        assertNotNull(LocalSettings.getSettingsFileContent(activity));
        // After the refusal, the settings file still exists and the activation key is unchanged.
        assertEquals("ABCD-EFGH-IJKL-MNOP", AppController.getInstance().getSettings(activity).activationKey);
    }
}
