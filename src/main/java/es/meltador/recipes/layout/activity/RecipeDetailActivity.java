/*
 * Hosts a RecipeDetailFragment for the recipe id that the launching intent passes under RECIPE_ID,
 * below a toolbar whose back arrow closes the activity.
 */
package es.meltador.recipes.layout.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.meltador.recipes.R;
import es.meltador.recipes.layout.fragment.RecipeDetailFragment;

public class RecipeDetailActivity extends AppCompatActivity {

    public static final String RECIPE_ID = "recipe_id";
    private Toolbar toolbar;

    private LinearLayout mainContent;
    private Fragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recipe_detail);
        this.setToolbar();
        mainContent = findViewById(R.id.main_content);
        // After a recreation, the fragment manager restores the fragment that was already added,
        // so a new one is added only on a first start. An intent without the extra falls back to
        // id 1.
        if (savedInstanceState == null)
            this.initFragment(this.getIntent().getIntExtra(RecipeDetailActivity.RECIPE_ID, 1));
    }

    protected void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recipe_detail);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipeDetailActivity.this.finish();
            }
        });
    }

    /**
     * The null check stops a second call on the same instance from adding a second fragment. The
     * id travels in the fragment's arguments under the same RECIPE_ID key, and the MainFragment
     * tag lets the fragment be looked up by that name.
     */
    public void initFragment(int id) {
        if (mainFragment == null) {
            mainFragment = new RecipeDetailFragment();
            Bundle args = new Bundle();
            args.putInt(RECIPE_ID, id);
            mainFragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mainContent.getId(), mainFragment, "MainFragment");
            ft.commit();
        }
    }
}
