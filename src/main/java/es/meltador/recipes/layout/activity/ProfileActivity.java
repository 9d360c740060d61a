/*
 * Shows the profile of the user held in MbbProperties, read once by fillData during onCreate. Its
 * links replace this screen with the profile editor or the password change screen. Nothing is
 * refreshed afterwards, so changes made elsewhere appear only when the activity is created again.
 */
package es.meltador.recipes.layout.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.rest.model.Country;
import es.meltador.recipes.rest.model.User;

public class ProfileActivity extends AppCompatActivity {
    protected TextView nameText;
    protected TextView emailText;
    protected TextView countryText;
    protected TextView cityText;
    protected TextView isStudentText;
    protected TextView editLink;
    protected TextView changeLink;
    protected Button backButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile);

        nameText = findViewById(R.id.nameText);
        emailText = findViewById(R.id.emailText);
        countryText = findViewById(R.id.countryText);
        cityText = findViewById(R.id.cityText);
        isStudentText = findViewById(R.id.isStudentText);
        editLink = findViewById(R.id.editLink);
        changeLink = findViewById(R.id.changeLink);
        backButton = findViewById(R.id.backButton);

        // Both links start the target screen and finish this one, so going back from the editor
        // does not return to a profile filled before the edit.
        editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent()
                        .setClass(ProfileActivity.this.getBaseContext(), EditProfileActivity.class);
                ProfileActivity.this.startActivity(intent);
                ProfileActivity.this.finish();
            }
        });

        changeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent()
                        .setClass(ProfileActivity.this.getBaseContext(), PasswordChangeActivity.class);
                ProfileActivity.this.startActivity(intent);
                ProfileActivity.this.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.this.finish();
            }
        });

        // Only the back button gets the colour filter; the edit and change entries are text views.
        backButton.getBackground().setColorFilter(getResources().getColor(R.color.background), PorterDuff.Mode.ADD);

        this.fillData();
    }

    /**
     * When no user is held, every text view keeps the text from its layout.
     */
    protected void fillData() {
        User user = MbbProperties.getInstance().user;
        if(user != null) {
            Country country = user.getCountry();
            nameText.setText(user.getName());
            // A missing country removes its text view from the parent instead of leaving it empty,
            // so the layout closes the gap.
            if(country != null) {
                countryText.setText(country.getName());
            } else {
                ((ViewGroup) countryText.getParent()).removeView(countryText);
            }
            emailText.setText(user.getEmail());
            cityText.setText(user.getCity());
            // The student flag is shown as the localized yes or no string rather than as a raw
            // boolean.
            if(user.getIsStudent()) {
                isStudentText.setText(getString(R.string.yes));
            } else {
                isStudentText.setText(getString(R.string.no));
            }
        }
    }
}
