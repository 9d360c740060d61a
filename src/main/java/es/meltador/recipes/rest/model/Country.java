/*
 * Gson model of a country, mapped to the JSON keys "Id" and "Name"; RegisterActivity sends it
 * nested inside a User.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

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
}
