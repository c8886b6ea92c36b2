/*
 * Creates the Retrofit ApiService for the sticker API at class load, with Gson conversion and a
 * shared OkHttp builder that carries a logging interceptor. Field order matters: the static block
 * near the end runs after logging and httpClient are set. getApiService returns the instance made
 * there.
 */
package app.analytics;

import com.google.gson.Gson;

import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.data.remote.ApiService;

public final class StickerApiClient {
    public static final String BASE_URL = "https://api.service.example";
    public static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    public static final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    public static final String PUBLIC = "YOUR_API_KEY";

    public static final String API_AUTH = "Authorization: " + PUBLIC;

    public static final ApiService apiService;

    public static final Retrofit retrofit() {
        HttpLoggingInterceptor logging = StickerApiClient.logging;
        HttpLoggingInterceptor.Level level = StringsKt.equals("release", "debug", true) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        logging.setLevel(level);
        OkHttpClient.Builder httpClient = StickerApiClient.httpClient;
        // Every extra call to retrofit() stacks another logging interceptor onto clients built
        // from this static builder.
        httpClient.addInterceptor(logging);
        Retrofit.Builder builder = new Retrofit.Builder();
        // The sticky.api.url system property, when set, replaces BASE_URL. The host-only default
        // is accepted without a trailing slash.
        builder.baseUrl(System.getProperty("sticky.api.url", BASE_URL));
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        builder.client(httpClient.build());
        return builder.build();
    }

    public static final ApiService getApiService() {
        return StickerApiClient.apiService;
    }

    static {
        apiService = retrofit().create(ApiService.class);
    }
}
