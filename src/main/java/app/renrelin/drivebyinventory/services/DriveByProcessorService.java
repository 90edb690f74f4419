/*
 * Decides where an RFID-tagged piece of equipment was seen during a drive-by read and records the
 * outcome. processDriveByMessage reads the geofence map, refreshes equipment data and the spotter
 * configuration, shifts the read position along the heading, and ranks nearby parking spots. It
 * then either ignores the read or assigns the equipment to a spot. Assignments go through
 * createProcessedDriveByMessages, which sends them when the network is up and otherwise stores
 * them locally. Every path that ends normally also goes through createDriveByMessage, which writes
 * a record to the local repository only after enableDriveByMessageSync has been called on the
 * shared instance.
 */
package app.renrelin.drivebyinventory.services;

import android.util.Log;

import app.renrelin.drivebyinventory.database.DYRepository;
import app.renrelin.drivebyinventory.domain.ClosestParkingSpotsModel;
import app.renrelin.drivebyinventory.domain.DriveByMessage;
import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.domain.MapLocationDto;
import app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage;
import app.renrelin.drivebyinventory.domain.SpotterInventoryConfiguration;
import app.renrelin.drivebyinventory.domain.UnprocessedDriveByMessage;
import app.renrelin.drivebyinventory.utils.DriveByProcessorUtil;
import app.renrelin.drivebyinventory.utils.NativeToFlutterLogUtils;
import app.renrelin.drivebyinventory.utils.NetworkUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class DriveByProcessorService {

    /**
     * Log tag used for every Log call in this class.
     */
    static final String TAG = "DriveByProcessorService";
    /**
     * Location-type key for parking spots: the geofence map is looked up with it, and it is stored
     * as the target type of every read.
     */
    public static final String SPOT = "Spot";
    /**
     * Compared with the equipment's current location type to choose the dock-door fields over the
     * parking-spot fields.
     */
    public static final String DOCK = "DOCK";
    public static final String SPOTTER = "SPOTTER";
    /**
     * Matched against a target location type to read the equipment's dock-door id instead of its
     * parking-spot id.
     */
    public static final String DOCK_DOOR = "DOCK_DOOR";

    //dateformat for formatting time in processed driveby message Json string
    public static final SimpleDateFormat jsonDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Lazily created shared instance; getInstance fills it on first use, so the sync flag below
     * lives on this one object.
     */
    public static DriveByProcessorService mInstance = null;
    
    public static final String SERVICE_RESULT = "driveby_intent_result";
    public static final String SERVICE_MESSAGE = "data";

    /**
     * Returns the shared instance, creating it on the first call and returning the same object on
     * every later call.
     */
    public static DriveByProcessorService getInstance() {
        if (mInstance == null) {
            mInstance = new DriveByProcessorService();
        }
        return mInstance;
    }

    /**
     * Gate for createDriveByMessage: it starts false, only enableDriveByMessageSync sets it, and
     * nothing here sets it back.
     */
    private boolean mEnabledDriveByMessageSync = false;

    /**
     * Parses a JSON array of test reads and feeds each one, in array order, straight into
     * processDriveByMessage.
     */
    public void processTestDriveBy(String testDriveByMessages) {
        Log.i(TAG, "processTestDriveBy - In");

        Gson gson = new Gson();
        // The input must be a JSON array; each element is read as an object.
        JsonArray jsonArray = gson.fromJson(testDriveByMessages, JsonArray.class);

        for ( JsonElement element : jsonArray ) {
            UnprocessedDriveByMessage testDriveByMessage = new UnprocessedDriveByMessage();

            JsonObject jsonObject = element.getAsJsonObject();
            // Each of these keys must be present, because get returns null for a missing key and
            // the call on it then throws, which ends the loop since this method has no catch.
            testDriveByMessage.setDeviceId(jsonObject.get("deviceId").getAsString());
            testDriveByMessage.setRfid(jsonObject.get("rfid").getAsString());
            testDriveByMessage.setAntenna(jsonObject.get("antenna").getAsString());
            // Test reads carry no capture time, so the current time is used; signal strength is
            // never set here.
            testDriveByMessage.setCapturedTime(new Date());
            testDriveByMessage.setLatitude(jsonObject.get("latitude").getAsDouble());
            testDriveByMessage.setLongitude(jsonObject.get("longitude").getAsDouble());
            testDriveByMessage.setSpeed(jsonObject.get("speed").getAsDouble());
            testDriveByMessage.setHeading(jsonObject.get("heading").getAsFloat());

            processDriveByMessage(testDriveByMessage);
        }

        Log.i(TAG, "processTestDriveBy - Out");
    }

    /**
     * Turns on storing of drive-by records in createDriveByMessage for all later messages on this
     * instance.
     */
    public  void enableDriveByMessageSync() {
        mEnabledDriveByMessageSync = true;
    }

    /**
     * Runs one read through the whole decision pipeline, and each outcome is written onto the
     * message itself. Any exception thrown inside is caught at the end, logged and reported, so a
     * failing read leaves no stored record.
     */
    public void processDriveByMessage(UnprocessedDriveByMessage unprocessedDriveByMessage) {
        try {
            Map<String, List<MapLocationDto>> geofenceLocationsMap = DriveByProcessorUtil.getLocationsMap();

            // Without geofence data no spot can be chosen, so the read is dropped before anything
            // is recorded.
            if ((geofenceLocationsMap == null) || geofenceLocationsMap.isEmpty()) {
                Log.i(TAG, "No geofence data found. The drive-by messages will not be processed");
                sendResult("No geofence data found. The drive-by messages will not be processed");
                return;
            }
            // Equipment data is refreshed before the RFID lookup below so that the current
            // location it reports is up to date.
            DriveByProcessorUtil.updateEquipmentData();

            SpotterInventoryConfiguration spotterInventoryConfiguration = DriveByProcessorUtil.getSpotterInventoryConfiguration();

            Log.i(TAG, "Processing location- : " + unprocessedDriveByMessage.getRfid() + " : " + unprocessedDriveByMessage.getLatitude() + " : " + unprocessedDriveByMessage.getLongitude());
            sendResult("Processing location- : " + unprocessedDriveByMessage.getRfid() + " : " + unprocessedDriveByMessage.getLatitude() + " : " + unprocessedDriveByMessage.getLongitude());

            Equipment equipment = DriveByProcessorUtil.getEquipmentByRfid(unprocessedDriveByMessage);
            Long locationId = null;
            String locationName = null;
            // The from-location is taken from the dock-door fields when the type is DOCK and from
            // the parking-spot fields for any other type; unknown equipment leaves all from-fields
            // null.
            if (equipment != null) {
                if (DOCK.equals(equipment.getLocationType())) {
                    locationId = equipment.getDockDoorId();
                    locationName = equipment.getDockDoorName();
                } else {
                    locationId = equipment.getParkingSpotId();
                    locationName = equipment.getParkingSpotName();
                }
            }

            // The equipment id is stored as a string here and parsed back to a Long when outgoing
            // messages are built.
            unprocessedDriveByMessage.setEquipmentId((equipment != null) ? String.valueOf(equipment.getId()) : null);
            unprocessedDriveByMessage.setFromLocationId(locationId);
            unprocessedDriveByMessage.setFromLocationName(locationName);
            unprocessedDriveByMessage.setFromLocationType((equipment != null) ? equipment.getLocationType() : null);

            //map feet to latitude and longitude
            Double feetPerLatLng = 328083.97;
            // The shift in degrees is feetShift / feetPerLatLng, about 0.000111, and the same
            // divisor is used for both latitude and longitude.
            Double feetShift = 36.4;  //set to 36.4 as feet
            // Degrees-to-radians factor (about pi / 180) for the sin and cos calls below.
            Double degToRad = 0.01745329;

            //translate 36.4 feet in antenna's direction  (heading)
            //convert degree to radians
            unprocessedDriveByMessage.setLongitude(unprocessedDriveByMessage.getLongitude() + (Math.sin(degToRad * unprocessedDriveByMessage.getHeading()) * (feetShift/feetPerLatLng)));
            // Heading 0 gives cos 1 and sin 0, so only the latitude grows by about 0.000111;
            // heading 90 moves only the longitude by that amount. All later distance checks use
            // these shifted coordinates, and the stored message keeps them.
            unprocessedDriveByMessage.setLatitude(unprocessedDriveByMessage.getLatitude() + (Math.cos(degToRad * unprocessedDriveByMessage.getHeading()) * (feetShift/feetPerLatLng)));

            // requireNonNull makes a map with no Spot entry throw, which the catch below turns
            // into a logged error.
            ClosestParkingSpotsModel closestParkingSpotsModel =
                    DriveByProcessorUtil.getDistanceParkingSpotMap(spotterInventoryConfiguration.getMaxSlotDistanceFeet(), unprocessedDriveByMessage, Objects.requireNonNull(geofenceLocationsMap.get(SPOT)), spotterInventoryConfiguration);
            unprocessedDriveByMessage.setToLocationType(SPOT);
            // Distance to the nearest spot is recorded even when no spot falls within range, so
            // stored records show how far off the read was.
            unprocessedDriveByMessage.setToLocationDistance(closestParkingSpotsModel.closestDistance);
            if (closestParkingSpotsModel.closestParkingSpot != null) {
                unprocessedDriveByMessage.setToLocationId(closestParkingSpotsModel.closestParkingSpot.getId());
                unprocessedDriveByMessage.setToLocationName(closestParkingSpotsModel.closestParkingSpot.getName());
                unprocessedDriveByMessage.setToParkingLotId(closestParkingSpotsModel.closestParkingSpot.getParentId());
            }
            Map<Double, MapLocationDto> distanceParkingSpots = closestParkingSpotsModel.distanceParkingSpots;

            // Reads that fail the pre-checks are still recorded, with whatever status the check
            // set, but they are never assigned.
            if (!DriveByProcessorUtil.doPreProcessingChecksPass(unprocessedDriveByMessage, spotterInventoryConfiguration, equipment, locationId)) {
                createDriveByMessage(unprocessedDriveByMessage);
                return;
            }

            // The ignore-radius test runs only for a positive configured radius; null or 0 skips
            // it.
            if ((spotterInventoryConfiguration.getIgnoreWithinRadiusFeet() != null) && (spotterInventoryConfiguration.getIgnoreWithinRadiusFeet() > 0)) {
                Log.i(TAG, "Checking if the equipment present within ignore radius of: " + spotterInventoryConfiguration.getIgnoreWithinRadiusFeet());
                sendResult("Checking if the equipment present within ignore radius of: " + spotterInventoryConfiguration.getIgnoreWithinRadiusFeet());
                if (DriveByProcessorUtil.isEquipmentPresentWithinRadiusOfParkingSpots(spotterInventoryConfiguration.getIgnoreWithinRadiusFeet(), unprocessedDriveByMessage, Objects.requireNonNull(geofenceLocationsMap.get(SPOT)), equipment)){
                    Log.i(TAG, "Equipment with rfid = " + unprocessedDriveByMessage.getRfid() + " present within ignore radius. Processing will not continue.");
                    sendResult("Equipment with rfid = " + unprocessedDriveByMessage.getRfid() + " present within ignore radius. Processing will not continue.");

                    // Status and comment are set before storing so the record explains why the
                    // read was dropped.
                    unprocessedDriveByMessage.setStatus("Ignored_Equipment_Within_Radius");
                    String comment = "RFID = " + unprocessedDriveByMessage.getRfid() + " lat = " + unprocessedDriveByMessage.getLatitude() + " lng = " + unprocessedDriveByMessage.getLongitude() + " current location = " + locationName;
                    unprocessedDriveByMessage.setComment(comment);
                    createDriveByMessage(unprocessedDriveByMessage);
                    return;
                }
            }

            // At most getMaxSlots candidates are kept, taken in the map's iteration order; with a
            // limit of 0 the list stays empty and the read is treated as unplaceable.
            List<MapLocationDto> closestParkingSpots = new ArrayList<>();

            for (Map.Entry<Double, MapLocationDto> item : distanceParkingSpots.entrySet()) {
                if (closestParkingSpots.size() >= spotterInventoryConfiguration.getMaxSlots()) {
                    break;
                }
                closestParkingSpots.add(item.getValue());
            }

            Log.i(TAG, "Closet parking spots count = " + closestParkingSpots.size());
            sendResult("Closet parking spots count = " + closestParkingSpots.size());
            // The first update time is set here for every path past this point; the two placing
            // branches set it again.
            unprocessedDriveByMessage.setLastUpdated(new Date());

            // Case when no parking spot is found nearest
            if (closestParkingSpots.size() == 0) {
                Log.i(TAG, "RFID = " + unprocessedDriveByMessage.getRfid() + " lat = " + unprocessedDriveByMessage.getLatitude() + " lng = " + unprocessedDriveByMessage.getLongitude() + " direction = " + unprocessedDriveByMessage.getAntenna() + " heading = " + unprocessedDriveByMessage.getHeading() + " status = Ignored_Unable_to_Pick_Location");
                sendResult("RFID = " + unprocessedDriveByMessage.getRfid() + " lat = " + unprocessedDriveByMessage.getLatitude() + " lng = " + unprocessedDriveByMessage.getLongitude() + " direction = " + unprocessedDriveByMessage.getAntenna() + " heading = " + unprocessedDriveByMessage.getHeading() + " status = Ignored_Unable_to_Pick_Location");
                unprocessedDriveByMessage.setStatus("Ignored_Unable_to_Pick_Location");
                String comments = "RFID = " + unprocessedDriveByMessage.getRfid() + " lat = " + unprocessedDriveByMessage.getLatitude() + " lng = " + unprocessedDriveByMessage.getLongitude() + " direction = " + unprocessedDriveByMessage.getAntenna() + " heading = " + unprocessedDriveByMessage.getHeading();
                unprocessedDriveByMessage.setComment(comments);
                createDriveByMessage(unprocessedDriveByMessage);
                return;
            } else if (DriveByProcessorUtil.isEquipmentWithinParkingSpots(closestParkingSpots, equipment)) {
                unprocessedDriveByMessage.setStatus("Ignored_Equipment_Within_Closest_Spots");
                if (equipment != null) {
                    Log.i(TAG, "The asset with rfid = " + unprocessedDriveByMessage.getRfid() +
                            " is already in a nearby location. Its location will not be " +
                            "changed from " + equipment.getParkingSpotName() + ".");
                    sendResult("The asset with rfid = " + unprocessedDriveByMessage.getRfid() +
                            " is already in a nearby location. Its location will not be " +
                            "changed from " + equipment.getParkingSpotName() + ".");

                }
                unprocessedDriveByMessage.setComment("Closest Locations : " + closestParkingSpots.toString());
                unprocessedDriveByMessage.setProcessed(true);
                unprocessedDriveByMessage.setLastUpdated(new Date());
            } else {
                Log.i(TAG, "check equipment is present within closest PS for rfid : " + unprocessedDriveByMessage.getRfid());
                sendResult("check equipment is present within closest PS for rfid : " + unprocessedDriveByMessage.getRfid());
                // An unoccupied candidate is preferred; if none is free, the first candidate is
                // used even though it is occupied.
                List<MapLocationDto> result = DriveByProcessorUtil.getClosestUnoccupiedParkingSpot(closestParkingSpots);
                MapLocationDto closestLocation;
                if ((result == null) || (result.size() == 0)) {
                    // assign equipment to closest occupied parking spot.
                    closestLocation = closestParkingSpots.get(0);
                } else {
                    //Assign equipment to the closest unoccupied parking spot
                    closestLocation = result.get(0);
                }
                // Distance is recomputed from the shifted read position to the chosen spot,
                // replacing the nearest-spot distance stored earlier.
                unprocessedDriveByMessage.setToLocationDistance(DriveByProcessorUtil.distanceInFeet(unprocessedDriveByMessage.getLatitude(), unprocessedDriveByMessage.getLongitude(), Double.parseDouble(closestLocation.getLatitude()), Double.parseDouble(closestLocation.getLongitude())));
                unprocessedDriveByMessage.setToLocationId(closestLocation.getId());
                unprocessedDriveByMessage.setToLocationName(closestLocation.getName());
                unprocessedDriveByMessage.setToParkingLotId(closestLocation.getParentId());
                unprocessedDriveByMessage.setStatus("Location_Updated");
                unprocessedDriveByMessage.setProcessed(true);
                unprocessedDriveByMessage.setLastUpdated(new Date());
                String comment = "The unprocessedDriveByMessage location has been updated to the following parking spot: " + closestLocation.getName() + " for rfid = " + unprocessedDriveByMessage.getRfid();
                unprocessedDriveByMessage.setComment(comment);
                Log.i(TAG, comment);
                sendResult(comment);
                // Marking the spot occupied lets later reads steer other equipment away from it.
                DriveByProcessorUtil.addToOccupiedParkingSpotIds(closestLocation.getId());
                // Sends or queues the location update before the drive-by record is stored below.
                createProcessedDriveByMessages(unprocessedDriveByMessage);
            }
            // Shared record step for the placing branches: it runs after both the already-in-place
            // and the location-updated outcomes.
            createDriveByMessage(unprocessedDriveByMessage);
        } catch (Exception e) {
            // A null message fails at its first dereference once geofence data exists, so this
            // branch covers that case without calling toString.
            if (unprocessedDriveByMessage == null) {
                Log.e(TAG, "There was an error in processing the following drive-by message: ", e);
                sendResult("There was an error in processing the following drive-by message: ");
            } else {
                Log.e(TAG, "There was an error in processing the following drive-by message: " + unprocessedDriveByMessage.toString(), e);
                sendResult("There was an error in processing the following drive-by message: " + unprocessedDriveByMessage.toString());
            }
        }
    }

    /**
     * Builds a location update from a placed read and sends it, or stores it locally when there is
     * no network. It returns without sending when the read is not marked processed, has no RFID,
     * has no target location, or the equipment is already at the target.
     */
    public  void createProcessedDriveByMessages(UnprocessedDriveByMessage unprocessedDriveByMessage) {
        DriveByProcessorUtil.getSpotterInventoryConfiguration();

        // A null processed flag is handled apart from false, so unboxing it cannot throw.
        if (unprocessedDriveByMessage.getProcessed() == null) {
            return;
        } else if (!unprocessedDriveByMessage.getProcessed()) {
            return;
        }

        ProcessedDriveByMessage processedDriveByMessage = new ProcessedDriveByMessage();

        processedDriveByMessage.setDeviceId(unprocessedDriveByMessage.getDeviceId());
        // Parses the string id set in processDriveByMessage back to a Long, or leaves it null for
        // unknown equipment.
        processedDriveByMessage.setEquipmentId(unprocessedDriveByMessage.getEquipmentId() != null ? Long.parseLong(unprocessedDriveByMessage.getEquipmentId()) : null);

        if (unprocessedDriveByMessage.getRfid() != null) {
            processedDriveByMessage.setRfid(unprocessedDriveByMessage.getRfid());
        } else {
            Log.i(TAG, "The rfid was null. This message will not be sent to the Kafka location-update queue.");
            sendResult("The rfid was null. This message will not be sent to the Kafka location-update queue.");
            return;
        }
        processedDriveByMessage.setLatitude(unprocessedDriveByMessage.getLatitude());
        processedDriveByMessage.setLongitude(unprocessedDriveByMessage.getLongitude());
        processedDriveByMessage.setSpeed(unprocessedDriveByMessage.getSpeed());
        // Formats the capture time with jsonDateFormat: date, time with milliseconds, and a
        // numeric zone offset.
        processedDriveByMessage.setCapturedTime(jsonDateFormat.format(unprocessedDriveByMessage.getCapturedTime()));
        processedDriveByMessage.setHeading(unprocessedDriveByMessage.getHeading());

        // After this check getLocationId() is non-null, which lets the equals call further down
        // run without a null guard.
        if (unprocessedDriveByMessage.getToLocationId() == null) {
            Log.i(TAG, "The zone and parking spot were null for asset with rfid = " + unprocessedDriveByMessage.getRfid() + ". This message will not be sent to the Kafka location-update queue.");
            sendResult("The zone and parking spot were null for asset with rfid = " + unprocessedDriveByMessage.getRfid() + ". This message will not be sent to the Kafka location-update queue.");
            return;
        } else {
            processedDriveByMessage.setLocationType(unprocessedDriveByMessage.getToLocationType());
            processedDriveByMessage.setLocationId(unprocessedDriveByMessage.getToLocationId());
        }

        Equipment equipment =  null ;
        // The equipment is looked up again here rather than passed in, so its current location is
        // read at the time of sending.
        if(!StringUtils.isEmpty(unprocessedDriveByMessage.getRfid())){
            equipment =  DriveByProcessorUtil.getEquipmentByRfid(unprocessedDriveByMessage);
        }

        if (equipment != null) {
            Long locationId = null;
            // Only DOCK_DOOR and Spot types give a current id; for any other type locationId stays
            // null, the equality below fails, and the update is sent.
            if (DOCK_DOOR.equals(processedDriveByMessage.getLocationType())) {
                locationId = equipment.getDockDoorId();
            } else if (SPOT.equals(processedDriveByMessage.getLocationType())) {
                locationId = equipment.getParkingSpotId();
            }

            // An update is skipped only when both the location type and the id match what the
            // equipment already has.
            if (Objects.equals(equipment.getLocationType(), processedDriveByMessage.getLocationType()))  {
                if (processedDriveByMessage.getLocationId().equals(locationId)) {
                    Log.i(TAG, "Not sending a location-update for equipment with rfid = " + processedDriveByMessage.getRfid() + ", since its location has not changed. parkingSpotId = " + processedDriveByMessage.getLocationId());
                    sendResult("Not sending a location-update for equipment with rfid = " + processedDriveByMessage.getRfid() + ", since its location has not changed. parkingSpotId = " + processedDriveByMessage.getLocationId());
                    return;
                }
            }
        }

        Log.i(TAG, "******* Location Update due to DriveBy Read ********"+new Date().toString());
        sendResult("******* Location Update due to DriveBy Read ********"+new Date().toString());
        // With the network up the update is sent now; without it the update goes into the local
        // repository.
        if (NetworkUtils.isNetworkAvailable()) {
            sendLogToS3("Location Update due to DriveBy Read"+new Date().toString());
            NetworkUtils.sendProcessedDriveByMessage(processedDriveByMessage);
        } else {
            sendLogToS3("No network, location Update due to DriveBy Read"+new Date().toString());
            DYRepository.getInstance().insertMessage(processedDriveByMessage);
        }
    }

    /**
     * Copies the read's outcome into a drive-by record and stores it locally, but only when sync
     * has been enabled. A null capture time throws here.
     */
    private void createDriveByMessage(UnprocessedDriveByMessage unprocessedDriveByMessage) {

        // While the flag is false, only a log line is sent and nothing is stored.
        if (!mEnabledDriveByMessageSync) {
            sendLogToS3("mEnabledDriveByMessageSync not enabled, drive by message skipped");
            return;
        }

        DriveByMessage driveByMessage = new DriveByMessage();

        driveByMessage.setRfid(unprocessedDriveByMessage.getRfid());
        driveByMessage.setLatitude(unprocessedDriveByMessage.getLatitude());
        driveByMessage.setLongitude(unprocessedDriveByMessage.getLongitude());
        driveByMessage.setSpeed(unprocessedDriveByMessage.getSpeed());
        driveByMessage.setHeading(unprocessedDriveByMessage.getHeading());
        driveByMessage.setStatus(unprocessedDriveByMessage.getStatus());
        // Converts milliseconds to whole seconds by integer division, so 12,345 ms becomes 12.
        long timestamp = unprocessedDriveByMessage.getCapturedTime().getTime() / 1000;
        driveByMessage.setTimestamp(timestamp);
        driveByMessage.setCurrentLocationType(unprocessedDriveByMessage.getFromLocationType());
        driveByMessage.setCurrentLocationId(unprocessedDriveByMessage.getFromLocationId());
        driveByMessage.setCurrentLocationName(unprocessedDriveByMessage.getFromLocationName());
        driveByMessage.setSignalStrength(unprocessedDriveByMessage.getSignalStrength());
        driveByMessage.setEquipmentId(unprocessedDriveByMessage.getEquipmentId() != null ? Long.parseLong(unprocessedDriveByMessage.getEquipmentId()) : null);
        driveByMessage.setDistanceToClosestLocation(unprocessedDriveByMessage.getToLocationDistance());

        // Closest-spot fields are filled only when a target spot was chosen, so reads with no spot
        // in range leave them unset.
        if (unprocessedDriveByMessage.getToLocationId() != null) {
            driveByMessage.setClosestParkingLotId(unprocessedDriveByMessage.getToParkingLotId());
            driveByMessage.setClosestParkingSpotId(unprocessedDriveByMessage.getToLocationId());
            driveByMessage.setClosestParkingSpotName(unprocessedDriveByMessage.getToLocationName());


            Equipment equipment = null;
            if (!StringUtils.isEmpty(unprocessedDriveByMessage.getRfid())) {
                equipment = DriveByProcessorUtil.getEquipmentByRfid(unprocessedDriveByMessage);
            }
            if (equipment != null) {
                String locationType = unprocessedDriveByMessage.getToLocationType();
                Long locationId = null;

                if (DOCK_DOOR.equals(locationType)) {
                    locationId = equipment.getDockDoorId();
                } else if (SPOT.equals(locationType)) {
                    locationId = equipment.getParkingSpotId();
                }

                // When the equipment already sits at the target, the status copied above is
                // replaced by Location_Validated. This check uses the target type, and any type
                // other than DOCK_DOOR or Spot leaves locationId null, so such a record keeps its
                // status.
                if (Objects.equals(equipment.getLocationType(), locationType) && unprocessedDriveByMessage.getToLocationId().equals(locationId) ) {
                    driveByMessage.setStatus("Location_Validated");
                }
            }
        }
        DYRepository.getInstance().insertDriveByMessage(driveByMessage);

    }

    /**
     * Forwards a progress message to the log channel on the Flutter side.
     */
    private void sendResult(String message) {
        NativeToFlutterLogUtils.getInstance().sendLogDriveBy(message);
    }

    /**
     * Forwards a message to the separate S3 log channel on the Flutter side, which this class uses
     * for sync and network outcomes.
     */
    private void sendLogToS3(String message) {
        NativeToFlutterLogUtils.getInstance().sendLogDriveByToS3(message);
    }


}
