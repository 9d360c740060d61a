/*
 * An OkHttp interceptor that rewrites each outgoing request before passing it down the chain. It
 * sets a Cache-Control header, chosen by whether a network is connected. It then attaches whatever
 * token the shared MbbProperties instance holds at that moment.
 */
package es.meltador.recipes.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.rest.model.Token;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    private Context context;

    public RequestInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Token token = MbbProperties.getInstance().token;
        Request request = chain.request();

        // With no stored token, the header is still sent with an empty value.
        String tokenString = token != null ? token.getToken() : "";


        int maxAge = 60; // read from cache for 60 seconds
        // 60*60*24*28 = 2,419,200 seconds. Offline, only-if-cached lets OkHttp's cache serve an
        // entry up to that stale; with no usable entry, OkHttp answers 504 without using the
        // network.
        int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
        if (isNetworkAvailable()) {
            request = request.newBuilder().header("Cache-Control", "public, max-age=" + maxAge).build();
        } else {
            request = request.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
        }

        // addHeader appends rather than replaces, so a request that already has a Token header
        // goes out with both.
        request = request.newBuilder().addHeader("Token", tokenString).build();
        return chain.proceed(request);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
