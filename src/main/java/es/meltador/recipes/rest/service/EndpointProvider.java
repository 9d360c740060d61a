/*
 * Builds a single Retrofit client and hands out typed API interfaces from it. The constructor
 * reads the base URL from the MbbProperties singleton, sets up Gson with an extra type adapter
 * factory for JSON conversion, and attaches a request interceptor built from the given context to
 * the OkHttp client. Each accessor creates a new proxy for its interface on every call, and all of
 * them share the same client, converter and interceptor.
 */
package es.meltador.recipes.rest.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.rest.ItemTypeAdapterFactory;
import es.meltador.recipes.rest.RequestInterceptor;
import es.meltador.recipes.rest.endpoint.AttributesEP;
import es.meltador.recipes.rest.endpoint.CategoriesEP;
import es.meltador.recipes.rest.endpoint.CountriesEP;
import es.meltador.recipes.rest.endpoint.LoginEP;
import es.meltador.recipes.rest.endpoint.PasswordEP;
import es.meltador.recipes.rest.endpoint.RecipesEP;
import es.meltador.recipes.rest.endpoint.UsersEP;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EndpointProvider {

    private Retrofit restClient;

    public EndpointProvider(Context context, boolean debugMode) {
        // Retrofit's builder rejects a base URL whose path does not end in a slash, so a badly
        // formed value here makes the constructor throw.
        String api_base_url = MbbProperties.getInstance().api_base_url;

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // This is registered as an application interceptor, so OkHttp runs it once per call, ahead
        // of its own retry and redirect handling.
        httpClient.addInterceptor(new RequestInterceptor(context));

        this.restClient = new Retrofit.Builder()
                .baseUrl(api_base_url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build();
    }

    /**
     * Retrofit.create checks the interface and returns a dynamic proxy, and the costly client
     * setup is done only once, in the constructor.
     */
    public CategoriesEP categories() {
        return restClient.create(CategoriesEP.class);
    }

    public RecipesEP recipes() {
        return restClient.create(RecipesEP.class);
    }

    public UsersEP users() {
        return restClient.create(UsersEP.class);
    }

    public LoginEP login() {
        return restClient.create(LoginEP.class);
    }

    public AttributesEP attributes() {
        return restClient.create(AttributesEP.class);
    }

    public CountriesEP countries() {
        return restClient.create(CountriesEP.class);
    }

    public PasswordEP password() {
        return restClient.create(PasswordEP.class);
    }

}
