/*
 * Keeps the app's local settings and persists them through Gson as JSON in the private file
 * settings.json. write serializes the whole object. load reads the file into a temporary instance
 * and copies each public field back onto this one, so a new persisted field must also be copied in
 * load. When the file can't be read, load changes nothing, and removeSettingsFile deletes the same
 * file.
 */
package modals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class LocalSettings {

    /**
     * Language choices with fixed int codes, Arabic 0 and English 1; selectedLanguage holds an
     * int.
     */
    public enum Language {
        Arabic(0),
        English(1);

        private final int value;

        public int getValue() {
            return value;
        }

        Language(int value) {
            this.value = value;
        }
    }

    /**
     * Set to true by load after the file has been read.
     */
    public boolean isLoadedFromFile;

    private ArrayList<DBConnection> dbConnectionsArray;
    public DBConnection selectedDBConnection;
    public DBConnection selectedLiveSalesExtensionDBConnection;
    public int selectedLanguage;
    public Date lastActivationCheckDate;
    public String ver;
    public String webServiceURL;
    public String imageServiceURL;
    public String activationKey;
    public Date expirationDate;
    public boolean isLongLife;
    public boolean manageImagesCryptographically;
    public boolean useFingerprintLogin;
    public boolean showNilQtys;
    public boolean useSmallIconsInMainView;
    public int imageUploadQuality;
    public boolean alwaysGetNewestImage;
    public Date lastLogSyncDate;
    public boolean groupLiveSalesWidgetByCountry;
    public boolean useLocalCurrencyInLiveSalesWidget;
    /**
     * Private and final, so load does not copy it from the file.
     */
    private final String version = "20161123";

    /**
     * Returns the file's lines joined with no separators, or null on any failure such as a missing
     * file; load treats null as no settings.
     */
    public static String getSettingsFileContent(Context context) {
        StringBuilder returnString = new StringBuilder();
        try {
            FileInputStream fIn = context.openFileInput("settings.json");
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            isr.close();
            fIn.close();
            return returnString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false when the file does not exist, otherwise the result of File.delete.
     */
    public static boolean removeSettingsFile(Context context) {
        File filesDirectory = context.getFilesDir();
        File settingsFile = new File(filesDirectory.getAbsolutePath() + "/" + "settings.json");
        if (settingsFile.exists()) {
            return settingsFile.delete();
        }

        return false;
    }

    /**
     * If the file has no connection list, the field is null after load; this getter then creates
     * an empty list and keeps it.
     */
    public ArrayList<DBConnection> getDbConnectionsArray() {
        if (dbConnectionsArray == null) {
            dbConnectionsArray = new ArrayList<>();
        }
        return dbConnectionsArray;
    }

    public DBConnection getSelectedDBConnection() {
        return selectedDBConnection;
    }

    public void setSelectedDBConnection(DBConnection selectedDBConnection) {
        this.selectedDBConnection = selectedDBConnection;
    }

    public LocalSettings() {
    }

    /**
     * A method can't replace this, so each field is copied onto the current instance; a field left
     * out here is saved by write but never restored.
     */
    public void load(Context context) {
        String jsonString = getSettingsFileContent(context);
        if (jsonString != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            gsonBuilder.setPrettyPrinting();

            LocalSettings loadedSettings = gson.fromJson(jsonString, LocalSettings.class);

            // Set again after the copies below, so the value stored in the file never replaces it.
            isLoadedFromFile = true;

            dbConnectionsArray = loadedSettings.dbConnectionsArray;
            selectedDBConnection = loadedSettings.selectedDBConnection;
            selectedLiveSalesExtensionDBConnection = loadedSettings.selectedLiveSalesExtensionDBConnection;
            selectedLanguage = loadedSettings.selectedLanguage;
            activationKey = loadedSettings.activationKey;
            lastActivationCheckDate = loadedSettings.lastActivationCheckDate;
            useFingerprintLogin = loadedSettings.useFingerprintLogin;
            showNilQtys = loadedSettings.showNilQtys;
            manageImagesCryptographically = loadedSettings.manageImagesCryptographically;
            groupLiveSalesWidgetByCountry = loadedSettings.groupLiveSalesWidgetByCountry;

            webServiceURL = loadedSettings.webServiceURL;
            imageServiceURL = loadedSettings.imageServiceURL;

            ver = loadedSettings.ver;
            expirationDate = loadedSettings.expirationDate;

            imageUploadQuality = loadedSettings.imageUploadQuality;
            alwaysGetNewestImage = loadedSettings.alwaysGetNewestImage;

            lastLogSyncDate = loadedSettings.lastLogSyncDate;

            useLocalCurrencyInLiveSalesWidget = loadedSettings.useLocalCurrencyInLiveSalesWidget;

            useSmallIconsInMainView = loadedSettings.useSmallIconsInMainView;

            isLoadedFromFile = true;

            isLongLife = loadedSettings.isLongLife;
        }
    }

    /**
     * Serializes the fields of this object, including the connection list and selected
     * connections, and overwrites settings.json; returns false if opening or writing fails.
     */
    public boolean write(Context context) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        gsonBuilder.setPrettyPrinting();

        String jsonString = gson.toJson(this);

        try {
            // MODE_PRIVATE replaces any existing content and keeps the file in the app's own
            // storage.
            FileOutputStream outputStream = context.openFileOutput("settings.json", Context.MODE_PRIVATE);
            outputStream.write(jsonString.getBytes());
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
