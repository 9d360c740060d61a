package es.meltador.recipes.layout.item;

import es.meltador.recipes.rest.model.Recipe;

/**
 * Pairs the text shown in a list with the Recipe it stands for.
 */
public class RecipeListItem {
    private String title;
    private Recipe recipe;

    public RecipeListItem(String title, Recipe recipe) {
        this.title = title;
        this.recipe = recipe;
    }

    public String getTitle(){
        return title;
    }
    public Recipe getRecipe() {
        return recipe;
    }
}
