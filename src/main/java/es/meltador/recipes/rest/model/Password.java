/*
 * Gson model pairing a password with a new one, mapped to the JSON keys "Password" and
 * "NewPassword"; both are plain strings and either may be left null.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Password {

    @SerializedName("Password")
    private String password;

    @SerializedName("NewPassword")
    private String newPassword;

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
    public String getNewPassword() {
        return newPassword;
    }
}
