/*
 * Builds one shared Retrofit instance lazily from the POST API prefix held by
 * DriveByFlutterDataHandler. It rewrites that prefix into a base URL and attaches an OkHttp client
 * that logs headers. The instance is cached in a static field, so the prefix must be set before
 * the first getClient call, and later changes to the prefix are not picked up.
 */
package app.renrelin.drivebyinventory.network;

import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServerClient {

    /**
     * Stays null until the first getClient call. After that call it is never reset.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            DriveByFlutterDataHandler dataHandler = DriveByFlutterDataHandler.getInstance();
            // replaceAll removes every match anywhere, e.g. "h:8001/mobile/renrelin/" becomes
            // "h:8000/". Retrofit rejects a base URL that does not end in "/".
            String url = dataHandler.postApiPrefix
                    .replaceAll("/mobile", "")
                    .replaceAll("/renrelin", "")
                    .replaceAll("8001", "8000");


            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getApiClient())
                    .build();
        }

        return retrofit;
    }


    /**
     * Builds a new client each time it is called. getClient calls it only when the Retrofit
     * instance is first created.
     */
    static OkHttpClient getApiClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The HEADERS level logs request and response lines and their headers, but not bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Keep the auth token out of the header log
        logging.redactHeader("Authorization");
        client.interceptors().add(logging);
        return client.build();
    }

}
