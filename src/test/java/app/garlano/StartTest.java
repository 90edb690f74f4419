/*
 * Checks what the app's native side does for each call and stream Dart uses, without any device:
 * default answers, the syncing notification, which services a drive-by start or stop asks for,
 * what the loaders store, and the messages each log stream carries. Most tests inspect only what
 * Robolectric records, such as started service intents and posted notifications. The last test
 * also runs the queued services and idles the looper so their log lines arrive.
 */
package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import app.renrelin.drivebyinventory.domain.MapLocationDto;
import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler;
import app.renrelin.drivebyinventory.utils.DriveByProcessorUtil;
import app.renrelin.llrp.AuditAndMonitorAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every event channel the app registers for Dart; the first test listens and cancels on each
     * one.
     */
    static final String[] STREAMS = {"rfidListenerStream", "nearestLocationStream", "nearestLocationStreamUsingRFID",
            "app.renrelin/rfid_log_stream", "app.renrelin/tagData_log_stream", "app.renrelin/driveBy_log_stream",
            "app.renrelin/tcp_log_stream", "app.renrelin/s3_log_stream"};

    @Test
    public void appStartsWithEveryChannelRegistered() {
        DartSide dart = new DartSide();
        assertEquals("not connected", dart.call("nativeGetTcpStatus"));
        // An unknown method answers the string "not implemented" instead of failing.
        assertEquals("not implemented", dart.call("noSuchMethod"));
        assertNull("a lookup without a name still answers", dart.call("fetchNearestLocationtoSpot"));
        for (String stream : STREAMS) {
            // listen must return true for each name; each stream is cancelled before the next is
            // tried.
            assertTrue(stream, dart.dart.listen(stream, null, null));
            dart.dart.cancel(stream, null);
        }
    }

    @Test
    public void syncingNotificationIsShownAndRemoved() {
        DartSide dart = new DartSide();
        NotificationManager manager = dart.app.getSystemService(NotificationManager.class);
        dart.call("showNotification");
        // Notification id 1001 carries the title shown while syncing; after removal the manager
        // holds nothing under that id.
        assertEquals("Syncing Tasks. Please wait...",
                shadowOf(manager).getNotification(1001).extras.getString("android.title"));
        dart.call("removeNotification");
        assertNull(shadowOf(manager).getNotification(1001));
    }

    @Test
    public void garbageCollectionIsRequested() {
        DartSide dart = new DartSide();
        // The object has no strong reference once created, so after the call the weak reference is
        // expected to be cleared.
        WeakReference<Object> garbage = new WeakReference<>(new Object());
        dart.call("startGarbageCollection");
        assertNull(garbage.get());
    }

    @Test
    public void driveByProcessStartsAndStopsBothServices() {
        DartSide dart = new DartSide();
        dart.call("startDriveByProcess", "simulate", "YES", "simFile", "yard_route.txt");
        // Started services are read in order: the LLRP service first, then the TCP connector,
        // which gets the simulate and simFile extras passed through.
        Intent llrp = shadowOf(dart.app).getNextStartedService();
        Intent tcp = shadowOf(dart.app).getNextStartedService();
        assertEquals(LLRPService.class.getName(), llrp.getComponent().getClassName());
        assertEquals(TCPConnectorService.class.getName(), tcp.getComponent().getClassName());
        assertEquals("yard_route.txt", tcp.getStringExtra("simFile"));
        assertEquals("YES", tcp.getStringExtra("simulate"));

        dart.call("stopDriveByProcess");
        // Stopping sends an intent with the STOP action first, followed by an intent to the TCP
        // connector service.
        assertEquals("STOP", shadowOf(dart.app).getNextStartedService().getAction());
        assertEquals(TCPConnectorService.class.getName(), shadowOf(dart.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loadersKeepWhatDartSends() {
        DartSide dart = new DartSide();
        DriveByFlutterDataHandler data = DriveByFlutterDataHandler.getInstance();
        // Coordinates arrive as strings; the spot ends up under the "Spot" key of the locations
        // map with parentId 10.
        dart.call("nativeLoadDriveByParkingSpots", "parkingSpotsList",
                "[{\"id\":101,\"parentId\":10,\"name\":\"P-101\",\"latitude\":\"41.88\",\"longitude\":\"-87.63\"}]");
        MapLocationDto spot = DriveByProcessorUtil.getLocationsMap().get("Spot").get(0);
        assertEquals(Long.valueOf(10), spot.getParentId());
        assertEquals("P-101", spot.getName());

        // Loaders answer Dart with null, and dock doors are kept as the raw JSON text.
        assertNull("a load answers Dart", dart.call("nativeLoadDriveByDockDoors", "dockDoorsList", "[{\"id\":7}]"));
        assertEquals("[{\"id\":7}]", data.dockDoorsLocationsJson);

        // max_slots arrives as the string "4" and is read back as the integer 4; the next load
        // leaves the static configuration at 10.
        dart.call("nativeLoadDriveByConfig", "driveByConfig", "{\"max_slots\":\"4\"}");
        assertEquals("{\"max_slots\":\"4\"}", dart.call("nativeGetDriveByConfig"));
        assertEquals(Integer.valueOf(4), DriveByProcessorUtil.getSpotterInventoryConfiguration().getMaxSlots());
        dart.call("nativeLoadDriveByConfig", "driveByConfig", "{\"max_slots\":\"10\"}");

        // The facility id string "7" is stored as a Long.
        dart.call("nativeLoadDriveByFacilityInfo", "facilityId", "7", "facilityCode", "CHI");
        assertEquals(Long.valueOf(7), data.userFacilityId);
        assertEquals("CHI", data.userFacilityCode);

        dart.call("nativeLoadPostApiDetails", "postApiHeaders", DartSide.HEADERS, "selectedApiPrefix", DartSide.API_PREFIX, "userId", "u-7");
        assertEquals(DartSide.HEADERS, data.postApiHeaders);
        assertEquals(DartSide.API_PREFIX, data.postApiPrefix);
        assertEquals("u-7", data.userId);
    }

    @Test
    public void readerConfigIsStoredAndTheReaderRestarted() throws Exception {
        DartSide dart = new DartSide();
        dart.call("nativeLoadRfidReaderConfig", "rfidReaderConfig", "{\"power\":30}");
        assertEquals("{\"power\":30}", dart.call("nativeGetRfidReaderConfig"));
        // Storing a reader config queues exactly one restart of the LLRP service, seen once the
        // queued starts are run.
        assertEquals(Arrays.asList("LLRPService RESTART"), dart.runServices());
    }

    @Test
    public void logStreamsCarryTheServicesMessages() throws Exception {
        DartSide dart = new DartSide();
        List<Object> rfid = dart.listen("app.renrelin/rfid_log_stream");
        List<Object> tcp = dart.listen("app.renrelin/tcp_log_stream");
        List<Object> tags = dart.listen("app.renrelin/tagData_log_stream");
        List<Object> driveBy = dart.listen("app.renrelin/driveBy_log_stream");
        List<Object> s3 = dart.listen("app.renrelin/s3_log_stream");

        dart.call("nativeLoadRfidReaderConfig", "rfidReaderConfig", "{}");
        dart.call("startTCPConnector");
        dart.call("stopTCPConnector");
        dart.runServices();
        // Asking for the inventory logs the monitor tag count, zero here, on the tag data stream.
        AuditAndMonitorAdapter.getInstance().getInventoryTagsForDevice();
        // Config text that isn't JSON makes the app fall back to its default configuration and say
        // so on the drive-by stream.
        dart.call("nativeLoadDriveByConfig", "driveByConfig", "not json");
        dart.call("disableDriveByMessageSync");
        // Idles so that messages posted to the main looper reach the collected lists before the
        // checks.
        DartSide.idle();

        assertTrue(rfid.toString(), rfid.contains("Restarting LLRP service"));
        assertTrue(tcp.toString(), tcp.contains("GPS device initialized : "));
        assertTrue(tags.toString(), tags.contains("Monitor tags count  0"));
        assertTrue(driveBy.toString(), driveBy.contains("There was an error in obtaining the spotterInventoryConfigurations from the server."
                + "  The default configurations will be used."));
        assertTrue(s3.toString(), s3.contains("DRIVE_BY:DriverBy sync cancelled."));
    }
}
