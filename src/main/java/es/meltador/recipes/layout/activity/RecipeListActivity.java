/*
 * Shows the recipes of one category. onCreate sets the layout and builds the toolbar. On a first
 * start only, it adds a RecipesFragment to the main_content frame and passes it the category id
 * taken from the starting intent. When the activity is recreated, savedInstanceState is non-null,
 * so no second fragment is added and the fragment manager keeps the existing one. The toolbar's
 * back arrow finishes the activity.
 */
package es.meltador.recipes.layout.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.meltador.recipes.R;
import es.meltador.recipes.layout.fragment.RecipesFragment;

public class RecipeListActivity extends AppCompatActivity {

    /**
     * Intent extra key for the category id; when the extra is absent, onCreate falls back to 1.
     */
    public static final String CATEGORY_ID = "category_id";
    private Toolbar toolbar;

    private FrameLayout mainContent;
    private Fragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recipe_list);
        this.setToolbar();
        mainContent = findViewById(R.id.main_content);
        if (savedInstanceState == null)
            this.initFragment(this.getIntent().getIntExtra(RecipeListActivity.CATEGORY_ID, 1));
    }

    protected void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recipes);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipeListActivity.this.finish();
            }
        });
    }

    public void initFragment(int id) {
        // mainFragment is set only here, so a second call on the same instance adds nothing.
        if (mainFragment == null) {
            mainFragment = new RecipesFragment();
            Bundle args = new Bundle();
            args.putInt(RecipesFragment.CATEGORY_ID, id);
            mainFragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mainContent.getId(), mainFragment, "MainFragment");
            ft.commit();
        }
    }
}
