/*
 * Exercises drive-by processing, in which an RFID read with a position, speed, heading and antenna
 * side is matched to equipment, put through checks, and either ignored with a status or given a
 * parking spot to move to. Each test starts a fresh DartSide, listens to the drive-by log stream
 * and loads the same yard, so spots, configuration, trailers and occupancy begin alike. Some tests
 * go through channel calls and the stored DriveByMessage rows. Others call DriveByProcessorUtil
 * directly for the pre-processing checks, side angles, closest-spot search and configuration
 * parsing. read builds the sample message that most tests vary.
 */
package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.garlano.standin.ApiServer;

import app.renrelin.drivebyinventory.database.DYRepository;
import app.renrelin.drivebyinventory.domain.ClosestParkingSpotsModel;
import app.renrelin.drivebyinventory.domain.DriveByMessage;
import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.domain.MapLocationDto;
import app.renrelin.drivebyinventory.domain.SpotterInventoryConfiguration;
import app.renrelin.drivebyinventory.domain.UnprocessedDriveByMessage;
import app.renrelin.drivebyinventory.services.DriveByProcessorService;
import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler;
import app.renrelin.drivebyinventory.utils.DriveByProcessorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveByTest {

    /** Parking spots south of a truck driving east along latitude 41.8810. */
    static final String SPOTS = "[{\"id\":101,\"parentId\":10,\"name\":\"P-101\",\"latitude\":\"41.88092\",\"longitude\":\"-87.62970\"},"
            + "{\"id\":102,\"parentId\":10,\"name\":\"P-102\",\"latitude\":\"41.88092\",\"longitude\":\"-87.62965\"},"
            + "{\"id\":103,\"parentId\":10,\"name\":\"P-103\",\"latitude\":\"41.88092\",\"longitude\":\"-87.62960\"},"
            + "{\"id\":109,\"parentId\":11,\"name\":\"P-109\",\"latitude\":\"41.88300\",\"longitude\":\"-87.62800\"}]";
    /**
     * Right side 45 to 135 degrees, left 225 to 315, a 100 ft within-radius limit, 100 ft slot
     * distance, 5 to 30 mph, 10 slots and a -90 minimum signal; every value is a string, and key
     * case is mixed.
     */
    static final String DEFAULTS = "{\"is_enabled\":\"true\",\"ignore_within_radius_feet\":\"100\",\"IGNORE_MAX_LEFT_ANGLE\":\"315\","
            + "\"ignore_max_right_angle\":\"135\",\"IGNORE_MIN_LEFT_ANGLE\":\"225\",\"ignore_min_right_angle\":\"45\","
            + "\"max_slot_distance_feet\":\"100\",\"max_switcher_speed_mph\":\"30\",\"min_switcher_speed_mph\":\"5\",\"max_slots\":\"10\","
            + "\"min_read_signal_strength\":\"-90\"}";

    private DartSide dart;
    private List<Object> log;

    /**
     * Sets the dock door id to the same number as the parking spot id, so one helper serves Spot,
     * DOCK and SPOTTER equipment.
     */
    static Equipment trailer(long id, String rfid, String locationType, long spotId) {
        Equipment equipment = new Equipment();
        equipment.setId(id);
        equipment.setRfid(rfid);
        equipment.setLocationType(locationType);
        equipment.setParkingSpotId(spotId);
        equipment.setDockDoorId(spotId);
        return equipment;
    }

    /**
     * The yard as the app holds it after loading: spots, default configuration, equipment, and
     * P-101 and P-109 occupied.
     */
    static void loadYard(DartSide dart) {
        dart.call("nativeLoadPostApiDetails", "postApiHeaders", DartSide.HEADERS, "selectedApiPrefix", DartSide.API_PREFIX, "userId", "u-7");
        dart.call("nativeLoadDriveByFacilityInfo", "facilityId", "1", "facilityCode", "CHI");
        dart.call("nativeLoadDriveByConfig", "driveByConfig", DEFAULTS);
        dart.call("nativeLoadDriveByParkingSpots", "parkingSpotsList", SPOTS);
        // The equipment map is emptied first so that trailers from an earlier load do not remain.
        DriveByFlutterDataHandler.getInstance().resetEquipmentMap();
        // Trailers 501 to 505 sit at 101, 109, 103, 102 and 109, and 505 carries RFID-JOB-12.
        DriveByFlutterDataHandler.getInstance().loadEquipments(Arrays.asList(
                trailer(501, "RFID-AT-101", "Spot", 101), trailer(502, "RFID-AT-109", "Spot", 109),
                trailer(503, "RFID-AT-103", "Spot", 103), trailer(504, "RFID-AT-102", "Spot", 102),
                trailer(505, "RFID-JOB-12", "Spot", 109)));
        // Occupancy is set by hand to 101 and 109 only, although 102 and 103 also hold trailers;
        // the expected spot choices below depend on these two.
        DriveByProcessorUtil.updateOccupiedParkingSpotIds(new ArrayList<>(Arrays.asList(101L, 109L)));
    }

    /**
     * The truck stands directly north of P-101 and reads on the RIGHT antenna at 15 mph with a -60
     * signal, above the -90 minimum.
     */
    static UnprocessedDriveByMessage read(String rfid, float heading) {
        UnprocessedDriveByMessage message = new UnprocessedDriveByMessage();
        message.setDeviceId("dev-1");
        message.setRfid(rfid);
        message.setAntenna("RIGHT");
        message.setCapturedTime(new Date());
        message.setLatitude(41.8810);
        message.setLongitude(-87.6297);
        message.setSpeed(15.0);
        message.setHeading(heading);
        message.setSignalStrength(-60);
        return message;
    }

    private UnprocessedDriveByMessage process(String rfid, float heading) {
        UnprocessedDriveByMessage message = read(rfid, heading);
        // Runs on the test thread and sets the outcome on this same message object, so callers
        // read getStatus from the returned message.
        DriveByProcessorService.getInstance().processDriveByMessage(message);
        DartSide.idle();
        return message;
    }

    /** The stored drive-by messages of a tag, read off the main thread as Room requires. */
    static List<DriveByMessage> stored(String rfid) {
        List<DriveByMessage> rows = new ArrayList<>();
        try {
            // The query is capped at 1000 rows before the tag filter is applied.
            for (DriveByMessage row : Executors.newSingleThreadExecutor().submit(() -> DYRepository.getInstance().getDriveByMessages(1000)).get()) {
                if (rfid.equals(row.getRfid())) {
                    rows.add(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    @Before
    public void startApp() {
        dart = new DartSide();
        // Listening starts before the yard loads, so the list gathers every log line from then on.
        log = dart.listen("app.renrelin/driveBy_log_stream");
        loadYard(dart);
    }

    @Test
    public void testDriveByIsProcessedAndItsOutcomeStored() throws Exception {
        dart.call("enableDriveByMessageSync", "timeInterval", 300, "maxRecords", 50);
        // RFID-JOB-12 is trailer 505 at 109; the expected outcome is a move to 103, recorded with
        // both its current spot and its closest spot.
        dart.call("processTestDriveBy", "list", "[{\"deviceId\":\"dev-1\",\"rfid\":\"RFID-JOB-12\",\"antenna\":\"RIGHT\","
                + "\"latitude\":41.8810,\"longitude\":-87.6297,\"speed\":15,\"heading\":90}]");
        DartSide.waitFor("the stored outcome", 5, () -> !stored("RFID-JOB-12").isEmpty());
        DriveByMessage row = stored("RFID-JOB-12").get(0);
        assertEquals("Location_Updated", row.getStatus());
        assertEquals(Long.valueOf(103), row.getClosestParkingSpotId());
        assertEquals(Long.valueOf(505), row.getEquipmentId());
        assertEquals(Long.valueOf(109), row.getCurrentLocationId());
        dart.call("disableDriveByMessageSync");
    }

    @Test
    public void outcomesOfADriveByRead() throws Exception {
        DriveByProcessorService.getInstance().enableDriveByMessageSync();
        assertEquals("Ignored_No_Equipment", process("RFID-UNKNOWN", 90).getStatus());
        // 501 sits at 101, about 29 ft away and inside the 100 ft radius.
        assertEquals("Ignored_Equipment_Within_Radius", process("RFID-AT-101", 90).getStatus());
        // Heading 270 puts the spots on the left, so the right antenna finds no spot, which
        // matches the empty westbound set in closestSpotsRadiusAndOccupancy.
        assertEquals("Ignored_Unable_to_Pick_Location", process("RFID-AT-109", 270).getStatus());

        UnprocessedDriveByMessage updated = process("RFID-AT-109", 90);
        assertEquals("Location_Updated", updated.getStatus());
        assertEquals(Long.valueOf(103), updated.getToLocationId());
        // 10 is the parentId of P-103.
        assertEquals(Long.valueOf(10), updated.getToParkingLotId());

        // The test expects 102 once 103 is occupied, and 103 again when 102 and 103 are both
        // taken.
        DriveByProcessorUtil.updateOccupiedParkingSpotIds(new ArrayList<>(Collections.singletonList(103L)));
        assertEquals("closest unoccupied", Long.valueOf(102), process("RFID-AT-109", 90).getToLocationId());
        DriveByProcessorUtil.updateOccupiedParkingSpotIds(new ArrayList<>(Arrays.asList(102L, 103L)));
        assertEquals("all occupied: the closest", Long.valueOf(103), process("RFID-AT-109", 90).getToLocationId());

        // 503 sits at 103, within the radius; the returned status is the ignore, while the stored
        // row is expected to read Location_Validated.
        assertEquals("Ignored_Equipment_Within_Radius", process("RFID-AT-103", 90).getStatus());
        DartSide.waitFor("the validated row", 5, () -> stored("RFID-AT-103").stream().anyMatch(row -> "Location_Validated".equals(row.getStatus())));

        // A partial configuration: only the radius changes, to 0, so the within-radius check no
        // longer stops reads and the next check is reached.
        dart.call("nativeLoadDriveByConfig", "driveByConfig", "{\"ignore_within_radius_feet\":\"0\"}");
        ApiServer api = new ApiServer(DartSide.API_PORT, "stubs/equipment.json");
        try {
            // 504 sits at 102, among the closest spots.
            assertEquals("Ignored_Equipment_Within_Closest_Spots", process("RFID-AT-102", 90).getStatus());
            ConnectivityManager connectivity = dart.app.getSystemService(ConnectivityManager.class);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // The same read again with no network; the test then expects the server never to see
            // RFID-AT-102 and nothing to be left stored for later sending.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            process("RFID-AT-102", 90);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Back online, a real update is expected to reach the server.
            assertEquals("Location_Updated", process("RFID-AT-109", 90).getStatus());
            DartSide.waitFor("a later update", 5, () -> api.taken.stream().anyMatch(line -> line.contains("RFID-AT-109")));
            assertTrue(api.taken.toString(), api.taken.stream().noneMatch(line -> line.contains("RFID-AT-102")));
            assertTrue(BackEndTest.processed().isEmpty());
        } finally {
            api.close();
        }

        // With no locations loaded, the processor leaves the status null and logs the reason to
        // the stream.
        DriveByProcessorUtil.getLocationsMap().clear();
        assertNull("no geofence data", process("RFID-AT-109", 90).getStatus());
        assertTrue(log.contains("No geofence data found. The drive-by messages will not be processed"));
    }

    @Test
    public void processedMessagesAreSentOnlyWhenTheyMoveEquipment() {
        DriveByProcessorService service = DriveByProcessorService.getInstance();
        DriveByProcessorUtil.updateEquipmentData();
        UnprocessedDriveByMessage message = read("RFID-AT-109", 90);
        // Five calls are made. The assertion below skips the first log event and then expects
        // exactly three reasons, which match the last three calls in order: no target location, a
        // null rfid, and a target equal to 502's current spot 109.
        service.createProcessedDriveByMessages(message);
        message.setProcessed(false);
        service.createProcessedDriveByMessages(message);
        message.setProcessed(true);
        service.createProcessedDriveByMessages(message);
        message.setRfid(null);
        service.createProcessedDriveByMessages(message);
        message.setRfid("RFID-AT-109");
        message.setToLocationType("Spot");
        message.setToLocationId(109L);
        service.createProcessedDriveByMessages(message);
        DartSide.idle();
        assertEquals(Arrays.asList(
                "The zone and parking spot were null for asset with rfid = RFID-AT-109. This message will not be sent to the Kafka location-update queue.",
                "The rfid was null. This message will not be sent to the Kafka location-update queue.",
                "Not sending a location-update for equipment with rfid = RFID-AT-109, since its location has not changed. parkingSpotId = 109"),
                log.subList(1, log.size()));
    }

    @Test
    public void preProcessingChecksRunInOrder() {
        // This configuration object is never set, so the speed bounds tested below are its initial
        // values, which the assertions show as 5 and 30 mph, both inclusive.
        SpotterInventoryConfiguration config = new SpotterInventoryConfiguration();
        Equipment spot = trailer(1, "R", "Spot", 101);
        UnprocessedDriveByMessage message = read("R", 90);
        message.setAntenna("FRONT");
        message.setSpeed(50.0);
        // Null equipment, and then equipment with an empty rfid, both give Ignored_No_Equipment.
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, null, null));
        assertEquals("Ignored_No_Equipment", message.getStatus());
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, trailer(1, "", "Spot", 101), null));
        assertEquals("Ignored_No_Equipment", message.getStatus());
        // The FRONT antenna and 50 mph are both bad; the antenna status shows that the antenna
        // check runs first.
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, spot, null));
        assertEquals("antenna before speed", "Ignored_Invalid_Antenna", message.getStatus());
        message.setAntenna("LEFT");
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, spot, null));
        assertEquals("Ignored_Speed_Too_Fast", message.getStatus());
        message.setSpeed(4.9);
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, spot, null));
        assertEquals("Ignored_Speed_Too_Slow", message.getStatus());
        message.setSpeed(5.0);
        assertTrue(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, spot, null));
        message.setSpeed(30.0);
        assertTrue(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, spot, null));
        // Equipment at a DOCK whose id matches the last argument is ignored, and the door id is
        // recorded as the from location.
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, trailer(1, "R", "DOCK", 7), 7L));
        assertEquals("Ignored_Equipment_at_Door", message.getStatus());
        assertEquals(Long.valueOf(7), message.getFromLocationId());
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, trailer(1, "R", "SPOTTER", 8), 8L));
        assertEquals("Ignored_Equipment_At_Spotter_Location", message.getStatus());
        // Disabling wins even for a read that otherwise passes.
        config.setEnabled(false);
        assertFalse(DriveByProcessorUtil.doPreProcessingChecksPass(message, config, spot, null));
        assertEquals("Ignored_Driveby_Disabled", message.getStatus());
    }

    /** The angle of a spot due north of a truck with this heading is 360 - heading. */
    private static boolean valid(String side, double angle, double min, double max) {
        SpotterInventoryConfiguration config = new SpotterInventoryConfiguration();
        config.setIgnoreMinRightAngle(min);
        config.setIgnoreMaxRightAngle(max);
        config.setIgnoreMinLeftAngle(min);
        config.setIgnoreMaxLeftAngle(max);
        // The truck is at 41.88, -87.63 and the spot at 41.89, -87.63, due north, so passing 360 -
        // angle as the heading makes the spot's relative angle equal to angle. For example, angle
        // 90 gives heading 270, and north is then 90 degrees to the right. Both sides get the same
        // min and max.
        return DriveByProcessorUtil.isValidAngle(side, 360 - angle, 41.88, -87.63, 41.89, -87.63, config);
    }

    @Test
    public void anglesWithRangesThatWrapAndThatDont() {
        // With min above max the right range wraps through 0: 340 to 20 accepts 350 and 10 and
        // rejects 180.
        assertTrue(valid("RIGHT", 350, 340, 20));
        assertTrue(valid("RIGHT", 10, 340, 20));
        assertFalse(valid("RIGHT", 180, 340, 20));
        assertTrue(valid("RIGHT", 90, 45, 135));
        assertFalse("bounds are strict", valid("RIGHT", 45, 45, 135));
        assertFalse(valid("RIGHT", 180, 45, 135));
        // For LEFT the same numbers select the opposite arc: 20 and 340 accept 10 and 350 and
        // reject 180, while 340 and 20 accept 180 and reject 10.
        assertTrue(valid("LEFT", 10, 20, 340));
        assertTrue(valid("LEFT", 350, 20, 340));
        assertFalse(valid("LEFT", 180, 20, 340));
        assertTrue(valid("LEFT", 180, 340, 20));
        assertFalse(valid("LEFT", 10, 340, 20));
    }

    @Test
    public void closestSpotsRadiusAndOccupancy() {
        List<MapLocationDto> spots = DriveByProcessorUtil.getLocationsMap().get("Spot");
        UnprocessedDriveByMessage message = read("R", 90);
        SpotterInventoryConfiguration config = new SpotterInventoryConfiguration();

        // Heading 90 with a 100 ft limit keeps 101, 102 and 103, at about 29, 32 and 40 ft, and
        // leaves P-109 out.
        ClosestParkingSpotsModel model = DriveByProcessorUtil.getDistanceParkingSpotMap(100.0, message, spots, config);
        List<Long> inRange = new ArrayList<>();
        model.distanceParkingSpots.values().forEach(spot -> inRange.add(spot.getId()));
        assertEquals("nearest first, P-109 out of range", Arrays.asList(101L, 102L, 103L), inRange);
        assertEquals(Long.valueOf(101), model.closestParkingSpot.getId());
        // Using the closest distance itself as the limit drops 101, so a spot must be strictly
        // nearer than the limit.
        assertTrue("the range is strict", DriveByProcessorUtil.getDistanceParkingSpotMap(model.closestDistance, message, spots, config)
                .distanceParkingSpots.values().stream().noneMatch(spot -> spot.getId() == 101L));
        // Heading 270 puts every spot on the left of a RIGHT read.
        ClosestParkingSpotsModel westbound = DriveByProcessorUtil.getDistanceParkingSpotMap(100.0, read("R", 270), spots, config);
        assertTrue("none on the north side", westbound.distanceParkingSpots.isEmpty());
        assertEquals("the closest whatever the angle", Long.valueOf(101), westbound.closestParkingSpot.getId());

        Equipment at101 = trailer(1, "R", "Spot", 101);
        // 101 is about 29 ft away, inside 100 ft but outside 10 ft; spot 5 is not in the list at
        // all.
        assertTrue(DriveByProcessorUtil.isEquipmentPresentWithinRadiusOfParkingSpots(100.0, message, spots, at101));
        assertFalse(DriveByProcessorUtil.isEquipmentPresentWithinRadiusOfParkingSpots(10.0, message, spots, at101));
        assertFalse(DriveByProcessorUtil.isEquipmentPresentWithinRadiusOfParkingSpots(100.0, message, spots, trailer(1, "R", "Spot", 5)));

        DriveByProcessorUtil.updateOccupiedParkingSpotIds(new ArrayList<>(Collections.singletonList(102L)));
        // Only the occupied 102 is dropped, and the order of the rest is kept.
        assertEquals(Arrays.asList(spots.get(0), spots.get(2)), DriveByProcessorUtil.getClosestUnoccupiedParkingSpot(
                Arrays.asList(spots.get(0), spots.get(1), spots.get(2))));
    }

    @Test
    public void configurationTakesPartialAndStopsAtABadValue() {
        // The returned object is the one that later updates change, so its getters show each
        // update.
        SpotterInventoryConfiguration config = DriveByProcessorUtil.getSpotterInventoryConfiguration();
        // A number and an upper-case "TRUE" are both accepted; keys absent from the JSON keep
        // their DEFAULTS values, such as the 100 ft radius.
        DriveByProcessorUtil.updateSpotterInventoryConfiguration("{\"max_slots\":3,\"is_enabled\":\"TRUE\"}");
        assertEquals(Integer.valueOf(3), config.getMaxSlots());
        assertEquals(Double.valueOf(100), config.getIgnoreWithinRadiusFeet());
        assertTrue(config.getEnabled());
        // Fields are applied in JSON order until one fails: the radius before "x" changes,
        // max_slots keeps 3, and the signal strength after it stays -90.
        DriveByProcessorUtil.updateSpotterInventoryConfiguration("{\"ignore_within_radius_feet\":\"50\",\"max_slots\":\"x\",\"min_read_signal_strength\":\"-70\"}");
        assertEquals(Double.valueOf(50), config.getIgnoreWithinRadiusFeet());
        assertEquals(Integer.valueOf(3), config.getMaxSlots());
        assertEquals(Double.valueOf(-90), config.getMinReadSignalStrength());
        // The text "no" turns enabled off.
        DriveByProcessorUtil.updateSpotterInventoryConfiguration("{\"is_enabled\":\"no\"}");
        assertFalse(config.getEnabled());
        // Puts DEFAULTS back into the shared configuration object.
        DriveByProcessorUtil.updateSpotterInventoryConfiguration(DEFAULTS);
    }
}
