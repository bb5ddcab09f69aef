/*
 * Builds Retrofit instances for the service's REST calls in two variants: one adds a bearer token
 * and JSON headers, and one leaves requests as they are. Each call creates a fresh OkHttp client
 * with 10-second connect and write timeouts and a 30-second read timeout. Each client runs a
 * header interceptor before a basic logging interceptor, and each Retrofit registers a string
 * converter ahead of the Gson converter. API interfaces created from the returned Retrofit resolve
 * their paths against the fixed base URL unless they give a full URL.
 */
package com.calrivo.servicenow.api;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    /**
     * A null or empty token gives requests with no Authorization header, but the JSON Accept and
     * Content-Type headers are set either way. The token is captured when the client is built, so
     * a new instance is needed after it changes.
     */
    public static Retrofit getInitializedRestAdapter(final String accessToken) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Headers and bodies carry tokens and credentials, so they are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder builder = original.newBuilder();
                if (!TextUtils.isEmpty(accessToken)) {
                    // header() replaces any Authorization value already on the request; for
                    // example, token "abc" is sent as "Bearer abc".
                    builder.header("Authorization", String.format("Bearer %s", accessToken));
                }
                builder.header("Accept", "application/json");
                builder.header("Content-Type", "application/json");
                // The rebuilt request keeps the original method and body, so a POST stays a POST
                // with its payload.
                builder.method(original.method(), original.body());
                Request request = builder.build();
                try {
                    return chain.proceed(request);
                } catch (IOException e) {
                    // Passed on, so the call fails with it and the caller reports a failure.
                    e.printStackTrace();
                    throw e;
                }

            }
        };
        httpClient.interceptors().add(interceptor);
        // Logging is added after the header interceptor, so it runs on the request once the
        // headers are set.
        httpClient.interceptors().add(logging);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://instance.example/")
                .client(client)
                .addConverterFactory(new GsonStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Uses the same timeouts, logging and converters as the method above, but its interceptor only
     * rebuilds the request unchanged. No Authorization, Accept or Content-Type header is added
     * here.
     */
    public static Retrofit getInitializedRestAdapterWithOutAuthorizationHeader() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Headers and bodies carry tokens and credentials, so they are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder builder = original.newBuilder();
                builder.method(original.method(), original.body());
                Request request = builder.build();
                try {
                    return chain.proceed(request);
                } catch (IOException e) {
                    // Passed on, so the call fails with it and the caller reports a failure.
                    e.printStackTrace();
                    throw e;
                }

            }
        };
        httpClient.interceptors().add(interceptor);
        httpClient.interceptors().add(logging);
        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://instance.example/")
                .client(client)
                .addConverterFactory(new GsonStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }
}
