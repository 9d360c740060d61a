/*
 * Login calls. Posting a User returns a Token, and login/{id} can be read as a User or deleted,
 * which returns a Token.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Token;
import es.meltador.recipes.rest.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginEP {

    @POST("login")
    public Call<Token> add(@Body User user);

    @GET("login/{id}")
    public Call<User> view(@Path("id") int id);

    @DELETE("login/{id}")
    public Call<Token> delete(@Path("id") int id);


}
