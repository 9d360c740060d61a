/*
 * Retrofit calls for the resources endpoint: one method per HTTP verb, plus a filtered and an
 * unfiltered list.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Resource;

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

public interface ResourcesEP {

    /**
     * Retrofit throws IllegalArgumentException for a null map, or for a null key or value in it.
     */
    @GET("resources")
    public Call<List<Resource>> list(@QueryMap Map<String, String> queryMap);

    @GET("resources")
    public Call<List<Resource>> list();

    @GET("resources/{id}")
    public Call<Resource> view(@Path("id") int id);

    @POST("resources")
    public Call<Resource> add(@Body Resource resource);

    @PUT("resources/{id}")
    public Call<Resource> edit(@Path("id") int id, @Body Resource resource);

    @DELETE("resources/{id}")
    public Call<Resource> delete(@Path("id") int id);
}
