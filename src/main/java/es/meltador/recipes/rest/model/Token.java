/*
 * Gson model wrapping a token string under the JSON key "Token"; a login leaves one in
 * MbbProperties.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Token {

    @SerializedName("Token")
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
    public String getToken() {
        return token;
    }
}
