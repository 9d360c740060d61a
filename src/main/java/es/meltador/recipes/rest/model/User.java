/*
 * Gson model of a user, mapped to capitalised JSON keys, with Country nested as its own object.
 * RegisterActivity fills every field except Id, which keeps the int default 0 on a new user. The
 * same JSON shape is what the tests write to preferences under "UserJson" as the remembered user.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("Id")
    private int id;

    @SerializedName("Email")
    private String email;

    @SerializedName("Password")
    private String password;

    @SerializedName("Name")
    private String name;

    @SerializedName("City")
    private String city;

    @SerializedName("Country")
    private Country country;

    @SerializedName("IsStudent")
    private boolean isStudent;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        return city;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
    public Country getCountry() {
        return country;
    }

    public void setIsStudent(boolean isStudent) {
        this.isStudent = isStudent;
    }
    /**
     * Named getIsStudent rather than isStudent; Gson reads and writes the field itself, so only
     * Java callers depend on this name.
     */
    public boolean getIsStudent() {
        return isStudent;
    }
}
