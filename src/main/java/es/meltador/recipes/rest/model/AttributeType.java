/*
 * Gson model carrying one attribute type's alias, mapped to the JSON key "Alias".
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class AttributeType {

    @SerializedName("Alias")
    private String alias;

    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getAlias() {
        return alias;
    }
}
