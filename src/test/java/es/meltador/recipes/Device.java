/*
 * Base class shared by the Robolectric tests. Before each test it clears the user and token in
 * MbbProperties and starts the local API server on addresses taken from the app's resources; after
 * each test it stops the server. Helpers open activities from intents, fetch what a screen
 * started, type, tap, list row titles and read the latest toast. tap, tapRow and waitUntil idle
 * the main looper, so posted work and answers are handled before assertions run.
 */
package es.meltador.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * Runs each test against a fresh API stand-in on the configured address, and does what a user
 * does on the device: opens activities from intents, types, taps list rows, reads toasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

    protected Context app;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MbbProperties is a process-wide singleton, so state left over from a previous test is
        // reset here.
        MbbProperties.getInstance().user = null;
        MbbProperties.getInstance().token = null;
        server = ApiServer.start(app.getString(R.string.api_baseurl), app.getString(R.string.storage_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Ana, remembered in prefs as a ticked "remember" on login leaves her. */
    protected void rememberUser() {
        // commit writes synchronously, unlike apply, so the launcher sees the user as soon as it
        // starts.
        app.getSharedPreferences(MbbApplication.PREFS_NAME, 0).edit().putString("UserJson",
                "{\"Id\":1,\"Email\":\"ana@example.com\",\"Password\":\"secreto\",\"Name\":\"Ana\","
                + "\"City\":\"Sevilla\",\"Country\":{\"Id\":1,\"Name\":\"España\"},\"IsStudent\":true}").commit();
    }

    protected static ListView menu(Activity main) {
        return main.findViewById(R.id.userArea).findViewById(R.id.listView);
    }

    /** The launcher activity, started as the device starts it. */
    protected Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The class is taken from the intent's component, so the intent must name one
            // explicitly; an unknown class name fails the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the returned activity
            // is already on screen.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that this one started. */
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity is opened
        // once; if none was started, the null intent fails on getComponent.
        return open(shadowOf(from).getNextStartedActivity());
    }

    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, then returns without
        // failing; callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list row whose title reads text; fails when no row does. */
    protected static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh from the adapter; rows without a title view, such as a
            // header, are skipped.
            TextView title = adapter.getView(i, null, list).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(text)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static String rows(ListView list) {
        StringBuilder titles = new StringBuilder();
        // A null adapter yields an empty string instead of an error.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null) {
                // Joins the titles with ", ", so rows A, B and C give "A, B, C".
                titles.append(titles.length() > 0 ? ", " : "").append(title.getText());
            }
        }
        return titles.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
