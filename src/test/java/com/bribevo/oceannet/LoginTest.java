/*
 * Exercises the login screen under Robolectric against the ReplacementServer; setUp also writes
 * the server into the shared settings through configure. Each test starts as an activated device
 * whose licence check has just happened, with one saved connection of id 1 selected. Each then
 * opens LoginActivity and acts through its views and the latest dialog. Helper methods pick list
 * items, press dialog buttons and reach the code field inside a custom dialog, idling the main
 * looper after each action. The tests cover adding a connection fetched from the server, selecting
 * and deleting saved connections, password login and biometric login.
 */
package com.bribevo.oceannet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.ViewModelProvider;

import com.bribevo.oceannet.main.MainActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;

import modals.DBConnection;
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
import tools.EncryptionHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private LocalSettings settings;

    /**
     * Starts behind the licence check: as on a device whose activation was checked a moment ago.
     */
    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The phone-state permission is granted up front, so the activity finds it already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // configure returns the settings object that the activity later reads; setUp edits it
        // directly before any activity opens.
        settings = server.configure(RuntimeEnvironment.getApplication());
        settings.activationKey = "ABCD-EFGH-IJKL-MNOP";
        // A check date of now marks the activation as freshly checked.
        settings.lastActivationCheckDate = new Date();
        settings.selectedDBConnection.setId(1);
        // The selected connection is also put in the saved list, so the list and the selection
        // hold the same object.
        settings.getDbConnectionsArray().add(settings.selectedDBConnection);
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void setText(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pickItem(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view comes from the adapter, so the click carries a real row, with the position
        // used as both index and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText codeField() {
        View content = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        // The first child of the dialog's custom panel is the code EditText.
        return (EditText) ((android.view.ViewGroup) content).getChildAt(0);
    }

    @Test
    public void addsADBConnectionFromTheServerAndRefusesAnEmptyServer() {
        // Clearing both the list and the selection starts the test with no connection at all.
        settings.getDbConnectionsArray().clear();
        settings.setSelectedDBConnection(null);
        LoginActivity activity = open();
        activity.findViewById(R.id.addDbButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dbConnectionInfoLayout).getVisibility());

        activity.findViewById(R.id.getDBsButton).performClick();
        // Fetching databases with an empty server name sets an error on the server field.
        assertEquals(activity.getString(R.string.error_db_server_empty),
                ((EditText) activity.findViewById(R.id.dbServerEditText)).getError().toString());

        setText(activity, R.id.dbServerEditText, "127.0.0.1");
        setText(activity, R.id.dbUserNameEditText, "sa");
        setText(activity, R.id.dbPasswordEditText, "Ocean#2024");
        activity.findViewById(R.id.getDBsButton).performClick();
        // Waits until the server's list of databases appears as an AlertDialog.
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Position 1 of the returned list is the database "OceanOutlet", as the checks below
        // confirm.
        pickItem(1);

        // The new connection is both saved and selected, and it keeps the typed user name.
        assertEquals(1, settings.getDbConnectionsArray().size());
        DBConnection added = settings.getSelectedDBConnection();
        assertEquals("OceanOutlet", added.getDbName());
        assertEquals("sa", added.getUsername());
        assertEquals(added.getDbDescription(), ((TextView) activity.findViewById(R.id.dbConnectionTextView)).getText().toString());
        assertEquals(activity.getString(R.string.message_add_db_connection_success), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.closeDBConnectionLayout).performClick();
        // Closing the form hides it with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dbConnectionInfoLayout).getVisibility());
        activity.findViewById(R.id.settingsImageView).performClick();
        // The settings icon starts AppSettingsActivity.
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectsASavedConnection() {
        DBConnection second = new DBConnection();
        second.setId(2);
        second.setDbDescription("Ocean Outlet");
        second.setLastLoginName("sales");
        settings.getDbConnectionsArray().add(second);
        LoginActivity activity = open();

        activity.findViewById(R.id.dbConnectionNameHolder).performClick();
        // Position 1 is the connection added in this test, after id 1 at position 0; choosing it
        // fills in the description label and the last login name.
        pickItem(1);

        assertEquals(second, settings.getSelectedDBConnection());
        assertEquals("Ocean Outlet", ((TextView) activity.findViewById(R.id.dbConnectionTextView)).getText().toString());
        assertEquals("sales", ((EditText) activity.findViewById(R.id.usernameEditText)).getText().toString());
    }

    @Test
    public void deletesTheSelectedConnectionOnlyWithTheCode() {
        LoginActivity activity = open();
        activity.findViewById(R.id.deleteDbButton).performClick();
        // The first dialog confirms the deletion, and the second asks for a code.
        clickButton(DialogInterface.BUTTON_POSITIVE);

        codeField().setText("1234");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // A wrong code shows the invalid-input toast and keeps the connection.
        assertEquals(activity.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertEquals(1, settings.getDbConnectionsArray().size());

        codeField().setText("2262");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // The code 2262 removes the only connection and clears the selection.
        assertEquals(0, settings.getDbConnectionsArray().size());
        assertNull(settings.getSelectedDBConnection());
        assertEquals(activity.getString(R.string.toast_success_db_connection_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInWithTheRightPasswordOnly() {
        LoginActivity activity = open();
        setText(activity, R.id.usernameEditText, "admin");
        setText(activity, R.id.passwordEditText, "0000");
        activity.findViewById(R.id.loginButton).performClick();
        ReplacementServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server rejects the password "0000", and the screen shows the failed-login toast.
        assertEquals(activity.getString(R.string.error_failed_to_login), ShadowToast.getTextOfLatestToast());

        // Arabic-Indic digits are typed as ASCII ones.
        setText(activity, R.id.passwordEditText, "\u0661\u0662\u0663\u0664");
        activity.findViewById(R.id.loginButton).performClick();
        ReplacementServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The correct password opens MainActivity and logs in "admin" as a user with full access.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppController.getInstance().getCurrentUser().hasFullAccess);
        // The stored password is the MD5 of the user name followed by the ASCII password, "admin"
        // + "1234".
        assertEquals(EncryptionHelper.md5old("admin1234"), settings.getSelectedDBConnection().getLastLoginPassword());
    }

    @Test
    public void biometricLoginSendsTheStoredHash() throws Exception {
        settings.selectedDBConnection.setLastLoginName("sales");
        settings.selectedDBConnection.setLastLoginPassword(EncryptionHelper.md5old("sales5678"));
        // Fingerprint login is enabled with a stored name and MD5 hash, so the prompt's success
        // path has credentials to send without a typed password.
        settings.useFingerprintLogin = true;
        LoginActivity activity = open();

        // The prompt's callback, as the biometric library calls it once the user is recognised.
        Class<?> viewModelClass = Class.forName("androidx.biometric.BiometricViewModel");
        // BiometricViewModel is not public, so it is loaded by name and fetched from the
        // activity's ViewModelProvider, where the prompt keeps its callback.
        Object viewModel = new ViewModelProvider(activity).get((Class) viewModelClass);
        Method callback = viewModelClass.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        Constructor<BiometricPrompt.AuthenticationResult> result =
                BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(viewModel)).onAuthenticationSucceeded(result.newInstance(null, 2));

        // The success callback sends a login request; the test waits until MainActivity is
        // started.
        ReplacementServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(AppController.getInstance().getCurrentUser());
        // The session user is the stored name "sales", even though no password was typed.
        assertEquals("sales", AppController.getInstance().getCurrentUser().getUserName());
    }
}
