/*
 * Signs a user in with an email and password, then loads that user's profile before closing. A tap
 * on accept checks that both fields are filled, disables the button and calls loginUser. Its
 * asynchronous callback stores the returned token in the MbbProperties singleton and then calls
 * getUserData. That second request hands the fetched user to savePrefs, which puts the user into
 * MbbProperties and, when the remember box is ticked, into shared preferences as JSON. The recover
 * and register links open their screens and finish this one.
 */
package es.meltador.recipes.layout.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import es.meltador.recipes.MbbApplication;
import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.rest.model.Token;
import es.meltador.recipes.rest.model.User;
import es.meltador.recipes.rest.service.EndpointProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    protected EditText emailText;
    protected EditText passText;
    protected CheckBox remember;
    protected Button acceptButton;
    protected Button cancelButton;
    protected TextView recoverLink;
    protected TextView registerLink;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);

        emailText = findViewById(R.id.emailText);
        passText = findViewById(R.id.passText);
        remember = findViewById(R.id.remember);

        // The accept button is found under the editLink id of this layout. loginUser and both of
        // its callbacks enable and disable it through this field.
        acceptButton = findViewById(R.id.editLink);
        cancelButton = findViewById(R.id.cancelButton);

        recoverLink = findViewById(R.id.recoverLink);
        registerLink = findViewById(R.id.registerLink);

        // Both links start the target screen and then finish this one, so pressing back from the
        // target does not return to the login form.
        recoverLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent()
                        .setClass(LoginActivity.this.getBaseContext(), PasswordRecoverActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent()
                        .setClass(LoginActivity.this.getBaseContext(), RegisterActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailText.getText().toString();
                String password = passText.getText().toString();

                // Only a zero-length field is refused; a field of spaces passes and goes to the
                // server. The button is disabled before the request, so a second tap cannot send a
                // parallel login until a callback enables it again.
                if(!email.equals("") && !password.equals("")) {
                    User user = new User();
                    user.setEmail(email);
                    user.setPassword(password);

                    acceptButton.setEnabled(false);
                    LoginActivity.this.loginUser(user);
                } else {
                    Toast.makeText( LoginActivity.this.getApplicationContext(),
                                    LoginActivity.this.getString(R.string.msg_login_empty_fields),
                                    Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancel only closes the screen, without touching MbbProperties or the saved preferences.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });

        // ADD mode sums each colour channel of R.color.background onto the button drawable. The
        // same filter is applied to both buttons so they look alike.
        acceptButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
        cancelButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
    }

    /**
     * Posts the credentials through the login endpoint's add call. On Android, Retrofit's enqueue
     * delivers the callbacks on the main thread, which is why they can touch views and show toasts
     * directly.
     */
    protected void loginUser(User user) {
        EndpointProvider endpointProvider = new EndpointProvider(LoginActivity.this.getApplicationContext(), true);
        endpointProvider.login()
                .add(user)
                .enqueue(new Callback<Token>() {
                    @Override
                    public void onResponse(Call<Token> call, Response<Token> response) {
                        // A successful response with a body stores the token in the shared
                        // MbbProperties instance first. Only then does it request the user data,
                        // so the follow-up request is built after the token is in place.
                        if(response.isSuccessful()) {
                            Token token = response.body();
                            if(token != null) {
                                Log.d("Token:", "received");
                                MbbProperties.getInstance().token = token;
                                LoginActivity.this.getUserData();
                            }
                        } else {
                            // Any non-2xx status is reported as invalid credentials, and the
                            // button is enabled again so the user can retry.
                            Log.d("FAIL", response.raw().toString());
                            Toast.makeText( LoginActivity.this.getApplicationContext(),
                                            LoginActivity.this.getString(R.string.msg_login_not_valid_fields),
                                            Toast.LENGTH_SHORT).show();
                            acceptButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Token> call, Throwable t) {
                        Log.e("ERROR", t.toString());
                        Toast.makeText( LoginActivity.this.getApplicationContext(),
                                        t.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                        acceptButton.setEnabled(true);
                    }
                });
    }

    /**
     * The user returned by the server is given the password typed on this screen, so both the JSON
     * saved under UserJson in LocalPrefsFile and the in-memory copy carry it. With remember
     * unticked nothing is written to preferences, but MbbProperties.user is still set, so the
     * session lasts only in memory.
     */
    protected void savePrefs(User user) {
        user.setPassword(passText.getText().toString());
        if(remember.isChecked()) {
            Gson gson = new Gson();
            String userStr = gson.toJson(user, User.class);
            SharedPreferences settings = this.getSharedPreferences("LocalPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UserJson", userStr);
            editor.apply();
        }
        MbbProperties.getInstance().user = user;
    }

    /**
     * Fetches the user through the login endpoint's view call with a fixed argument. The
     * EndpointProvider here is built with false, where loginUser passes true.
     */
    protected void getUserData() {
        EndpointProvider endpointProvider = new EndpointProvider(LoginActivity.this.getApplicationContext(), false);
        endpointProvider.login()
                .view(12345)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            User user = response.body();
                            // With a user body, this saves the user, records a User/Login
                            // analytics event through the application's default tracker and closes
                            // the screen. A null body or an error status clears the shared token
                            // instead, so no token is kept without a loaded user.
                            if(user != null) {
                                LoginActivity.this.savePrefs(user);
                                Tracker mTracker = ((MbbApplication) LoginActivity.this.getApplication()).getDefaultTracker();
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("User")
                                        .setAction("Login")
                                        .build());
                                LoginActivity.this.finish();
                            } else {
                                MbbProperties.getInstance().token = null;
                            }
                            acceptButton.setEnabled(true);
                        } else {
                            MbbProperties.getInstance().token = null;
                            Log.e("FAIL", response.raw().toString());
                            acceptButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // A transport failure only logs and enables the button again; the token
                        // stored by loginUser stays set.
                        Log.e("ERROR", t.toString());
                        acceptButton.setEnabled(true);
                    }
                });
    }
}
