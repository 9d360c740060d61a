/*
 * Robolectric tests of the recipe screens. They cover a category's list reached from the launcher,
 * what a guest or a signed-in user may open, and the detail view's fields and pictures. They also
 * cover unknown ids, and the fragment and lifecycle behaviour when a screen is recreated or closed
 * early. Pictures are checked on disk in the app's private "Pictures" folder. A signed-in user is
 * simulated by putting any User into MbbProperties.
 */
package es.meltador.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import es.meltador.recipes.layout.activity.CategoryListActivity;
import es.meltador.recipes.layout.activity.LoginActivity;
import es.meltador.recipes.layout.activity.RecipeDetailActivity;
import es.meltador.recipes.layout.activity.RecipeListActivity;
import es.meltador.recipes.rest.model.User;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** A category's recipes, opening one, its detail. */
public class RecipesTest extends Device {

    /** The recipe list of a category, opened by a tap on the launcher's list. */
    private ListView recipesOf(String category) throws Exception {
        Activity main = launch();
        ListView categories = main.findViewById(R.id.main_content).findViewById(R.id.listView);
        // Both lists fill asynchronously, so each one is awaited before it is used.
        waitUntil(() -> categories.getAdapter() != null);
        tapRow(categories, category);
        // The category tap starts the recipe list activity, which next builds from the recorded
        // intent.
        Activity recipes = next(main);
        ListView list = recipes.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The detail of a recipe, opened as a tap on it in RecipesFragment opens it. */
    private Activity detailOf(int recipeId) {
        return open(new Intent(app, RecipeDetailActivity.class).putExtra(RecipeDetailActivity.RECIPE_ID, recipeId));
    }

    /** Whether a picture was kept in the "Pictures" store. */
    private boolean stored(String filename) {
        // length is 0 for a missing file, so a file that is absent and one that is empty both
        // count as not stored.
        return new File(app.getDir("Pictures", 0), filename).length() > 0;
    }

    @Test
    public void categoryShowsItsRecipesByNameWithPictureAndFavorites() throws Exception {
        ListView list = recipesOf("Sopas");
        Activity recipes = (Activity) list.getContext();
        // The picture download finishes separately from the list, so it is awaited on its own.
        waitUntil(() -> stored("sopas.png"));

        assertEquals(RecipeListActivity.class, recipes.getClass());
        assertEquals("Gazpacho, Sopa de ajo", rows(list));
        assertTrue(stored("sopas.png"));
        // Row 0 is the picture header; Gazpacho is no favorite.
        assertEquals(0f, list.getAdapter().getView(1, null, list).findViewById(R.id.icon).getAlpha(), 0);
        // Full alpha on the second recipe's icon marks it as a favorite.
        assertEquals(1f, list.getAdapter().getView(2, null, list).findViewById(R.id.icon).getAlpha(), 0);
    }

    @Test
    public void guestsOpenOnlyFavorites() throws Exception {
        ListView list = recipesOf("Postres");
        Activity recipes = (Activity) list.getContext();

        // A guest who taps a non-favorite gets a toast and is sent to login instead of the detail.
        tapRow(list, "Bizcocho");
        assertEquals(app.getString(R.string.msg_recipe_require_user), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(recipes).getNextStartedActivity().getComponent().getClassName());

        // A favorite opens for a guest, and the intent carries the recipe id under "recipe_id".
        tapRow(list, "Tarta de queso");
        Intent detail = shadowOf(recipes).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("recipe_id", 0));

        // Any User object counts as signed in, so the same non-favorite now opens with id 2.
        MbbProperties.getInstance().user = new User();
        tapRow(list, "Bizcocho");
        assertEquals(2, shadowOf(recipes).getNextStartedActivity().getIntExtra("recipe_id", 0));
    }

    @Test
    public void detailShowsRecipeWithCategoryPicture() throws Exception {
        Activity detail = detailOf(1);
        // The overlay turning invisible marks the end of loading.
        waitUntil(() -> detail.findViewById(R.id.loaderOverlay).getVisibility() == View.INVISIBLE);

        assertEquals("Tarta de queso", ((TextView) detail.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Postres", ((TextView) detail.findViewById(R.id.categoryText)).getText().toString());
        assertEquals("8 raciones", ((TextView) detail.findViewById(R.id.servesText)).getText().toString());
        // Sections without data are removed from the layout, so their views are not found.
        assertNull(detail.findViewById(R.id.cookingTimeLayout));
        assertEquals("Queso crema, Huevos, Azúcar", texts(detail.findViewById(R.id.ingredientList)));
        assertEquals("Mezclar los ingredientes, Hornear 45 minutos, Dejar enfriar", texts(detail.findViewById(R.id.preparationList)));
        // The related list's first child is its heading, which texts counts as a row.
        assertEquals("Recetas relacionadas, Bizcocho, Arroz con leche", texts(detail.findViewById(R.id.relatedRecipeList)));
        assertEquals("Mejor de un día para otro", texts(detail.findViewById(R.id.notesList)));
        // With a guest, the detail stores the category's picture.
        assertTrue(stored("tartas.png"));

        // The register view sends the user to login; then each ImageButton child of the toolbar,
        // among them the navigation button, is clicked to finish the screen.
        tap(detail, R.id.register);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailForUserUsesRecipePictureWithoutEmptyLists() throws Exception {
        MbbProperties.getInstance().user = new User();
        Activity detail = detailOf(2);
        waitUntil(() -> detail.findViewById(R.id.loaderOverlay).getVisibility() == View.INVISIBLE);

        // A signed-in user gets the recipe's own picture, and the category picture is never
        // fetched.
        assertTrue(stored("bizcocho.png"));
        assertFalse(stored("tartas.png"));
        // Empty sections and the register link are absent for this user.
        assertNull(detail.findViewById(R.id.energeticEffectsLayout));
        assertNull(detail.findViewById(R.id.relatedRecipeList));
        assertNull(detail.findViewById(R.id.notesList));
        assertNull(detail.findViewById(R.id.register));
    }

    @Test
    public void missingCategoryOrRecipeHidesOverlayWithMessage() throws Exception {
        // Neither category 99 nor recipe 99 exists on the server, so both loads must still hide
        // the overlay.
        Activity recipes = open(new Intent(app, RecipeListActivity.class).putExtra(RecipeListActivity.CATEGORY_ID, 99));
        waitUntil(() -> recipes.findViewById(R.id.loaderOverlay).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, recipes.findViewById(R.id.loaderOverlay).getVisibility());
        assertEquals(app.getString(R.string.msg_load_error), toast());

        Activity detail = detailOf(99);
        waitUntil(() -> detail.findViewById(R.id.loaderOverlay).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.loaderOverlay).getVisibility());
    }

    @Test
    public void recreatedScreensKeepTheirFragmentsOnce() {
        for (ActivityController<? extends FragmentActivity> screen : List.of(Robolectric.buildActivity(CategoryListActivity.class),
                Robolectric.buildActivity(RecipeListActivity.class), Robolectric.buildActivity(RecipeDetailActivity.class))) {
            // setup starts each screen with no extras, and recreate destroys and rebuilds it with
            // saved state; the fragment count must not grow, as it would if onCreate added its
            // fragment again.
            int fragments = screen.setup().get().getSupportFragmentManager().getFragments().size();
            screen.recreate();
            assertEquals(fragments, screen.get().getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void leavingBeforeTheAnswersArriveIsSafe() throws Exception {
        // The stand-in answers no request while it is held, so the screens close first
        synchronized (server) {
            Robolectric.buildActivity(CategoryListActivity.class).setup().pause().stop().destroy();
            Robolectric.buildActivity(RecipeListActivity.class).setup().pause().stop().destroy();
            Robolectric.buildActivity(RecipeDetailActivity.class).setup().pause().stop().destroy();
        }
        // Once the server is released, its answers arrive after the screens are destroyed, and
        // their callbacks must run without crashing; waitUntil with false just idles for its full
        // five seconds.
        waitUntil(() -> false);
    }

    /** The texts of a list's rows, in order. */
    private static String texts(ViewGroup list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A row is either a TextView itself or a layout holding one with the id text.
            TextView text = child instanceof TextView ? (TextView) child : child.findViewById(R.id.text);
            texts.append(i > 0 ? ", " : "").append(text.getText());
        }
        return texts.toString();
    }
}
