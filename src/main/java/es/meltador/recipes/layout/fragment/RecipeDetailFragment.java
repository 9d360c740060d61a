/*
 * Shows one recipe, whose id arrives in the arguments under RECIPE_ID, by chaining Retrofit calls
 * that share the recipe field. The chain fetches the recipe, then its attributes, then its
 * picture: the recipe's own, or its category's through one more call. A text field shows only when
 * it holds something other than "---", and empty sections are removed from the layout. A picture
 * comes from ResourceManager's local store or is downloaded in an AsyncTask and stored. A loading
 * overlay covers the screen until the chain ends or a call fails, and the register button, which
 * opens LoginActivity, stays only while MbbProperties has no user.
 */
package es.meltador.recipes.layout.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.meltador.recipes.MbbApplication;
import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.layout.activity.LoginActivity;
import es.meltador.recipes.layout.item.RecipeDetailListItem;
import es.meltador.recipes.rest.endpoint.AttributesEP;
import es.meltador.recipes.rest.model.Attribute;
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

/**
 * A fragment showing the details of a recipe.
 */
public class RecipeDetailFragment extends Fragment
{
    /**
     * Argument key for the recipe id read in onCreate.
     */
    public static final String RECIPE_ID = "recipe_id";

    /**
     * Root of the inflated layout; its context serves the login intent, the storage URL string and
     * the font assets.
     */
    protected View view;

    protected TextView titleText;
    protected TextView categoryText;
    protected ImageView pictureImage;
    protected TextView servesText;
    protected TextView preparationTime;
    protected TextView cookingTime;
    protected TextView energeticEffects;
    protected LinearLayout servesLayout;
    protected LinearLayout preparationTimeLayout;
    protected LinearLayout cookingTimeLayout;
    protected LinearLayout energeticEffectsLayout;
    protected LinearLayout relatedRecipeList;
    protected LinearLayout notesList;
    protected LinearLayout ingredientList;
    protected LinearLayout preparationList;
    protected Button register;

    /**
     * Set by the recipe call and read later by the attributes and category callbacks. It stays
     * null until the first successful response, and getRecipe returns it as it is.
     */
    protected Recipe recipe;

    /**
     * Covers the screen while the load chain runs; hideOverlay fades it out and then makes it
     * invisible.
     */
    private RelativeLayout loaderOverlay = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Inflate view
        view = inflater.inflate(R.layout.fragment_recipe_detail, container, false);

        //Get view elements
        titleText = view.findViewById(R.id.titleText);
        categoryText = view.findViewById(R.id.categoryText);
        pictureImage = view.findViewById(R.id.pictureImage);
        servesText = view.findViewById(R.id.servesText);
        preparationTime = view.findViewById(R.id.preparationTimeText);
        cookingTime = view.findViewById(R.id.cookingTimeText);
        energeticEffects = view.findViewById(R.id.energeticEffectsText);
        servesLayout = view.findViewById(R.id.servesLayout);
        preparationTimeLayout = view.findViewById(R.id.preparationTimeLayout);
        cookingTimeLayout = view.findViewById(R.id.cookingTimeLayout);
        energeticEffectsLayout = view.findViewById(R.id.energeticEffectsLayout);
        ingredientList = view.findViewById(R.id.ingredientList);
        preparationList = view.findViewById(R.id.preparationList);
        relatedRecipeList = view.findViewById(R.id.relatedRecipeList);
        notesList = view.findViewById(R.id.notesList);

        //Get and save reference to overlay
        loaderOverlay = view.findViewById(R.id.loaderOverlay);

        //Define register button and OnClick listener
        register = view.findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Open LoginActivity to register
                Intent intent = new Intent().setClass(view.getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        //Remove register button if the user is logged in
        if(MbbProperties.getInstance().user != null)
        {
            // The button is taken out of its parent rather than hidden, so it takes no space for a
            // logged-in user.
            ViewGroup parent = (ViewGroup) register.getParent();
            parent.removeView(register);
        }

        //Set the font
        Typeface type = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/MilasianCircaMedium.ttf");
        // Only the title gets the font from the app's assets, and the font is loaded again each
        // time the view is created.
        titleText.setTypeface(type);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            //Get id from extra parameters and get data
            int id = getArguments().getInt(RECIPE_ID, 1);
            // With arguments but no RECIPE_ID entry, getInt falls back to 1 and recipe 1 is
            // loaded. With no arguments at all, nothing is requested and the overlay stays.
            getRecipeData(id);
        }
    }

    /**
     * Starts the load chain: recipe, then its attributes, then a picture (the recipe's own, or
     * else its category's). The overlay is hidden only when a picture is set, the fetched
     * category has no picture, or a request fails.
     */
    public void getRecipeData(int id)
    {
        // Needs the fragment attached, because it reads getActivity(); calling it from onCreate
        // meets that.
        Call<Recipe> recipeCall = (new EndpointProvider(getActivity().getApplicationContext(), true)).recipes().view(id);

        recipeCall.enqueue(new Callback<Recipe>()
        {
            @Override
            public void onResponse(Call<Recipe> call, Response<Recipe> response)
            {
                // The user may have left the screen before the answer arrived
                if (getActivity() == null)
                {
                    return;
                }
                if (response.isSuccessful())
                {
                    recipe = response.body();
                    // A successful response with a null body leaves the screen unchanged and the
                    // overlay still shown.
                    if(recipe != null)
                    {
                        titleText.setText(recipe.getName());
                        if(recipe.getCategory() != null)
                        {
                            categoryText.setText(recipe.getCategory().getName());
                        }

                        // The attributes call starts before the remaining fields are filled. Its
                        // callback reads recipe, which is already assigned by this point.
                        getAttributesData(recipe.getId());

                        // A value counts as missing when it is null or the literal "---". Its
                        // whole row is then removed from the hierarchy rather than left blank, and
                        // the three rows below follow the same rule.
                        if(recipe.getServes() != null && !recipe.getServes().equals("---"))
                        {
                            servesText.setText(recipe.getServes());
                        }
                        else
                        {
                            //Remove layout from hierarchy
                            ViewGroup parent = (ViewGroup) servesLayout.getParent();
                            parent.removeView(servesLayout);
                        }

                        if(recipe.getPreparationTime() != null && !recipe.getPreparationTime().equals("---"))
                        {
                            preparationTime.setText(recipe.getPreparationTime());
                        }
                        else
                        {
                            //Remove layout from hierarchy
                            ViewGroup parent = (ViewGroup) preparationTimeLayout.getParent();
                            parent.removeView(preparationTimeLayout);
                        }

                        if(recipe.getCookingTime() != null &&  !recipe.getCookingTime().equals("---"))
                        {
                            cookingTime.setText(recipe.getCookingTime());
                        }
                        else
                        {
                            //Remove layout from hierarchy
                            ViewGroup parent = (ViewGroup) cookingTimeLayout.getParent();
                            parent.removeView(cookingTimeLayout);
                        }

                        if(recipe.getEnergeticEffects() != null &&  !recipe.getEnergeticEffects().equals("---"))
                        {
                            energeticEffects.setText(recipe.getEnergeticEffects());
                        }
                        else
                        {
                            //Remove layout from hierarchy
                            ViewGroup parent = (ViewGroup) energeticEffectsLayout.getParent();
                            parent.removeView(energeticEffectsLayout);
                        }

                        // Populate ingredientList
                        View ingredientView;
                        // Ingredients and preparation each arrive as one string with items
                        // separated by '|'. Each piece becomes one coloured row: the primary
                        // colour for ingredients and green for steps.
                        for (String item: tokens(recipe.getIngredients()))
                        {
                            ingredientView = new RecipeDetailListItem(getActivity().getBaseContext(), getResources().getColor(R.color.primary), item);
                            ingredientList.addView(ingredientView);
                        }

                        // Populate preparationList
                        View preparationView;
                        for (String step: tokens(recipe.getPreparation()))
                        {
                            preparationView = new RecipeDetailListItem(getActivity().getBaseContext(), getResources().getColor(R.color.green), step);
                            preparationList.addView(preparationView);
                        }

                        // Google Analytics-----------------------------------------------------------------------------------------------------------------------------------------------------------
                        MbbApplication application = (MbbApplication) getActivity().getApplication();
                        Tracker mTracker = application.getDefaultTracker();
                        // Sends one analytics event, labelled with the recipe name, for each
                        // recipe that loads.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Recipe")
                                .setLabel(recipe.getName())
                                .build());
                        // Google Analytics-----------------------------------------------------------------------------------------------------------------------------------------------------------
                    }
                }
                else
                {
                    // Both an error status and a network failure end in showLoadError, which hides
                    // the overlay; no further calls in the chain are made.
                    Log.d("FAIL", response.raw().toString());
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<Recipe> call, Throwable t) {
                Log.e("ERROR", t.toString());
                showLoadError();
            }
        });
    }

    public void getCategoryData(int id)
    {
        // Called only when the recipe has no picture, so that the category's picture can be used
        // instead.
        Call<Category> categoryCall = (new EndpointProvider(getActivity().getApplicationContext(), true)).categories().view(id);

        categoryCall.enqueue(new Callback<Category>()
        {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response)
            {
                // The user may have left the screen before the answer arrived
                if (getActivity() == null)
                {
                    return;
                }
                if (response.isSuccessful())
                {
                    Category category = response.body();

                    if(category != null)
                    {
                        // The fetched category replaces the one that came with the recipe, so
                        // later reads of recipe see the full category.
                        recipe.setCategory(category);

                        if (category.getPicture() != null)
                        {
                            // A category picture takes the same cache-or-download path as a recipe
                            // picture; a category without one ends the chain here.
                            setResource(category.getPicture().getFilename());
                        }
                        else
                        {
                            //Hide overlay
                            hideOverlay();
                        }
                    }
                }
                else
                {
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
     * Requests the attributes of the recipe with the given id. Only when that request succeeds
     * does the chain move on to the picture.
     */
    public void getAttributesData(int id)
    {
        // Filters
        Map<String, String> filters = new HashMap<>();
        // The id is sent as a string, so 42 becomes "42", together with a fixed EntityId filter.
        filters.put("RelatedId", id + "");
        filters.put("EntityId", "2");

        final AttributesEP attibutes = (new EndpointProvider(getActivity().getApplicationContext(), true)).attributes();
        Call<List<Attribute>> attributesCall = attibutes.list(filters);

        attributesCall.enqueue(new Callback<List<Attribute>>()
        {
            @Override
            public void onResponse(Call<List<Attribute>> call, Response<List<Attribute>> response)
            {
                // The user may have left the screen before the answer arrived
                if (getActivity() == null)
                {
                    return;
                }
                if (response.isSuccessful())
                {
                    List<Attribute> recieved = response.body();

                    // A null body skips the attribute sections, but the picture step below still
                    // runs.
                    if(recieved != null)
                    {
                        setAttibutes(recieved);
                    }

                    // The picture is chosen only after the attributes call succeeds; an error
                    // status or a failed attributes call hides the overlay in showLoadError.
                    if (recipe.getPicture() != null)
                    {
                        setResource(recipe.getPicture().getFilename());
                    }
                    else
                    {
                        //If the recipe came without resource, get its category and then its category resource
                        Category category = recipe.getCategory();
                        // With no picture and no category, no further call is made and the overlay
                        // is left in place.
                        if (category != null)
                        {
                            getCategoryData(category.getId());
                        }
                    }
                }
                else
                {
                    Log.d("FAIL", response.raw().toString());
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<List<Attribute>> call, Throwable t) {
                Log.e("ERROR", t.toString());
                showLoadError();
            }
        });
    }

    /**
     * Adds each attribute to its section, then removes the sections left without content.
     */
    public void setAttibutes(List<Attribute> list)
    {
        for(Attribute attribute: list)
        {
            // Only the aliases "recipe.related" and "recipe.note" are shown; attributes of any
            // other type are skipped.
            switch(attribute.getAttributeType().getAlias())
            {
                case "recipe.related":
                    // Related recipes appear as blue list rows with the attribute value as their
                    // text.
                    relatedRecipeList.addView(new RecipeDetailListItem(getActivity().getBaseContext(), getResources().getColor(R.color.blue), attribute.getValue()));
                    break;
                case "recipe.note":
                    // Each note becomes bold, centred, blue text that spans the width of the notes
                    // list.
                    TextView noteText = new TextView(getActivity().getBaseContext());
                    noteText.setText(attribute.getValue());
                    noteText.setGravity(Gravity.CENTER_HORIZONTAL);
                    noteText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    noteText.setTextColor(getResources().getColor(R.color.blue));
                    noteText.setTypeface(Typeface.DEFAULT_BOLD);
                    notesList.addView(noteText);
                    break;
            }
        }

        // The related list is removed when it holds one child or none, and the notes list only
        // when it is empty, so neither leaves an empty section.
        if(relatedRecipeList.getChildCount() <= 1)
        {
            ViewGroup parent = (ViewGroup) relatedRecipeList.getParent();
            parent.removeView(relatedRecipeList);
        }

        if(notesList.getChildCount() == 0)
        {
            ViewGroup parent = (ViewGroup) notesList.getParent();
            parent.removeView(notesList);
        }
    }

    /**
     * Shows a picture by filename, taken from the local store if it is there or else downloaded. A
     * null or empty filename does nothing and leaves the overlay shown.
     */
    public void setResource(String filename)
    {
        //Get picture if it exists
        if (filename != null && !filename.equals(""))
        {
            // Looks in the local store under "Pictures" first. A hit sets the picture and ends the
            // chain without any network access.
            Bitmap bitmap = ResourceManager.getStoredImage(getActivity().getApplicationContext(), "Pictures", filename);
            if(bitmap != null)
            {
                pictureImage.setImageBitmap(bitmap);

                //Hide overlay
                hideOverlay();
            }
            else
            {
                // The download URL is the storage_url string, a slash and the filename; "cake.jpg"
                // becomes storage_url + "/cake.jpg".
                String filepath = view.getContext().getString(R.string.storage_url) + "/" + filename;

                // Execute AsyncTask
                new AsyncTask<String, Void, Bitmap>()
                {
                    // Carries the filename from doInBackground to onPostExecute, where the
                    // downloaded bitmap is stored under it. execute passes the URL and the
                    // filename in that order, as params[0] and params[1].
                    String filename;

                    // Runs on a background thread. Any exception from opening or decoding the
                    // stream is logged and yields null, and try-with-resources closes the stream
                    // either way.
                    @Override
                    protected Bitmap doInBackground(String... params)
                    {
                        //Get parameters
                        String url = params[0];
                        filename = params[1];

                        Bitmap bitmap = null;
                        try (InputStream in = new URL(url).openStream())
                        {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (Exception e)
                        {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                        return bitmap;
                    }

                    // Runs on the main thread. The overlay is hidden whether or not the download
                    // worked, but the picture is set and stored only when a bitmap arrived and the
                    // fragment is still attached.
                    @Override
                    protected void onPostExecute(Bitmap result)
                    {
                        // A failed download leaves the default picture
                        if (result != null && getActivity() != null)
                        {
                            pictureImage.setImageBitmap(result);
                            ResourceManager.storeImage(result, getActivity().getApplicationContext(), "Pictures", filename);
                        }

                        //Hide overlay
                        hideOverlay();
                    }
                }.execute(filepath, filename);
            }
        }
    }

    protected ArrayList<String> tokens(String line)
    {
        ArrayList<String> list = new ArrayList<>();

        // split takes a regular expression, so the bar is escaped to match it literally.
        // "salt|pepper" gives two items, "a||b" gives "a", "" and "b", trailing empty pieces are
        // dropped, and "" gives one empty item.
        String[] tokens = line.split("\\|");
        for(String element: tokens)
        {
            list.add(element);
        }
        return list;
    }

    public Recipe getRecipe()
    {
        return recipe;
    }

    /**
     * On an error status or a failed call, while the fragment is still shown: a toast tells the
     * user and the overlay fades out.
     */
    private void showLoadError()
    {
        if (getActivity() != null)
        {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_load_error), Toast.LENGTH_LONG).show();
            hideOverlay();
        }
    }

    private void hideOverlay()
    {
        // Fades the overlay out over 500 ms, speeding up as it goes. The animation alone does not
        // change the overlay's visibility, so onAnimationEnd makes it invisible.
        final AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                loaderOverlay.setVisibility(View.INVISIBLE);
            }
        });
        loaderOverlay.setAnimation(alphaAnim);
        alphaAnim.start();
    }
}
