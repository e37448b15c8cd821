/*
 * Applies the language saved in shared preferences to each screen as it attaches; setLanguage only
 * saves it, whereas the library's version also recreates the screen.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Stand-in for the Localization library's LocalizationActivity, which no registry here serves.
 * It keeps the chosen language ("ar" or "en") in shared preferences, and every screen built on it
 * applies that language to its resources and as the default locale when it is created.
 */
public class LocalizationActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "Localization";
    private static final String LANGUAGE = "Language";

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = newBase.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LANGUAGE, null);
        if (language == null) {
            super.attachBaseContext(newBase);
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    /**
     * Stores the language at once, since the caller may end the process right after.
     */
    public void setLanguage(String language) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(LANGUAGE, language).commit();
    }
}
