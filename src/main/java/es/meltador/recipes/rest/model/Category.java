/*
 * Models a category that Gson maps to JSON keys, with an optional picture resource. Each
 * constructor calls the setters for a longer prefix of id, name, language and weight, and leaves
 * the remaining fields at their initial values.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("Id")
    private int id = 0;

    @SerializedName("Name")
    private String name = "";

    @SerializedName("Language")
    private String language = "";

    @SerializedName("Weight")
    private int weight = 0;

    /**
     * Unlike the other fields, picture has no initial value, so it stays null unless it is set or
     * present in the JSON, because no constructor assigns it.
     */
    @SerializedName("Picture")
    private Resource picture;

    public Category() {

    }

    public Category(int id) {
        setId(id);
    }

    public Category(int id, String name) {
        setId(id);
        setName(name);
    }

    public Category(int id, String name, String language) {
        setId(id);
        setName(name);
        setLanguage(language);
    }

    /**
     * For example, new Category(3, "Soups", "en", 10) fills all four fields, while new Category(3)
     * leaves name and language as empty strings and weight at 0.
     */
    public Category(int id, String name, String language, int weight) {
        setId(id);
        setName(name);
        setLanguage(language);
        setWeight(weight);
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
    public String getLanguage() {
        return language;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
    public int getWeight() {
        return weight;
    }

    public void setPicture(Resource picture) {
        this.picture = picture;
    }
    public Resource getPicture() {
        return picture;
    }
}
