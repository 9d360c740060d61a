/*
 * Retrofit calls for the categories resource. Each returned Call does nothing until executed or
 * enqueued, and can run only once.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Category;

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

public interface CategoriesEP {

    @GET("categories")
    public Call<List<Category>> list(@QueryMap Map<String, String> queryMap);

    @GET("categories")
    public Call<List<Category>> list();

    /**
     * The id fills the path segment, so view(7) requests categories/7.
     */
    @GET("categories/{id}")
    public Call<Category> view(@Path("id") int id);

    @POST("categories")
    public Call<Category> add(@Body Category category);

    @PUT("categories/{id}")
    public Call<Category> edit(@Path("id") int id, @Body Category category);

    /**
     * The DELETE response body is parsed as a Category.
     */
    @DELETE("categories/{id}")
    public Call<Category> delete(@Path("id") int id);
}
