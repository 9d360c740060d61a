/*
 * Asks the server to start password recovery for an email address. recoverPassword sends a User
 * carrying only the typed email through the password endpoint's add call. Success shows a
 * confirmation, records a User/RecoverPassword analytics event and closes the screen. An error
 * response shows the server's own message when its body is JSON with a message key. The login and
 * register links replace this screen with their own.
 */
package es.meltador.recipes.layout.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.meltador.recipes.MbbApplication;
import es.meltador.recipes.R;
import es.meltador.recipes.rest.model.User;
import es.meltador.recipes.rest.service.EndpointProvider;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordRecoverActivity extends AppCompatActivity {
    protected EditText emailText;
    protected Button acceptButton;
    protected Button cancelButton;
    protected TextView loginLink;
    protected TextView registerLink;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_password_recover);

        emailText = findViewById(R.id.emailText);
        // The accept button uses the editLink id in this layout, as it does in LoginActivity.
        acceptButton = findViewById(R.id.editLink);
        cancelButton = findViewById(R.id.cancelButton);

        loginLink = findViewById(R.id.loginLink);
        registerLink = findViewById(R.id.registerLink);

        // The hint is set in code, so it overrides any hint the layout declares for this field.
        emailText.setHint("user@mail.example");

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent()
                        .setClass(PasswordRecoverActivity.this.getBaseContext(), LoginActivity.class);
                PasswordRecoverActivity.this.startActivity(intent);
                PasswordRecoverActivity.this.finish();
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent()
                        .setClass(PasswordRecoverActivity.this.getBaseContext(), RegisterActivity.class);
                PasswordRecoverActivity.this.startActivity(intent);
                PasswordRecoverActivity.this.finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordRecoverActivity.this.recoverPassword();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordRecoverActivity.this.finish();
            }
        });

        acceptButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
        cancelButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);
    }

    protected void recoverPassword() {
        String email = emailText.getText().toString();
        // Only the empty string is refused locally; any other text, well-formed address or not, is
        // left to the server to judge.
        if(!email.equals("")) {
            User user = new User();
            user.setEmail(email);

            EndpointProvider endpointProvider = new EndpointProvider(this.getApplicationContext(), true);
            endpointProvider.password()
                    .add(user)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Any 2xx status counts as sent, since the call returns no body.
                            if (response.isSuccessful()) {
                                Toast.makeText(PasswordRecoverActivity.this.getApplicationContext(),
                                        PasswordRecoverActivity.this.getString(R.string.msg_recover_email_send),
                                        Toast.LENGTH_LONG).show();
                                Tracker mTracker = ((MbbApplication) PasswordRecoverActivity.this.getApplication()).getDefaultTracker();
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("User")
                                        .setAction("RecoverPassword")
                                        .build());
                                PasswordRecoverActivity.this.finish();
                            } else {
                                // The error body is read as text and parsed as a JSON object;
                                // string() consumes the body, so it is read only once. A body such
                                // as {"message":"Unknown email"} shows that text. A JSON object
                                // without message falls back to the generic error string. A
                                // non-JSON body or a read failure lands in the catch, which shows
                                // the same fallback.
                                try {
                                    JSONObject obj = new JSONObject(response.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(PasswordRecoverActivity.this.getApplicationContext(),
                                                obj.get("message").toString(),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(PasswordRecoverActivity.this.getApplicationContext(),
                                                PasswordRecoverActivity.this.getString(R.string.msg_register_create_error),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(PasswordRecoverActivity.this.getApplicationContext(),
                                            PasswordRecoverActivity.this.getString(R.string.msg_register_create_error),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.e("ERROR", t.toString());
                            Toast.makeText(PasswordRecoverActivity.this.getApplicationContext(),
                                    t.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Toast.makeText( PasswordRecoverActivity.this.getApplicationContext(),
                    PasswordRecoverActivity.this.getString(R.string.msg_recover_required_email),
                    Toast.LENGTH_LONG).show();
        }
    }
}
