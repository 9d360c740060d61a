/*
 * Checks two parts of the REST layer against fixed inputs. First, a Gson built with
 * ItemTypeAdapterFactory must unwrap a top-level data member only when it holds an object or an
 * array. Second, RequestInterceptor must stamp each request with a Token header taken from the
 * MbbProperties singleton and a Cache-Control header chosen by connectivity. That test chains a
 * second interceptor that records the request and answers it itself, so no network is used.
 */
package es.meltador.recipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import es.meltador.recipes.rest.ItemTypeAdapterFactory;
import es.meltador.recipes.rest.RequestInterceptor;
import es.meltador.recipes.rest.model.Category;
import es.meltador.recipes.rest.model.Token;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules every request and response rests on. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();

    @Test
    public void dataWrapperIsUnwrappedOnlyForObjectsAndArrays() {
        // The object under data is read as the Category itself, so its Name, Sopas, comes back.
        assertEquals("Sopas", gson.fromJson("{\"data\":{\"Id\":2,\"Name\":\"Sopas\"}}", Category.class).getName());

        // An array under data becomes the list, and its second element carries Id 3.
        List<Category> list = gson.fromJson("{\"data\":[{\"Id\":1},{\"Id\":3}]}", new TypeToken<List<Category>>() { }.getType());
        assertEquals(3, list.get(1).getId());

        // With a string under data nothing is unwrapped, and Token is read from the top-level
        // object.
        assertEquals("abc", gson.fromJson("{\"data\":\"x\",\"Token\":\"abc\"}", Token.class).getToken());
    }

    @Test
    public void everyRequestCarriesTheCurrentTokenAndCacheControl() throws Exception {
        final Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor(RuntimeEnvironment.getApplication()))
                .addInterceptor(chain -> {
                    // Added after RequestInterceptor, this lambda sees the request as that
                    // interceptor left it and returns a canned 200 with an empty body instead of
                    // going to the network.
                    sent[0] = chain.request();
                    return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();
        Request request = new Request.Builder().url("http://localhost/categories").build();

        MbbProperties.getInstance().token = null;
        client.newCall(request).execute();
        // With no token, the header is expected to be present and empty rather than absent.
        assertEquals("", sent[0].header("Token"));
        assertEquals("public, max-age=60", sent[0].header("Cache-Control"));

        Token token = new Token();
        token.setToken("abc");
        MbbProperties.getInstance().token = token;
        client.newCall(request).execute();
        assertEquals("abc", sent[0].header("Token"));
        // MbbProperties is a process-wide singleton, so the token is reset here to keep it from
        // leaking into later tests.
        MbbProperties.getInstance().token = null;

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the interceptor take its offline path, which should
        // ask only for cached answers.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.newCall(request).execute();
        assertEquals("public, only-if-cached, max-stale=2419200", sent[0].header("Cache-Control"));
    }
}
