package app.renrelin.drivebyinventory.network;

import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client on postApiPrefix as Dart gives it. ApiServerClient rewrites the same prefix for
 * the tag-read service.
 */
public class ApiClient {

    /**
     * Built on first use and then reused, so a later change to postApiPrefix has no effect.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(DriveByFlutterDataHandler.getInstance().postApiPrefix)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(ApiServerClient.getApiClient())
                    .build();
        }

        return retrofit;
    }
}
