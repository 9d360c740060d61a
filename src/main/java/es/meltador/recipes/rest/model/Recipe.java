/*
 * Models a recipe carried as JSON through Gson, nesting a Category and a picture Resource beside
 * free-text fields. Serves and both times are kept as strings, so no parsing or unit handling
 * happens here. Constructors set only the id and optionally the name, and everything else arrives
 * through setters or deserialization.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Recipe {

    @SerializedName("Id")
    private int id = 0;

    @SerializedName("Name")
    private String name = "";

    /**
     * Picture and category start as null, unlike the string fields, which start empty, so readers
     * of these two must allow for null.
     */
    @SerializedName("Picture")
    private Resource picture;

    @SerializedName("Category")
    private Category category;

    @SerializedName("Serves")
    private String serves = "";

    @SerializedName("PreparationTime")
    private String preparationTime = "";

    @SerializedName("CookingTime")
    private String cookingTime = "";

    @SerializedName("EnergeticEffects")
    private String energeticEffects = "";

    @SerializedName("Ingredients")
    private String ingredients = "";

    /**
     * The field name is singular but the JSON key is Preparations, so the field can be renamed as
     * long as the annotation value is kept.
     */
    @SerializedName("Preparations")
    private String preparation = "";

    /**
     * Starts false, so a recipe built through the constructor that never receives IsFavorite
     * counts as not a favourite.
     */
    @SerializedName("IsFavorite")
    private boolean isFavorite = false;

    public Recipe() {
    }

    public Recipe(int id) {
        setId(id);
    }

    public Recipe(int id, String name) {
        setId(id);
        setName(name);
    }


    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(Resource picture) {
        this.picture = picture;
    }
    public Resource getPicture() {
        return picture;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
    public Category getCategory() {
        return category;
    }

    public void setServes(String serves) {
        this.serves = serves;
    }
    public String getServes() {
        return serves;
    }

    public void setPreparationTime(String preparationTime) {
        this.preparationTime = preparationTime;
    }
    public String getPreparationTime() {
        return preparationTime;
    }

    public void setCookingTime(String cookingTime) {
        this.cookingTime = cookingTime;
    }
    public String getCookingTime() {
        return cookingTime;
    }

    public void setEnergeticEffects(String energeticEffects) {
        this.energeticEffects = energeticEffects;
    }
    public String getEnergeticEffects() {
        return energeticEffects;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }
    public String getIngredients() {
        return ingredients;
    }

    public void setPreparation(String preparation) {
        this.preparation = preparation;
    }
    public String getPreparation() {
        return preparation;
    }

    /**
     * Both accessors keep the Is prefix, as setIsFavorite and getIsFavorite, so code that expects
     * a bean-style isFavorite() getter will not find one.
     */
    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }
}
