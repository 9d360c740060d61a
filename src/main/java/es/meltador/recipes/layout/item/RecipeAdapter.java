/*
 * Builds recipe list rows from a list held both here and by the base ArrayAdapter. Each row shows
 * the item's title in the light text color, and its icon stays visible only when the item's recipe
 * is marked favorite.
 */
package es.meltador.recipes.layout.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.meltador.recipes.R;

import java.util.ArrayList;

public class RecipeAdapter extends ArrayAdapter<RecipeListItem> {

    private final Context context;
    private final ArrayList<RecipeListItem> modelsArrayList;

    public RecipeAdapter(Context context,
                         ArrayList<RecipeListItem> modelsArrayList) {

        super(context, R.layout.recipe_list_item, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.recipe_list_item, parent,
                false);

        // 3. Get icon,title views from the rowView
        TextView titleText = rowView.findViewById(R.id.title);
        ImageView imgView = rowView.findViewById(R.id.icon);

        // 4. Set the text for textView
        titleText.setTextColor(context.getResources().getColor(R.color.lightText));
        titleText.setText(modelsArrayList.get(position).getTitle());
        // Setting alpha to zero hides the icon but keeps its space in the row. Each row is freshly
        // inflated, so a favorite keeps the layout's own alpha and a hidden state never carries
        // over to another position.
        if (modelsArrayList.get(position).getRecipe().getIsFavorite() == false) {
            imgView.setAlpha(0f);
        }

        // 5. return rowView
        return rowView;
    }
}
