/*
 * Retrofit declaration of three HTTP calls. Two are POSTs that send a Gson JsonObject body to
 * fixed relative paths, and one is a GET whose address is given on each call. Every call carries
 * content type, device id, user id and Authorization as headers, and the POSTs also send a vehicle
 * id. Each response comes back as a raw ResponseBody for the caller to parse.
 */
package app.renrelin.drivebyinventory.network;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * replacing that path.
     */
    @POST("api/v1/rfidtagreads/")
    Call<ResponseBody> sendDriveByMessage(@Header("Content-Type") String contentType,
                                          @Header("X-FourKitesDeviceId") String deviceId,
                                          @Header("X-FourKitesUserId") String userId,
                                          @Header("X-FourKitesVehicleId") String vehicleId,
                                          @Header("Authorization") String token,
                                          @Body JsonObject driveByMessagePayload);

    /**
     * Takes the same headers and body type as sendDriveByMessage; only the path differs.
     */
    @POST("inventory/api/submitDriveByInventory")
    Call<ResponseBody> sendProcessedMessage(@Header("Content-Type") String contentType,
                                            @Header("X-FourKitesDeviceId") String deviceId,
                                            @Header("X-FourKitesUserId") String userId,
                                            @Header("X-FourKitesVehicleId") String vehicleId,
                                            @Header("Authorization") String token,
                                            @Body JsonObject driveByMessagePayload);

    @GET
    Call<ResponseBody> getAllEquipments(@Url String url,
                                        @Header("Content-Type") String contentType,
                                        @Header("X-FourKitesDeviceId") String deviceId,
                                        @Header("X-FourKitesUserId") String userId,
                                        @Header("Authorization") String token);
}
