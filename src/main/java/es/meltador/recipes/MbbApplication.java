/*
 * Runs at application start to seed the shared MbbProperties instance: it sets the API base URL
 * from a string resource and restores a user saved as JSON under "UserJson" in the private
 * preferences file. It also lazily creates one analytics Tracker and reuses it on later calls.
 */
package es.meltador.recipes;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import es.meltador.recipes.rest.model.User;

public class MbbApplication extends Application {

    public static final String PREFS_NAME = "LocalPrefsFile";
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        this.initSingletons();
    }

    protected void initSingletons()
    {
        // Initialize the singletons so their instances
        // are bound to the application process.
        MbbProperties.getInstance().api_base_url = getString(R.string.api_baseurl);

        SharedPreferences prefs = getSharedPreferences(MbbApplication.PREFS_NAME, MODE_PRIVATE);

        String usrJson = prefs.getString("UserJson", "");
        // The empty default means nothing was saved, so parsing is skipped; a parse that yields
        // null leaves the shared user unset.
        if (!usrJson.equals("")) {
            Gson gson = new Gson();
            User usr = gson.fromJson(usrJson, User.class);
            if(usr != null) {
                MbbProperties.getInstance().user = usr;
            }
        }

    }

    /**
     * Synchronized so that two first calls cannot each build a tracker; the first caller creates
     * it and every later caller gets that same instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.raw.google_services);
        }
        return mTracker;
    }


}
