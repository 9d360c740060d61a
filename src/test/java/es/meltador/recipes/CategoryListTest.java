/*
 * Robolectric tests of the launcher screen. They cover the toolbar title and menu rows for a guest
 * and for a remembered user, and the category list loaded from the local server. They also cover
 * the toasts for an empty list and for failed loads, and the confirmation dialog shown on back.
 */
package es.meltador.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Start and browse categories, confirm exit. */
public class CategoryListTest extends Device {

    @Test
    public void startsWithTitleAndGuestMenu() {
        Activity main = launch();

        assertEquals("Categorías", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Registrarse, Iniciar sesión, Sitio web, Compartir", rows(menu(main)));
    }

    @Test
    public void categoriesArriveByWeightAndOverlayFades() throws Exception {
        Activity main = launch();
        ListView list = main.findViewById(R.id.main_content).findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        // Idles one more second of main-looper time so the overlay's fade completes before its
        // visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("Sopas, Ensaladas, Postres", rows(list));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loaderOverlay).getVisibility());
    }

    @Test
    public void emptyCategoryListGivesToast() throws Exception {
        // An empty "categories" array replaces the seeded one before launch.
        server.data.add("categories", new JsonArray());
        launch();
        waitUntil(() -> toast() != null);

        assertEquals(app.getString(R.string.msg_category_list_empty), toast());
    }

    @Test
    public void failedLoadHidesOverlayWithMessage() throws Exception {
        // Without the key, the server answers with an error status; the overlay must hide and the
        // load-error toast must appear.
        server.data.remove("categories");
        Activity errorStatus = launch();
        waitUntil(() -> errorStatus.findViewById(R.id.loaderOverlay).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, errorStatus.findViewById(R.id.loaderOverlay).getVisibility());
        assertEquals(app.getString(R.string.msg_load_error), toast());

        // Once the server is stopped nothing answers, so the call itself fails; only the hidden
        // overlay is checked in this case.
        server.stop();
        Activity failure = launch();
        waitUntil(() -> failure.findViewById(R.id.loaderOverlay).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, failure.findViewById(R.id.loaderOverlay).getVisibility());
    }

    @Test
    public void rememberedUserIsRestored() {
        // With a remembered user, the menu swaps the register and login entries for the profile,
        // logout and other signed-in entries.
        rememberUser();
        Activity main = launch();

        assertEquals("ana@example.com", MbbProperties.getInstance().user.getEmail());
        assertEquals("Perfil, Sitio web, Compartir, Gracias, Cerrar sesión", rows(menu(main)));
    }

    @Test
    public void backAsksBeforeClosing() {
        Activity main = launch();

        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_close_info),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog; the looper is idled so any queued finish
        // would already have run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());

        // A second back shows a new dialog, and its positive button closes the activity.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
