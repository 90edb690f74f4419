/*
 * Connects to an LLRP RFID reader over TCP, configures it, turns its tag reports into read events,
 * and keeps the link alive with a background thread. init starts a ReaderRunner thread that wakes
 * once a second. When the status is Initialized, Error or Stopped, or no connection object exists,
 * it calls startReader, with retries spaced by the reconnectDuration timestamp. Otherwise it
 * raises an error if 60 seconds pass without a keep-alive or tag report. startReader runs
 * disconnect, connect and the spec calls in a fixed order, and any failure sets the status the
 * runner polls. The LLRP library calls messageReceived, which sends RO_ACCESS_REPORT batches to
 * processTagReportDatas. That method filters by RSSI, EPC prefix and antenna, then hands events to
 * AuditAndMonitorAdapter and RearTagTracker.
 */
package app.renrelin.llrp;

import android.util.Log;

import app.renrelin.drivebyinventory.utils.DriveByProcessorUtil;
import app.renrelin.drivebyinventory.utils.NativeToFlutterLogUtils;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.interfaces.EPCParameter;
import org.llrp.ltk.generated.messages.KEEPALIVE;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.parameters.AISpecEvent;
import org.llrp.ltk.generated.parameters.AntennaEvent;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.generated.parameters.ConnectionCloseEvent;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.GPIEvent;
import org.llrp.ltk.generated.parameters.HoppingEvent;
import org.llrp.ltk.generated.parameters.RFSurveyEvent;
import org.llrp.ltk.generated.parameters.ROSpecEvent;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationData;
import org.llrp.ltk.generated.parameters.ReaderExceptionEvent;
import org.llrp.ltk.generated.parameters.ReportBufferLevelWarningEvent;
import org.llrp.ltk.generated.parameters.ReportBufferOverflowErrorEvent;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.net.LLRPConnection;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPConnector;
import org.llrp.ltk.types.LLRPMessage;

/**
 * Reads and writes status, retire and updated, and calls the spec methods getReaderCap through
 * enableROSpec. None of these is declared here, so they come from RFIDReaderSpecs, and the state
 * is shared with it.
 */
public class RFIDReaderConnector extends RFIDReaderSpecs {

    final String TAG = "RFIDReaderConnector";
    private ReaderRunner readerRunner;
    private LLRPConnection reader;
    /**
     * Epoch seconds of the last reconnect stamp. Zero means the next performReconnect tries at
     * once. It is static, so every instance of this class shares one value.
     */
    private static long reconnectDuration;
    /**
     * Minimum gap between reconnect attempts, in seconds, because it is compared against
     * currentTimeMillis / 1000.
     */
    private static final long RECONNECT_DURATION_SEC = 20;
    /**
     * The runner multiplies this by 1000 and compares it with the milliseconds since
     * lastKeepliveMsg.
     */
    private static final long KEEP_ALIVE_CHECK_DURATION_SEC = 60;
    /**
     * Used both as the connect timeout and as the wait for a synchronous transact reply.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * EPC strings shorter than this are left-padded with zeros in processTagReportDatas. Longer
     * ones are kept as they are.
     */
    private static final int LEFT_ZERO_PAD_TO_LEGNTH = 24;

    private Date lastConnectionTime;
    private Date lastReadTime;
    private String lastTagReadId;
    /**
     * Millisecond timestamp of the last KEEPALIVE or tag report. startReader resets it after a
     * successful setup, so the 60-second window starts from the new connection.
     */
    private long lastKeepliveMsg = 0;

    /**
     * Peak RSSI threshold. A read strictly below it is only logged. startReader replaces it with
     * the configured minimum when one is set.
     */
    private Double minimumSignalStrength = -90D;
    /**
     * The host comes from a system property, with a default when it is unset. The same value is
     * stored as readerCode on every TagReadEvent.
     */
    private static final String RFID_READER_HOST = System.getProperty("rfid.reader.host", "192.168.0.10");
    private static final int RFID_READER_PORT = Integer.getInteger("rfid.reader.port", 5084);
    private static final String CUSTOMER_ID = "1";
    private static final String DEVICE_ID = "1";
    private static final String DRIVEBY_CODE = "driveby";


    private AuditAndMonitorAdapter auditAndMonitorAdapter;


    // Sending message in Synchronous manner
    @Override
    public synchronized LLRPMessage transact(LLRPMessage msg) throws TimeoutException {
        // The method is synchronized with send, so a synchronous exchange and an asynchronous send
        // on this object never overlap. It blocks for at most TIMEOUT_MS, after which
        // TimeoutException reaches the caller.
        return reader.transact(msg, TIMEOUT_MS);
    }

    // Sending message in Asynchronous manner
    @Override
    public synchronized void send(LLRPMessage msg) {
        // Returns without waiting for any reply. Replies arrive through messageReceived.
        reader.send(msg);
    }

    /**
     * A second call does not start another runner while one exists. The adapter is created here,
     * so getInventoryTagsForDevice and getTagInventoryPrintout need init to run first.
     */
    public void init() {
        if (readerRunner == null) {
            readerRunner = new ReaderRunner();
            // retire is cleared before the thread starts. If it were still set, run would take the
            // retire branch on its first pass and stop the reader.
            retire = false;
            readerRunner.start();
            updateDeviceStatus("Initialized", "Initialized Reader Connector");

            // Zeroing the stamp makes the runner's first performReconnect call startReader
            // immediately instead of waiting 20 seconds.
            reconnectDuration = 0;

        }
        if(auditAndMonitorAdapter == null){
            auditAndMonitorAdapter = new AuditAndMonitorAdapter();
        }

        // Refreshed on every init call, even when the runner already exists.
        lastConnectionTime = new Date();
    }

    /**
     * The LLRP library calls this with this object as the endpoint, as passed to LLRPConnector in
     * connect. Report types, reader notifications and keep-alives are routed to separate handling.
     */
    @Override
    public void messageReceived(LLRPMessage message) {

        if (message.getTypeNum() == RO_ACCESS_REPORT.TYPENUM) {
            processTagReportDatas(((RO_ACCESS_REPORT) message).getTagReportDataList());
            // A tag report also counts as proof of life. A reader that is busy sending reports
            // therefore never trips the keep-alive timeout.
            lastKeepliveMsg = System.currentTimeMillis();
        } else {

            if (message instanceof READER_EVENT_NOTIFICATION) {

                READER_EVENT_NOTIFICATION n = (READER_EVENT_NOTIFICATION) message;
                ReaderEventNotificationData d = n.getReaderEventNotificationData();

                // A notification without event data is ignored. Each event is checked on its own
                // below, so one notification carrying several events logs each of them.
                if (d != null) {

                    ConnectionCloseEvent connectionCloseEvent = d.getConnectionCloseEvent();

                    HoppingEvent hoppingEvent = d.getHoppingEvent();

                    GPIEvent gpiEvent = d.getGPIEvent();

                    ROSpecEvent roSpecEvent = d.getROSpecEvent();

                    ReportBufferLevelWarningEvent reportBufferLevelWarningEvent = d.getReportBufferLevelWarningEvent();

                    ReportBufferOverflowErrorEvent reportBufferOverflowErrorEvent = d.getReportBufferOverflowErrorEvent();

                    ReaderExceptionEvent readerExceptionEvent = d.getReaderExceptionEvent();

                    RFSurveyEvent rfSurveyEvent = d.getRFSurveyEvent();

                    AISpecEvent aiSpecEvent = d.getAISpecEvent();

                    AntennaEvent antennaEvent = d.getAntennaEvent();

                    ConnectionAttemptEvent connectionAttemptEvent = d.getConnectionAttemptEvent();

                    if (connectionCloseEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "connectionCloseEvent");
                        sendResult("rfidMessage: " + "connectionCloseEvent");
                        // A close from the reader moves the status to Error so the runner
                        // reconnects. The status is left alone when it is already Error or
                        // Stopped, so a deliberate stop is not turned into an error.
                        if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                            updateDeviceStatus("Error", "Connection Closed By Reader "
                                    );
                        }
                    }

                    if (hoppingEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "hoppingEvent");
                        sendResult("rfidMessage: " + "hoppingEvent");
                    }

                    if (gpiEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "gPIEvent");
                        sendResult("rfidMessage: " + "gPIEvent");
                    }

                    if (roSpecEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "rOSpecEvent");
                        sendResult("rfidMessage: " + "rOSpecEvent");
                    }

                    if (reportBufferLevelWarningEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "reportBufferLevelWarningEvent");
                        sendResult("rfidMessage: " + "reportBufferLevelWarningEvent");
                    }

                    if (reportBufferOverflowErrorEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "reportBufferOverflowErrorEvent");
                        sendResult("rfidMessage: " + "reportBufferOverflowErrorEvent");
                    }


                    if (readerExceptionEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "readerExceptionEvent");
                        sendResult("rfidMessage: " + "readerExceptionEvent");
                    }


                    if (rfSurveyEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "rFSurveyEvent");
                        sendResult("rfidMessage: " + "rFSurveyEvent");
                    }

                    if (aiSpecEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "aISpecEvent");
                        sendResult("rfidMessage: " + "aISpecEvent");
                    }

                    if (antennaEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "antennaEvent");
                        sendResult("rfidMessage: " + "antennaEvent");
                    }

                    if (connectionAttemptEvent != null) {

                        Log.i(TAG, "rfidMessage: " + "connectionAttemptEvent");
                        sendResult("rfidMessage: " + "connectionAttemptEvent");
                    }
                }

            } else {

                // connect sets the handler to acknowledge and forward keep-alives, which is why
                // they arrive here. Each one refreshes the timestamp the runner watches.
                if (message instanceof KEEPALIVE) {
                    Log.i(TAG, "messageReceived(): KEEPALIVE Received from RFIDReader");
                    sendResult("messageReceived(): KEEPALIVE Received from RFIDReader");
                    lastKeepliveMsg = System.currentTimeMillis();
                } else {
                    Log.i(TAG, "Other message " + message.getName());
                    sendResult("Other message " + message.getName());
                }


            }

        }
    }


    /**
     * Tags from antenna 1 are collected in rearTags and passed to RearTagTracker once, after the
     * whole batch. The GPS fix is read once per call, so every tag in the batch shares the same
     * position and speed.
     */
    public void processTagReportDatas(List<TagReportData> tags) {
        List<RearTagInfo> rearTags = new LinkedList<>();
        GPSPointInfo lastGPSInfo  = DeviceSpeedTracker.getInstance().lastGPSInfo();

        for (TagReportData tag : tags) {
            EPCParameter epcParameter = tag.getEPCParameter();
            // Any other EPC parameter type leaves this empty. Padding is then skipped and the
            // prefix test fails, so that tag only produces a log line.
            String epcString = "";

            if (epcParameter instanceof EPC_96) {
                epcString = ((EPC_96) tag.getEPCParameter()).getEPC().toString();
            }else  if (epcParameter instanceof EPCData) {
                epcString = ((EPCData) tag.getEPCParameter()).getEPC().toString();
            }

            // For example, a 20-character EPC gets 24 - 20 = 4 zeros inserted at the front. A
            // string that is empty or already 24 characters or longer is left unchanged.
            if (epcString.length() < LEFT_ZERO_PAD_TO_LEGNTH && epcString.length() > 0) {
                int diff = LEFT_ZERO_PAD_TO_LEGNTH - epcString.length();
                StringBuilder epcString24CharsPadded = new StringBuilder(epcString);
                for (int i = 0; i < diff; i++) {
                    epcString24CharsPadded.insert(0, "0");
                }
                epcString = epcString24CharsPadded.toString();
            }

            // The RSSI is parsed from the string form of the peak RSSI value and compared as a
            // double.
            Double rssi = Double.parseDouble(tag.getPeakRSSI().getPeakRSSI().toString());
            // The comparison is strict. With the default of -90, a read at exactly -90 passes and
            // -91 is dropped.
            if (rssi < minimumSignalStrength) {
                Log.i(TAG, "low signal strength: " + " antenna " + tag.getAntennaID().getAntennaID().toInteger() + " tag " + epcString + " " + tag.getPeakRSSI().getPeakRSSI());
                sendResult("low signal strength: " + " antenna " + tag.getAntennaID().getAntennaID().toInteger() + " tag " + epcString + " " + tag.getPeakRSSI().getPeakRSSI());
                //Event Do nothing lets ignore it.
            } else {
                Log.i(TAG, "tagReport rfid tag read: " + " antenna " + tag.getAntennaID().getAntennaID().toInteger() + " tag " + epcString + " " + tag.getPeakRSSI().getPeakRSSI() );
                sendResult("tagReport rfid tag read: " + " antenna " + tag.getAntennaID().getAntennaID().toInteger() + " tag " + epcString + " " + tag.getPeakRSSI().getPeakRSSI() );
                // Only padded EPCs starting with one of these two prefixes become events. Reads
                // from any antenna other than 1 or 2 are also only logged.
                if (epcString.startsWith("0000505") || epcString.startsWith("0000606")) {
                    // Antenna 1 ("BACK") always goes to inventory only. When a GPS fix exists, the
                    // event also gets position, speed and heading, and the rear-tag entry records
                    // that speed. Without a fix, the rear-tag entry records speed 0.0.
                    if(tag.getAntennaID().getAntennaID().toInteger() == 1) {
                        TagReadEvent tagReadEvent = new TagReadEvent();
                        tagReadEvent.source = "1";
                        tagReadEvent.antennaPort = "BACK";
                        tagReadEvent.readerCode = RFID_READER_HOST;
                        tagReadEvent.tagId = epcString;
                        tagReadEvent.lastReadTime = new Date();
                        tagReadEvent.tagRSSI = String.valueOf(tag.getPeakRSSI().getPeakRSSI());
                        tagReadEvent.customerId = CUSTOMER_ID;
                        tagReadEvent.deviceId = DEVICE_ID;
                        if (lastGPSInfo != null) {
                            tagReadEvent.latitude = lastGPSInfo.getLatitude();
                            tagReadEvent.longitude = lastGPSInfo.getLongitude();
                            tagReadEvent.speed = lastGPSInfo.getSpeed();
                            tagReadEvent.heading = lastGPSInfo.getHeading();
                            rearTags.add(new RearTagInfo(epcString, tag.getPeakRSSI().getPeakRSSI().intValue(),lastGPSInfo.getSpeed(),Calendar.getInstance().getTimeInMillis()));
                        }else{
                            rearTags.add(new RearTagInfo(epcString, tag.getPeakRSSI().getPeakRSSI().intValue(),0.0,Calendar.getInstance().getTimeInMillis()));
                        }
                        auditAndMonitorAdapter.addForInventoryOnly(tagReadEvent);
                    }else if(tag.getAntennaID().getAntennaID().toInteger() == 2){
                        TagReadEvent tagReadEvent = new TagReadEvent();
                        tagReadEvent.source = "2";
                        tagReadEvent.antennaPort = "RIGHT";
                        tagReadEvent.readerCode = RFID_READER_HOST;
                        tagReadEvent.tagId = epcString;
                        tagReadEvent.lastReadTime = new Date();
                        tagReadEvent.tagRSSI = String.valueOf(tag.getPeakRSSI().getPeakRSSI());
                        tagReadEvent.customerId = CUSTOMER_ID;
                        tagReadEvent.deviceId = DEVICE_ID;
                        if (lastGPSInfo != null) {
                            // A speed of 0.0 or less drops the read completely. It is neither
                            // processed nor added to inventory, only logged.
                            if (lastGPSInfo.getSpeed() > 0.0) {

                                tagReadEvent.latitude = lastGPSInfo.getLatitude();
                                tagReadEvent.longitude = lastGPSInfo.getLongitude();
                                tagReadEvent.speed = lastGPSInfo.getSpeed();
                                tagReadEvent.heading = lastGPSInfo.getHeading();
                                auditAndMonitorAdapter.reportTagAndProcess(tagReadEvent);

                            }else{   //If speed is 0 the drive-by read is not processed
                                String msg = "UNABLE to process driveby, Vehicle Speed is 0, Tag: " +epcString;
                                Log.i(TAG, msg);
                                sendResult(msg);
                            }
                        } else {
                            // Without any GPS fix, the read is still kept in inventory but without
                            // location fields.
                            auditAndMonitorAdapter.addForInventoryOnly(tagReadEvent);
                            Log.i(TAG, "UNABLE to process driveby, null GPSInfo");
                            sendResult("UNABLE to process driveby, null GPSInfo");

                        }
                    }
                }
            }

        }

        //Inform RearTagTracker of the rear antenna reads.
        RearTagTracker.getInstance().addReadTags(rearTags);
    }

    /**
     * This is the library's error callback. Setting Error makes the runner's next tick attempt a
     * reconnect, unless a stop already set Stopped.
     */
    @Override
    public void errorOccured(String s) {
        if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
            updateDeviceStatus("Error", "RFIDReaderFailure, " + s);
        }

    }

    /**
     * The connection object is created once and reused on later reconnects. Failures leave as one
     * of two exception types: LLRPConnectionAttemptFailedException when its message is a valid
     * ConnectionAttemptStatusType name, and SocketTimeoutException otherwise.
     */
    public void connect() throws LLRPConnectionAttemptFailedException, SocketTimeoutException {
        if (reader == null) {
            reader = new LLRPConnector(this, RFID_READER_HOST);
            reader.getHandler().setKeepAliveAck(true);
            reader.getHandler().setKeepAliveForward(true);
        }
        Log.i(TAG, "Trying to Connect to Reader with IP: " + RFID_READER_HOST + " and Port: " + RFID_READER_PORT);
        sendResult("Trying to Connect to Reader with IP: " + RFID_READER_HOST + " and Port: " + RFID_READER_PORT);
        try {
            ((LLRPConnector) reader).setPort(RFID_READER_PORT);
            ((LLRPConnector) reader).connect(TIMEOUT_MS);
            // The status becomes Running as soon as the socket connects, before startReader has
            // configured any spec.
            updateDeviceStatus("Running", "");
        } catch (LLRPConnectionAttemptFailedException e) {
            ConnectionAttemptStatusType connEnum = new ConnectionAttemptStatusType();
            // startReader rebuilds a ConnectionAttemptStatusType from this message, so only
            // messages that are valid names are rethrown in their original type.
            if (connEnum.isValidName(Objects.requireNonNull(e.getMessage()))) {
                throw e;
            } else {
                throw new SocketTimeoutException(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure leaves the reader unconnected, so it is reported the same way.
            throw new SocketTimeoutException(e.getMessage());
        }

    }

    /**
     * This does nothing when no connection object exists yet. Any disconnect failure is wrapped in
     * RFIDReaderException, which sends it to startReader's first catch.
     */
    private void disconnect() throws RFIDReaderException {
        try {
            if (reader != null) {
                ((LLRPConnector)reader).disconnect();
            }
        } catch (Exception ex) {
            throw new RFIDReaderException(String.valueOf(ex));
        }
    }

    /**
     * The steps run in a fixed order: load the signal threshold, drop any old connection, connect,
     * query capabilities, set the config, delete existing ROSpecs, then add, read back and enable
     * one. A failure at any step skips the rest and lands in one of the catches.
     */
    public void startReader() {
        try {

            if ((DriveByProcessorUtil.getSpotterInventoryConfiguration() != null) && (DriveByProcessorUtil.getSpotterInventoryConfiguration().getMinReadSignalStrength() != null)) {
                minimumSignalStrength = DriveByProcessorUtil.getSpotterInventoryConfiguration().getMinReadSignalStrength();
            }

            disconnect();
            connect();
            getReaderCap();
            setReaderConfig();
            deleteROSpecs();
            addROSpec();
            getRoSpecs();
            enableROSpec();
            updateDeviceStatus("Running", "startReader() called");
            // The success time is stamped so that if the link later fails, the next reconnect
            // waits 20 seconds from this start.
            enableDelayedReconnect();
            lastKeepliveMsg = System.currentTimeMillis();
        } catch (RFIDReaderException e) {
            handleStartReaderFailure(e);
            enableDelayedReconnect();
            Log.i(TAG, "RFIDException thrown on startReader(): " + "RFIDReaderFailure " + e.getMessage());
            sendResult("RFIDException thrown on startReader(): " + "RFIDReaderFailure " + e.getMessage());
            if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                updateDeviceStatus("Error", "RFIDReaderFailure, " + e.getMessage());
            }
        } catch (LLRPConnectionAttemptFailedException e1) {
            // A refused connection attempt clears the stamp, so the runner retries on its next
            // one-second tick.
            reconnectDuration = 0;
            ConnectionAttemptStatusType attemptStatus = new ConnectionAttemptStatusType(Objects.requireNonNull(e1.getMessage()));
            if ((ConnectionAttemptStatusType.Failed_A_Client_Initiated_Connection_Already_Exists == attemptStatus.intValue())
                    || (ConnectionAttemptStatusType.Failed_Reason_Other_Than_A_Connection_Already_Exists == attemptStatus.intValue())) {
                reconnectDuration = 0;
            }
            Log.i(TAG, "RFIDException thrown on startReader()" + "LLRPConnectionAttemptFailed");
            sendResult("RFIDException thrown on startReader()" + "LLRPConnectionAttemptFailed");
            if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                updateDeviceStatus("Error", "LLRPConnectionAttemptFailed, " + e1.getMessage());
            }
        } catch (SocketTimeoutException e2) {
            // A timeout also clears the stamp, so the retry happens on the next tick rather than
            // after 20 seconds.
            reconnectDuration = 0;
            Log.i(TAG, "RFIDException thrown on startReader(): " + "SocketTimeout");
            sendResult("RFIDException thrown on startReader(): " + "SocketTimeout");
            if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                updateDeviceStatus("Error", "SocketTimeout, " + e2.getMessage());
            }
        }
    }

    /**
     * The exception message is mapped to a type. Only the five listed setup failures log and set
     * StartReaderFailure; every other type falls through with no effect.
     */
    private void handleStartReaderFailure(RFIDReaderException e) {
        RFIDReaderExceptionType type = RFIDReaderExceptionType.getExceptionType(e.getMessage());
        switch (type) {
            case Failed_To_Add_RO_Spec:
            case Failed_To_Enable_RO_Spec:
            case Failed_To_Delete_RO_Spec:
            case Failed_To_Start_RO_Spec:
            case Failed_To_Set_Reader_Config:
                enableDelayedReconnect();
                Log.i(TAG, "Specified exception is: " + type.toString());
                sendResult("Specified exception is: " + type.toString());
                if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                    updateDeviceStatus("Error", "StartReaderFailure, " + type.toString());
                }
                enableDelayedReconnect();
                break;
            default:
                break;
        }
    }

    /**
     * The status string set here is the one the runner polls to decide between reconnecting and
     * checking keep-alives. Each change is also sent to Flutter.
     */
    private void updateDeviceStatus(String state, String statusString) {
        status = state;
        sendResult("updateDeviceStatus" + " - " + "Updated RFID Device status: " + state + " " + statusString);

    }

    /**
     * Safe to call before init, because a missing adapter is simply skipped.
     */
    public void cleanup() {
        if(auditAndMonitorAdapter != null){
            auditAndMonitorAdapter.cleanup();
        }

    }


    /**
     * The returned map comes straight from the adapter.
     */
    public Map<String,TagReadEvent> getInventoryTagsForDevice(){
        return auditAndMonitorAdapter.getInventoryTagsForDevice();
    }
    /**
     * Writes one line per tag: source, tag id, RSSI and milliseconds since the last read. For
     * example, a tag on source 2 read 1500 ms ago gives "2 <id> -60 1500".
     */
    public String getTagInventoryPrintout(){
        Collection<TagReadEvent> tagReads = auditAndMonitorAdapter.getInventoryTagsForDevice().values();
        if(tagReads!= null && !tagReads.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();

            Date now = new Date();
            for (TagReadEvent event : tagReads) {
                stringBuilder.append(event.getSource()).append(" ").append(event.getTagId()).append(" ")
                        .append(event.getTagRSSI()).append(" ").append(now.getTime()-event.getLastReadTime().getTime()).append("\n");
            }

            return stringBuilder.toString();
        }else {
            return "No Tag Reads.";
        }
    }

    /**
     * The runner calls this itself on update and retire. Interrupting the current thread would
     * make its next sleep throw InterruptedException and end the loop, so the interrupt is skipped
     * in that case. Clearing readerRunner lets a later init start a fresh thread.
     */
    public void stopReader(String reason) {
        try {
            Log.i(TAG, "stopReader" + " - " + "Stopping Reader");
            sendResult("stopReader" + " - " + "Stopping Reader");
            if (readerRunner != null && readerRunner != Thread.currentThread()) {
                readerRunner.interrupt();
            }
            readerRunner = null;
            // When Running, a failed ROSpec delete or disconnect goes to the outer catch and sets
            // Error. In any other state, disconnect errors are swallowed so that the status still
            // becomes Stopped.
            if (status.equalsIgnoreCase("Running")) {
                deleteROSpecs();
                disconnect();
            } else {
                try {
                    disconnect();
                } catch (Exception e) { }
            }
            // If a runner is still looping, it treats Stopped like Error and reconnects on its
            // next pass.
            updateDeviceStatus("Stopped", reason);
        } catch (Exception e) {
            Log.i(TAG, "stopReader" + " - " + "Problem while stopping reader: EMG " + e.getMessage());
            sendResult("stopReader" + " - " + "Problem while stopping reader: EMG " + e.getMessage());
            if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                updateDeviceStatus("Error", "Problem while stopping reader, " + e.getMessage());
            }
        }
    }

    /**
     * Stores whole epoch seconds, the same unit performReconnect compares against.
     */
    private void enableDelayedReconnect() {
        reconnectDuration = System.currentTimeMillis() / 1000;
    }


    //Background thread that reconnects the reader and watches for keep-alive timeouts
    class ReaderRunner extends Thread {

        /**
         * Only an interrupt clears this. The retire path leaves the loop through break instead.
         */
        private boolean runThread = true;

        /**
         * Each pass handles, in order: a pending update, then either a reconnect or a keep-alive
         * check, then a one-second sleep. Any other exception marks the status Error and restarts
         * the reader.
         */
        @Override
        public void run() {

            while (runThread) {
                // Once retire is set, the runner stops the reader and exits for good. A new runner
                // needs init to be called again.
                if (!retire) {
                    try {
                        // A pending update from a Running or Error reader stops it, which sets
                        // Stopped. The reconnect branch below then rebuilds it on this same pass.
                        // The flag is cleared afterwards so the stop happens only once per update.
                        if (updated) {
                            Log.i(TAG, "ReaderRunner" + " - " + "Updated triggered and current status of reader " + status);
                            sendResult("ReaderRunner" + " - " + "Updated triggered and current status of reader " + status);
                            if (status.equalsIgnoreCase("Running") || status.equalsIgnoreCase("Error")) {
                                Log.i(TAG, "ReaderRunner" + " - " + "Updated triggered and stopping reader with status " + status);
                                // stopReader clears the runner; this one carries on and
                                // reconnects the stopped reader, so it is put back.
                                stopReader("update triggered");
                                readerRunner = this;
                            }
                            updated = false;
                        }
                        // While the status is Connecting, this pass neither reconnects nor checks
                        // keep-alives.
                        if (!status.equalsIgnoreCase("Connecting")) {
                            if (reader == null || status.equalsIgnoreCase("Error") ||
                                    status.equalsIgnoreCase("Initialized") ||
                                    status.equalsIgnoreCase("Stopped")) {
                                Log.i(TAG, "ReaderRunner" + " - " + "Reader Connect with status " + status);
                                sendResult("ReaderRunner" + " - " + "Reader Connect with status " + status);
                                performReconnect();
                            } else { //Check for keep alive
                                // Milliseconds since the last keep-alive or tag report. It is
                                // compared against 60 * 1000 = 60000 ms, so a gap of 61000 ms trips
                                // the timeout.
                                long sinceLastKeepAliveMs = System.currentTimeMillis() - lastKeepliveMsg;
                                Log.i(TAG, "Keep Alive timeout " + sinceLastKeepAliveMs);
                                sendResult("Keep Alive timeout " + sinceLastKeepAliveMs);
                                if (sinceLastKeepAliveMs > (KEEP_ALIVE_CHECK_DURATION_SEC * 1000)) {
                                    Log.e(TAG, "Keep Alive timeout " + sinceLastKeepAliveMs);
                                    Log.e(TAG, "Keep Alive timeout " + sinceLastKeepAliveMs);
                                    // The timestamp is reset before throwing. Otherwise the same
                                    // stale gap would throw again on every tick while startReader
                                    // is still running.
                                    lastKeepliveMsg = System.currentTimeMillis();
                                    // The throw sends control to the generic catch below, which
                                    // sets Error and calls startReader.
                                    throw  new Exception("Keeplive timeout");
                                }
                            }
                        }
                        // An interrupt from stopReader on another thread usually lands here and
                        // ends the loop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        runThread = false;
                    } catch (Exception e1) {
                        // When the status is already Error or Stopped, no restart happens here.
                        // The next pass reconnects through performReconnect, with its 20-second
                        // spacing.
                        if (!status.equalsIgnoreCase("Error") && !status.equalsIgnoreCase("Stopped")) {
                            updateDeviceStatus("Error", "Exception, " + e1.getMessage());
                            startReader();
                        }
                    }
                } else {
                    Log.i(TAG, "ReaderRunner" + " - " + "Retire triggered ");
                    sendResult("ReaderRunner" + " - " + "Retire triggered ");
                    stopReader("retire triggered");
                    break;
                }
            }
        }

        /**
         * The delay is measured from the last stamp. For example, with a stamp at 1000 s and the
         * clock at 1015 s, the gap of 15 s only logs. At 1020 s, 20 >= 20, so the stamp is renewed
         * and startReader runs.
         */
        private void performReconnect() {
            Log.i(TAG, "performReconnect" + " - " + "Performing Reconnect ");
            sendResult("performReconnect" + " - " + "Performing Reconnect ");
            if (reconnectDuration == 0) {
                enableDelayedReconnect();
                startReader();
            } else {  //Wait for configured duration and then try to reconnect
                long now = System.currentTimeMillis() / 1000;
                // 20 sec
                if ((now - reconnectDuration) >= RECONNECT_DURATION_SEC) {
                    enableDelayedReconnect();
                    startReader();
                } else {
                    Log.i(TAG, "performReconnect" + " - " + "Waiting for reconnect ... " + (now - reconnectDuration));
                    sendResult("performReconnect" + " - " + "Waiting for reconnect ... " + (now - reconnectDuration));
                }
            }
        }
    }

    /**
     * Within this class, lastTagReadId and lastReadTime change only through their setters.
     */
    public String getLastTagReadId() {
        return lastTagReadId;
    }

    public void setLastTagReadId(String lastTagReadId) {
        this.lastTagReadId = lastTagReadId;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Date lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * init overwrites this value each time it runs.
     */
    public Date getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void setLastConnectionTime(Date lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    /**
     * Every status change and log message in this class is forwarded to Flutter through this one
     * call.
     */
    private void sendResult(String s) {
        NativeToFlutterLogUtils.getInstance().sendLogRfid(s);
    }
}
