/*
 * Shows and edits the app's stored settings (service URLs, display and image switches, image
 * upload quality and interface language) and lets the user deactivate the device. onCreate binds
 * the views and fills them from the settings held by AppController. The save menu item runs
 * saveSettings, which validates and normalizes the URLs, copies every control back onto that
 * settings object, writes it and redisplays it. Deactivation passes through two dialogs and then
 * ActivationManager, whose result comes back through the DeactivationHandler callbacks. A language
 * choice takes effect only on save; if it differs from the device language, the process ends after
 * the user acknowledges it.
 */
package com.bribevo.oceannet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.activation.ActivationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modals.LocalSettings;

import tools.AppController;
import tools.OCNAlert;
import tools.OCNIndicator;
import tools.OCNMedia;

public class AppSettingsActivity extends LocalizationActivity implements View.OnClickListener, ActivationManager.DeactivationHandler {

    private RelativeLayout languageHolderView;
    private ImageView flagImageView;
    private TextView languageTextView;

    private EditText webServiceUrlEditText;
    private EditText imageServiceUrlEditText;

    private SwitchCompat showZeroedSwitch;
    private SwitchCompat manageImagesCrypSwitch;
    private SwitchCompat useFingerprintSwitch;
    private SwitchCompat reduceIconsSwitch;
    private SwitchCompat alwaysFetchNewestImagesSwitch;
    private SeekBar imageQualitySeekBar;

    private TextView activationCodeTextView;
    private Button deactivateButton;

    /**
     * Language picked in the dialog. It starts from the device locale, not from the saved setting,
     * and is stored only when saveSettings passes validation.
     */
    private LocalSettings.Language selectedLanguage;

    private TextView imageQualityIndicatorTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        String lang= Locale.getDefault().getLanguage();
        // Any language code starting with "ar" selects Arabic; every other language, for example
        // "fr", falls back to English.
        selectedLanguage=lang.toLowerCase().startsWith("ar")? LocalSettings.Language.Arabic:LocalSettings.Language.English;
        // findViews must run first, because reloadViews writes into the fields it assigns.
        findViews();
        reloadViews();
        // The listener is attached after reloadViews, so the initial setProgress there never
        // reaches it; reloadViews sets the quality label itself.
        imageQualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 shows low, 1 shows medium, and any other value shows high.
                imageQualityIndicatorTextView.setText(i==0? getString(R.string.low):(i==1? getString(R.string.medium):getString(R.string.high)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        // The save action persists the form, and the home (up) arrow behaves like back.
        if(id== R.id.saveButton){
            saveSettings();
            return true;
        }else {
            if(id== android.R.id.home){
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed(){
        finish();
        // The slide animation is applied after finish, so the screen leaves to the right.
        overridePendingTransition(R.anim.left_slide_in,R.anim.right_slide_out);
    }

    private void findViews(){
        languageHolderView=(RelativeLayout)findViewById(R.id.languageHolderView);
        flagImageView=(ImageView)findViewById(R.id.flagImageView);
        languageTextView=(TextView)findViewById(R.id.languageTextView);

        webServiceUrlEditText=(EditText)findViewById(R.id.webServiceUrlEditText);
        imageServiceUrlEditText=(EditText)findViewById(R.id.imagesServiceUrlEditText);

        showZeroedSwitch=(SwitchCompat)findViewById(R.id.showZeroedSwitch);
        manageImagesCrypSwitch=(SwitchCompat)findViewById(R.id.manageImagesCrypSwitch);
        useFingerprintSwitch=(SwitchCompat)findViewById(R.id.useFingerprintSwitch);
        reduceIconsSwitch=(SwitchCompat)findViewById(R.id.reduceIconsSwitch);
        alwaysFetchNewestImagesSwitch=(SwitchCompat)findViewById(R.id.alwaysFetchNewestImagesSwitch);
        imageQualitySeekBar=(SeekBar)findViewById(R.id.imageQualitySeekBar);

        activationCodeTextView=(TextView)findViewById(R.id.activationCodeTextView);
        TextView expirationDateTextView=(TextView)findViewById(R.id.expirationDateTextView);
        TextView remainingDaysTextView=(TextView)findViewById(R.id.remainingDaysTextView);
        deactivateButton=(Button)findViewById(R.id.deactivateButton);
        // Both listeners route through onClick, which tells the views apart by identity.
        languageHolderView.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);

        imageQualityIndicatorTextView=(TextView)findViewById(R.id.imageQualityIndicatorTextView);

        // Any exception here leaves both labels showing a dash; one example is df.format given a
        // null expirationDate when isLongLife is false.
        try{
            Date expirationDate= AppController.getInstance().getSettings(this).expirationDate;
            // Lifetime is shown only when isLongLife is set and no expiry date exists, so a
            // lifetime licence that has a date still shows that date.
            if(AppController.getInstance().getSettings(this).isLongLife&&expirationDate==null){
                //remaining lifetime
                expirationDateTextView.setText(R.string.life_time);
                remainingDaysTextView.setText(R.string.life_time);
            }else{
                Date now=new Date();
                SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String strExpirationDate= df.format(expirationDate);
                expirationDateTextView.setText(strExpirationDate);
                long diff=expirationDate.getTime()-now.getTime();
                // Whole days left, truncated toward zero. With 36 hours left, 129600000 / 86400000
                // gives 1, and a past date gives zero or a negative count.
                long days= diff/86400000L;
                remainingDaysTextView.setText(Long.toString(days));
            }
        }catch (Exception e){
            expirationDateTextView.setText(R.string.dash);
            remainingDaysTextView.setText(R.string.dash);
        }
    }

    @Override
    public void onClick(View view) {
        if(view==deactivateButton){
            onDeactivateButtonClick();
        }else{
            if(view==languageHolderView){
                onSelectLangClick();
            }
        }
    }

    /**
     * This is the first of two confirmations; No or cancel ends the flow with nothing changed.
     */
    private void onDeactivateButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.deactivate);
        builder.setCancelable(true);
        builder.setMessage(R.string.deactivating_confirmation_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                showSaveSettingsAlert();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks whether to keep local settings. Both answers deactivate and differ only in the flag
     * handed to ActivationManager.
     */
    private void showSaveSettingsAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.deactivate);
        builder.setCancelable(true);
        builder.setMessage(R.string.save_local_settings_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                deactivate(true);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                deactivate(false);
            }
        });
        builder.show();
    }

    private void deactivate(boolean shouldSaveLocalSettings){
        // The indicator stays up until one of the DeactivationHandler callbacks hides it.
        OCNIndicator.show(this);
        // This activity is passed as the handler, so the outcome arrives in
        // didGetDeactivationResult or didFailToDeactivate.
        new ActivationManager(this).deactivate(shouldSaveLocalSettings,this);
    }

    @Override
    public void didGetDeactivationResult(ActivationManager.ActivationState state) {
        OCNIndicator.hide(this);
        // On success the settings file is removed first. Only if removal returns true is the
        // shared settings replaced with a fresh LocalSettings and the user sent to login;
        // otherwise AppController keeps the old settings.
        if(state == ActivationManager.ActivationState.successful){
            if (LocalSettings.removeSettingsFile(this)) {
                AppController.getInstance().setSettings(new LocalSettings());
                OCNAlert.showSuccessMessage(this, getString(R.string.device_deactivated_successfully), true, new OCNAlert.CompletionHandler() {
                    @Override
                    public void onCompletion() {
                        dismissToRootActivity();
                    }
                });
            }else{
                OCNAlert.showErrorMessage(this,getString(R.string.cant_remove_local_settings));
            }
        }else{
            // Each listed failure state maps to its own message; any other state falls through to
            // the unknown-state message.
            if(state == ActivationManager.ActivationState.invalidApplicationID){
                OCNAlert.showErrorMessage(this, getString(R.string.invalid_application));
            }else{
                if(state == ActivationManager.ActivationState.keyNotExist){
                    OCNAlert.showErrorMessage(this, getString(R.string.invalid_activation_key));
                }else{
                    if(state == ActivationManager.ActivationState.exceededActivationCountAllowed){
                        OCNAlert.showErrorMessage(this, getString(R.string.deactivation_exceeded_allowed));
                    }else{
                        if(state == ActivationManager.ActivationState.failedDueToError){
                            OCNAlert.showErrorMessage(this, getString(R.string.failed_to_deactivate));
                        }else{
                            OCNAlert.showErrorMessage(this, getString(R.string.unknown_activation_state));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void didFailToDeactivate(String errorMsg) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, errorMsg);
    }

    private void dismissToRootActivity() {
        // CLEAR_TOP closes every activity above an existing LoginActivity in the task, this one
        // included; if none exists, a new one starts.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Item order matters: index 0 is Arabic and 1 is English, matching the mapping in the click
     * handler.
     */
    private void onSelectLangClick(){
        List<CharSequence> items=new ArrayList<>();
        items.add(getString(R.string.arabic));
        items.add(getString(R.string.english));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_interface_language);
        builder.setCancelable(true);
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice updates only the label and flag; nothing is stored until
                // saveSettings.
                selectedLanguage=(which==0? LocalSettings.Language.Arabic:LocalSettings.Language.English);
                reloadLanguageViews();
            }
        });
        builder.show();
    }

    private void reloadViews(){
        reloadLanguageViews();

        // Also called after saving, so the fields show the normalized URLs that were written.
        LocalSettings settings=AppController.getInstance().getSettings(this);
        webServiceUrlEditText.setText(settings.webServiceURL);
        imageServiceUrlEditText.setText(settings.imageServiceURL);

        showZeroedSwitch.setChecked(settings.showNilQtys);
        manageImagesCrypSwitch.setChecked(settings.manageImagesCryptographically);
        useFingerprintSwitch.setChecked(settings.useFingerprintLogin);
        reduceIconsSwitch.setChecked(settings.useSmallIconsInMainView);
        imageQualitySeekBar.setProgress(settings.imageUploadQuality);
        // Same mapping as the seek bar listener: 0 is low, 1 is medium, and anything else is high.
        imageQualityIndicatorTextView.setText(settings.imageUploadQuality==0? R.string.low: (settings.imageUploadQuality==1? R.string.medium: R.string.high));
        alwaysFetchNewestImagesSwitch.setChecked(settings.alwaysGetNewestImage);

        activationCodeTextView.setText(settings.activationKey);
    }

    private void reloadLanguageViews(){
        String lang=selectedLanguage== LocalSettings.Language.Arabic? getString(R.string.arabic):getString(R.string.english);
        languageTextView.setText(lang);
        // Anything other than Arabic shows the English name and flag.
        int flagID=selectedLanguage== LocalSettings.Language.Arabic? R.drawable.ar_flag:R.drawable.en_flag;
        flagImageView.setImageResource(flagID);
    }

    private void saveSettings(){
        String url= webServiceUrlEditText.getText().toString().trim();
        String imagesUrl=imageServiceUrlEditText.getText().toString().trim();
        boolean hasError=false;
        // The check runs after trimming, so whitespace-only input counts as empty. Both fields are
        // checked, so both errors can show at once.
        if(url.length()==0){
            hasError=true;
            webServiceUrlEditText.setError("Enter web service URL");
        }
        if(imagesUrl.length()==0){
            hasError=true;
            imageServiceUrlEditText.setError("Enter images service URL");
        }

        if(!hasError){
            String appLang= Locale.getDefault().getLanguage().toLowerCase();
            // A change is needed only when the device language is Arabic or English and differs
            // from the selection; for any other device language, such as "de", this stays false.
            boolean shouldChangeLang=! ((selectedLanguage== LocalSettings.Language.Arabic&&appLang.startsWith("ar"))||
                    (selectedLanguage== LocalSettings.Language.English&&appLang.startsWith("en"))||
                    (!(appLang.startsWith("ar")||appLang.startsWith("en"))));

            // The language value is set before the URLs and written by the same write call below.
            AppController.getInstance().getSettings(this).selectedLanguage=selectedLanguage.getValue();
            url=url.replace("\\","/");
            imagesUrl=imagesUrl.replace("\\","/");
            if(!(url.toLowerCase().startsWith("http://")||url.toLowerCase().startsWith("https://"))){
                url="http://"+url;
            }
            if(!(url.toLowerCase().endsWith("oceanservice.svc"))){
                url+="/OceanService.svc";
            }
            if(!(imagesUrl.toLowerCase().startsWith("http://")||imagesUrl.toLowerCase().startsWith("https://"))){
                imagesUrl="http://"+imagesUrl;
            }
            if(!(imagesUrl.toLowerCase().endsWith("webservice.asmx"))){
                imagesUrl+="/WebService.asmx";
            }

            // Stored below as lastActivationCheckDate, one day (86400000 ms) before now.
            Date yesterday=new Date(System.currentTimeMillis()-86400000L);

            AppController.getInstance().getSettings(this).webServiceURL=url;
            AppController.getInstance().getSettings(this).imageServiceURL=imagesUrl;
            AppController.getInstance().getSettings(this).showNilQtys=showZeroedSwitch.isChecked();
            AppController.getInstance().getSettings(this).manageImagesCryptographically=manageImagesCrypSwitch.isChecked();
            AppController.getInstance().getSettings(this).useFingerprintLogin=useFingerprintSwitch.isChecked();
            AppController.getInstance().getSettings(this).useSmallIconsInMainView=reduceIconsSwitch.isChecked();
            AppController.getInstance().getSettings(this).alwaysGetNewestImage=alwaysFetchNewestImagesSwitch.isChecked();
            AppController.getInstance().getSettings(this).lastActivationCheckDate=yesterday;
            AppController.getInstance().getSettings(this).imageUploadQuality=imageQualitySeekBar.getProgress();

            // Every field is assigned on the object from getSettings before write runs, so they
            // are set there whether or not the write succeeds.
            boolean success=AppController.getInstance().getSettings(this).write(this);
            if(success){
                Toast.makeText(this,R.string.saved_successfully,Toast.LENGTH_LONG).show();
                OCNMedia.playSuccessSound(this);
            }else{
                Toast.makeText(this,R.string.failed_to_save_sttings_locally,Toast.LENGTH_LONG).show();
                OCNMedia.playErrorSound(this);
            }
            // Redisplays the saved values, including the normalized URLs, whatever the outcome.
            reloadViews();

            // Runs after the save outcome is shown. The dialog cannot be cancelled, so OK is the
            // only way out.
            if(shouldChangeLang){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.language_change);
                builder.setMessage(R.string.application_will_close);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Applies the chosen locale through LocalizationActivity, and
                        // System.exit(0) then ends the process.
                        setLanguage(selectedLanguage== LocalSettings.Language.Arabic? "ar":"en");
                        System.exit(0);
                    }
                });
                builder.show();
            }
        }
    }
}
