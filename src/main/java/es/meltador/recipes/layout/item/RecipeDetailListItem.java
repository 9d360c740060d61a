/*
 * A row view that inflates its own layout into itself and shows a text beside an icon text view
 * tinted with a given color int.
 */
package es.meltador.recipes.layout.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.meltador.recipes.R;

public class RecipeDetailListItem extends RelativeLayout {

    private TextView iconView;
    private TextView textView;

    public RecipeDetailListItem(Context context, int iconColor, String text) {
        super(context);

        // Using this as root attaches the layout's children here, so the lookups below must follow
        // it.
        inflate(getContext(), R.layout.recipe_detail_list_item, this);

        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        iconView.setTextColor(iconColor);
        textView.setText(text);
    }

}
