/*
 * Registers a new user. The accept handler reads email, password, name, city, the selected country
 * and the student box, and refuses with a toast when any text is empty or no country is chosen.
 * Otherwise it disables the accept button and posts the user to the users endpoint. A successful
 * answer with a body opens the login screen and finishes this one. Every other outcome shows a
 * message and re-enables the button so the form can be sent again.
 */
package es.meltador.recipes.layout.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import es.meltador.recipes.R;
import es.meltador.recipes.layout.item.CountryListItem;
import es.meltador.recipes.rest.model.Country;
import es.meltador.recipes.rest.model.User;
import es.meltador.recipes.rest.service.EndpointProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile form with email and password, creating a user instead of editing one.
 */
public class RegisterActivity extends EditProfileActivity {

    /**
     * EditProfileActivity.onCreate sets the layout, finds the form's views, binds accept and
     * cancel and loads the countries; this layout holds the same views plus email and password.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_register);
    }

    @Override
    protected void acceptHandler()
    {
        // getSelectedItem returns null when nothing is selected; country then stays null and the
        // check below rejects the form.
        CountryListItem cli = (CountryListItem) this.countrySpinner.getSelectedItem();

        String email = ((EditText) findViewById(R.id.emailText)).getText().toString();
        String password = ((EditText) findViewById(R.id.passText)).getText().toString();
        String name = nameText.getText().toString();
        String city = cityText.getText().toString();
        Country country = null;

        if(cli != null)
            country = cli.getCountry();

        // Fields are only compared with the empty string, so a value made of spaces passes.
        if(email.equals("") || password.equals("") || name.equals("") || city.equals("") || country == null)
        {
            Toast.makeText(this.getApplicationContext(), getString(R.string.msg_register_all_fields_required), Toast.LENGTH_LONG).show();
            return;
        }

        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setName(name);
        user.setCity(city);
        user.setCountry(country);
        user.setIsStudent(studentCheck.isChecked());

        // Disabled before the request so repeated taps cannot post the same user twice; every
        // callback branch except success turns it back on.
        acceptButton.setEnabled(false);
        addUser(user);
    }

    protected void addUser(User user)
    {
        EndpointProvider eps = new EndpointProvider(this.getApplicationContext(), true);
        // The call runs asynchronously; Retrofit delivers these callbacks on Android's main
        // thread, so they can touch views and show toasts directly.
        eps.users().add(user).enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A 2xx status with no body counts as a failed attempt: it asks the user to retry
                // instead of going to login.
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.msg_register_user_created),
                                Toast.LENGTH_SHORT)
                                .show();

                        Intent intent = new Intent()
                                .setClass(RegisterActivity.this.getBaseContext(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing takes the form off the back stack, so going back from login
                        // does not return to it.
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
                // A network or parsing failure lands here, and the throwable's own message is
                // shown as the toast.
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
