/*
 * Retrofit calls for the recipes resource. Lists bind as List<Recipe>; single reads and writes
 * bind as one Recipe.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Recipe;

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

public interface RecipesEP {

    @GET("recipes")
    public Call<List<Recipe>> list(@QueryMap Map<String, String> queryMap);

    /**
     * With no arguments, list sends GET recipes with no query parameters.
     */
    @GET("recipes")
    public Call<List<Recipe>> list();

    @GET("recipes/{id}")
    public Call<Recipe> view(@Path("id") int id);

    @POST("recipes")
    public Call<Recipe> add(@Body Recipe recipe);

    @PUT("recipes/{id}")
    public Call<Recipe> edit(@Path("id") int id, @Body Recipe recipe);

    @DELETE("recipes/{id}")
    public Call<Recipe> delete(@Path("id") int id);


}
