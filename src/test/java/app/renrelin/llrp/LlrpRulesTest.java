/*
 * Tests the LLRP rules in isolation. It covers how batches of tag reports are padded, filtered by
 * prefix, signal and GPS state, and split into inventory and monitor audit, and how reader setup
 * steps map failures to exception types. It also covers how long audited tags and rear tag reads
 * stay counted and how soon a GPS fix goes stale. Before each test a fresh DartSide collects the
 * rfid and tag data log streams into the two fields, which assertions search for exact messages.
 * Singletons such as DeviceSpeedTracker and RearTagTracker carry state between calls within a
 * test.
 */
package app.renrelin.llrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.garlano.DartSide;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.parameters.AntennaID;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.PeakRSSI;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.types.BitArray_HEX;
import org.llrp.ltk.types.Integer96_HEX;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.SignedByte;
import org.llrp.ltk.types.UTF8String_UTF_8;
import org.llrp.ltk.types.UnsignedShort;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LlrpRulesTest {

    /**
     * Messages from the RFID and tag data log streams, refilled for every test by startApp.
     */
    private List<Object> rfidLog;
    private List<Object> tagsLog;

    @Before
    public void startApp() {
        DartSide dart = new DartSide();
        rfidLog = dart.listen("app.renrelin/rfid_log_stream");
        tagsLog = dart.listen("app.renrelin/tagData_log_stream");
    }

    /**
     * Builds one tag report: a 24 hex digit EPC uses the 96-bit parameter and any other length
     * uses the variable-length EPCData, so both kinds can be fed to the connector.
     */
    private static TagReportData read(String epc, int antenna, int rssi) {
        TagReportData tag = new TagReportData();
        if (epc.length() == 24) {
            EPC_96 epc96 = new EPC_96();
            epc96.setEPC(new Integer96_HEX(epc));
            tag.setEPCParameter(epc96);
        } else {
            EPCData data = new EPCData();
            data.setEPC(new BitArray_HEX(epc));
            tag.setEPCParameter(data);
        }
        AntennaID antennaId = new AntennaID();
        antennaId.setAntennaID(new UnsignedShort(antenna));
        tag.setAntennaID(antennaId);
        PeakRSSI peak = new PeakRSSI();
        peak.setPeakRSSI(new SignedByte(rssi));
        tag.setPeakRSSI(peak);
        return tag;
    }

    @Test
    public void tagReportsArePaddedFilteredAndSortedByAntenna() {
        RFIDReaderConnector connector = new RFIDReaderConnector();
        connector.init();
        try {
            // A fix moving at 12 lets the first batch be processed for drive-by.
            DeviceSpeedTracker.getInstance().addGPSInfo(new GPSPointInfo(41.88, -87.63, 0, 12.0, 90f));
            // Trace: the 20-digit first EPC is padded with four leading zeros to
            // 000050500000000000000001; the 0000707 tag is dropped for its prefix; -91 falls below
            // the threshold and -90 sits on it and is kept.
            connector.processTagReportDatas(Arrays.asList(
                    read("50500000000000000001", 1, -20),
                    read("000070700000000000000002", 1, -40),
                    read("000060600000000000000003", 1, -91),
                    read("000060600000000000000004", 1, -90),
                    read("000060600000000000000005", 2, -70)));
            // A fix at speed 0 keeps the next read out of drive-by processing and logs the speed.
            DeviceSpeedTracker.getInstance().addGPSInfo(new GPSPointInfo(41.88, -87.63, 0, 0.0, 90f));
            connector.processTagReportDatas(Collections.singletonList(read("000060600000000000000006", 2, -70)));
            // Zeroing the fix time makes the stored fix stale, so the next read finds no GPS info
            // and is kept in inventory but never added to the monitor audit.
            DeviceSpeedTracker.getInstance().lastGPSTime = 0;
            connector.processTagReportDatas(Collections.singletonList(read("000060600000000000000007", 2, -70)));
            DartSide.idle();

            // Inventory keys join the tag id and antenna with an underscore.
            Map<String, TagReadEvent> inventory = connector.getInventoryTagsForDevice();
            assertTrue(inventory.containsKey("000050500000000000000001_1"));
            assertTrue("the threshold itself is kept", inventory.containsKey("000060600000000000000004_1"));
            assertTrue(inventory.containsKey("000060600000000000000005_2"));
            assertTrue("no GPS: inventory only", inventory.containsKey("000060600000000000000007_2"));
            assertFalse("other prefix", inventory.containsKey("000070700000000000000002_1"));
            assertFalse("low signal", inventory.containsKey("000060600000000000000003_1"));
            assertFalse("speed 0", inventory.containsKey("000060600000000000000006_2"));
            // Of the kept antenna 1 reads, the one at -20 outranks the one at -90 as rear tag.
            assertEquals("000050500000000000000001", RearTagTracker.getInstance().getTagReadStatus());

            assertTrue(rfidLog.contains("low signal strength:  antenna 1 tag 000060600000000000000003 -91"));
            assertTrue(tagsLog.contains("Tag added in monitor audit  000060600000000000000005"));
            assertTrue(rfidLog.contains("UNABLE to process driveby, Vehicle Speed is 0, Tag: 000060600000000000000006"));
            assertTrue(rfidLog.contains("UNABLE to process driveby, null GPSInfo"));
            assertFalse(tagsLog.contains("Tag added in monitor audit  000060600000000000000007"));
        } finally {
            // Retires the connector even when an assertion fails.
            connector.setRetire(true);
        }
    }

    /**
     * A reader that answers every request with the given status, or not at all.
     */
    private static RFIDReaderSpecs readerAnswering(Integer statusCode) {
        // With a null code every transact times out. Otherwise the response class is found by name
        // from the request's response type in the LTK messages package and given a status with
        // that code and an empty description.
        return new RFIDReaderSpecs() {
            public LLRPMessage transact(LLRPMessage msg) throws TimeoutException {
                if (statusCode == null) {
                    throw new TimeoutException();
                }
                try {
                    LLRPMessage answer = (LLRPMessage) Class.forName("org.llrp.ltk.generated.messages." + msg.getResponseType())
                            .getConstructor().newInstance();
                    LLRPStatus status = new LLRPStatus();
                    status.setStatusCode(new StatusCode(statusCode));
                    status.setErrorDescription(new UTF8String_UTF_8(""));
                    answer.getClass().getMethod("setLLRPStatus", LLRPStatus.class).invoke(answer, status);
                    return answer;
                } catch (ReflectiveOperationException e) {
                    // Reflection failures become unchecked exceptions, so a wrong response type
                    // fails the test directly.
                    throw new IllegalStateException(e);
                }
            }

            // Messages sent without an answer, and incoming callbacks, are ignored.
            public void send(LLRPMessage msg) {
            }

            public void messageReceived(LLRPMessage message) {
            }

            public void errorOccured(String s) {
            }
        };
    }

    /**
     * Lets each setup method be used as a method reference that may throw RFIDReaderException.
     */
    private interface Step {
        void run(RFIDReaderSpecs reader) throws RFIDReaderException;
    }

    @Test
    public void startStepsFailWithTheirExceptionType() throws Exception {
        // steps and types are paired by index, so both arrays must keep the same order and length.
        Step[] steps = {RFIDReaderSpecs::getReaderCap, RFIDReaderSpecs::setReaderConfig, RFIDReaderSpecs::deleteROSpecs,
                RFIDReaderSpecs::addROSpec, RFIDReaderSpecs::getRoSpecs, RFIDReaderSpecs::enableROSpec};
        RFIDReaderExceptionType[] types = {RFIDReaderExceptionType.Failed_To_Get_Reader_Config,
                RFIDReaderExceptionType.Failed_To_Set_Reader_Config, RFIDReaderExceptionType.Failed_To_Delete_RO_Spec,
                RFIDReaderExceptionType.Failed_To_Add_RO_Spec, RFIDReaderExceptionType.Failed_To_Get_RO_Spec,
                RFIDReaderExceptionType.Failed_To_Enable_RO_Spec};
        for (int i = 0; i < steps.length; i++) {
            // A success status must not throw; both a parameter error and a timeout must throw an
            // exception whose message maps back to the paired type.
            steps[i].run(readerAnswering(StatusCode.M_Success));
            for (Integer failure : new Integer[]{StatusCode.M_ParameterError, null}) {
                try {
                    steps[i].run(readerAnswering(failure));
                    fail(types[i] + " not thrown");
                } catch (RFIDReaderException e) {
                    assertEquals(types[i], RFIDReaderExceptionType.getExceptionType(e.getMessage()));
                }
            }
        }
        // A reader that has never transacted reports the init status.
        assertEquals(RFIDReaderConstants.STATUS_INIT, readerAnswering(null).getStatus());
    }

    /**
     * Builds a read on source 2, aged by age milliseconds and carrying a fix at speed 12.
     */
    private static TagReadEvent driveByRead(String tagId, long age) {
        TagReadEvent event = new TagReadEvent();
        event.source = "2";
        event.tagId = tagId;
        event.tagRSSI = "-60";
        event.lastReadTime = new Date(System.currentTimeMillis() - age);
        event.latitude = 41.88;
        event.longitude = -87.63;
        event.speed = 12.0;
        event.heading = 90f;
        return event;
    }

    @Test
    public void auditProcessesATagOnceUntilItExpiresAfter30s() {
        AuditAndMonitorAdapter adapter = new AuditAndMonitorAdapter();
        // Trace: tag 11's first read is 31 s old, past the 30 s window, so a later read of 11 is
        // added again; tag 12's read is 29 s old, still inside the window through cleanup, so its
        // repeat is not. That gives two adds for 11 and one for 12.
        adapter.reportTagAndProcess(driveByRead("000060600000000000000011", 31000));
        adapter.reportTagAndProcess(driveByRead("000060600000000000000012", 29000));
        adapter.reportTagAndProcess(driveByRead("000060600000000000000011", 0));
        adapter.cleanup();
        adapter.reportTagAndProcess(driveByRead("000060600000000000000011", 0));
        adapter.reportTagAndProcess(driveByRead("000060600000000000000012", 0));
        DartSide.idle();
        assertEquals(2, Collections.frequency(tagsLog, "addForTransaction - Tag added to monitor/audit: 000060600000000000000011"));
        assertEquals(1, Collections.frequency(tagsLog, "addForTransaction - Tag added to monitor/audit: 000060600000000000000012"));
    }

    @Test
    public void rearTagTrackerPicksByAverageRssiThenCountWithin5s() {
        long now = System.currentTimeMillis();
        RearTagTracker tracker = new RearTagTracker();
        // A averages -55 and B averages (-60 + -52) / 2 = -56, so A wins on average signal.
        tracker.addReadTags(Arrays.asList(new RearTagInfo("A", -55, 5, now), new RearTagInfo("B", -60, 5, now),
                new RearTagInfo("B", -52, 5, now)));
        assertEquals("A", tracker.getTagReadStatus());
        // C also averages -55, tying A, and wins with two reads against A's one.
        tracker.addReadTags(Arrays.asList(new RearTagInfo("C", -55, 5, now), new RearTagInfo("C", -55, 5, now)));
        assertEquals("a tie goes to more reads", "C", tracker.getTagReadStatus());

        RearTagTracker old = new RearTagTracker();
        // A read 5001 ms old is outside the 5 s window, which leaves no rear tag.
        old.addReadTags(Collections.singletonList(new RearTagInfo("D", -40, 5, now - 5001)));
        assertNull(old.getTagReadStatus());
    }

    @Test
    public void speedTrackerForgetsAFixAfter2s() {
        DeviceSpeedTracker tracker = new DeviceSpeedTracker();
        tracker.addGPSInfo(new GPSPointInfo(41.88, -87.63, 0, 12.0, 90f));
        assertNotNull(tracker.lastGPSInfo());
        // Moving the fix time back 2001 ms puts it past the 2 s limit.
        tracker.lastGPSTime -= 2001;
        assertNull(tracker.lastGPSInfo());
    }
}
