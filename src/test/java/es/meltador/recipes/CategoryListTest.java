package es.meltador.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class CategoryListTest extends Device {

    @Test
    public void startsWithTitleAndGuestMenu() {
        Activity main = launch();

        assertEquals("Categorías", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        ListView menu = main.findViewById(R.id.userArea).findViewById(R.id.listView);
        assertEquals("Registrarse, Iniciar sesión, Sitio web, Compartir", rows(menu));
    }

    @Test
    public void categoriesArriveByWeightAndOverlayFades() throws Exception {
        Activity main = launch();
        ListView list = main.findViewById(R.id.main_content).findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("Sopas, Ensaladas, Postres", rows(list));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loaderOverlay).getVisibility());
    }
}
