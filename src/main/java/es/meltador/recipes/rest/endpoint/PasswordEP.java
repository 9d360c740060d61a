/*
 * Password calls whose responses have no body to parse. One posts a User; the other puts a
 * Password to password/{id}.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Password;
import es.meltador.recipes.rest.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PasswordEP {

    @POST("password")
    public Call<Void> add(@Body User user);

    @PUT("password/{id}")
    public Call<Void> edit(@Path("id") int id, @Body Password password);
}
