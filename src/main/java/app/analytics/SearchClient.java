/*
 * Builds, when the class loads, the Retrofit service for the search API, with Gson conversion and
 * an OkHttp client carrying a logging interceptor. The static block runs after the fields above
 * it, so logging and httpClient already exist when retrofit() reads them. Moving it above them
 * would leave both null.
 */
package app.analytics;

import com.google.gson.Gson;

import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.search.SearchApi;

public final class SearchClient {
    public static final String BASE_URL = "https://search.service.example/v2/";
    public static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    public static final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    public static final String PUBLIC = "YOUR_SEARCH_API_KEY";
    public static final String AUTH = "Authorization: " + PUBLIC;

    public static final SearchApi searchService;

    public static final Retrofit retrofit() {
        HttpLoggingInterceptor logging = SearchClient.logging;

        HttpLoggingInterceptor.Level level = StringsKt.equals("release", "debug", true) ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE;
        logging.setLevel(level);
        OkHttpClient.Builder httpClient = SearchClient.httpClient;
        // The builder is static and shared, so each call to retrofit() appends one more
        // interceptor.
        httpClient.addInterceptor(logging);
        Retrofit.Builder builder = new Retrofit.Builder();
        // A sticky.search.url system property overrides the default. Retrofit rejects a base URL
        // whose path does not end in "/".
        builder.baseUrl(System.getProperty("sticky.search.url", BASE_URL));
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));

        builder.client(httpClient.build());
        return builder.build();
    }

    public static final SearchApi getSearchService() {
        return SearchClient.searchService;
    }

    static {
        searchService = retrofit().create(SearchApi.class);
    }
}
