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

/**
 * Shows each user menu entry's title with its icon in a row of R.layout.user_list_item.
 */
public class UserAdapter extends ArrayAdapter<UserListItem> {

    private final Context context;
    private final ArrayList<UserListItem> modelsArrayList;

    public UserAdapter(Context context,
                         ArrayList<UserListItem> modelsArrayList) {

        super(context, R.layout.user_list_item, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    /**
     * A new row is inflated on every call, so no view state is shared between positions.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.user_list_item, parent,
                false);

        // 3. Get icon,title views from the rowView
        ImageView imgView = rowView.findViewById(R.id.icon);
        TextView titleText = rowView.findViewById(R.id.title);

        // 4. Set the text for textView
        titleText.setTextColor(context.getResources().getColor(R.color.lightText));
        // getIcon() must return a drawable resource id, since setImageResource expects one.
        imgView.setImageResource(modelsArrayList.get(position).getIcon());
        titleText.setText(modelsArrayList.get(position).getTitle());

        // 5. return rowView
        return rowView;
    }
}
