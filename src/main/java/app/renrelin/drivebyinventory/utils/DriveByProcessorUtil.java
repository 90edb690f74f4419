/*
 * Keeps process-wide static state for matching RFID drive-by reads from a moving truck to parking
 * spots: the equipment list, the "Spot" locations, the ids of occupied spots and the inventory
 * configuration. updateLocationsMap, updateEquipmentData and updateSpotterInventoryConfiguration
 * fill that state from JSON strings and from DriveByFlutterDataHandler. The other methods read it:
 * getEquipmentByRfid finds the read asset, and doPreProcessingChecksPass rejects a message by
 * setting its status and returning false. getDistanceParkingSpotMap keeps spots that are within
 * distance and at an accepted angle, and getClosestUnoccupiedParkingSpot removes spots marked
 * occupied. Errors and skip reasons are logged and also broadcast to the Flutter layer through
 * sendResult.
 */
package app.renrelin.drivebyinventory.utils;

import android.util.Log;

import app.renrelin.drivebyinventory.core.GPSUtils;
import app.renrelin.drivebyinventory.core.Point;
import app.renrelin.drivebyinventory.core.Vector;
import app.renrelin.drivebyinventory.domain.ClosestParkingSpotsModel;
import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.domain.MapLocationDto;
import app.renrelin.drivebyinventory.domain.SpotterInventoryConfiguration;
import app.renrelin.drivebyinventory.domain.UnprocessedDriveByMessage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static, so the fields below are one shared copy that every caller and thread in
 * the process sees.
 */
public class DriveByProcessorUtil {

    static final String TAG = DriveByProcessorUtil.class.getSimpleName();
    /**
     * Stays null until updateEquipmentData runs, and getEquipmentByRfid returns null for every
     * message until then.
     */
    private static List<Equipment> equipments;
    /**
     * The list is synchronized for single calls, but contains-then-add and clear-then-addAll are
     * compound steps, so the methods below also lock on the list itself.
     */
    private static final List<Long> occupiedParkingSpotIds = Collections.synchronizedList(new ArrayList());
    /**
     * Starts with the default values of SpotterInventoryConfiguration, so the checks have usable
     * thresholds before any server configuration arrives.
     */
    private static SpotterInventoryConfiguration spotterInventoryConfiguration = new SpotterInventoryConfiguration();
    /**
     * Compared with equalsIgnoreCase, so "true", "TRUE" and "True" all enable drive-by, and any
     * other value disables it.
     */
    private static final String TRUE = "true";
    /**
     * Keyed by location type, but only the "Spot" entry is written in this class.
     */
    private static final Map<String, List<MapLocationDto>> locationsMap = new ConcurrentHashMap<>();


    public static SpotterInventoryConfiguration getSpotterInventoryConfiguration() {
        return spotterInventoryConfiguration;
    }

    /**
     * Returns the live map rather than a copy, so callers see later replacements of the "Spot"
     * list.
     */
    public static Map<String, List<MapLocationDto>> getLocationsMap() {
        return locationsMap;
    }

    /**
     * Parses a JSON array of location objects into MapLocationDto items; if any element is not an
     * object or has a malformed id, the whole update is abandoned and the previous "Spot" list
     * stays in place.
     */
    public static void updateLocationsMap(String parkingSpotsList) {
        try {
            Gson gson = new Gson();
            JsonArray jsonArray = gson.fromJson(parkingSpotsList, JsonArray.class);
            Iterator<JsonElement> itr = jsonArray.iterator();

            // The new list is filled completely before it is stored, so a parse failure partway
            // through never leaves a partial list in the map.
            List<MapLocationDto> mapLocationDTOList = new ArrayList<>();
            while (itr.hasNext()) {
                JsonElement item = itr.next();
                MapLocationDto mapLocationItem = buildMapLocationDtoFromJson(item.getAsJsonObject());
                mapLocationDTOList.add(mapLocationItem);
            }

            // The old list is emptied in place before it is replaced, so any caller still holding
            // it from getLocationsMap sees it become empty instead of keeping stale spots.
            if (locationsMap.containsKey("Spot") && locationsMap.get("Spot") != null) {
                locationsMap.get("Spot").clear();
            }
            locationsMap.put("Spot", mapLocationDTOList);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            sendResult(e.getMessage());
        }
    }

    public static void updateEquipmentData() {
        // Copies the handler's equipment values into a new list, so later changes to that map are
        // not seen here until this method is called again.
        equipments = new ArrayList<>(DriveByFlutterDataHandler.getInstance().equipments.values());
    }

    private static MapLocationDto buildMapLocationDtoFromJson(JsonObject item) {
        MapLocationDto mapLocationItem = new MapLocationDto();
        // A missing key and a JSON null both give a null field; a non-numeric id makes getAsLong
        // throw, and updateLocationsMap catches that.
        Long itemId = item.get("id")!= null && !item.get("id").isJsonNull()? item.get("id").getAsLong() : null;
        mapLocationItem.setId(itemId);
        Long parentId = item.get("parentId")!= null && !item.get("parentId").isJsonNull() ? item.get("parentId").getAsLong() : null;
        mapLocationItem.setParentId(parentId);
        String geofence = item.get("geofence")!= null && !item.get("geofence").isJsonNull() ? item.get("geofence").getAsString() : null;
        mapLocationItem.setGeofence(geofence);
        // Latitude and longitude stay strings here; the distance methods parse them with
        // Double.parseDouble and skip a spot whose value does not parse.
        String latitude = item.get("latitude")!= null && !item.get("latitude").isJsonNull() ? item.get("latitude").getAsString() : null;
        mapLocationItem.setLatitude(latitude);
        String longitude = item.get("longitude")!= null && !item.get("longitude").isJsonNull() ? item.get("longitude").getAsString() : null;
        mapLocationItem.setLongitude(longitude);
        String name = item.get("name")!= null && !item.get("name").isJsonNull() ? item.get("name").getAsString() : null;
        mapLocationItem.setName(name);
        return mapLocationItem;
    }

    /**
     * Update the spotterInventoryConfiguration with the values present in the given JSON object.
     * Values that are not present keep their current setting.
     *
     * @param configuration String containing the parameters retrieved from the server and configured for a customer.
     */
    public static void updateSpotterInventoryConfiguration(String configuration){
        // Guards against a null configuration so the setters below always have an object to write
        // into.
        if(spotterInventoryConfiguration == null){
            //Set default configuration values if the spotterInventoryConfiguration has not yet been initialized
            spotterInventoryConfiguration = new SpotterInventoryConfiguration();
        }
        // Each key is optional and keeps its current value when absent, and key names must match
        // exactly, including the upper-case ones. Values are read with getAsString and then
        // parsed, so both 12.5 and "12.5" are accepted. If one value fails to parse, the keys
        // before it are already applied and the keys after it are not: a bad
        // max_slot_distance_feet leaves is_enabled and the angle limits updated but not the speed
        // limits.
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(configuration, JsonObject.class);
            if(jsonObject.has("is_enabled")) spotterInventoryConfiguration.setEnabled(TRUE.equalsIgnoreCase(jsonObject.get("is_enabled").getAsString()));
            if(jsonObject.has("ignore_within_radius_feet")) spotterInventoryConfiguration.setIgnoreWithinRadiusFeet(Double.parseDouble(jsonObject.get("ignore_within_radius_feet").getAsString()));
            if(jsonObject.has("IGNORE_MAX_LEFT_ANGLE")) spotterInventoryConfiguration.setIgnoreMaxLeftAngle(Double.parseDouble(jsonObject.get("IGNORE_MAX_LEFT_ANGLE").getAsString()));
            if(jsonObject.has("ignore_max_right_angle")) spotterInventoryConfiguration.setIgnoreMaxRightAngle(Double.parseDouble(jsonObject.get("ignore_max_right_angle").getAsString()));
            if(jsonObject.has("IGNORE_MIN_LEFT_ANGLE")) spotterInventoryConfiguration.setIgnoreMinLeftAngle(Double.parseDouble(jsonObject.get("IGNORE_MIN_LEFT_ANGLE").getAsString()));
            if(jsonObject.has("ignore_min_right_angle")) spotterInventoryConfiguration.setIgnoreMinRightAngle(Double.parseDouble(jsonObject.get("ignore_min_right_angle").getAsString()));
            if(jsonObject.has("max_slot_distance_feet")) spotterInventoryConfiguration.setMaxSlotDistanceFeet(Double.parseDouble(jsonObject.get("max_slot_distance_feet").getAsString()));
            // The max_switcher_speed_mph and min_switcher_speed_mph keys feed the spotter speed
            // limits used by doPreProcessingChecksPass.
            if(jsonObject.has("max_switcher_speed_mph")) spotterInventoryConfiguration.setMaxSpotterSpeedMph(Double.parseDouble(jsonObject.get("max_switcher_speed_mph").getAsString()));
            if(jsonObject.has("min_switcher_speed_mph")) spotterInventoryConfiguration.setMinSpotterSpeedMph(Double.parseDouble(jsonObject.get("min_switcher_speed_mph").getAsString()));
            if(jsonObject.has("LOCATION_LAST_VALIDATED_HOUR_THRESHOLD")) spotterInventoryConfiguration.setLocationLastValidatedHourThreshold(Integer.parseInt(jsonObject.get("LOCATION_LAST_VALIDATED_HOUR_THRESHOLD").getAsString()));
            if(jsonObject.has("max_slots")) spotterInventoryConfiguration.setMaxSlots(Integer.parseInt(jsonObject.get("max_slots").getAsString()));
            if(jsonObject.has("min_read_signal_strength")) spotterInventoryConfiguration.setMinReadSignalStrength(Double.parseDouble(jsonObject.get("min_read_signal_strength").getAsString()));
        }catch(Exception e){
            Log.e(TAG,"There was an error in obtaining the spotterInventoryConfigurations from the server.  The default configurations will be used.", e);
            sendResult("There was an error in obtaining the spotterInventoryConfigurations from the server.  The default configurations will be used.");
        }
    }

    /**
     * Linear scan with a case-insensitive rfid match, so with duplicate tags the first equipment
     * in list order wins. Equipment with a null or empty rfid is never matched, and a message with
     * a null rfid matches nothing and returns null.
     */
    public static Equipment getEquipmentByRfid(UnprocessedDriveByMessage unprocessedDriveByMessage) {
        if (equipments == null) {
            Log.w(TAG, "No equipments loaded.");
            sendResult("No equipments loaded.");
            return null;
        }
        for (Equipment equipment : equipments) {
            //Find the equipment based on rfid.
            if(equipment.getRfid() != null && !equipment.getRfid().isEmpty() && equipment.getRfid().equalsIgnoreCase(unprocessedDriveByMessage.getRfid())){
                return equipment;
            }
        }
        return null;
    }

    /**
     * Perform any necessary checks or updates. Return true if processing should proceed, or return false if processing should not be performed.
     *
     * @param unprocessedDriveByMessage UnprocessedDriveBy message containing the shunt coordinates to be updated.
     * @param inventoryConfiguration    Configuration parameters that will be used to perform necessary checks.
     * @param equipment
     * @param originalEquipmentLocationId
     */
    public static boolean doPreProcessingChecksPass(UnprocessedDriveByMessage unprocessedDriveByMessage, SpotterInventoryConfiguration inventoryConfiguration, Equipment equipment, Long originalEquipmentLocationId){
        // The checks run in a fixed order and the first one that fails sets the status and stops,
        // so a disabled configuration is reported even when the equipment is also missing.
        if(!inventoryConfiguration.getEnabled()){
            //The equipment is being ignored because the driveBy is disabled for this customer
            Log.i(TAG, "Drive-by is disabled in the configuration for this customer. Processing for this asset with rfid = " + unprocessedDriveByMessage.getRfid() + " will be skipped.");
            sendResult("Drive-by is disabled in the configuration for this customer. Processing for this asset with rfid = " + unprocessedDriveByMessage.getRfid() + " will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_Driveby_Disabled");
            return false;
        }
        if(equipment == null){
            //The equipment is being ignored because it does not exist on the customer's account
            Log.i(TAG, "Equipment not found for rfid = "+ unprocessedDriveByMessage.getRfid() + ". Processing will be skipped.");
            sendResult("Equipment not found for rfid = "+ unprocessedDriveByMessage.getRfid() + ". Processing will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_No_Equipment");
            return false;
        }
        // Reached only for equipment found some other way than getEquipmentByRfid, because that
        // lookup never returns equipment with an empty rfid; it shares the Ignored_No_Equipment
        // status.
        if(StringUtils.isEmpty(equipment.getRfid())){
            //The equipment is being ignored because it does not have an RFID
            Log.i(TAG, "Rfid is null for asset. Processing for this equipment with id = "+ equipment.getId() + " will be skipped.");
            sendResult("Rfid is null for asset. Processing for this equipment with id = "+ equipment.getId() + " will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_No_Equipment");
            return false;
        }
        // A null antenna passes this check, and getDistanceParkingSpotMap later treats it as
        // "RIGHT". The comparison is case-sensitive, so "right" is rejected.
        if(unprocessedDriveByMessage.getAntenna() != null && !unprocessedDriveByMessage.getAntenna().equals("RIGHT") && !unprocessedDriveByMessage.getAntenna().equals("LEFT")){
            //The equipment is being ignored because it does not have a valid antenna
            Log.i(TAG, "Invalid antenna for rfid = "+ unprocessedDriveByMessage.getRfid() + ". Processing will be skipped.");
            sendResult("Invalid antenna for rfid = "+ unprocessedDriveByMessage.getRfid() + ". Processing will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_Invalid_Antenna");
            return false;
        }
        // Both speed bounds are inclusive. With min 5 and max 25, speeds of 5 and 25 pass, while
        // 4.9 is rejected here and 25.1 by the next check.
        if (unprocessedDriveByMessage.getSpeed() < inventoryConfiguration.getMinSpotterSpeedMph()) {
            //The equipment is being ignored because the speed of the shunt is too slow
            Log.i(TAG, "Shunt speed of "+ unprocessedDriveByMessage.getSpeed() + " is below the allowed range of" + inventoryConfiguration.getMinSpotterSpeedMph() + " - " + inventoryConfiguration.getMaxSpotterSpeedMph() + " for equipment with rfid = " + unprocessedDriveByMessage.getRfid() + " Processing will be skipped.");
            sendResult("Shunt speed of "+ unprocessedDriveByMessage.getSpeed() + " is below the allowed range of" + inventoryConfiguration.getMinSpotterSpeedMph() + " - " + inventoryConfiguration.getMaxSpotterSpeedMph() + " for equipment with rfid = " + unprocessedDriveByMessage.getRfid() + " Processing will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_Speed_Too_Slow");
            return false;
        }
        if (unprocessedDriveByMessage.getSpeed() > inventoryConfiguration.getMaxSpotterSpeedMph()){
            //The equipment is being ignored because the speed of the shunt is too fast
            Log.i(TAG, "Shunt speed of "+ unprocessedDriveByMessage.getSpeed() + " is above the allowed range of" + inventoryConfiguration.getMinSpotterSpeedMph() + " - " + inventoryConfiguration.getMaxSpotterSpeedMph() + " for equipment with rfid = " + unprocessedDriveByMessage.getRfid() + " Processing will be skipped.");
            sendResult("Shunt speed of "+ unprocessedDriveByMessage.getSpeed() + " is above the allowed range of" + inventoryConfiguration.getMinSpotterSpeedMph() + " - " + inventoryConfiguration.getMaxSpotterSpeedMph() + " for equipment with rfid = " + unprocessedDriveByMessage.getRfid() + " Processing will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_Speed_Too_Fast");
            return false;
        }

        // Only the DOCK and SPOTTER rejections record the original location id as fromLocationId
        // on the message; the earlier rejections leave it unset.
        if("DOCK".equals(equipment.getLocationType())){
            //The equipment is being ignored because it is at a door
            Log.i(TAG, "Equipment with id = "+ equipment.getId() + " and rfid = " + equipment.getRfid() + " has a \"DOCK\" location. Processing will be skipped.");
            sendResult("Equipment with id = "+ equipment.getId() + " and rfid = " + equipment.getRfid() + " has a \"DOCK\" location. Processing will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_Equipment_at_Door");
            unprocessedDriveByMessage.setFromLocationId(originalEquipmentLocationId);
            return false;
        }
        if("SPOTTER".equals(equipment.getLocationType())){
            //The equipment is being ignored because it is at a spotter location
            Log.i(TAG, "Equipment with id = "+ equipment.getId() + " and rfid = " + equipment.getRfid() + " has a \"SPOTTER\" location. Processing will be skipped.");
            sendResult("Equipment with id = "+ equipment.getId() + " and rfid = " + equipment.getRfid() + " has a \"SPOTTER\" location. Processing will be skipped.");
            unprocessedDriveByMessage.setStatus("Ignored_Equipment_At_Spotter_Location");
            unprocessedDriveByMessage.setFromLocationId(originalEquipmentLocationId);
            return false;
        }
        return true;
    }

    /**
     * Returns true if the parking spot id associated with the equipment is within the given parking spots.
     * @param closestParkingSpots List of the parking spots closest to the shunt.
     */
    public static boolean isEquipmentWithinParkingSpots(List<MapLocationDto> closestParkingSpots, Equipment equipment) {
        // Returns false for every spot unless the equipment's location type is "Spot".
        // Objects.equals also treats a null spot id and a null parkingSpotId as equal.
        for (MapLocationDto locationItem : closestParkingSpots) {
            if("Spot".equals(equipment.getLocationType()) && Objects.equals(locationItem.getId(), equipment.getParkingSpotId())){
                //The equipment is located within a parking spot that is close to the shunt.
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isEquipmentWithinParkingSpots, this does not check the location type; it only matches
     * the spot id and then measures the distance from the truck.
     */
    public static boolean isEquipmentPresentWithinRadiusOfParkingSpots(Double ignoreWithinRadiusFeet, UnprocessedDriveByMessage unprocessedDriveByMessage, List<MapLocationDto> closestParkingSpots, Equipment equipment) {
        for (MapLocationDto locationItem : closestParkingSpots) {
            if (!Objects.equals(locationItem.getId(), equipment.getParkingSpotId())) {
                continue;
            }

            // A spot whose coordinates fail to parse, or a message with a null latitude or
            // longitude, throws here and is skipped; the loop then moves on to the next spot.
            try {
                //Check the distance from the shunt to the parking spot of the equipment.
                double locationItemLatitude = Double.parseDouble(locationItem.getLatitude());
                double locationItemLongitude = Double.parseDouble(locationItem.getLongitude());
                // The radius test is strict: with ignoreWithinRadiusFeet 50, a distance of 49.9
                // feet returns true and exactly 50 does not.
                if (distanceInFeet(unprocessedDriveByMessage.getLatitude(), unprocessedDriveByMessage.getLongitude(),
                        locationItemLatitude, locationItemLongitude) < ignoreWithinRadiusFeet) {
                    return true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public static double distanceInFeet(double shuntLatitude, double shuntLongitude, double locationLatitude, double locationLongitude){
        // 3.28084 is the number of feet in a meter, so a GPSUtils distance of 10 meters becomes
        // 32.8084 feet.
        return GPSUtils.distance(shuntLatitude, shuntLongitude, locationLatitude, locationLongitude) * 3.28084;
    }

    /**
     * Keeps the input order and drops each spot whose id is in the occupied list. Holding the lock
     * stops the occupied list from changing during the scan. The result is a new list, and null is
     * returned only when an exception is caught.
     */
    public static List<MapLocationDto> getClosestUnoccupiedParkingSpot(List<MapLocationDto> closestParkingSpots) {
        try {
            synchronized (occupiedParkingSpotIds) {
                List<MapLocationDto> unoccupiedParkingSpots = new ArrayList<>();

                for (MapLocationDto closestParkingSpot : closestParkingSpots) {
                    if (!occupiedParkingSpotIds.contains(closestParkingSpot.getId())) {
                        unoccupiedParkingSpots.add(closestParkingSpot);
                    }
                }
                return unoccupiedParkingSpots;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            sendResult(e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the whole occupied set under one lock, so no reader sees it half cleared.
     * Duplicates in the input are kept as given.
     */
    public static void updateOccupiedParkingSpotIds(List<Long> occupiedParkingSpots) {
        synchronized (occupiedParkingSpotIds) {
            occupiedParkingSpotIds.clear();
            occupiedParkingSpotIds.addAll(occupiedParkingSpots);
        }
    }

    /**
     * The contains check and the add share the lock, so two threads adding the same id store it
     * only once.
     */
    public static void addToOccupiedParkingSpotIds(Long parkingSpotId) {
        synchronized (occupiedParkingSpotIds) {
            if (!occupiedParkingSpotIds.contains(parkingSpotId)) {
                occupiedParkingSpotIds.add(parkingSpotId);
            }
        }
    }

    /**
     * Builds a model with the parking spots in range and at a valid angle, keyed and sorted by distance,
     * together with the closest parking spot and its distance.
     */
    public static ClosestParkingSpotsModel getDistanceParkingSpotMap(Double maxSlotDistanceFeet, UnprocessedDriveByMessage unprocessedDriveByMessage,
                                                                     List<MapLocationDto> parkingSpots, SpotterInventoryConfiguration inventoryConfiguration) {
        // The TreeMap keeps spots sorted by ascending distance. Two spots at exactly the same
        // distance share one key, and the later one in the input replaces the earlier one.
        Map<Double, MapLocationDto> distanceParkingSpots = new TreeMap<>();
        // If no spot parses, closestDistance stays positive infinity and closestParkingSpot stays
        // null in the returned model.
        double closestDistance = Double.POSITIVE_INFINITY;
        MapLocationDto closestParkingSpot = null;
        for (MapLocationDto lItem : parkingSpots) {
            try {
                double tLatitude = Double.parseDouble(lItem.getLatitude());
                double tLongitude = Double.parseDouble(lItem.getLongitude());
                //Check whether any headings, latitudes or longitudes are null. If any are, set the validAngle to false. If all are valid, proceed with the angle check.
                boolean validAngle = false;
                // A null message latitude or longitude only disables the angle check here. The
                // distance call below then unboxes the null and throws, so that spot is logged and
                // skipped.
                if (unprocessedDriveByMessage.getHeading() != null
                        && unprocessedDriveByMessage.getLatitude() != null
                        && unprocessedDriveByMessage.getLongitude() != null
                        && lItem.getLatitude() != null
                        && lItem.getLongitude() != null) {
                    // The heading is narrowed to float before it is widened back to double, so the
                    // angle uses float precision.
                    validAngle = isValidAngle(unprocessedDriveByMessage.getAntenna() != null ? unprocessedDriveByMessage.getAntenna() : "RIGHT", unprocessedDriveByMessage.getHeading().floatValue(), unprocessedDriveByMessage.getLatitude(), unprocessedDriveByMessage.getLongitude(), tLatitude, tLongitude, inventoryConfiguration);
                }
                double distanceDbl = distanceInFeet(unprocessedDriveByMessage.getLatitude(), unprocessedDriveByMessage.getLongitude(), tLatitude, tLongitude);
                if (validAngle && distanceDbl < maxSlotDistanceFeet) {
                    //Keep the parking spot, keyed by its distance, when it is in range and at a valid angle
                    distanceParkingSpots.put(distanceDbl, lItem);
                }
                // The closest spot is tracked over every parsed spot, whatever its angle or the
                // distance limit. With a 30-foot limit and a nearest spot 40 feet away,
                // closestParkingSpot is that spot but it is not in distanceParkingSpots.
                if (distanceDbl < closestDistance) {
                    //Update the closestDistance variable to reflect the latest closest distance
                    closestDistance = distanceDbl;
                    closestParkingSpot = lItem;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in adding parkingSpot with id = " + lItem.getId() + " to the distanceParkingSpotMap map. Check that the location has a latitude and longitude.", e);
                sendResult("Error in adding parkingSpot with id = " + lItem.getId() + " to the distanceParkingSpotMap map. Check that the location has a latitude and longitude.");
            }
        }
        ClosestParkingSpotsModel closestParkingSpotsModel = new ClosestParkingSpotsModel();
        closestParkingSpotsModel.distanceParkingSpots = distanceParkingSpots;
        closestParkingSpotsModel.closestDistance = closestDistance;
        closestParkingSpotsModel.closestParkingSpot = closestParkingSpot;

        return closestParkingSpotsModel;
    }

    /**
     * Returns true if the angle is within the set parameters to be close to a parking spot.
     *
     * @param readerOrientation String containing the reader orientation.
     */
    public static boolean isValidAngle(String readerOrientation, double heading, double shuntLat, double shuntLon, double locationLat, double locationLon, SpotterInventoryConfiguration spotterInventoryConfiguration) {
        // The relative angle runs from 0 up to but not including 360 when bearing and heading are
        // within one turn; the orientation then chooses which configured window applies.
        double a = angle(heading, shuntLat, shuntLon, locationLat, locationLon);
        // In both right-side cases the bounds are strict. With min 340 and max 20, angles of 350
        // and 10 are accepted but 20 is not. With min 190 and max 270, 200 is accepted and 190 is
        // not.
        if (readerOrientation.equals("RIGHT")) {
          /*            Top view of shunter truck
            +--------+---------------+-+
            |                          |
          ==+                          + |
            |                          ||
          ==                           |+
            |                          |
          ==                           |+
            |                          ||
          ==+                          + |
            |                          |
            +--------+---------------+-+
             */
            if (spotterInventoryConfiguration.getIgnoreMinRightAngle() >= spotterInventoryConfiguration.getIgnoreMaxRightAngle()) {
                //Example: minRightAngle = 340, maxRightAngle = 20
                //The range wraps around 0 degrees
                if ((a > spotterInventoryConfiguration.getIgnoreMinRightAngle() || (a < spotterInventoryConfiguration.getIgnoreMaxRightAngle()))) {
                    return true;
                }
            } else {
                //Example: minRightAngle = 190, maxRightAngle = 270
                //Check whether the angle is between the min and the max.
                if ((a > spotterInventoryConfiguration.getIgnoreMinRightAngle() && (a < spotterInventoryConfiguration.getIgnoreMaxRightAngle()))) {
                    return true;
                }
            }
        }
        // With min 20 and max 340, angles of 10 and 350 are accepted but 180 is not. With min 340
        // and max 20, angle 180 is accepted but 10 is not.
        if (readerOrientation.equals("LEFT")) {
                /*            Top view of shunter truck
            +--------+---------------+-+
            |                          |
          ==+                          + |
            |                          ||
          ==                           |+
            |                          |
            +--------+---------------+-+
             */
            if (spotterInventoryConfiguration.getIgnoreMinLeftAngle() <= spotterInventoryConfiguration.getIgnoreMaxLeftAngle()) {
                //Example: minLeftAngle = 20, maxLeftAngle = 340
                //The valid range wraps around 0 degrees
                if (a < spotterInventoryConfiguration.getIgnoreMinLeftAngle() || (a > spotterInventoryConfiguration.getIgnoreMaxLeftAngle())) {
                    return true;
                }
            } else {
                //Example: minLeftAngle = 340, maxLeftAngle = 20
                //Check whether the angle is between the max and the min.
                if (a < spotterInventoryConfiguration.getIgnoreMinLeftAngle() && (a > spotterInventoryConfiguration.getIgnoreMaxLeftAngle())) {
                    return true;
                }
            }
        }

        // An orientation other than exact "RIGHT" or "LEFT" never matches either block, so it
        // always gives false.
        return false;
    }

    /**
     * Subtracts the truck heading from the bearing toward the location, treating both as degrees
     * clockwise. A single +360 wraps one negative turn: bearing 30 and heading 350 give -320,
     * which becomes 40, while bearing 350 and heading 10 give 340.
     */
    public static double angle(double heading, double shuntLat, double shuntLon, double locationLat, double locationLon) {
        //Bearing from the shunt to the location, relative to the shunt heading
        Point p1 = new Point(shuntLat, shuntLon);
        Point p2 = new Point(locationLat, locationLon);

        Vector v1 = new Vector(p1, p2);

        double bearing = v1.getBearing();

        double angle = bearing - heading;

        if (angle < 0) {
            angle += 360;
        }

        return angle;
    }

    /**
     * Broadcasts the text as the "data" extra of a "driveby_intent_result" intent through
     * NativeToFlutterLogUtils. NativeToFlutterLogUtils.initBroadcasts must have run first, because
     * the broadcast goes through the manager that method sets.
     */
    private static void sendResult(String string) {
        NativeToFlutterLogUtils.getInstance().sendLogDriveBy(string);
    }
}
