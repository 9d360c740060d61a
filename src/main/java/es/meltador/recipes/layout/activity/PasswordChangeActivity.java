/*
 * Changes the signed-in user's password through two chained requests, then forces a fresh login.
 * changePassword() checks the three fields, keeps the Password pair in the password field and the
 * MbbProperties user in the user field, and calls loginUser with the current password. The login
 * callback stores a new token and calls changePassword(Password), which sends the pair for
 * user.getId(). Those two fields carry state across the asynchronous callbacks, so they must be
 * set before loginUser runs. On success, clearPrefs drops the shared user, the token and the saved
 * UserJson, and the login screen replaces this one.
 */
package es.meltador.recipes.layout.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.rest.model.Password;
import es.meltador.recipes.rest.model.Token;
import es.meltador.recipes.rest.model.User;
import es.meltador.recipes.rest.service.EndpointProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordChangeActivity extends AppCompatActivity {
    protected EditText currentPass;
    protected EditText newPass;
    protected EditText confirmNewPass;
    protected Button acceptButton;
    protected Button cancelButton;
    /**
     * Set by changePassword() before the login request. changePassword(Password) reads its id
     * inside the login callback.
     */
    protected User user;
    /**
     * Holds the current and new passwords from the check step until the request that starts once
     * the login returns a token.
     */
    protected Password password;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_password_change);

        currentPass = findViewById(R.id.currentPassText);
        newPass = findViewById(R.id.passText);
        confirmNewPass = findViewById(R.id.confirmPassText);

        cancelButton = findViewById(R.id.cancelButton);
        acceptButton = findViewById(R.id.acceptButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordChangeActivity.this.finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordChangeActivity.this.changePassword();
            }
        });

        acceptButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
        cancelButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
    }

    /**
     * Ends the session everywhere it is kept here: the in-memory user and token, and the UserJson
     * entry that LoginActivity writes when remember is ticked. After this, no stored copy with the
     * old password remains.
     */
    protected void clearPrefs() {
        MbbProperties.getInstance().user = null;
        MbbProperties.getInstance().token = null;
        SharedPreferences settings = this.getSharedPreferences("LocalPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor =  settings.edit();
        editor.remove("UserJson");
        editor.apply();
    }

    /**
     * The checks run in order: current and new must be non-empty, new must equal its confirmation,
     * and new must differ from current. The first check that fails picks the toast. For example,
     * current "a", new "b" and confirm "c" fail the second check and show the
     * new-passwords-different message.
     */
    protected void changePassword() {
        String currentPassStr = PasswordChangeActivity.this.currentPass.getText().toString();
        String newPassStr = PasswordChangeActivity.this.newPass.getText().toString();
        String confirmNewPassStr = PasswordChangeActivity.this.confirmNewPass.getText().toString();

        if (!currentPassStr.equals("") && !newPassStr.equals("")) {
            if(newPassStr.equals(confirmNewPassStr)) {
                if(!currentPassStr.equals(newPassStr)) {
                    User user = MbbProperties.getInstance().user;

                    Password password = new Password();
                    password.setPassword(currentPassStr);
                    password.setNewPassword(newPassStr);

                    // The pair is kept in a field rather than passed along, because the change
                    // request starts inside the login callback.
                    this.password = password;

                    // When MbbProperties holds no user, nothing is sent and no message is shown.
                    if(user != null) {
                        this.user = user;

                        // Logging in again with the typed current password gets a token before the
                        // change. A wrong current password fails at this step with the
                        // invalid-credentials toast, and no change request is made.
                        user.setPassword(currentPassStr);
                        PasswordChangeActivity.this.loginUser(user);
                    }
                } else {
                    Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                            PasswordChangeActivity.this.getString(R.string.msg_passchange_equal_passwords),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                        PasswordChangeActivity.this.getString(R.string.msg_passchange_new_passwords_different),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                    PasswordChangeActivity.this.getString(R.string.msg_passchange_all_fields_required),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the same login request as in LoginActivity. A returned token goes to MbbProperties,
     * and the callback continues with changePassword(password) using the stored pair instead of
     * loading user data.
     */
    protected void loginUser(User user) {
        EndpointProvider endpointProvider = new EndpointProvider(PasswordChangeActivity.this.getApplicationContext(), true);
        endpointProvider.login()
                .add(user)
                .enqueue(new Callback<Token>() {
                    @Override
                    public void onResponse(Call<Token> call, Response<Token> response) {
                        if(response.isSuccessful()) {
                            Token token = response.body();
                            if(token != null) {
                                Log.d("Token:", "received");
                                MbbProperties.getInstance().token = token;
                                PasswordChangeActivity.this.changePassword(password);
                            }
                        } else {
                            Log.d("FAIL", response.raw().toString());
                            Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                                    PasswordChangeActivity.this.getString(R.string.msg_login_not_valid_fields),
                                    Toast.LENGTH_SHORT).show();
                            acceptButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Token> call, Throwable t) {
                        Log.e("ERROR", t.toString());
                        Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                                t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        acceptButton.setEnabled(true);
                    }
                });
    }

    /**
     * Sends the pair through the password endpoint's edit call, keyed by the id of this.user,
     * which changePassword() set before the login started.
     */
    protected void changePassword(Password password) {
        EndpointProvider endpointProvider = new EndpointProvider(PasswordChangeActivity.this.getApplicationContext(), true);
        endpointProvider.password()
                .edit(user.getId(), password)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // After a successful change the old session is discarded and the user must
                        // sign in with the new password. LoginActivity is started before this
                        // screen finishes.
                        if(response.isSuccessful()) {
                            Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                                    PasswordChangeActivity.this.getString(R.string.msg_passchange_exit),
                                    Toast.LENGTH_LONG).show();
                            PasswordChangeActivity.this.clearPrefs();
                            Intent intent = new Intent()
                                    .setClass(PasswordChangeActivity.this.getBaseContext(), LoginActivity.class);
                            PasswordChangeActivity.this.startActivity(intent);
                            PasswordChangeActivity.this.finish();
                        } else {
                            // A rejected change keeps the new token and the session; only a toast
                            // is shown and the button is enabled.
                            Log.d("FAIL", response.raw().toString());
                            Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                                    PasswordChangeActivity.this.getString(R.string.msg_passchange_fail),
                                    Toast.LENGTH_SHORT).show();
                            acceptButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e("ERROR", t.toString());
                        Toast.makeText( PasswordChangeActivity.this.getApplicationContext(),
                                t.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        acceptButton.setEnabled(true);
                    }
                });
    }
}
