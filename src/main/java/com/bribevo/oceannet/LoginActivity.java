/*
 * Drives the login screen: the user picks or adds a database connection, signs in with a username
 * and password or with a biometric prompt, and is sent to MainActivity on success. Saved
 * connections and the selected one live in the settings object from AppController, which every
 * handler reads, changes and saves again with write(). Each onResume checks the phone-state
 * permission and then, if an activation key is stored and the last check is old enough, runs
 * ActivationManager's chain of activation check, expiration date and client config. The end of
 * that chain shows the biometric prompt. The same resume also sends the Firebase messaging token
 * when it differs from the one kept in SharedPreferences.
 */
package com.bribevo.oceannet;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bribevo.oceannet.activation.ActivationActivity;
import com.bribevo.oceannet.activation.ActivationManager;
import com.bribevo.oceannet.main.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import modals.Currency;
import modals.DBConfig;
import modals.DBConnection;
import modals.User;

import ocean_service.OceanService;

import tools.AppController;
import tools.EncryptionHelper;
import tools.OCNAlert;
import tools.OCNIndicator;
import tools.OCNMedia;
import tools.StringTools;

/**
 * Registers itself as the callback target for every OceanService and ActivationManager request it
 * starts, so each response comes back to the matching handler method below.
 */
public class LoginActivity extends LocalizationActivity
        implements OceanService.GetDBConnectionsHandler, OceanService.CheckLoginHandler, View.OnClickListener,
        ActivationManager.CheckActivationHandler, ActivationManager.GetACExpirationDateHandler,
        ActivationManager.UpdateClientConfigHandler, ActivationManager.UpdateDeviceTokenHandler {

    /**
     * SharedPreferences file name used by onResume and didUpdateDeviceToken to remember the last
     * device token that the server accepted.
     */
    public static final String PREFS_NAME = "Login";
    /**
     * Key under PREFS_NAME for that token; a missing value reads back as null, which forces a
     * send.
     */
    public static final String DEVICE_TOKEN = "DeviceToken";

    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button addDbButton;
    private Button deleteDbButton;
    private Button getDBsButton;
    private TextView dbConnectionTextView;
    private RelativeLayout dbConnectionNameHolder;
    private ImageView closeDBConnectionLayoutButton;
    private ImageView settingsImageView;
    private FrameLayout dbConnectionInfoLayout;
    private EditText dbServerEditText;
    private EditText dbUserNameEditText;
    private EditText dbPasswordEditText;

    /**
     * Failed biometric matches since the last onResume; it only picks which toast text appears,
     * and the prompt itself is not stopped here.
     */
    private int biometricsAuthCount;

    /**
     * Set while the not-activated alert is showing so that repeated onResume calls do not stack
     * another alert; cleared when the user dismisses it.
     */
    private boolean isActivationAlertPresented;

    // ## Fields: Biometrics authentication
    private BiometricPrompt biometricPrompt;
    /**
     * Built once in initBiometricAuth and reused by every authenticate call in initBiometricsAuth.
     */
    private BiometricPrompt.PromptInfo promptInfo;
    // ## END: Biometrics authentication

    // ## Site: Services
    private OceanService service;
    // ## END Site: Services

    private void findViews() {
        // Must run after setContentView, since every lookup resolves against activity_login; a
        // missing id would leave a field null and the setOnClickListener calls below would throw.
        dbConnectionNameHolder = findViewById(R.id.dbConnectionNameHolder);
        dbConnectionTextView = findViewById(R.id.dbConnectionTextView);
        addDbButton = findViewById(R.id.addDbButton);
        deleteDbButton = findViewById(R.id.deleteDbButton);
        loginButton = findViewById(R.id.loginButton);
        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        dbConnectionInfoLayout = findViewById(R.id.dbConnectionInfoLayout);
        dbServerEditText = findViewById(R.id.dbServerEditText);
        dbUserNameEditText = findViewById(R.id.dbUserNameEditText);
        dbPasswordEditText = findViewById(R.id.dbPasswordEditText);
        getDBsButton = findViewById(R.id.getDBsButton);

        // All buttons share this activity as listener, and onClick tells them apart by reference.
        addDbButton.setOnClickListener(this);
        deleteDbButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        getDBsButton.setOnClickListener(this);
        closeDBConnectionLayoutButton = findViewById(R.id.closeDBConnectionLayout);
        settingsImageView = findViewById(R.id.settingsImageView);
        dbConnectionNameHolder.setOnClickListener(this);
        closeDBConnectionLayoutButton.setOnClickListener(this);
        settingsImageView.setOnClickListener(this);

        // Builds the prompt here, during onCreate, so it exists before onResume can reach
        // initBiometricsAuth and call authenticate on it.
        initBiometricAuth();
    }

    // ##########################
    //region Biometric Auth Block
    // ##########################

    private void initBiometricAuth() {
        // The main-thread executor makes every callback below run on the UI thread, so they can
        // touch views and show toasts directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(LoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Tapping the negative button is also reported through this callback, so choosing
                // the account password shows an error toast too.
                Toast.makeText(getApplicationContext(),
                        "Authentication error: " + errString, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getApplicationContext(),
                        "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                // Takes the last login name and stored hash of the selected connection rather than
                // the text fields, so a successful match logs in without typing.
                String username = AppController.getInstance().getSettings(LoginActivity.this).getSelectedDBConnection().getLastLoginName();
                // The stored password is already hashed
                String md5Password = AppController.getInstance().getSettings(LoginActivity.this).getSelectedDBConnection().getLastLoginPassword();
                // Clearing the field matters for didLogin: it recomputes the password from this
                // field, finds it empty and so keeps the stored credentials instead of replacing
                // them with a hash built from an empty password.
                passwordEditText.setText("");
                //recheck login
                OCNIndicator.show(LoginActivity.this);
                // The result returns to didLogin or failedToLogin, which hide the indicator shown
                // just above.
                service.checkLogin(username,md5Password,false,LoginActivity.this);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // The first and second failures show the retry message; the third and any later
                // one show the limit message. onResume resets the count to zero.
                biometricsAuthCount++;
                if(biometricsAuthCount < 3){
                    Toast.makeText(LoginActivity.this,R.string.fingerprint_authentication_failed,Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(LoginActivity.this,R.string.fingerprint_exceeded_limit,Toast.LENGTH_LONG).show();
                }

            }
        });
        // The builder throws without negative button text unless device credential is allowed,
        // which this prompt does not set.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_login))
                .setSubtitle(getString(R.string.log_in_using_your_biometric_credential))
                .setNegativeButtonText(getString(R.string.use_account_password))
                .build();

    }


    @Override
    public void onClick(View view) {
        // Compares view references, so each branch matches exactly one field from findViews; the
        // add and close buttons only toggle the add-connection form.
        if(view == addDbButton){
            dbConnectionInfoLayout.setVisibility(View.VISIBLE);
        }
        else if(view == deleteDbButton){
            onDeleteDBConnectionButtonTap();
        }
        else if(view == loginButton){
            onLoginButtonTap();
        }
        else if(view == getDBsButton){
            onGetDBConnectionsButtonTap();
        }
        else if(view == dbConnectionNameHolder){
            selectDBConnection();
        }
        else if(view == closeDBConnectionLayoutButton){
            dbConnectionInfoLayout.setVisibility(View.INVISIBLE);
        }
        else if(view == settingsImageView){
            Intent i = new Intent(getApplicationContext(),AppSettingsActivity.class);
            startActivity(i);
            // The custom slide animations replace the default transition into the settings screen.
            overridePendingTransition(R.anim.right_slide_in,
                    R.anim.left_slide_out);
        }
    }

    /**
     * Checks all three fields before returning, so every empty one gets its own error, not just
     * the first.
     */
    private void onGetDBConnectionsButtonTap(){
        boolean hasError = false;
        // Values are trimmed, so input made only of spaces counts as empty.
        String server = dbServerEditText.getText().toString().trim();
        String userName = dbUserNameEditText.getText().toString().trim();
        String password = dbPasswordEditText.getText().toString().trim();

        if(server.length() == 0){
            hasError = true;
            dbServerEditText.setError(getString(R.string.error_db_server_empty));
        }
        if(userName.length() == 0){
            hasError = true;
            dbUserNameEditText.setError(getString(R.string.error_db_username_empty));
        }
        if(password.length() == 0){
            hasError = true;
            dbPasswordEditText.setError(getString(R.string.error_db_password_empty));
        }

        // The request goes out only when all three fields are filled; its result arrives in
        // didGetDBConnections, which hides the indicator.
        if(!hasError){
            OCNIndicator.show(this);
            service.getDBConnections(server,userName,password, LoginActivity.this);
        }
    }
    private void selectDBConnection(){
        // Lists the saved connections by description; the dialog index maps straight back into
        // this same list, so both must keep the same order.
        final ArrayList<DBConnection> dbConnectionArrayList = AppController.getInstance().getSettings(this).getDbConnectionsArray();
        // With no saved connection, a toast and an error sound replace the dialog.
        if(dbConnectionArrayList.size() > 0) {

            ArrayList<String> dbDescriptions = new ArrayList<>();
            for (DBConnection dbConnection:dbConnectionArrayList) {
                dbDescriptions.add(dbConnection.getDbDescription());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_database);
            builder.setItems(dbDescriptions.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DBConnection dbConnection = dbConnectionArrayList.get(which);
                    // The choice is saved at once, so it survives a restart even if no login
                    // follows.
                    AppController.getInstance().getSettings(LoginActivity.this).setSelectedDBConnection(dbConnection);
                    AppController.getInstance().getSettings(LoginActivity.this).write(LoginActivity.this);
                    usernameEditText.setText(dbConnection.getLastLoginName());
                    passwordEditText.setText("");
                    // The password field is cleared first and the biometric prompt is then offered
                    // for the newly chosen connection, using that connection's own stored name and
                    // hash.
                    initBiometricsAuth();
                    reloadViews();
                }
            });
            builder.show();
        }
        else{
            Toast.makeText(getApplicationContext(), R.string.no_db_connection_added, Toast.LENGTH_LONG).show();
            OCNMedia.playErrorSound(getApplicationContext());
        }
    }
    private void onDeleteDBConnectionButtonTap(){

        // Nothing happens when no connection is selected; this check is what lets
        // deleteCurrentDBConnection later read the selection's id without testing for null.
        if(AppController.getInstance().getSettings(this).selectedDBConnection != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.alert_delete_db_connection);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A yes answer leads to a second dialog that asks the user to type a code
                    // before anything is deleted.
                    showDBConnectionDeleteConfirmation();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }
    private void showDBConnectionDeleteConfirmation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Text field placed in the dialog as its view to collect the typed code.
        final EditText edittext = new EditText(this);
        builder.setMessage(R.string.alert_confirm_deletion);
        builder.setTitle(R.string.title_confirm);
        builder.setView(edittext);
        // Not cancelable, so the user can leave only through the delete or the cancel button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = edittext.getText().toString();
                try {
                    // Only the exact integer compared here deletes. For example "12" shows an
                    // error and reopens this dialog, and "abc" throws NumberFormatException,
                    // handled below the same way. Each wrong attempt builds a new dialog, so
                    // retries have no limit.
                    if(Integer.parseInt(s) == 2262){
                        dialog.dismiss();
                        deleteCurrentDBConnection();
                    }
                    else{
                        showInvalidDeletionInputToast();
                        showDBConnectionDeleteConfirmation();
                    }
                }
                catch (NumberFormatException ex){
                    showInvalidDeletionInputToast();
                    showDBConnectionDeleteConfirmation();
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    private void showInvalidDeletionInputToast(){
        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_LONG).show();
        OCNMedia.playErrorSound(this);
    }
    private void deleteCurrentDBConnection(){
        ArrayList<DBConnection> dbConnectionArrayList = AppController.getInstance().getSettings(this).getDbConnectionsArray();
        // Finds the list entry whose id equals the selected connection's id; the caller's check
        // guarantees the selection is not null.
        DBConnection selectedDB = AppController.getInstance().getSettings(this).selectedDBConnection;
        for (int i=0;i<dbConnectionArrayList.size();i++) {
            DBConnection db = dbConnectionArrayList.get(i);
            if(db.getId() == selectedDB.getId()){
                // Removing by index shifts the later entries, so the loop breaks right after this
                // match.
                AppController.getInstance().getSettings(this).getDbConnectionsArray().remove(i);
                // The selection moves to the first remaining connection. For example, deleting the
                // only entry leaves an empty list and a null selection, which reloadViews shows as
                // the select prompt.
                if(AppController.getInstance().getSettings(this).getDbConnectionsArray().size() > 0){
                    DBConnection firstDbConnection = AppController.getInstance().getSettings(this).getDbConnectionsArray().get(0);
                    AppController.getInstance().getSettings(this).setSelectedDBConnection(firstDbConnection);
                }
                else {
                    AppController.getInstance().getSettings(this).setSelectedDBConnection(null);
                }
                // Saves before refreshing the label, so the stored settings match what is shown.
                AppController.getInstance().getSettings(this).write(LoginActivity.this);
                reloadViews();
                Toast.makeText(this, R.string.toast_success_db_connection_delete, Toast.LENGTH_LONG).show();
                OCNMedia.playSuccessSound(this);
                break;
            }
        }
    }
    //endregion

    // #################################
    // @OceanServiceGetDBConnectionsHandler
    // #################################
    //region @OceanServiceGetDBConnectionsHandler implementation
    @Override
    public void didGetDBConnections(final ArrayList<DBConnection> dbConnectionArrayList) {
        // Hides the indicator shown in onGetDBConnectionsButtonTap before offering the returned
        // connections in a picker.
        OCNIndicator.hide(LoginActivity.this);

        ArrayList<String> dbDescriptions = new ArrayList<>();
        for (DBConnection dbConnection:dbConnectionArrayList) {
            dbDescriptions.add(dbConnection.getDbDescription());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.select_a_database);
        // An empty list still opens the dialog, just with no items to pick.
        builder.setItems(dbDescriptions.toArray(new CharSequence[dbDescriptions.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBConnection dbConnection = dbConnectionArrayList.get(which);
                // The new id is one above the highest saved id: ids 1 and 4 give 5, and an empty
                // list gives 1. It is computed at tap time, from the list as it is then.
                dbConnection.setId(getMaxDBConnectionID());
                // Server and account come from the form fields, not from the response, and
                // toEnglishNumbers runs on each before it is stored.
                dbConnection.setServer(StringTools.toEnglishNumbers(dbServerEditText.getText().toString().trim()));
                dbConnection.setUsername(StringTools.toEnglishNumbers(dbUserNameEditText.getText().toString().trim()));
                dbConnection.setPassword(StringTools.toEnglishNumbers(dbPasswordEditText.getText().toString().trim()));
                // Duplicates are judged by database name, server and description together; a match
                // is rejected with an error sound and nothing is saved.
                if(isDBConnectionAdded(dbConnection)){
                    Toast.makeText(getApplicationContext(), R.string.alert_db_connection_is_added_before, Toast.LENGTH_LONG).show();
                    OCNMedia.playErrorSound(getApplicationContext());
                }
                else {
                    AppController.getInstance().getSettings(LoginActivity.this).getDbConnectionsArray().add(dbConnection);

                    // The very first connection added becomes the selection automatically; later
                    // additions leave the current selection alone.
                    if (AppController.getInstance().getSettings(LoginActivity.this).getDbConnectionsArray().size() == 1) {
                        AppController.getInstance().getSettings(LoginActivity.this).setSelectedDBConnection(dbConnection);
                    }

                    AppController.getInstance().getSettings(LoginActivity.this).write(LoginActivity.this);
                    reloadViews();

                    Toast.makeText(getApplicationContext(), R.string.message_add_db_connection_success, Toast.LENGTH_SHORT).show();
                    OCNMedia.playSuccessSound(getApplicationContext());
                }
            }
        });
        builder.show();
    }
    private boolean isDBConnectionAdded(DBConnection dbConnection){
        ArrayList<DBConnection> dbConnectionArrayList = AppController.getInstance().getSettings(this).getDbConnectionsArray();

        for (DBConnection db:dbConnectionArrayList
        ) {
            // Returns true as soon as one saved entry has an equal name, server and description;
            // the id is not compared, because a fresh id is always assigned before this check.
            if(db.getDbName().equals(dbConnection.getDbName()) && db.getServer().equals(dbConnection.getServer()) && db.getDbDescription().equals(dbConnection.getDbDescription())){
                return true;
            }
        }
        return false;
    }
    private int getMaxDBConnectionID(){
        int max = 0;
        for (DBConnection db:AppController.getInstance().getSettings(this).getDbConnectionsArray()
        ) {
            if(db.getId() > max){
                max = db.getId();
            }
        }
        return max + 1;
    }
    //endregion

    // ############################
    // @OceanServiceCheckLoginHandler
    // ############################
    //region @OceanServiceCheckLoginHandler implementation

    private void onLoginButtonTap(){
        boolean hasError = false;
        // Without a selected connection only a toast appears, and the fields are not checked at
        // all.
        DBConnection dbConnection = AppController.getInstance().getSettings(this).selectedDBConnection;
        if(dbConnection == null){
            hasError = true;
            Toast.makeText(this, R.string.select_db_connection, Toast.LENGTH_LONG).show();
        }
        else{
            // The same trimming and toEnglishNumbers step is repeated in didLogin, so both compute
            // the hash from identical text.
            String username = StringTools.toEnglishNumbers(usernameEditText.getText().toString().trim());
            String password = StringTools.toEnglishNumbers(passwordEditText.getText().toString().trim());
            if(username.length() == 0){
                hasError = true;
                usernameEditText.setError(getString(R.string.error_enter_username));
            }
            if(password.length() == 0){
                hasError = true;
                passwordEditText.setError(getString(R.string.error_enter_password));
            }
            if(!hasError){
                // checkLogin receives only EncryptionHelper.md5old of the username and password
                // joined with no separator, never the plain password. For example, user "a" with
                // password "b1" hashes the string "ab1".
                String encryptedPass = EncryptionHelper.md5old(username + password);

                OCNIndicator.show(this);
                service.checkLogin(username, encryptedPass, false, LoginActivity.this);
            }
        }
    }

    public void reloadViews() {
        // Shows the selected connection's description, or the select prompt when none is chosen;
        // it is called after every change to the selection.
        DBConnection selectedDBConnection = AppController.getInstance().getSettings(this).getSelectedDBConnection();
        dbConnectionTextView.setText(selectedDBConnection == null ? getString(R.string.select_db_connection)
                : selectedDBConnection.getDbDescription());
    }

    @Override
    public void failedToLogin() {
        // The fields are left filled so the user can correct them and retry.
        OCNIndicator.hide(LoginActivity.this);
        Toast.makeText(this, R.string.error_failed_to_login, Toast.LENGTH_LONG).show();
    }

    @Override
    public void didLogin(User user, ArrayList<String> menuCodes, DBConfig dbConfig, ArrayList<Currency> currencies) {
        // Recomputes the name and hash from the fields; after the biometric path the password
        // field is empty, which the check further below relies on.
        String username = StringTools.toEnglishNumbers(usernameEditText.getText().toString().trim());
        String password = StringTools.toEnglishNumbers(passwordEditText.getText().toString().trim());
        String encryptPassword = EncryptionHelper.md5old(username + password);

        OCNIndicator.hide(LoginActivity.this);

        // Full access is derived only when exactly one menu code comes back: that code,
        // uppercased, must equal the uppercased hash of the user name followed by the literal text
        // used here. With zero or several codes, hasFullAccess is not touched.
        if(menuCodes.size() == 1){
            String fullAccessAllowedCode = EncryptionHelper.md5old(user.getUserName() + "Full_Access_Allowed").toUpperCase();
            boolean userHasFullAccess = menuCodes.get(0).toUpperCase().equals(fullAccessAllowedCode);
            user.hasFullAccess = userHasFullAccess;
        }

        // The session data is put on the AppController singleton before MainActivity starts, so it
        // is already in place when that screen opens.
        AppController.getInstance().setUser(user);
        AppController.getInstance().setMenusArray(menuCodes);
        AppController.getInstance().setDbConfig(dbConfig);
        AppController.getInstance().setCurrenciesArray(currencies);

        // The password is empty only after the biometric path, since a typed login requires a
        // non-empty password; the stored name and hash are then kept. Otherwise the matching list
        // entry is updated and also made the selection, so both copies agree.
        if(!password.equals("")){
            for (int i=0;i< AppController.getInstance().getSettings(this).getDbConnectionsArray().size();i++){
                DBConnection dbConnection;
                dbConnection=AppController.getInstance().getSettings(this).getDbConnectionsArray().get(i);
                if(dbConnection.getId() == AppController.getInstance().getSettings(this).getSelectedDBConnection().getId()){
                    dbConnection.setLastLoginName(username);
                    dbConnection.setLastLoginPassword(encryptPassword);
                    AppController.getInstance().getSettings(this).getDbConnectionsArray().set(i,dbConnection);
                    AppController.getInstance().getSettings(this).setSelectedDBConnection(dbConnection);
                break;
                }
            }
        }

        // write reports success as a boolean; either way the flow continues into MainActivity.
        if( AppController.getInstance().getSettings(this).write(
                        LoginActivity.this
                )){
            System.out.print("Last login name and pass stored successfully");
        }
        else {
            System.out.print("Can't save username and pass locally");
        }

        // LoginActivity is not finished, so it stays in the back stack below MainActivity.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
    //endregion

    public void loadIMEI() {
        // The activation flow waits on READ_PHONE_STATE: without the permission it asks for it,
        // and the flow continues from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    private void requestReadPhoneStatePermission() {
        // When the system says a rationale should be shown, an explanation dialog comes first and
        // its only button makes the actual request; otherwise the request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, permission.READ_PHONE_STATE)) {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(R.string.permission_request)
                    .setMessage(R.string.application_needs_to_read_phone_imei)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // An empty result array, as when the request is interrupted, is treated like a
                // denial.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doPermissionGrantedStuffs();
                } else {
                    // Denial ends the flow here: the dialog cannot be cancelled, and its only
                    // button ends the process with System.exit.
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(R.string.permission_request)
                            .setMessage(R.string.required_permissions_are_not_granted)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            })
                            .show();
                }
                break;
            }
            default: {
            }
        }
    }

    public void doPermissionGrantedStuffs() {
        // Skips everything while the not-activated alert is up, since this method runs on every
        // onResume.
        if(!isActivationAlertPresented) {
            // A null or empty activation key means the device was never activated, which the else
            // branch below handles.
            if(AppController.getInstance().getSettings(this).activationKey != null && !AppController.getInstance().getSettings(this).activationKey.equals("")) {
                if(AppController.getInstance().getSettings(this).lastActivationCheckDate != null) {
                    Date now = new Date();
                    // Whole hours since the last successful check, rounded down: 11 hours 59
                    // minutes gives 11 and skips the check, and exactly 12 hours gives 12 and runs
                    // it.
                    long millis = now.getTime() - AppController.getInstance().getSettings(this).lastActivationCheckDate.getTime();
                    long hours = TimeUnit.MILLISECONDS.toHours(millis);
                    if(hours >= 12)
                    {
                        // The indicator stays up through the whole activation chain and is hidden
                        // by whichever handler ends it.
                        OCNIndicator.show(LoginActivity.this);
                        ActivationManager activationManager = new ActivationManager(LoginActivity.this);
                        activationManager.checkActivation(LoginActivity.this); // ** Activation Check **
                    } else {
                        //Continue....
                        initBiometricsAuth();
                    }
                } else {
                    // Without a recorded check date, a check always runs.
                    OCNIndicator.show(LoginActivity.this);
                    ActivationManager activationManager = new ActivationManager(LoginActivity.this);
                    activationManager.checkActivation(LoginActivity.this); // ** Activation Check **
                }
            }
            else {
                // The alert's completion clears the flag and opens ActivationActivity; the flag is
                // set right after this call so that a later onResume does not show a second alert.
                OCNAlert.showErrorMessage(this, getString(R.string.this_device_is_not_activated_yet), true, new OCNAlert.CompletionHandler() {
                    @Override
                    public void onCompletion() {
                        isActivationAlertPresented = false;
                        Intent myIntent = new Intent(LoginActivity.this, ActivationActivity.class);
                        LoginActivity.this.startActivity(myIntent);
                    }
                });
                isActivationAlertPresented = true;
            }

        }
    }

    public void initBiometricsAuth(){
        // Shows the prompt only when a connection is selected, fingerprint login is on in settings
        // and that connection has both a stored login name and hash; otherwise it returns
        // silently. It is the usual last step of the activation flow and also runs after a
        // connection is chosen.
        if((AppController.getInstance().getSettings(this).getSelectedDBConnection() != null)
            && AppController.getInstance().getSettings(this).useFingerprintLogin){
            String username = AppController.getInstance().getSettings(this).getSelectedDBConnection().getLastLoginName();
            String password = AppController.getInstance().getSettings(this).getSelectedDBConnection().getLastLoginPassword();
            if(!username.equals("") && !password.equals("")){
                BiometricManager biometricManager = BiometricManager.from(this);
                // Asks canAuthenticate about weak-class biometrics; every status other than
                // success gives a log line, toast or sound and returns without a prompt.
                switch (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                        biometricPrompt.authenticate(promptInfo);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        Log.e("MY_APP_TAG", "No biometric features available on this device.");
                        Toast.makeText(LoginActivity.this,R.string.device_doesnt_support_biometrics_auth,Toast.LENGTH_LONG).show();
                        OCNMedia.playErrorSound(this);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                        OCNMedia.playErrorSound(this);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        Toast.makeText(LoginActivity.this,R.string.no_biometrics_configured,Toast.LENGTH_LONG).show();
                        OCNMedia.playErrorSound(this);
                        // With nothing enrolled, the system enrollment screen is opened, allowing
                        // weak biometrics or a device credential, with request code 1.
                        final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                BIOMETRIC_WEAK | DEVICE_CREDENTIAL);
                        startActivityForResult(enrollIntent, 1);
                        break;
                    case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                        Toast.makeText(LoginActivity.this,"Unable to determine whether the user can authenticate.",Toast.LENGTH_LONG).show();
                        OCNMedia.playErrorSound(this);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                        Toast.makeText(LoginActivity.this,"You can't authenticate because a security vulnerability has been discovered with one or more hardware sensors.",Toast.LENGTH_LONG).show();
                        OCNMedia.playErrorSound(this);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                        Toast.makeText(LoginActivity.this,"You can't authenticate because the specified options are incompatible with the current Android version.",Toast.LENGTH_LONG).show();
                        OCNMedia.playErrorSound(this);
                        break;
                }
            }
        }
    }
    // ### View life-cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews looks up its views, and the service is created
        // before them because onResume and the click handlers use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // ## Init: Services
        service = new OceanService(LoginActivity.this);
        // ## END Init: Service

        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the label and prefills the last login name, since settings may have changed
        // while another screen was in front.
        reloadViews();
        DBConnection selectedDBConnection = AppController.getInstance().getSettings(this).getSelectedDBConnection();
        if(selectedDBConnection != null){
            usernameEditText.setText(selectedDBConnection.getLastLoginName());
        }
        // Resetting the count lets the retry message show again for the first two failures after
        // each return to this screen.
        this.biometricsAuthCount = 0;
        // Starts the permission and activation flow, which may end with the biometric prompt.
        loadIMEI();

        // Send the FCM registration token to the server if it differs from the one stored locally
        FirebaseApp.initializeApp(LoginActivity.this);
        // The token is fetched asynchronously; the listener compares it with the token stored
        // under DEVICE_TOKEN and sends only a new or changed one, so an unchanged token causes no
        // request.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed fetch is only logged, and nothing retries it until the next
                        // onResume.
                        if (!task.isSuccessful()) {
                            Log.w("Error", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        else {
                            // Get new FCM registration token
                            String token = task.getResult();
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            String deviceToken = settings.getString(DEVICE_TOKEN, null);
                            if(deviceToken == null || !deviceToken.equals(token)) {
                                ActivationManager activationManager = new ActivationManager(LoginActivity.this);
                                activationManager.updateDeviceToken(token, LoginActivity.this);
                            }
                        }
                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void didGetCheckActivationResult(ActivationManager.ActivationState state_)
    {
        // On success the check time is saved, which restarts the 12-hour window in
        // doPermissionGrantedStuffs, and the chain moves on to the expiration date request.
        if (state_ == ActivationManager.ActivationState.successful)
        {
            //Store LastActivationDate value.
            AppController.getInstance().getSettings(LoginActivity.this).lastActivationCheckDate = new Date();
            AppController.getInstance().getSettings(LoginActivity.this).write(LoginActivity.this);
            //Continue....
            ActivationManager activationManager = new ActivationManager(LoginActivity.this);
            activationManager.getActivationCodeExpirationDate(LoginActivity.this);

        }
        else
        {
            // Every non-success state hides the indicator first; most then send the user to
            // ActivationActivity once the message is acknowledged.
            OCNIndicator.hide(LoginActivity.this);
            if (state_ == ActivationManager.ActivationState.keyNotExist)
            {
                OCNAlert.showMessage(this, getString(R.string.invalid_activation_key), new OCNAlert.CompletionHandler() {
                    @Override
                    public void onCompletion() {
                        showActivationView();
                    }
                });
            }
            else if (state_ == ActivationManager.ActivationState.keyIsExpired)
            {
                // For an expired key, yes only dismisses the dialog and no ends the process; the
                // dialog cannot be cancelled any other way.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.renew);
                builder.setMessage(R.string.activation_code_expired_renew);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                builder.show();
            }
            else if (state_ == ActivationManager.ActivationState.keyIsAlreadyUsed)
            {
                OCNAlert.showMessage(this, getString(R.string.activation_key_is_used_with_another_device), new OCNAlert.CompletionHandler() {
                    @Override
                    public void onCompletion() {
                        showActivationView();
                    }
                });
            }
            else if (state_ == ActivationManager.ActivationState.failedDueToError)
            {
                // Show the error only if the last successful activation check is 7 days old or more
                Date now = new Date();
                // A missing check date counts as Long.MAX_VALUE milliseconds, so the error is
                // always shown. The threshold below is 604800 seconds, seven days: a last check
                // six days ago stays quiet, and one eight days ago shows the error.
                long millis = AppController.getInstance().getSettings(this).lastActivationCheckDate == null ? Long.MAX_VALUE :
                        now.getTime() - AppController.getInstance().getSettings(this).lastActivationCheckDate.getTime();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                long THRESHOLD_SECONDS = 24 * 60 * 60 * 7;
                if(seconds >= THRESHOLD_SECONDS)
                {
                    OCNAlert.showMessage(this, getString(R.string.error_occurred_during_activation_check), new OCNAlert.CompletionHandler() {
                        @Override
                        public void onCompletion() {
                            showActivationView();
                        }
                    });
                }
                else
                {
                    //Continue...
                    OCNIndicator.hide(this);
                }
            }
            else if (state_ == ActivationManager.ActivationState.keyIsDisabled)
            {
                OCNAlert.showMessage(this, getString(R.string.key_is_disabled), new OCNAlert.CompletionHandler() {
                    @Override
                    public void onCompletion() {
                        showActivationView();
                    }
                });
            }
            else
            {
                OCNAlert.showMessage(this, getString(R.string.unknown_activation_state), new OCNAlert.CompletionHandler() {
                    @Override
                    public void onCompletion() {
                        showActivationView();
                    }
                });
            }
        }
    }

    @Override
    public void failedToCheckActivation()
    {
        // A failed request only nags after 259200 seconds, three days; a last check two days ago,
        // 172800 seconds, falls through to the biometric prompt instead.
        OCNIndicator.hide(LoginActivity.this);
        // Ask for a connection only if the last successful activation check is 3 days old or more
        Date now = new Date();
        long diffInMillisec =  AppController.getInstance().getSettings(this).lastActivationCheckDate == null ? Long.MAX_VALUE :
                now.getTime() - AppController.getInstance().getSettings(this).lastActivationCheckDate.getTime();

        long seconds = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
        if(seconds >= 3*24*60*60) {
            OCNAlert.showMessage(this, getString(R.string.kindly_connect_to_internet), new OCNAlert.CompletionHandler() {
                @Override
                public void onCompletion() {
                    // Acknowledging the message retries the whole check, so the user stays in this
                    // loop until a check gets a result.
                    ActivationManager activationManager = new ActivationManager(LoginActivity.this);
                    activationManager.checkActivation(LoginActivity.this); // ** Activation Check **
                }
            });
        } else {
            initBiometricsAuth();
        }
    }

    @Override
    public void didGetACExpirationDate()
    {
        // Third step of the chain: once the expiration date has arrived, the client config is
        // updated, and its handlers hide the indicator and offer the prompt.
        ActivationManager activationManager = new ActivationManager(LoginActivity.this);
        activationManager.updateClientConfig(LoginActivity.this);
    }

    @Override
    public void didFailToGetACExpirationDate(String response_)
    {
        // A failed expiration request ends the chain early but still continues to biometric login.
        OCNIndicator.hide(LoginActivity.this);
        initBiometricsAuth();
    }

    private void showActivationView()
    {
        // Opens ActivationActivity on top, and this screen stays beneath it.
        Intent myIntent = new Intent(LoginActivity.this, ActivationActivity.class);
        LoginActivity.this.startActivity(myIntent);
    }

    // ## @ActivationManagerUpdateClientConfigHandler ##
    @Override
    public void didUpdateClientConfigWithResult(ActivationManager.ActivationState state_)
    {
        // Last step of the activation chain: whatever the state, the indicator is hidden and the
        // biometric prompt is offered.
        OCNIndicator.hide(LoginActivity.this);
        if (state_ == ActivationManager.ActivationState.successful)
        {
            Toast.makeText(this, R.string.client_config_updated_successfully, Toast.LENGTH_SHORT).show();
        }
        else if (state_ == ActivationManager.ActivationState.failedDueToError)
        {
            Toast.makeText(this, R.string.update_client_config_failed, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.unknown_activation_state), Toast.LENGTH_LONG).show();
        }
        initBiometricsAuth();
    }

    @Override
    public void failedToUpdateClientConfig(String response_)
    {
        OCNIndicator.hide(LoginActivity.this);
        Toast.makeText(this, R.string.update_client_config_failed, Toast.LENGTH_LONG).show();
        initBiometricsAuth();
    }

    @Override
    public void didUpdateDeviceToken(String deviceToken) {
        Toast.makeText(this, R.string.updated_device_token_success, Toast.LENGTH_SHORT).show();
        // Storing the accepted token lets later onResume calls skip the update while the token
        // stays the same.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // apply saves in the background and returns no result; the new value is visible at once to
        // the next getString on these preferences.
        editor.putString(DEVICE_TOKEN, deviceToken);

        // Commit the edits!
        editor.apply();
    }

    @Override
    public void failedToUpdateDeviceToken(String response_) {
        // The stored token is left unchanged, so the next onResume tries the update again.
        Toast.makeText(this, R.string.failed_to_update_device_token, Toast.LENGTH_SHORT).show();
    }
}
