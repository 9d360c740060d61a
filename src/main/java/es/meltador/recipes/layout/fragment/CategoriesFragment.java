/*
 * Shows the categories from the categories list call in a ListView and opens RecipeListActivity
 * for the tapped one. onCreate starts the request, and onCreateView inflates the layout and keeps
 * the list and the loading overlay. The Retrofit callback then fills the list. Each outcome fades
 * the overlay out: items, an empty list, an error status or a network failure, the last two
 * through showLoadError with an error toast.
 */
package es.meltador.recipes.layout.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.meltador.recipes.R;
import es.meltador.recipes.layout.activity.RecipeListActivity;
import es.meltador.recipes.layout.item.CategoryAdapter;
import es.meltador.recipes.layout.item.CategoryListItem;
import es.meltador.recipes.rest.model.Category;
import es.meltador.recipes.rest.service.EndpointProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 */
public class CategoriesFragment extends Fragment
{
    /**
     * Root of the inflated layout; processItemClick takes its context to build the intent.
     */
    private View view;
    private ListView listView;
    /**
     * Covers the list until the categories call ends; hideOverlay fades it out and then makes it
     * invisible.
     */
    private RelativeLayout loaderOverlay = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_categories, container, false);

        // Get the ListView
        listView = view.findViewById(R.id.listView);

        // Create and register the OnItemClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter holds CategoryListItem objects, so the row's item is cast back to
                // reach the wrapped Category and its id.
                CategoryListItem categoryItem = (CategoryListItem)parent.getAdapter().getItem(position);
                processItemClick(categoryItem.getCategory().getId());
            }
        });

        //Get and save reference to overlay
        loaderOverlay = view.findViewById(R.id.loaderOverlay);

        return view;
    }

    private void processItemClick(int id)
    {
        // Pass parameter to RecipeListActivity intent
        Intent intent = new Intent().setClass(view.getContext(), RecipeListActivity.class);
        // The id travels as the int extra "category_id"; for a category with id 7 the intent
        // carries category_id=7.
        intent.putExtra("category_id", id);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The request starts here, before onCreateView has run. The callback uses listView and
        // loaderOverlay, so it depends on the view existing by the time the answer arrives.
        getCategoriesData();
    }

    public void getCategoriesData()
    {
        // Filters handed to the list call: ascending order by Weight, at most 1000 categories,
        // language "es".
        Map<String,String> filters = new HashMap<String, String>();

        filters.put("Order", "asc");
        filters.put("By", "Weight");
        filters.put("Limit", "1000");
        filters.put("Language", "es");

        // A new EndpointProvider is built for each load and is given the application context
        // rather than the activity.
        Call<List<Category>> listCall = (new EndpointProvider(getActivity().getApplicationContext(), true)).categories().list(filters);

        // Retrofit runs the call off the main thread and on Android delivers onResponse and
        // onFailure on the main thread, which lets them touch views directly.
        listCall.enqueue(new Callback<List<Category>>()
        {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response)
            {
                // The user may have left the screen before the answer arrived
                if (getActivity() == null)
                {
                    return;
                }
                if (response.isSuccessful())
                {
                    ArrayList<CategoryListItem> data = new ArrayList<>();
                    List<Category> recieved = response.body();

                    // An empty list leaves the ListView without an adapter and only shows a toast.
                    // The overlay is hidden in both cases, and by showLoadError on an error status
                    // or a failed call.
                    if(recieved.size() > 0)
                    {
                        // Each Category becomes one row labelled with its name, in the order the
                        // server returned them.
                        for(Category category: recieved)
                        {
                            data.add(new CategoryListItem(category.getName(), category));
                        }
                        CategoryAdapter adapter = new CategoryAdapter(getActivity().getApplicationContext(), data);
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_category_list_empty), Toast.LENGTH_LONG).show();
                    }

                    //Hide overlay
                    hideOverlay();
                }
                else
                {
                    // An error status such as 404 or 500 is logged with the raw response and then
                    // reported like a network failure.
                    Log.d("FAIL", response.raw().toString());
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.e("ERROR", t.toString());
                showLoadError();
            }
        });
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
        // Goes from fully opaque to transparent over 500 ms, speeding up towards the end.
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
                // The alpha animation only changes how the overlay is drawn, so the overlay is
                // made invisible here to stay hidden once the animation is over.
                loaderOverlay.setVisibility(View.INVISIBLE);
            }
        });
        // Attaching the animation to the overlay and starting it makes it run from the overlay's
        // next draw.
        loaderOverlay.setAnimation(alphaAnim);
        alphaAnim.start();
    }
}
