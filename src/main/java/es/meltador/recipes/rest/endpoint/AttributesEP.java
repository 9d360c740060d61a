/*
 * Retrofit description of the attributes resource: list, fetch, create, replace and delete calls.
 * Paths resolve against the client's base URL, and bodies go through its converter.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Attribute;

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

public interface AttributesEP {

    /**
     * Each map entry becomes a query parameter, so {"page":"2"} gives GET attributes?page=2.
     */
    @GET("attributes")
    public Call<List<Attribute>> list(@QueryMap Map<String, String> queryMap);

    @GET("attributes")
    public Call<List<Attribute>> list();

    @GET("attributes/{id}")
    public Call<Attribute> view(@Path("id") int id);

    @POST("attributes")
    public Call<Attribute> add(@Body Attribute attribute);

    @PUT("attributes/{id}")
    public Call<Attribute> edit(@Path("id") int id, @Body Attribute attribute);

    @DELETE("attributes/{id}")
    public Call<Attribute> delete(@Path("id") int id);
}
