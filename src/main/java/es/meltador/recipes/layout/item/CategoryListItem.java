package es.meltador.recipes.layout.item;

import es.meltador.recipes.rest.model.Category;

/**
 * Pairs the text shown in a list with the Category it stands for.
 */
public class CategoryListItem {
    private String title;
    private Category category;

    public CategoryListItem(String title, Category category) {
        this.title = title;
        this.category = category;
    }

    public String getTitle(){
        return title;
    }
    public Category getCategory() {
        return category;
    }
}
