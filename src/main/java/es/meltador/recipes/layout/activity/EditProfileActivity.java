/*
 * Profile editing screen: it loads the country list, fills the form from the stored user and, on
 * accept, saves the changes through the API. Countries arrive asynchronously, and fillData runs
 * only after the spinner adapter is set, so the country search has items to look through.
 * Accepting validates the form, builds the edited user into newUser and then logs in again with
 * the stored user. Only after a token is stored does editUserData send the edit, update
 * MbbProperties.user and rewrite the preferences copy if one exists. The accept button is disabled
 * while these calls run and is re-enabled on each failure path shown.
 */
package es.meltador.recipes.layout.activity;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import es.meltador.recipes.MbbApplication;
import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.layout.item.CountryAdapter;
import es.meltador.recipes.layout.item.CountryListItem;
import es.meltador.recipes.rest.model.Country;
import es.meltador.recipes.rest.model.Token;
import es.meltador.recipes.rest.model.User;
import es.meltador.recipes.rest.service.EndpointProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {

    protected EditText nameText;
    protected EditText cityText;
    protected CheckBox studentCheck;
    protected Spinner countrySpinner;

    protected Button  acceptButton;
    protected Button  cancelButton;

    /**
     * Spinner index restored from saved state; 0 means none was restored, and fillData then
     * selects the user's own country instead.
     */
    protected int spinnerPosition = 0;
    /**
     * Edited user built by acceptHandler and read later by the login callback, which hands it to
     * editUserData.
     */
    protected User newUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        //Views and event listeners
        nameText = findViewById(R.id.nameText);
        cityText = findViewById(R.id.cityText);
        countrySpinner = findViewById(R.id.countrySpinner);
        studentCheck = findViewById(R.id.studentCheck);

        acceptButton = findViewById(R.id.editLink);
        cancelButton = findViewById(R.id.cancelButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptHandler();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        acceptButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
        cancelButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);

        // The request starts before the saved position is read below; this still works because
        // Retrofit delivers the callback on the main thread after onCreate has returned.
        getCountriesData();

        if (savedInstanceState != null)
            spinnerPosition = savedInstanceState.getInt("countrySpinner", 0);
    }

    /**
     * Stores the selected country index so that a recreated screen can reselect it once the
     * country list has loaded again.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("countrySpinner", countrySpinner.getSelectedItemPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reads the same key as onCreate, so either path leaves spinnerPosition holding the saved
     * index.
     */
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
            this.spinnerPosition = savedInstanceState.getInt("countrySpinner", 0);
    }

    /**
     * Requests up to 1000 countries, ascending by name, with Language set to es. On success each
     * country is wrapped in a list item labelled with its name, the list becomes the spinner's
     * adapter and fillData runs; on failure the call is only logged and the spinner stays empty.
     */
    public void getCountriesData() {

        Map<String, String> params = new HashMap<>();
        params.put("Order", "asc");
        params.put("By", "Name");
        params.put("Limit", "1000");
        params.put("Language", "es");

        EndpointProvider eps = new EndpointProvider(this.getApplicationContext(), true);
        Call<List<Country>> countries = eps.countries().list(params);
        countries.enqueue(new Callback<List<Country>>() {
            @Override
            public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                if (response.isSuccessful()) {
                    List<Country> clist = response.body();
                    ArrayList<CountryListItem> arr = new ArrayList<CountryListItem>();
                    for (Country cdata: clist) {
                        arr.add(new CountryListItem(cdata.getName(), cdata));
                    }
                    CountryAdapter adapter = new CountryAdapter(getBaseContext(), arr);
                    countrySpinner.setAdapter(adapter);
                    fillData();

                } else {
                    Log.d("FAIL", response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<List<Country>> call, Throwable t) {
                Log.e("ERROR", t.toString());
            }
        });

    }

    /**
     * A non-zero restored position wins: only the spinner is reselected, and the text fields keep
     * their restored text. Otherwise the form is filled from MbbProperties.user, so a saved
     * position of 0 is treated as nothing restored.
     */
    protected void fillData() {
        User currentUser = MbbProperties.getInstance().user;
        if(this.spinnerPosition != 0)
        {
            this.countrySpinner.setSelection(this.spinnerPosition);
        }
        else if (currentUser != null)
        {
            Country userCountry = currentUser.getCountry();
            nameText.setText(currentUser.getName());
            cityText.setText(currentUser.getCity());

            if(currentUser.getIsStudent())
                studentCheck.setChecked(true);
            else
                studentCheck.setChecked(false);

            for(int i = 0; i < countrySpinner.getAdapter().getCount(); i++) {
                CountryListItem item = (CountryListItem) countrySpinner.getAdapter().getItem(i);
                if(item.getCountry() != null && userCountry != null) {
                    // With items whose country ids are 5, 34, 34 and a user country id of 34,
                    // index 1 is selected and the search stops; with no match the adapter's
                    // default selection stays.
                    if (item.getCountry().getId() == userCountry.getId()) {
                        countrySpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * An empty name, an empty city or no selected country shows the all-fields message and returns
     * without any request. With a stored user, a new User carrying only its id and the form values
     * goes into newUser, the button is disabled against repeat taps and the login chain starts;
     * with no stored user the screen just closes.
     */
    protected void acceptHandler()
    {
        CountryListItem cli = (CountryListItem) this.countrySpinner.getSelectedItem();

        String name = nameText.getText().toString();
        String city = cityText.getText().toString();
        boolean isStudent = studentCheck.isChecked();
        Country country = null;

        if(cli != null)
            country = cli.getCountry();

        if(name.equals("") || city.equals("") || country == null)
        {
            Toast.makeText(this.getApplicationContext(), getString(R.string.msg_register_all_fields_required), Toast.LENGTH_LONG).show();
            acceptButton.setEnabled(true);
            return;
        }

        User currentUser = MbbProperties.getInstance().user;
        if(currentUser != null) {
            User newUserTmp = new User();
            newUserTmp.setId(currentUser.getId());
            newUserTmp.setName(name);
            newUserTmp.setCountry(country);
            newUserTmp.setCity(city);
            newUserTmp.setIsStudent(isStudent);

            this.newUser = newUserTmp;

            acceptButton.setEnabled(false);
            // The stored user itself is sent to the login endpoint to get a fresh token before the
            // edit is sent.
            loginUser(currentUser);
        }
        else {
            finish();
        }
    }

    /**
     * On a successful response with a body, the token is stored globally before the edit is sent
     * with newUser. A rejected login shows the invalid-fields message and a network failure shows
     * the exception message, and both re-enable accept.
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

                        editUserData(newUser);
                    }
                } else {
                    Log.d("FAIL", response.raw().toString());
                    Toast.makeText(getApplicationContext(),
                                getString(R.string.msg_login_not_valid_fields),
                                Toast.LENGTH_SHORT)
                                .show();

                    acceptButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Log.e("ERROR", t.toString());
                Toast.makeText(getApplicationContext(),
                        t.getMessage(),
                        Toast.LENGTH_SHORT)
                        .show();

                acceptButton.setEnabled(true);
            }
        });
    }

    /**
     * Sends the edit for newUser's id. The stored user's password is copied onto the returned user
     * before it replaces MbbProperties.user, keeping the password that the next accept sends to
     * the login endpoint.
     */
    protected void editUserData(final User newUser)
    {
        EndpointProvider eps = new EndpointProvider(this.getApplicationContext(), true);
        Call<User> user = eps.users().edit(newUser.getId(), newUser);
        user.enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.isSuccessful()) {
                    User rUser = response.body();
                    if(rUser != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.msg_register_user_edited),
                                Toast.LENGTH_SHORT)
                                .show();

                        //Set user
                        User currentUsr = MbbProperties.getInstance().user;
                        if(currentUsr!= null) {
                            rUser.setPassword(currentUsr.getPassword());
                            MbbProperties.getInstance().user = rUser;
                        }

                        // Preferences are rewritten only when a UserJson entry already exists, so
                        // no entry is created here; apply writes the change in the background.
                        SharedPreferences settings = getSharedPreferences(MbbApplication.PREFS_NAME, MODE_PRIVATE);
                        String usrJson = settings.getString("UserJson", "");
                        if (!usrJson.equals("")) {
                            Gson gson = new Gson();
                            String jsonCurrentUser = gson.toJson(rUser, User.class);
                            //Since UserJson exists, we set it updated
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("UserJson", jsonCurrentUser);

                            // Commit the edits!
                            editor.apply();
                        }

                        // The screen closes only after a user is returned. An empty body or an
                        // error status shows a message and re-enables accept so the user can try
                        // again.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.msg_register_retry),
                                Toast.LENGTH_SHORT)
                                .show();

                        acceptButton.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.msg_register_create_error),
                            Toast.LENGTH_SHORT)
                            .show();

                    acceptButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e("ERROR", t.toString());
                Toast.makeText(getApplicationContext(),
                        t.getMessage(),
                        Toast.LENGTH_SHORT)
                        .show();

                acceptButton.setEnabled(true);
            }
        });
    }
}
