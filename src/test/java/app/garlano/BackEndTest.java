/*
 * Tests the app's exchanges with its back end under Robolectric. Each test builds a fresh app
 * through DartSide, loads the yard with DriveByTest.loadYard and runs an ApiServer on
 * DartSide.API_PORT. The tests poll that server's taken list of log lines to learn which requests
 * arrived and what was answered. The cases cover the repeating equipment refresh and its
 * cancellation, full versus incremental refresh, the JSON sent for a location update, posting and
 * deleting stored drive-by messages, and updates held while offline. start and stop bracket every
 * test, so a refresh or sync started in one test is stopped before its server closes.
 */
package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.garlano.standin.ApiServer;
import app.renrelin.drivebyinventory.database.DYRepository;
import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.domain.EquipmentResponse;
import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler;
import app.renrelin.drivebyinventory.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

    /**
     * Gson turns the String into a JSON string literal, quoted and with its inner quotes escaped,
     * so the map details arrive as JSON text wrapped in a string; they name spots 101, 103 and
     * 109.
     */
    static final String MAP = new com.google.gson.Gson().toJson("{\"success\":true,\"map\":{\"parkingSpots\":{"
            + "\"101\":{\"id\":101,\"name\":\"P-101\"},\"103\":{\"id\":103,\"name\":\"P-103\"},\"109\":{\"id\":109,\"name\":\"P-109\"}}}}");
    /**
     * One read at the position DriveByTest.read uses, heading 90 at 15 mph on the RIGHT antenna;
     * the tests expect it to move equipment 502 to spot 103.
     */
    static final String READ = "[{\"deviceId\":\"dev-1\",\"rfid\":\"000050500000000000000303\",\"antenna\":\"RIGHT\","
            + "\"latitude\":41.8810,\"longitude\":-87.6297,\"speed\":15,\"heading\":90}]";

    private ApiServer api;
    private DartSide dart;

    @Before
    public void start() throws Exception {
        api = new ApiServer(DartSide.API_PORT, "stubs/equipment.json");
        dart = new DartSide();
        DriveByTest.loadYard(dart);
        // With a null owner the helper writes even a null value, which clears the static last
        // refresh time, so the first refresh of each test is a full one;
        // fullRefreshReplacesIncrementalMergesAndDepartedLeave checks this by its facilityId-only
        // request.
        field(NetworkUtils.class, "lastEquipmentRefresh", null, null);
    }

    @After
    public void stop() {
        // Ends the refresh and the message sync before the server closes, since any test may have
        // started either.
        dart.call("stopEquipmentsRefreshing");
        dart.call("disableDriveByMessageSync");
        api.close();
    }

    private boolean took(String line) {
        // This is a prefix match, so "api: submitDriveByInventory" matches every submission line
        // whatever follows it.
        return api.taken.stream().anyMatch(taken -> taken.startsWith(line));
    }

    private void refreshEquipment() throws Exception {
        // Loading the map details is what sets off getEquipmentForMap here; the wait needs both
        // the server's log line and a response held by the app, for up to 10 seconds.
        dart.call("nativeLoadMapDetailsResponse", "mapDetailsResponse", MAP);
        DartSide.waitFor("the equipment", 10, () -> took("api: getEquipmentForMap") && dart.call("fetchLatestEquipmentsResponse") != null);
    }

    /**
     * Reads a declared field by reflection and can write it first. A non-null value is always
     * written, and a null value only when owner is null (a static field); an instance field with a
     * null value is only read, as in the timer lookup below.
     */
    private static Object field(Class<?> type, String name, Object owner, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (value != null || owner == null) {
            field.set(owner, value);
        }
        return field.get(owner);
    }

    @Test
    public void equipmentRefreshFillsTheMapUntilStopped() throws Exception {
        refreshEquipment();
        EquipmentResponse response = new com.google.gson.Gson().fromJson((String) dart.call("fetchLatestEquipmentsResponse"), EquipmentResponse.class);
        assertTrue(response.success);
        assertEquals(3, response.list.size());
        // Of the map's three spots, only 101 and 109 are expected in occupiedParkingSpotIds after
        // the refresh.
        assertEquals(new HashSet<>(Arrays.asList(101L, 109L)), new HashSet<>(DriveByFlutterDataHandler.getInstance().occupiedParkingSpotIds));

        dart.call("stopEquipmentsRefreshing");
        Timer timer = (Timer) field(DriveByFlutterDataHandler.class, "equipmentsRefreshingTimer", DriveByFlutterDataHandler.getInstance(), null);
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so scheduling an empty task proves stopEquipmentsRefreshing cancelled it; if the
            // task is accepted, the next line fails the test.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            throw new AssertionError("the refresh timer still runs");
        } catch (IllegalStateException cancelled) {
            assertEquals("Timer already cancelled.", cancelled.getMessage());
        }
    }

    @Test
    public void fullRefreshReplacesIncrementalMergesAndDepartedLeave() throws Exception {
        // A trailer absent from the server's answer, loaded first so the full refresh can be seen
        // dropping it.
        Equipment stale = DriveByTest.trailer(999, "GONE", "Spot", 1);
        DriveByFlutterDataHandler.getInstance().loadEquipments(Arrays.asList(stale));
        refreshEquipment();
        assertTrue(took("api: getEquipmentForMap {facilityId=1} answered 3 equipment"));
        assertFalse("a full refresh starts afresh", DriveByFlutterDataHandler.getInstance().equipments.containsKey(999L));

        dart.call("processTestDriveBy", "list", READ);
        DartSide.waitFor("the move", 5, () -> took("api: submitDriveByInventory moved equipment 502"));
        // Cleared so that get(0) below is the incremental request and not the earlier full one.
        api.taken.clear();
        // lastEquipmentRefresh is now set, so this refresh sends lastSyncTime and the server
        // answers with a single equipment.
        NetworkUtils.getAllEquipments();
        DartSide.waitFor("an incremental refresh", 10, () -> took("api: getEquipmentForMap {lastSyncTime="));
        assertTrue(api.taken.toString(), api.taken.get(0).endsWith("facilityId=1} answered 1 equipment"));
        // The merged record moves 502 to spot 103 while the map keeps three entries, so merging
        // updates an entry and does not add one.
        DartSide.waitFor("the merge", 5, () -> Long.valueOf(103).equals(DriveByFlutterDataHandler.getInstance().equipments.get(502L).getParkingSpotId()));
        assertEquals(3, DriveByFlutterDataHandler.getInstance().equipments.size());

        EquipmentResponse.DepartedEquipment departed = new EquipmentResponse.DepartedEquipment();
        departed.id = 501L;
        DriveByFlutterDataHandler.getInstance().removeDepartedEquipment(Arrays.asList(departed));
        assertFalse(DriveByFlutterDataHandler.getInstance().equipments.containsKey(501L));
    }

    @Test
    public void locationUpdateReachesTheBackEndAsJson() throws Exception {
        refreshEquipment();
        dart.call("processTestDriveBy", "list", READ);
        DartSide.waitFor("the update", 5, () -> took("api: submitDriveByInventory took"));
        // The first submission line carries the request body; the contains checks depend on the
        // serialized field order, with facilityId last.
        String body = api.taken.stream().filter(line -> line.startsWith("api: submitDriveByInventory took")).findFirst().get();
        assertTrue(body, body.contains("\"equipmentId\":502,\"locationId\":103,\"locationType\":\"Spot\""));
        assertTrue(body, body.contains("\"rfid\":\"000050500000000000000303\""));
        assertTrue(body, body.endsWith("\"facilityId\":1}"));
    }

    @Test
    public void storedDriveByMessagesArePostedAndDeleted() throws Exception {
        dart.call("enableDriveByMessageSync", "timeInterval", 0, "maxRecords", 1000);
        // No loaded trailer has this tag, so the stored outcome is Ignored_No_Equipment, as
        // checked below.
        dart.call("processTestDriveBy", "list", READ.replace("000050500000000000000303", "RFID-JOB-13"));
        DartSide.waitFor("the stored message", 5, () -> !DriveByTest.stored("RFID-JOB-13").isEmpty());
        dart.call("disableDriveByMessageSync");
        // These are the Timer threads alive before the sync is enabled again. The set difference
        // below leaves the thread or threads that enabling started, since java.util.Timer names
        // its threads Timer-N by default.
        Set<Thread> timers = timers();
        dart.call("enableDriveByMessageSync", "timeInterval", 0, "maxRecords", 1000);
        Set<Thread> sync = timers();
        sync.removeAll(timers);
        DartSide.waitFor("the post", 10, () -> took("api: rfidtagreads kept"));
        String posted = api.taken.stream().filter(line -> line.contains("RFID-JOB-13")).findFirst().get();
        assertTrue(posted, posted.contains("\"site_code\":\"CHI\",\"timestamp_of_read\":"));
        assertTrue(posted, posted.contains("\"switcher_vehicle_id\":\"truck-3\",\"switcher_driver\":\"u-7\",\"rfid\":\"RFID-JOB-13\""));
        assertTrue(posted, posted.contains("\"status\":\"Ignored_No_Equipment\",\"post_process_required\":false"));
        DartSide.waitFor("the deletion", 5, () -> DriveByTest.stored("RFID-JOB-13").isEmpty());

        assertFalse(sync.isEmpty());
        // Destroying the activity must end the sync timer; the wait checks that the threads found
        // above stop.
        dart.controller.destroy();
        DartSide.waitFor("the sync timer to end with the screen", 5, () -> sync.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> timers() {
        // A snapshot of the live threads whose names start with Timer-, taken from the JVM's stack
        // trace map.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void updatesKeptOfflineAreSentWhenTheNetworkReturns() throws Exception {
        refreshEquipment();
        ConnectivityManager connectivity = dart.app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        dart.call("enableMessageSync");
        // A null active network makes the app see no connection, so the update below is kept
        // instead of sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dart.call("processTestDriveBy", "list", READ);
        DartSide.waitFor("the kept update", 5, () -> !processed().isEmpty());
        assertFalse(took("api: submitDriveByInventory"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The broadcast makes the app notice the restored connection and send what it kept; the
        // server must then see equipment 502 moved, and the stored row must be deleted.
        dart.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DartSide.waitFor("the update", 10, () -> took("api: submitDriveByInventory moved equipment 502"));
        DartSide.waitFor("the deletion", 5, () -> processed().isEmpty());
        dart.call("disableMessageSync");
    }

    static List<?> processed() {
        try {
            // Runs the repository query on a separate thread and blocks for the result; any
            // failure, including one thrown by the query, is rethrown as IllegalStateException.
            return Executors.newSingleThreadExecutor().submit(() -> DYRepository.getInstance().getAllMessages()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
