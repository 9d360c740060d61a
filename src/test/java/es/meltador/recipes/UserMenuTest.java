/*
 * Drives the launcher activity through the Device base class and taps rows of the drawer's user
 * menu by their Spanish labels. It checks the intents those rows start, the thanks sound and
 * logout. The second test works on the fragment found by the tag MenuFragment and reads its
 * private player field by reflection, so it can see the sound start and stop.
 */
package es.meltador.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import es.meltador.recipes.layout.activity.RegisterActivity;
import es.meltador.recipes.layout.fragment.UserMenuFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The user menu in the launcher's drawer. */
public class UserMenuTest extends Device {

    @Test
    public void guestMenuOpensWebsiteShareAndSignIn() {
        Activity main = launch();
        ListView menu = menu(main);

        tapRow(menu, "Sitio web");
        // getNextStartedActivity hands back started intents in order, so each check reads the
        // intent from the tap just before it.
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(app.getString(R.string.http_mbb_website), website.getDataString());

        tapRow(menu, "Compartir");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(menu, "Registrarse");
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userMenuPlaysThanksAndLogsOut() throws Exception {
        // Every media source gets a 1000 ms duration and no preparation delay, so the shadow
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        rememberUser();
        SharedPreferences prefs = app.getSharedPreferences(MbbApplication.PREFS_NAME, 0);
        // Stored credentials let the logout check show that these keys are removed along with
        // UserJson.
        prefs.edit().putString("Email", "ana@example.com").putString("Password", "secreto").commit();
        Activity main = launch();
        ListView menu = menu(main);
        UserMenuFragment fragment = (UserMenuFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MenuFragment");
        Field player = UserMenuFragment.class.getDeclaredField("player");
        player.setAccessible(true);

        tapRow(menu, "Gracias");
        MediaPlayer playing = (MediaPlayer) player.get(fragment);
        assertTrue(playing.isPlaying());
        // A second tap on the same row is expected to stop the sound and set the player field back
        // to null.
        tapRow(menu, "Gracias");
        assertFalse(playing.isPlaying());
        assertNull(player.get(fragment));

        tapRow(menu, "Cerrar sesión");
        assertNull(MbbProperties.getInstance().user);
        assertFalse(prefs.contains("UserJson") || prefs.contains("Email") || prefs.contains("Password"));
        // After logout the menu should show the guest rows again, in this order.
        assertEquals("Registrarse, Iniciar sesión, Sitio web, Compartir", rows(menu));
    }
}
