/*
 * Builds the rows of a country list. The base ArrayAdapter holds the same list and is told which
 * text view in the row layout shows an item. The overridden getView inflates each row itself,
 * colors the title and logs the title it shows, tagged with the adapter's class name.
 */
package es.meltador.recipes.layout.item;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.meltador.recipes.R;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter<CountryListItem> {

    private final Context context;
    private final ArrayList<CountryListItem> modelsArrayList;

    public CountryAdapter(Context context,
                          ArrayList<CountryListItem> modelsArrayList) {

        // Unlike the sibling adapters, this passes R.id.title. Views that ArrayAdapter builds
        // itself, such as drop-down rows, then write the item's toString into that text view
        // instead of treating the whole row as one text view.
        super(context, R.layout.country_list_item, R.id.title, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.country_list_item, parent, false);
        // 3. Get title view from the rowView
        TextView titleText = rowView.findViewById(R.id.title);
        // 4. Set the text for textView
        titleText.setTextColor(context.getResources().getColor(R.color.lightText));
        String title = modelsArrayList.get(position).getTitle();
        // Joining with an empty string turns a null title into the text "null", so the log call
        // always gets a string.
        Log.d(this.getClass().getSimpleName(), ""+title);
        titleText.setText(title);
        // 5. return rowView
        return rowView;
    }

}
