/*
 * Keeps one process-wide application object that other code reaches through a static accessor, and
 * holds session state in plain fields: the settings, the logged-in user, menus, database config
 * and currencies. Each field has a getter and a setter, and the setters store the given object as
 * it is. Every network request goes into a single Volley queue that is created on first use.
 * Cached images live under an "images" folder in internal storage, which is created on each
 * lookup. getInstance returns null until the system has run onCreate.
 */
package tools;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;

import modals.Currency;
import modals.DBConfig;
import modals.LocalSettings;
import modals.User;

/**
 * The application: holds the shared settings, the logged-in session and the Volley queue.
 */
public class AppController extends Application {

    private static AppController sInstance;
    private static Context sContext;

    private LocalSettings settings;
    private User user;
    private ArrayList<String> menusArray;
    private DBConfig dbConfig;
    private ArrayList<Currency> currenciesArray;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Once this runs, getInstance hands every caller this same object for the rest of the
        // process.
        sInstance = this;
    }

    public static AppController getInstance() {
        return sInstance;
    }

    /**
     * Registers the activity that is in front.
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Loads settings.json once; every caller then edits the same object.
     */
    public LocalSettings getSettings(Context context) {
        // The settings are created and loaded only on the first call, so the context passed to
        // later calls is ignored; setSettings can still replace the object.
        if (settings == null) {
            settings = new LocalSettings();
            settings.load(context);
        }
        return settings;
    }

    public void setSettings(LocalSettings settings) {
        this.settings = settings;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<String> getMenusArray() {
        return menusArray;
    }

    public void setMenusArray(ArrayList<String> menusArray) {
        this.menusArray = menusArray;
    }

    public DBConfig getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(DBConfig dbConfig) {
        this.dbConfig = dbConfig;
    }

    public ArrayList<Currency> getCurrenciesArray() {
        return currenciesArray;
    }

    public void setCurrenciesArray(ArrayList<Currency> currenciesArray) {
        this.currenciesArray = currenciesArray;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // The queue is built lazily from the application context rather than the caller's
            // context, and later requests reuse it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * The folder that caches item images as <computer no>.jpg.
     */
    public File getImagesPath(Context context) {
        File path = new File(context.getFilesDir(), "images");
        // The result of mkdirs is ignored: it creates the folder when it is absent, and the same
        // File is returned either way.
        path.mkdirs();
        return path;
    }

    public File getImagePath(String fileName, Context context) {
        // Joins the name onto the images folder, so "42.jpg" gives <filesDir>/images/42.jpg.
        return new File(getImagesPath(context), fileName);
    }
}
