/*
 * Turns category items into list rows. The base ArrayAdapter gets the same list, so it supplies
 * the row count and the items. getView builds each row by inflating the category row layout and
 * filling its title view with the item's title in the light text color.
 */
package es.meltador.recipes.layout.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.meltador.recipes.R;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryListItem> {

    private final Context context;
    private final ArrayList<CategoryListItem> modelsArrayList;

    public CategoryAdapter(Context context,
                           ArrayList<CategoryListItem> modelsArrayList) {

        super(context, R.layout.category_list_item, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    /**
     * A new row is inflated on each call. Parent is used only for layout parameters, and attach is
     * false because the list adds the row itself. Position must index modelsArrayList, or get
     * throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.category_list_item, parent,
                false);

        // 3. Get title view from the rowView
        TextView titleText = rowView.findViewById(R.id.title);

        // 4. Set the text for textView
        titleText.setTextColor(context.getResources().getColor(R.color.lightText));
        titleText.setText(modelsArrayList.get(position).getTitle());

        // 5. return rowView
        return rowView;
    }
}
