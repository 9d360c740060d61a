/*
 * Shows the recipes of one category as a list under a header picture, with a loading overlay that
 * fades out once loading ends. onCreate reads the category id from the arguments and starts two
 * independent Retrofit requests. The category response sets the header picture and hides the
 * overlay, and the recipe response fills the list adapter. Their callbacks touch views made in
 * onCreateView, and any failure hides the overlay through showLoadError. The header picture comes
 * from a locally stored copy or is downloaded once and then stored. Tapping a recipe opens its
 * detail screen, or the login screen for a guest opening a recipe not marked favourite.
 */
package es.meltador.recipes.layout.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.layout.activity.LoginActivity;
import es.meltador.recipes.layout.activity.RecipeDetailActivity;
import es.meltador.recipes.layout.item.RecipeAdapter;
import es.meltador.recipes.layout.item.RecipeListItem;
import es.meltador.recipes.rest.model.Category;
import es.meltador.recipes.rest.model.Recipe;
import es.meltador.recipes.rest.service.EndpointProvider;
import es.meltador.recipes.service.ResourceManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipesFragment extends Fragment {

    /**
     * Argument key read in onCreate; if the arguments lack it, category 1 is used.
     */
    public final static String CATEGORY_ID = "category_id";
    private RelativeLayout loaderOverlay;
    private ListView listView;
    private View view;
    /**
     * Filled by the category response; stays null until then, or if the response body is null.
     */
    private Category category;
    /**
     * Header view holding the category picture; it keeps the default drawable until setResource
     * replaces it.
     */
    private ImageView pictureImage;

    @Override
    public View  onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    )
    {
        // Kept in a field so the click handler and the download code can reach a Context later.
        view = inflater.inflate(R.layout.fragment_recipes,container,false);

        loaderOverlay = view.findViewById(R.id.loaderOverlay);

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // parent.getAdapter() is the list's header-wrapping adapter, so position 1 maps to
                // the first recipe. The header was added as not selectable, so its row raises no
                // click.
                RecipeListItem o = (RecipeListItem) parent.getAdapter().getItem(position);
                processItemClick(o.getRecipe());
            }
        });

        pictureImage = new ImageView(getActivity().getApplicationContext());
        pictureImage.setScaleType(ImageView.ScaleType.FIT_XY);
        pictureImage.setAdjustViewBounds(true);
        pictureImage.setImageResource(R.drawable.default_picture);
        // Added here, before any adapter is set by the recipe response.
        listView.addHeaderView(pictureImage, null, false);

        return view;
    }

    private void processItemClick(Recipe item)
    {
        // A guest may open only recipes marked favourite; any other recipe shows a message and
        // sends them to login.
        if((MbbProperties.getInstance().user == null && !item.getIsFavorite())) {
            Toast.makeText(getContext(), getString(R.string.msg_recipe_require_user), Toast.LENGTH_LONG).show();
            Intent intent = new Intent().setClass(view.getContext(),LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent().setClass(view.getContext(), RecipeDetailActivity.class);
            // The detail activity gets the recipe under the extra key "recipe_id".
            intent.putExtra("recipe_id", item.getId());
            startActivity(intent);
        }
    }

    public void getRecipesData(int category_id, String value) {

        // Query for one category's recipes, e.g. category 7 becomes "CategoryId"="7", sorted
        // ascending by name, at most 1000, in Spanish.
        Map<String, String> criteria = new HashMap<>() ;
        criteria.put("CategoryId", category_id + "");
        criteria.put("Order", "asc");
        criteria.put("By", "Name");
        criteria.put("Limit", "1000");
        criteria.put("Language","es");

        EndpointProvider provider =  new EndpointProvider(getActivity().getApplicationContext(),true);
        provider.recipes().
            list(criteria).
            enqueue(new Callback<List<Recipe>>() {
                @Override
                public void onResponse(Call<List<Recipe>> call, Response<List<Recipe>> response) {
                    // The user may have left the screen before the answer arrived
                    if(getActivity() == null) {
                        return;
                    }
                    // A non-successful response leaves the list with the header alone, and
                    // showLoadError tells the user.
                    if(response.isSuccessful()) {
                        ArrayList<RecipeListItem> data = new ArrayList<RecipeListItem>();
                        List<Recipe> recipes = response.body();
                        // Each recipe becomes one item labelled with its name, in the order the
                        // server returned them.
                        for(Recipe recipe:recipes) {
                            data.add(new RecipeListItem(recipe.getName(),recipe));
                        }
                        RecipeAdapter adapter = new RecipeAdapter(
                            getActivity().getApplicationContext(),
                            data
                        );
                        // Setting a new adapter replaces the previous rows but keeps the header
                        // view.
                        listView.setAdapter(adapter);
                    } else {
                        Log.d("FAIL", response.raw().toString());
                        showLoadError();
                    }
                }

                @Override
                public void onFailure(Call<List<Recipe>> call, Throwable t) {
                    Log.e("ERROR", t.toString());
                    showLoadError();
                }
            });
    }

    public void getCategoryData(int category_id) {
        EndpointProvider provider =  new EndpointProvider(getActivity().getApplicationContext(),true);
        provider.categories().
            view(category_id).
            enqueue(new Callback<Category>() {
                @Override
                public void onResponse(Call<Category> call, Response<Category> response) {
                    if(getActivity() == null) {
                        return;
                    }
                    if(response.isSuccessful()) {
                        // The picture filename is checked level by level, since the category, its
                        // picture or the filename may each be null.
                        RecipesFragment.this.category = response.body();
                        if(category != null
                           && category.getPicture() != null
                           && category.getPicture().getFilename() != null)
                            setResource(RecipesFragment.this.category.getPicture().getFilename());
                        // The overlay is hidden here, or by showLoadError when the category fails
                        // to load. The picture loads asynchronously and does not delay it.
                        hideOverlay();
                    } else {
                        Log.d("FAIL", response.raw().toString());
                        showLoadError();
                    }
                }

                @Override
                public void onFailure(Call<Category> call, Throwable t) {
                    Log.e("ERROR", t.toString());
                    showLoadError();
                }
            });
    }

    /**
     * Looks first in ResourceManager's "Pictures" store and, failing that, downloads from
     * storage_url plus "/" plus the name, e.g. "a.jpg" gives "<storage_url>/a.jpg". A null or
     * empty filename leaves the default picture.
     */
    public void setResource(String filename) {
        if(filename != null && !filename.equals("")) {
            Bitmap bitmap = ResourceManager.getStoredImage(getActivity().getApplicationContext(), "Pictures", filename);
            if (bitmap != null) {
                pictureImage.setImageBitmap(bitmap);
                Log.d("MESSAGE","Using stored bitmap");
            } else {
                String url = view.getContext().getString(R.string.storage_url) + "/" + filename;
                // The network read runs off the main thread. The filename is passed as the second
                // argument so onPostExecute can store the picture under the same name.
                new AsyncTask<String, Void, Bitmap>() {
                    String filename;
                    @Override
                    protected Bitmap doInBackground(String... args) {
                        Bitmap bitmap = null;
                        String url = args[0];
                        this.filename = args[1];
                        // try-with-resources closes the stream; any exception leaves bitmap null.
                        try (InputStream in = new URL(url).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // result is null when the download or decoding failed, and the default
                        // picture stays.
                        if(result != null && getActivity() != null) {
                            pictureImage.setImageBitmap(result);
                            // Storing the bitmap means the next call finds it in the store and
                            // skips the download.
                            ResourceManager.storeImage(result, getActivity().getApplicationContext(), "Pictures", this.filename);
                        }
                    }
                }.execute(url, filename);
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The category request and the recipe request both start here and may finish in either
            // order.
            int category_id = getArguments().getInt(CATEGORY_ID, 1);
            getCategoryData(category_id);
            getRecipesData(category_id,"");
        }
    }

    /**
     * On an error status or a failed call, while the fragment is still shown: a toast tells the
     * user and the overlay fades out.
     */
    private void showLoadError() {
        if(getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_load_error), Toast.LENGTH_LONG).show();
            hideOverlay();
        }
    }

    private void hideOverlay() {
        // Fades the overlay from full to zero opacity over 500 ms, speeding up towards the end. It
        // can run twice when both requests fail.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation does not keep its end state by default, so without this the
                // overlay would reappear after the fade.
                loaderOverlay.setVisibility(View.INVISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
        loaderOverlay.setAnimation(fadeOut);
        fadeOut.start();
    }

}
