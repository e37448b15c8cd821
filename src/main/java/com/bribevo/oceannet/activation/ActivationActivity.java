/*
 * Shows an activation screen where the user enters a key in four four-character boxes, either by
 * typing or by scanning a QR code, and sends it to ActivationManager. Text watchers normalize each
 * box to upper case and move focus forward when a box is full and back when it empties. Filling
 * the fourth box starts activation on its own. The manager reports back through the handler
 * callbacks below. On success the key is saved in the shared settings, and the client config is
 * fetched if no web service URL is stored. Every successful path ends in a success message whose
 * action closes the screen.
 */
package com.bribevo.oceannet.activation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import tools.AppController;
import tools.GUIHelper;
import tools.OCNAlert;
import tools.OCNIndicator;

public class ActivationActivity extends LocalizationActivity
        implements ActivationManager.ActivationHandler, View.OnClickListener, ActivationManager.GetClientConfigHandler {

    private EditText firstEditText;
    private EditText secondEditText;
    private EditText thirdEditText;
    private EditText fourthEditText;
    private Button activationButton;
    private ImageView qrCodeImageView;
    /**
     * Replaced with a new manager on each valid activation attempt, so the later getClientConfig
     * call goes through the manager that handled that activation.
     */
    private ActivationManager activationManager = new ActivationManager(this);
    private LinearLayout activationLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation);
        findViews();
    }

    private void findViews() {
        firstEditText = findViewById(R.id.firstEditText);
        secondEditText = findViewById(R.id.secondEditText);
        thirdEditText = findViewById(R.id.thirdEditText);
        fourthEditText = findViewById(R.id.fourthEditText);
        activationButton = findViewById(R.id.activationButton);
        qrCodeImageView = findViewById(R.id.qrImageView);
        activationLayout = findViewById(R.id.activationLayout);

        activationButton.setOnClickListener(this);
        qrCodeImageView.setOnClickListener(this);

        firstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // When the box holds four characters that are not yet upper case and trimmed,
                // setText rewrites the box, and this watcher runs again on the rewritten text. On
                // that second pass the text already matches, so focus moves on. For example,
                // "ab12" becomes "AB12" and then focus goes to the second box. The first box has
                // no previous box, so it has no branch for empty text.
                String newValue = firstEditText.getText().toString().toUpperCase().trim();
                if (newValue.length() == 4) {
                    if (firstEditText.getText().toString().equals(newValue)) {
                        secondEditText.requestFocus();
                    } else {
                        firstEditText.setText(newValue);
                    }
                }
            }
        });

        secondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same normalize-then-advance rule as the first box.
                String newValue = secondEditText.getText().toString().toUpperCase().trim();
                if (newValue.length() == 4) {
                    if (secondEditText.getText().toString().equals(newValue)) {
                        thirdEditText.requestFocus();
                    } else {
                        secondEditText.setText(newValue);
                    }
                } else {
                    // A box that becomes empty sends focus back to the previous box, so repeated
                    // deletes walk backwards through the boxes.
                    if (newValue.isEmpty()) {
                        firstEditText.requestFocus();
                    }
                }
            }
        });

        thirdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String newValue = thirdEditText.getText().toString().toUpperCase().trim();
                if (newValue.length() == 4) {
                    if (thirdEditText.getText().toString().equals(newValue)) {
                        fourthEditText.requestFocus();
                    } else {
                        thirdEditText.setText(newValue);
                    }
                } else {
                    if (newValue.isEmpty()) {
                        secondEditText.requestFocus();
                    }
                }
            }
        });

        fourthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String newValue = fourthEditText.getText().toString().toUpperCase().trim();
                if (newValue.length() == 4) {
                    if (fourthEditText.getText().toString().equals(newValue)) {
                        // Completing the fourth box takes focus off the boxes and starts
                        // activation at once, with no button press.
                        activationLayout.requestFocus();
                        onActivateButtonClick();
                    } else {
                        fourthEditText.setText(newValue);
                    }
                } else {
                    if (newValue.isEmpty()) {
                        thirdEditText.requestFocus();
                    }
                }
            }
        });
    }

    private String makeActivationKey() {
        // Joins the boxes' current text with hyphens, giving for example "AB12-CD34-EF56-GH78". It
        // reads the boxes at call time, not the value sent to the manager.
        String key = firstEditText.getText().toString() + "-" + secondEditText.getText().toString() + "-" + thirdEditText.getText().toString() + "-" + fourthEditText.getText().toString();

        return key;
    }

    private void onActivateButtonClick() {
        GUIHelper.hideKeyboard(this);

        String value1 = firstEditText.getText().toString().toUpperCase().trim();
        String value2 = secondEditText.getText().toString().toUpperCase().trim();
        String value3 = thirdEditText.getText().toString().toUpperCase().trim();
        String value4 = fourthEditText.getText().toString().toUpperCase().trim();

        final String activationKey;
        // Each part must be exactly four characters after trimming. For example, "AB1" in any box
        // fails and shows the format error instead of calling the manager.
        boolean isFormValid = value1.length() == 4 && value2.length() == 4 && value3.length() == 4 && value4.length() == 4;

        if (isFormValid) {
            activationKey = value1 + "-" + value2 + "-" + value3 + "-" + value4;

            // The progress indicator is shown before the call and hidden in the result or failure
            // callbacks. On success it stays up until showActivationSuccessMsg hides it.
            activationManager = new ActivationManager(this);
            OCNIndicator.show(this);
            activationManager.activate(activationKey, this);
        } else {
            OCNAlert.showErrorMessage(this, getString(R.string.activation_code_is_not_in_correct_format));
        }
    }

    @Override
    public void didGetActivationResult(ActivationManager.ActivationState state) {
        // On success the key is saved right away, before any client-config request. If no web
        // service URL is set, the indicator stays visible while the config is fetched, and the
        // config callbacks finish the flow.
        if (state == ActivationManager.ActivationState.successful) {
            // store the key...
            AppController.getInstance().getSettings(this).activationKey = makeActivationKey();
            AppController.getInstance().getSettings(this).write(this);

            if (AppController.getInstance().getSettings(this).webServiceURL == null) {
                // request for client config...
                activationManager.getClientConfig(false, this);
            } else {
                showActivationSuccessMsg();
            }
        } else {
            // Each failure state maps to its own error message. Only keyIsExpired opens the renew
            // dialog instead, and states not listed here fall through to the unknown-state
            // message.
            OCNIndicator.hide(this);

            if (state == ActivationManager.ActivationState.keyIsAlreadyUsed) {
                OCNAlert.showErrorMessage(this, getString(R.string.activation_key_is_already_used));
            } else if (state == ActivationManager.ActivationState.invalidApplicationID) {
                OCNAlert.showErrorMessage(this, getString(R.string.invalid_application));
            } else if (state == ActivationManager.ActivationState.keyNotExist) {
                OCNAlert.showErrorMessage(this, getString(R.string.invalid_activation_key));
            } else if (state == ActivationManager.ActivationState.keyIsExpired) {
                showRenewView();
            } else if (state == ActivationManager.ActivationState.keyIsNotValidForThisApp) {
                OCNAlert.showErrorMessage(this, getString(R.string.entered_activation_key_is_not_valid_for_this_app));
            } else if (state == ActivationManager.ActivationState.exceededActivationCountAllowed) {
                OCNAlert.showErrorMessage(this, getString(R.string.activation_exceeded_allowed_count));
            } else if (state == ActivationManager.ActivationState.keyIsDisabled) {
                OCNAlert.showErrorMessage(this, getString(R.string.key_is_disabled));
            } else if (state == ActivationManager.ActivationState.failedDueToError) {
                OCNAlert.showErrorMessage(this, getString(R.string.failed_to_activate));
            } else {
                OCNAlert.showErrorMessage(this, getString(R.string.unknown_activation_state));
            }

        }
    }

    @Override
    public void didFailToActivate(String errorMessage) {
        // A transport-level failure shows the manager's own error text rather than a state
        // message.
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, errorMessage);
    }

    @Override
    public void didGetClientConfig() {
        // All three config callbacks end in the success message, because activation itself has
        // already succeeded. The toast only reports what happened with the config.
        Toast.makeText(this, R.string.client_config_saved_successfully, Toast.LENGTH_SHORT).show();
        showActivationSuccessMsg();
    }

    @Override
    public void onNoClientConfigFound() {
        Toast.makeText(this, R.string.no_client_config_found, Toast.LENGTH_SHORT).show();
        showActivationSuccessMsg();
    }

    @Override
    public void didFailToGetClientConfig(String errorMessage) {
        Toast.makeText(this, R.string.failed_to_get_client_config, Toast.LENGTH_SHORT).show();
        showActivationSuccessMsg();
    }

    private void showActivationSuccessMsg() {
        // Saves the key a second time, so every successful path persists it whether or not config
        // was fetched. The message's action calls finish(), which is the only place this activity
        // closes itself.
        OCNIndicator.hide(this);
        // store the key...
        AppController.getInstance().getSettings(this).activationKey = makeActivationKey();
        AppController.getInstance().getSettings(this).write(this);
        OCNAlert.showSuccessMessage(this, getString(R.string.device_activated_success), true, () -> finish());
    }

    private void showRenewView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.renew);
        builder.setMessage(R.string.activation_code_expired_renew);
        builder.setCancelable(false);

        // Both buttons only close the dialog, and the activity stays on the entry screen.
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity, because the activity is the shared click listener for the
        // button and the QR image.
        if (v == activationButton) {
            onActivateButtonClick();
        } else if (v == qrCodeImageView) {
            onQrCodeButtonClick();
        }
    }

    private void onQrCodeButtonClick() {
        // If no installed app handles the scan intent, startActivityForResult throws, and the
        // catch offers to open the scanner's store page. Request code 0 is the one
        // onActivityResult checks.
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            OCNAlert.showErrorMessage(this, getString(R.string.ask_to_download_qr_scanner), true, () -> {
                Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The scanned text is split on hyphens, and exactly four parts fill the boxes. For
                // example, "AB12-CD34-EF56-GH78" gives four parts, while "AB12CD34" gives one and
                // shows the invalid-QR error. Setting the text fires the watchers, so a
                // four-character fourth part starts activation on its own.
                String contents = intent.getStringExtra("SCAN_RESULT");
                String[] keyParts = contents.split("-");

                if (keyParts.length == 4) {
                    firstEditText.setText(keyParts[0]);
                    secondEditText.setText(keyParts[1]);
                    thirdEditText.setText(keyParts[2]);
                    fourthEditText.setText(keyParts[3]);
                } else {
                    OCNAlert.showErrorMessage(this, getString(R.string.invalid_qr_code));
                }
            }
        }
    }

    /**
     * Back is ignored and super is not called, so the user cannot leave this screen with the back
     * key.
     */
    @Override
    public void onBackPressed() { }
}
