/*
 * Retrofit calls for users: list, view, add, edit and delete, each with a User body or result.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.User;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UsersEP {

    @GET("users")
    public Call<List<User>> list(@QueryMap Map<String, String> queryMap);

    @GET("users")
    public Call<List<User>> list();

    @GET("users/{id}")
    public Call<User> view(@Path("id") int id);

    /**
     * Posts a User to users and parses the reply as a User.
     */
    @POST("users")
    public Call<User> add(@Body User user);

    @PUT("users/{id}")
    public Call<User> edit(@Path("id") int id, @Body User user);

    @DELETE("users/{id}")
    public Call<User> delete(@Path("id") int id);
}
