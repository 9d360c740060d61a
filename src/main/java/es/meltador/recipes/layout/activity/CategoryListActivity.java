/*
 * Main screen that hosts a navigation drawer, a user menu fragment and a categories fragment, and
 * restores the session at start. On a fresh start it adds both fragments, and on every creation
 * loadPrefs either restores a user saved as JSON or, when only an email and password are stored,
 * logs in again. That login is a chain of two async calls: loginUser stores the returned token in
 * MbbProperties, then getUserData fetches the user and clears the token if that fetch does not
 * return one. Pressing back asks for confirmation before the screen closes.
 */
package es.meltador.recipes.layout.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import es.meltador.recipes.MbbApplication;
import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.layout.fragment.CategoriesFragment;
import es.meltador.recipes.layout.fragment.UserMenuFragment;
import es.meltador.recipes.rest.model.Token;
import es.meltador.recipes.rest.model.User;
import es.meltador.recipes.rest.service.EndpointProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryListActivity extends AppCompatActivity {

    public static final int USER_GUEST = 0;
    public static final int USER_PREMIUM = 2;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;

    private UserMenuFragment userFragment;
    private Fragment mainFragment;

    private FrameLayout userArea;
    private FrameLayout mainContent;

    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setToolbar();

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon; invalidating the options
        // menu whenever the drawer settles makes the system call onPrepareOptionsMenu again.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        mainContent = findViewById(R.id.main_content);
        userArea = findViewById(R.id.userArea);

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them itself and adding again would stack duplicates.
        if (savedInstanceState == null) {
            getCategories();
            setUserArea(USER_GUEST);
        }
        // Runs on every creation, including recreation, so the saved session is reloaded even when
        // the fragments were restored.
        loadPrefs();

        Tracker mTracker = ((MbbApplication) getApplication()).getDefaultTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("CategorieList")
                .build());
    }

    /**
     * Back does not finish directly; it opens the confirmation dialog, and only its positive
     * button calls finish.
     */
    @Override
    public void onBackPressed() {
        open();
    }

    protected void setToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.categories);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public void open()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_close_info));
        builder.setPositiveButton(
                getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //exit
                        finish();
                    }
                });

        builder.setNegativeButton(
                getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //do nothing
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A saved UserJson takes priority: when present it is parsed into MbbProperties.user and no
     * network call is made. Only when it is empty and both Email and Password are non-empty does a
     * login request start; with neither, nothing changes.
     */
    protected void loadPrefs() {

        SharedPreferences settings = getSharedPreferences(MbbApplication.PREFS_NAME, MODE_PRIVATE);

        String usr = settings.getString("Email", "");
        String psw = settings.getString("Password", "");

        String usrJson = settings.getString("UserJson", "");
        if (!usrJson.equals("")) {
            Gson gson = new Gson();
            User usrPref = gson.fromJson(usrJson, User.class);
            if(usrPref != null) {
                MbbProperties.getInstance().user = usrPref;
            }
        }
        else if (!usr.equals("") && !psw.equals(""))
        {
            //re-login
            User userTmp = new User();
            userTmp.setEmail(usr);
            userTmp.setPassword(psw);

            this.loginUser(userTmp);
        }
    }

    /**
     * Sends the credentials to the login endpoint asynchronously. getUserData runs only after a
     * successful response with a body has been stored as the shared token; unsuccessful responses
     * and network failures are just logged and leave the token unchanged.
     */
    protected void loginUser(final User usr) {

        EndpointProvider eps = new EndpointProvider(this.getApplicationContext(), true);
        Call<Token> token = eps.login().add(usr);
        token.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.isSuccessful()) {
                    Token token = response.body();
                    if (token != null) {
                        Log.d("Token:", "received");

                        MbbProperties.getInstance().token = token;
                        getUserData();
                    }
                } else {
                    Log.d("FAIL", response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Log.e("ERROR", t.toString());
            }
        });
    }

    /**
     * A successful response with a body replaces MbbProperties.user, while an empty body or an
     * unsuccessful status clears the shared token. Network failures are only logged and leave both
     * fields as they were.
     */
    protected void getUserData() {

        EndpointProvider eps = new EndpointProvider(this.getApplicationContext(), false);
        Call<User> userCall = eps.login().view(12345);
        userCall.enqueue(new Callback<User>() {
            @Override

            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();

                    if(user != null) {
                        Log.d("User", user.getEmail());
                        MbbProperties.getInstance().user = user;
                    } else {
                        MbbProperties.getInstance().token = null;
                    }
                } else {
                    MbbProperties.getInstance().token = null;
                    Log.d("FAIL", response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e("ERROR", t.toString());
            }
        });
    }

    /**
     * The first call adds the user menu fragment into userArea and keeps a reference to it; later
     * calls reuse that fragment and ask it to refresh its menu.
     */
    public void setUserArea(int userLevel)
    {
        if(userFragment == null) {
            UserMenuFragment umfragment = new UserMenuFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(userArea.getId(), umfragment, "MenuFragment");
            userFragment = umfragment;
            ft.commit();
        }
        else {
            userFragment.setMenuLevel();
        }
    }

    /**
     * A new categories fragment is built on every call: it is added to mainContent the first time
     * and replaces the previous one afterwards, using the old fragment's container id. The field
     * is updated before commit, so a following call replaces this new fragment.
     */
    public void getCategories()
    {
        CategoriesFragment cfragment = new CategoriesFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(mainFragment == null) {
            ft.add(mainContent.getId(), cfragment, "MainFragment");
        }
        else
        {
            ft.replace(mainFragment.getId(), cfragment, "MainFragment");
        }
        mainFragment = cfragment;

        ft.commit();
    }

    //Navigation Drawer Menu handlers
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Syncing after state restoration makes the toggle icon match whether the drawer is currently
     * open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();
    }

    //region Default activity template methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    //endregion
}
