/*
 * Wraps the network work of the drive-by inventory feature: a connectivity check, two Retrofit
 * posts of RFID read data, and an equipment fetch whose results are merged into
 * DriveByFlutterDataHandler. All state is static: the context given to initialize, plus three
 * timestamps and a flag that decide whether the next equipment fetch asks for everything or only
 * for changes since the last sync. Request headers come from the JSON string postApiHeaders on
 * DriveByFlutterDataHandler, which is parsed again on every call. Requests are queued with
 * enqueue, so each method returns before its result arrives, and outcomes are logged and forwarded
 * to Flutter through sendResult.
 */
package app.renrelin.drivebyinventory.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.renrelin.drivebyinventory.domain.AllEquipmentResponseConverter;
import app.renrelin.drivebyinventory.domain.DriveByMessage;
import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.domain.EquipmentResponse;
import app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage;
import app.renrelin.drivebyinventory.network.ApiClient;
import app.renrelin.drivebyinventory.network.ApiInterface;
import app.renrelin.drivebyinventory.network.ApiServerClient;
import app.renrelin.nearestlocation.NearestLocationUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.apache.commons.lang.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkUtils {
    /**
     * Singleton holder; the instance carries no fields of its own, and creating it only matters
     * because the constructor stores the context used by isNetworkAvailable.
     */
    private static NetworkUtils networkUtils;
    @SuppressLint("StaticFieldLeak")
    private static Context applicationContext;
    public static final String TAG = NetworkUtils.class.getSimpleName();
    /**
     * Time of the last successful equipment fetch, full or incremental; formatted into
     * lastSyncTime for incremental requests.
     */
    private static Date lastEquipmentSync;
    /**
     * Time of the last successful full fetch; incremental fetches are allowed only while this is
     * under an hour old.
     */
    private static Date lastEquipmentRefresh;
    /**
     * Stamp taken when a fetch is queued, copied into the two fields above only when that fetch
     * succeeds.
     */
    private static Date currentEquipmentSync;
    /**
     * Set when the request is built and read again in the response callback to decide whether the
     * local equipment map is cleared first; starts true so the first fetch is a full one.
     */
    private static Boolean refreshAllEquipment = true;

    /**
     * Private so that initialize is the only way in.
     */
    private NetworkUtils(Context context) {
        applicationContext = context;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the first non-null context wins
     * and later calls are ignored.
     */
    public static synchronized void initialize(Context c) {
        if (c == null) {
            throw new NullPointerException("Provided application context is null");
        }
        if (networkUtils == null) {
            networkUtils = new NetworkUtils(c);
        }
    }

    /**
     * Fails fast with a NullPointerException carrying the message below when initialize has not
     * run yet.
     */
    public static NetworkUtils getInstance() {
        return Objects.requireNonNull(
                networkUtils,
                "Please call initialize() before getting the instance."
        );
    }




    /**
     * Returns false without logging when initialize has not run. On API 29+ only the cellular,
     * Wi-Fi or Ethernet transport on the active network counts, and those true results are not
     * logged; older versions rely on NetworkInfo.isConnected.
     */
    public static Boolean isNetworkAvailable() {
        if (applicationContext == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network nw = connectivityManager.getActiveNetwork();
                NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
                // A null capabilities object means no usable active network and falls through to
                // the false result at the end.
                if(actNw != null) {
                    if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Log.i("update_status", "Network is available : true");
                        sendResult("update_status: Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_status", "" + e.getMessage());
                    sendResult("update_status: " + e.getMessage());
                }
            }
        }
        Log.i("update_status", "Network is available : FALSE ");
        sendResult("update_status: Network is available : FALSE ");
        return false;
    }

    /**
     * Posts one processed read as a single-element equipmentList plus the facility id, through
     * ApiClient rather than the ApiServerClient used by sendDriveByMessage.
     */
    public static void sendProcessedDriveByMessage(ProcessedDriveByMessage processedDriveByMessage) {
        JsonObject message = new JsonObject();
        JsonObject equipment = new JsonObject();
        JsonArray equipmentList = new JsonArray();
        try {
            equipment.addProperty("equipmentId", processedDriveByMessage.getEquipmentId());
            equipment.addProperty("locationId", processedDriveByMessage.getLocationId());
            equipment.addProperty("locationType", processedDriveByMessage.getLocationType());
            equipment.addProperty("latitude", processedDriveByMessage.getLatitude());
            equipment.addProperty("longitude", processedDriveByMessage.getLongitude());
            equipment.addProperty("heading", processedDriveByMessage.getHeading());
            equipment.addProperty("speed", processedDriveByMessage.getSpeed());
            equipment.addProperty("rfid",processedDriveByMessage.getRfid());
            equipment.addProperty("capturedTime", processedDriveByMessage.getCapturedTime());
            equipmentList.add(equipment);
            message.add("equipmentList", equipmentList);
            message.addProperty("facilityId", DriveByFlutterDataHandler.getInstance().userFacilityId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            sendResult(e.getMessage());
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            // Every header key read below must be present in postApiHeaders, or getString throws a
            // JSONException, the catch at the end reports it, and nothing is sent.
            JSONObject jsonObject = new JSONObject(DriveByFlutterDataHandler.getInstance().postApiHeaders);
            Call<ResponseBody> requestCall = apiInterface.sendProcessedMessage(jsonObject.getString("contentType"), jsonObject.getString("deviceId"),
                    jsonObject.getString("userId"), jsonObject.getString("vehicleId"), jsonObject.getString("authToken"), message);
            // Asynchronous and never retried; success or failure is only logged and reported.
            requestCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Log.v(TAG, "Successfully sent processedDriveByMessage to the server.");
                        sendResult("Successfully sent processedDriveByMessage to the server.");
                    } else {
                        String responseLog = "There was an error in posting the processedDriveByMessage to the server." +
                                " Response code: " + response.code() + ". Response message: " + response.message();
                        Log.e(TAG, responseLog);
                        sendResult(responseLog);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "There was an error in posting the processedDriveByMessage to the server.", t);
                    sendResult("There was an error in posting the processedDriveByMessage to the server.");
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            sendResult(e.getMessage());
            e.printStackTrace();
        }
        
    }

    /**
     * Batches all reads into one rfid_tag_records array. Vehicle and driver come from the header
     * JSON and the site code from the handler, so every tag in a batch shares them. Optional field
     * groups are added only when their key value is non-null.
     */
    public static void sendDriveByMessage(final List<DriveByMessage> driveByMessageList) {
        JsonObject message = new JsonObject();
        JsonArray tags = new JsonArray();
        // Declared outside the try so the send step can reuse it. If header parsing fails, no tag
        // is built and the size check below skips the send, so the null value is never used.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(DriveByFlutterDataHandler.getInstance().postApiHeaders);
            for (DriveByMessage driveByMessage : driveByMessageList){
                JsonObject tag = new JsonObject();
                tag.addProperty("site_code", DriveByFlutterDataHandler.getInstance().userFacilityCode);
                tag.addProperty("timestamp_of_read", driveByMessage.getTimestamp());
                tag.addProperty("switcher_vehicle_id", jsonObject.getString("vehicleId"));
                tag.addProperty("switcher_driver", jsonObject.getString("userId"));
                tag.addProperty("rfid", driveByMessage.getRfid());
                tag.addProperty("latitude", driveByMessage.getLatitude());
                tag.addProperty("longitude", driveByMessage.getLongitude());
                tag.addProperty("heading", driveByMessage.getHeading());
                tag.addProperty("speed", driveByMessage.getSpeed());
                tag.addProperty("status", driveByMessage.getStatus());
                // True only for status "Location_Updated". A null status throws here; the catch
                // below stops the loop, and tags built for earlier reads are still sent.
                tag.addProperty("post_process_required", driveByMessage.getStatus().equals("Location_Updated"));
                tag.addProperty("signal_strength", driveByMessage.getSignalStrength());
                if(driveByMessage.getDistanceToClosestLocation()!=null)
                    tag.addProperty("distance_to_closest_location", driveByMessage.getDistanceToClosestLocation());
                if(driveByMessage.getEquipmentId() !=null)
                    tag.addProperty("trailer_associated_with_rfid", driveByMessage.getEquipmentId());
                // The lot id and spot name are gated on the spot id alone; e.g. a read with spot
                // id 12 adds all three parking fields, while one with a null spot id adds none of
                // them.
                if (driveByMessage.getClosestParkingSpotId() != null) {
                    tag.addProperty("closest_parking_lot_id", driveByMessage.getClosestParkingLotId());
                    tag.addProperty("closest_parking_spot_id", driveByMessage.getClosestParkingSpotId());
                    tag.addProperty("closest_parking_spot_name", driveByMessage.getClosestParkingSpotName());
                }
                if (driveByMessage.getCurrentLocationId() != null) {
                    tag.addProperty("trailer_current_location_type", driveByMessage.getCurrentLocationType());
                    tag.addProperty("trailer_current_location_id", driveByMessage.getCurrentLocationId());
                    tag.addProperty("trailer_current_location_name", driveByMessage.getCurrentLocationName());
                }
                Log.d(TAG, "Tag details: "+tag.toString());
                tags.add(tag);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            sendResult(e.getMessage());
        }

        // An empty input list, or a failure before the first tag was added, sends nothing.
        if(tags.size()>0){
            message.add("rfid_tag_records", tags);

            ApiInterface apiInterface = ApiServerClient.getClient().create(ApiInterface.class);

            try {
                Call<ResponseBody> requestCall = apiInterface.sendDriveByMessage(jsonObject.getString("contentType"), jsonObject.getString("deviceId"),
                        jsonObject.getString("userId"), jsonObject.getString("vehicleId"), jsonObject.getString("authToken"), message);
                Log.i(TAG, "sending RFID tags to server now ");
                requestCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Log.v(TAG, "Successfully sent driveByMessage to the server.");
                            sendResult("Successfully sent driveByMessage to the server.");
                        } else {
                            String responseLog = "There was an error in posting the driveByMessage to the server." +
                                    " Response code: " + response.code() + ". Response message: " + response.message();
                            Log.e(TAG, responseLog);
                            sendResult(responseLog);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "There was an error in posting the driveByMessage to the server.", t);
                        sendResult("There was an error in posting the driveByMessage to the server.");
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                sendResult(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between a full fetch and an incremental one, then, on success, merges the result
     * into the handler and recomputes which map spots are occupied.
     */
    public static void getAllEquipments(){
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            Call<ResponseBody> requestCall = null;
            // if outside of refresh range of the last refresh, or there has never been a first refresh, refresh all equipment regardless of update time
            if (lastEquipmentSync != null && lastEquipmentRefresh!=null && !lastEquipmentRefresh.before(DateUtils.addHours(new Date(), -1))) { // always refresh all if the last full refresh is older than an hour
                refreshAllEquipment = false;
                // Minute precision in UTC, so a sync at 14:07:45 UTC goes out with the time part
                // 14:07.
                SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US);
                simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateString = simpleDate.format(lastEquipmentSync);
                String relativeUrl = String.format("equipment/api/getEquipmentForMap?lastSyncTime=%s", dateString) + "&facilityId=" + DriveByFlutterDataHandler.getInstance().userFacilityId;
                JSONObject jsonObject = new JSONObject(DriveByFlutterDataHandler.getInstance().postApiHeaders);
                requestCall = apiInterface.getAllEquipments(
                        relativeUrl, jsonObject.getString("contentType"), jsonObject.getString("deviceId"),
                        jsonObject.getString("userId"), jsonObject.getString("authToken"));
            } else {
                refreshAllEquipment = true;
                String relativeUrl = "equipment/api/getEquipmentForMap" + "?facilityId=" + DriveByFlutterDataHandler.getInstance().userFacilityId;
                JSONObject jsonObject = new JSONObject(DriveByFlutterDataHandler.getInstance().postApiHeaders);
                requestCall = apiInterface.getAllEquipments(
                        relativeUrl,
                        jsonObject.getString("contentType"), jsonObject.getString("deviceId"),
                        jsonObject.getString("userId"), jsonObject.getString("authToken"));
            }

            // Taken after the request is built and before it is queued. A JSON failure above skips
            // this line, so earlier stamps stay as they were.
            currentEquipmentSync = new Date();

            requestCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // If reading the body throws an IOException, this default-constructed
                        // response is checked instead.
                        EquipmentResponse equipmentResponse = new EquipmentResponse();
                        try {
                            equipmentResponse = AllEquipmentResponseConverter.fromJsonString(response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (equipmentResponse.success) {
                            // A full fetch clears the map first so that equipment missing from the
                            // response disappears; an incremental fetch merges the changes and
                            // then removes what the server lists as departed.
                            if (refreshAllEquipment) {
                                DriveByFlutterDataHandler.getInstance().resetEquipmentMap();
                            }
                            DriveByFlutterDataHandler.getInstance().loadEquipments(equipmentResponse.list);
                            DriveByFlutterDataHandler.getInstance().removeDepartedEquipment(equipmentResponse.departed);
                            Map<Long, Equipment> equipmentMap = DriveByFlutterDataHandler.getInstance().equipments;
                            // Replaces the delta with the whole merged map, so the JSON handed to
                            // Flutter always holds the full current set.
                            equipmentResponse.list = new ArrayList<>(equipmentMap.values());
                            NearestLocationUtil.getInstance().updateSpotsWithNewEquipments(equipmentMap);
                            String jsonOutput = new Gson().toJson(equipmentResponse);
                            DriveByFlutterDataHandler.getInstance().loadAllEquipmentsResponseJson(jsonOutput);

                            // equipment will occupy spots on the map
                            if (DriveByFlutterDataHandler.getInstance().mapDetails != null && equipmentResponse.list != null) {
                                List<String> occupiedSpotName = new ArrayList<>();
                                List<Long> occupiedSpotId = new ArrayList<>();
                                for (Equipment eq : equipmentResponse.list) {
                                    occupiedSpotName.add(eq.getParkingSpotName());
                                }
                                DriveByFlutterDataHandler.getInstance().mapDetails.map.parkingSpots.forEach((key, value) -> {
                                    if (value != null && occupiedSpotName.contains(value.name)) {
                                        occupiedSpotId.add(Long.valueOf(key));
                                    }
                                });
                                DriveByFlutterDataHandler.getInstance().loadOccupiedParkingSpotIds(occupiedSpotId);
                            }
                            // update last refresh time recorded for this cycle
                            if (refreshAllEquipment) {
                                lastEquipmentRefresh = currentEquipmentSync;
                            }
                            // Any success advances the sync time; an unsuccessful response leaves
                            // both stamps as they were, so the next call asks for the same window
                            // again.
                            lastEquipmentSync = currentEquipmentSync;
                        } else {
                            Log.e(TAG, "Unsuccessful equipment response");
                            sendResult("Unsuccessful equipment response");
                        }
                    } else {
                        Log.e(TAG, "Could not fetch equipments successfully");
                        sendResult("Could not fetch equipments successfully");
                    }
                }

                // Transport failures are neither logged nor reported, and both timestamps keep
                // their previous values.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            sendResult(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every status message from this class reaches Flutter through the NativeToFlutterLogUtils
     * singleton.
     */
    private static void sendResult(String str) {
        NativeToFlutterLogUtils.getInstance().sendLogTags(str);
    }
}
