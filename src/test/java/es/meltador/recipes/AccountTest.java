/*
 * Robolectric tests that drive the account screens against the local API server started by Device.
 * Each test reaches its screen by tapping the launcher's user menu or a profile link, types into
 * fields and taps. It then polls with waitUntil until the asynchronous answer shows up as a toast,
 * a finishing activity or changed server data. Afterwards the tests check the token and user in
 * MbbProperties, the "UserJson" preference and the server's "users" array.
 */
package es.meltador.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import es.meltador.recipes.layout.activity.EditProfileActivity;
import es.meltador.recipes.layout.activity.LoginActivity;
import es.meltador.recipes.layout.activity.PasswordChangeActivity;
import es.meltador.recipes.layout.activity.PasswordRecoverActivity;
import es.meltador.recipes.layout.activity.RegisterActivity;
import es.meltador.recipes.layout.item.CountryListItem;

import org.junit.Test;

/** Log in, register, recover the password, profile, edit it, change the password. */
public class AccountTest extends Device {

    private SharedPreferences prefs() {
        return app.getSharedPreferences(MbbApplication.PREFS_NAME, 0);
    }

    /**
     * The server's stored users in order: index 0 is the seeded user, and a newly registered one
     * lands at index 1.
     */
    private JsonObject serverUser(int index) {
        return server.data.getAsJsonArray("users").get(index).getAsJsonObject();
    }

    /** An entry of the launcher's user menu, opened by a tap. */
    private <T extends Activity> T fromMenu(String entry) {
        Activity main = launch();
        tapRow(menu(main), entry);
        // fromMenu always goes through launch, so each call starts a new launcher activity; next
        // then builds whatever the tap started.
        return next(main);
    }

    /** A screen that a link on the remembered user's profile opens. */
    private <T extends Activity> T fromProfile(int link) {
        // The profile entry only appears for a remembered user, so the preference is written
        // before the launcher starts.
        rememberUser();
        Activity profile = fromMenu("Perfil");
        tap(profile, link);
        return next(profile);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginKeepsTokenUserAndRememberedCredentials() throws Exception {
        LoginActivity login = fromMenu("Iniciar sesión");

        // An empty form is rejected before any request is made, so the toast can be read right
        // after the tap.
        tap(login, R.id.editLink);
        assertEquals(app.getString(R.string.msg_login_empty_fields), toast());

        type(login, R.id.emailText, "ana@example.com");
        type(login, R.id.passText, "mala");
        tap(login, R.id.editLink);
        // A wrong password is only refused by the server's answer, hence the poll.
        waitUntil(() -> app.getString(R.string.msg_login_not_valid_fields).equals(toast()));
        assertEquals(app.getString(R.string.msg_login_not_valid_fields), toast());

        // With the box ticked, a good login must leave the user's JSON in preferences as well as
        // in memory.
        type(login, R.id.passText, "secreto");
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
        tap(login, R.id.editLink);
        waitUntil(login::isFinishing);

        assertTrue(login.isFinishing());
        assertNotNull(MbbProperties.getInstance().token.getToken());
        assertEquals("Ana", MbbProperties.getInstance().user.getName());
        assertTrue(prefs().getString("UserJson", "").contains("\"Email\":\"ana@example.com\""));
    }

    @Test
    public void registerCreatesUserThroughTheApi() throws Exception {
        RegisterActivity register = fromMenu("Registrarse");
        Spinner countries = register.findViewById(R.id.countrySpinner);
        // Waits for the countries to load, so that setSelection below has items to pick from.
        waitUntil(() -> countries.getAdapter() != null);

        tap(register, R.id.editLink);
        assertEquals(app.getString(R.string.msg_register_all_fields_required), toast());

        type(register, R.id.emailText, "ana@example.com");
        type(register, R.id.passText, "clave");
        type(register, R.id.nameText, "Luis");
        type(register, R.id.cityText, "Lima");
        // Selects by position; the final assertion shows which country the server stored.
        countries.setSelection(1);
        // The email typed first belongs to the seeded user, so the server refuses it and the
        // button must come back enabled.
        tap(register, R.id.editLink);
        waitUntil(() -> app.getString(R.string.msg_register_create_error).equals(toast()));
        assertEquals(app.getString(R.string.msg_register_create_error), toast());
        assertTrue(register.findViewById(R.id.editLink).isEnabled());

        // A fresh email is accepted; the activity finishes and starts the login screen.
        type(register, R.id.emailText, "luis@example.com");
        tap(register, R.id.editLink);
        waitUntil(register::isFinishing);

        assertEquals(app.getString(R.string.msg_register_user_created), toast());
        assertEquals(LoginActivity.class, next(register).getClass());
        assertEquals("luis@example.com", serverUser(1).get("Email").getAsString());
        assertEquals("España", serverUser(1).getAsJsonObject("Country").get("Name").getAsString());
    }

    @Test
    public void recoverSendsEmailOrShowsServerMessage() throws Exception {
        LoginActivity login = fromMenu("Iniciar sesión");
        tap(login, R.id.recoverLink);
        PasswordRecoverActivity recover = next(login);

        tap(recover, R.id.editLink);
        assertEquals(app.getString(R.string.msg_recover_required_email), toast());

        // For an unknown address, the server's own message text reaches the toast unchanged.
        type(recover, R.id.emailText, "nadie@example.com");
        tap(recover, R.id.editLink);
        waitUntil(() -> "No hay ningún usuario con ese email".equals(toast()));
        assertEquals("No hay ningún usuario con ese email", toast());

        type(recover, R.id.emailText, "ana@example.com");
        tap(recover, R.id.editLink);
        waitUntil(recover::isFinishing);
        assertEquals(app.getString(R.string.msg_recover_email_send), toast());
    }

    @Test
    public void profileShowsUserAndLinks() {
        // The profile shows values straight from the remembered JSON, with the student flag
        // rendered as a yes text.
        rememberUser();
        Activity profile = fromMenu("Perfil");

        assertEquals("Ana", text(profile, R.id.nameText));
        assertEquals("ana@example.com", text(profile, R.id.emailText));
        assertEquals("España", text(profile, R.id.countryText));
        assertEquals("Sevilla", text(profile, R.id.cityText));
        assertEquals("Sí", text(profile, R.id.isStudentText));
        tap(profile, R.id.changeLink);
        // getNextStartedActivity only returns the recorded intent and does not build the activity,
        // so the profile stays in front for the back tap.
        assertEquals(PasswordChangeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        tap(profile, R.id.backButton);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileWithoutCountryCanStillBeEdited() throws Exception {
        rememberUser();
        Activity main = launch();
        // The country is cleared after launch has restored the user but before the profile opens,
        // so the profile meets a user without one.
        MbbProperties.getInstance().user.setCountry(null);
        tapRow(menu(main), "Perfil");
        Activity profile = next(main);
        // Without a country, the country row is absent from the profile, yet the edit link still
        // opens a filled form.
        assertNull(profile.findViewById(R.id.countryText));

        tap(profile, R.id.editLink);
        EditProfileActivity edit = next(profile);
        Spinner countries = edit.findViewById(R.id.countrySpinner);
        waitUntil(() -> countries.getAdapter() != null);
        assertEquals("Ana", text(edit, R.id.nameText));
    }

    @Test
    public void editProfileSavesThroughTheApi() throws Exception {
        EditProfileActivity edit = fromProfile(R.id.editLink);
        Spinner countries = edit.findViewById(R.id.countrySpinner);
        waitUntil(() -> countries.getAdapter() != null);

        assertEquals("Ana", text(edit, R.id.nameText));
        assertEquals("Sevilla", text(edit, R.id.cityText));
        assertEquals("España", ((CountryListItem) countries.getSelectedItem()).getTitle());
        assertTrue(((CheckBox) edit.findViewById(R.id.studentCheck)).isChecked());

        // A blank city triggers the same required-fields message that registration uses.
        type(edit, R.id.cityText, "");
        tap(edit, R.id.editLink);
        assertEquals(app.getString(R.string.msg_register_all_fields_required), toast());

        type(edit, R.id.cityText, "Cádiz");
        // Clicked without idling the looper, so the next line runs before any queued work does.
        edit.findViewById(R.id.editLink).performClick();
        // The server is out of reach once the re-login has answered
        MbbProperties.getInstance().api_base_url = "http://localhost:1/";
        // The failed call re-enables the button, and its error message names the host it could not
        // reach.
        waitUntil(() -> edit.findViewById(R.id.editLink).isEnabled());
        assertTrue(edit.findViewById(R.id.editLink).isEnabled());
        assertTrue(toast().contains("localhost"));

        MbbProperties.getInstance().api_base_url = app.getString(R.string.api_baseurl);
        tap(edit, R.id.editLink);
        waitUntil(edit::isFinishing);

        // After saving, the new city must appear in three places: the server data, the in-memory
        // user and the preference JSON.
        assertEquals(app.getString(R.string.msg_register_user_edited), toast());
        assertEquals("Cádiz", serverUser(0).get("City").getAsString());
        assertEquals("ana@example.com", serverUser(0).get("Email").getAsString());
        assertEquals("Cádiz", MbbProperties.getInstance().user.getCity());
        assertTrue(prefs().getString("UserJson", "").contains("Cádiz"));
    }

    @Test
    public void changePasswordThenLogInAgain() throws Exception {
        PasswordChangeActivity change = fromProfile(R.id.changeLink);

        // Mismatched new and confirmation passwords are caught before any request is sent.
        type(change, R.id.currentPassText, "secreto");
        type(change, R.id.passText, "nueva");
        type(change, R.id.confirmPassText, "otra");
        tap(change, R.id.acceptButton);
        assertEquals(app.getString(R.string.msg_passchange_new_passwords_different), toast());

        type(change, R.id.confirmPassText, "nueva");
        tap(change, R.id.acceptButton);
        // A password change logs the user out: the in-memory user and the stored JSON are cleared,
        // and the login screen opens.
        waitUntil(change::isFinishing);

        assertEquals(app.getString(R.string.msg_passchange_exit), toast());
        assertEquals("nueva", serverUser(0).get("Password").getAsString());
        assertNull(MbbProperties.getInstance().user);
        assertFalse(prefs().contains("UserJson"));
        assertEquals(LoginActivity.class, next(change).getClass());
    }
}
