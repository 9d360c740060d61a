/*
 * Retrofit calls for the countries resource: the same list, view, add, edit and delete set, with a
 * Country body and result.
 */
package es.meltador.recipes.rest.endpoint;

import es.meltador.recipes.rest.model.Country;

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

public interface CountriesEP {

    @GET("countries")
    public Call<List<Country>> list(@QueryMap Map<String, String> queryMap);

    @GET("countries")
    public Call<List<Country>> list();

    @GET("countries/{id}")
    public Call<Country> view(@Path("id") int id);

    @POST("countries")
    public Call<Country> add(@Body Country country);

    /**
     * The whole Country goes as the PUT body to countries/{id}, and the id in the path selects the
     * record.
     */
    @PUT("countries/{id}")
    public Call<Country> edit(@Path("id") int id, @Body Country country);

    @DELETE("countries/{id}")
    public Call<Country> delete(@Path("id") int id);
}
