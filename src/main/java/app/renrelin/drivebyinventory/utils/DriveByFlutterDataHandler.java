/*
 * Holds, in one shared instance, the data a caller pushes in as strings: position, API settings,
 * facility and user identity, location JSON and configuration, plus a map of equipment keyed by
 * id. Several loaders also forward their value to DriveByProcessorUtil. Loading the map details
 * parses them and starts a timer that calls NetworkUtils.getAllEquipments at once and then every
 * three minutes. The equipment map is kept through loadEquipments, removeDepartedEquipment and
 * resetEquipmentMap.
 */
package app.renrelin.drivebyinventory.utils;

import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.domain.EquipmentResponse;
import app.renrelin.drivebyinventory.domain.MapDetails;
import app.renrelin.drivebyinventory.domain.MapDetailsConverter;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("WeakerAccess")
public class DriveByFlutterDataHandler {

    public double currentLatitude;
    public double currentLongitude;
    public String postApiHeaders;
    public String postApiPrefix;

    public String parkingSpotsLocationsJson;
    public String driveByConfig;
    public String allEquipmentsResponseJsonString;
    public String spotsJson;

    public String dockDoorsLocationsJson;
    public List<Long> occupiedParkingSpotIds;

    /**
     * Keyed by Equipment.getId(), so one entry per id.
     */
    public Map<Long, Equipment> equipments = new HashMap<>();

    public Long userFacilityId;
    public String userFacilityCode;

    public String userId = "";
    public MapDetails mapDetails;

    Timer equipmentsRefreshingTimer;

    private static DriveByFlutterDataHandler mInstance = null;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static DriveByFlutterDataHandler getInstance() {
        if (mInstance == null) {
            mInstance = new DriveByFlutterDataHandler();
        }

        return mInstance;
    }

    /**
     * Double.parseDouble throws NumberFormatException on text that is not a number and
     * NullPointerException on null, leaving the old value in place.
     */
    public void loadCurrentLatitude(String latitude) {
        currentLatitude = Double.parseDouble(latitude);
    }

    public void loadCurrentLongitude(String longitude) {
        currentLongitude = Double.parseDouble(longitude);
    }

    public void loadPostApiHeaders(String headers) {
        postApiHeaders = headers;
    }

    public void loadSelectedApiPrefix(String selectedApiPrefix) {
        postApiPrefix = selectedApiPrefix;
    }

    public void loadParkingSpotsJson(String parkingSpotsJson) {
        parkingSpotsLocationsJson = parkingSpotsJson;
        // Stores the raw JSON and also pushes it to DriveByProcessorUtil, so both hold the same
        // spots data.
        DriveByProcessorUtil.updateLocationsMap(parkingSpotsJson);
    }

    public void loadDockDoorsJson(String dockDoorsJson) {
        dockDoorsLocationsJson = dockDoorsJson;
    }

    public void loadDriveByConfig(String config) {
        driveByConfig = config;
        DriveByProcessorUtil.updateSpotterInventoryConfiguration(config);
    }

    public String getDriveByConfig() {
        return driveByConfig;
    }

    public void loadAllEquipmentsResponseJson(String responseJson) {
        allEquipmentsResponseJsonString = responseJson;
    }

    public void resetEquipmentMap() {
        equipments.clear();
    }

    /**
     * Adds to the map without clearing it, so a later equipment with an existing id replaces the
     * earlier one; call resetEquipmentMap first for a full replacement.
     */
    public void loadEquipments(List<Equipment> allEquipments) {
        if (allEquipments == null) {
            return;
        }

        for(Equipment equipment: allEquipments) {
            equipments.put(equipment.getId(), equipment);
        }
    }

    public void removeDepartedEquipment(List<EquipmentResponse.DepartedEquipment> departedEquipments) {
        if (departedEquipments == null) {
            return;
        }

        // Ids not present in the map are skipped.
        for(EquipmentResponse.DepartedEquipment departedEquipment: departedEquipments) {
            if (equipments.containsKey(departedEquipment.id)) {
                equipments.remove(departedEquipment.id);
            }
        }
    }

    public void loadSpotsJson(String spotsJson) {
        this.spotsJson = spotsJson;
    }

    public void loadOccupiedParkingSpotIds(List<Long> slotIds) {
        occupiedParkingSpotIds = slotIds;
        // Keeps the same list reference that is forwarded, not a copy.
        DriveByProcessorUtil.updateOccupiedParkingSpotIds(slotIds);
    }

    public void loadFacilityId(String facilityId) {
        this.userFacilityId = Long.parseLong(facilityId);
    }

    public void loadFacilityCode(String facilityCode) {
        this.userFacilityCode = facilityCode;
    }

    public void loadUserId(String userId) {
        this.userId = userId;
    }

    public void loadMapDetailsResponse(String jsonString) throws IOException {
        // The input is a JSON string literal, so Gson first unwraps it into the raw JSON text it
        // encodes before the converter parses that text.
        jsonString = new Gson().fromJson(jsonString, String.class);
        mapDetails = MapDetailsConverter.fromJsonString(jsonString);
        // A map-details load always restarts the equipment refresh.
        startRefreshingEquipments();
    }

    public void startRefreshingEquipments() {
        TimerTask equipmentsRefreshingTask = new TimerTask() {
            @Override
            public void run() {
                NetworkUtils.getAllEquipments();
            }
        };

        // Cancels any earlier timer so repeated starts leave only one refresh running.
        cancelEquipmentsTimer();
        equipmentsRefreshingTimer = new Timer();
        // Zero delay runs the first fetch immediately; the period is 3*60*1000 = 180000 ms.
        equipmentsRefreshingTimer.schedule(equipmentsRefreshingTask, 0, 3*60*1000); /*3 minutes*/
    }

    public void cancelEquipmentsTimer() {
        if (equipmentsRefreshingTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why startRefreshingEquipments
            // creates a new Timer each time.
            equipmentsRefreshingTimer.cancel();
        }
    }

}
