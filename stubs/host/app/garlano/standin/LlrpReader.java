/*
 * Device stand-in: an RFID reader speaking LLRP on 127.0.0.1, for the app's RFIDReaderConnector.
 * It uses the LLRP toolkit's own message classes and codec. On connect it reports a successful
 * connection attempt; it answers the configuration requests with M_Success, sends KEEPALIVE at the
 * period SET_READER_CONFIG asks for, and while an added ROSpec is enabled it reports one tag a
 * second from its tags file (lines "EPC-hex antenna rssi", read again from the top at the end).
 * Run: LlrpReader TAGS_FILE [PORT]   (port 5084 by default)
 */
package app.garlano.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.llrp.ltk.generated.LLRPMessageFactory;
import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.enumerations.KeepaliveTriggerType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.ADD_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.CLOSE_CONNECTION_RESPONSE;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.GET_ROSPECS_RESPONSE;
import org.llrp.ltk.generated.messages.KEEPALIVE;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.parameters.AntennaID;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.generated.parameters.ConnectionCloseEvent;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.KeepaliveSpec;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.PeakRSSI;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationData;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.UTCTimestamp;
import org.llrp.ltk.types.BitArray_HEX;
import org.llrp.ltk.types.Integer96_HEX;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.SignedByte;
import org.llrp.ltk.types.UTF8String_UTF_8;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Accepts one client at a time on the loopback port and reads each LLRP message as a 10-byte
 * header, whose bytes 2 to 5 hold the total length, plus the rest. It decodes each message with
 * the toolkit and answers it with the request's message ID. A synchronized send drops messages
 * while no client is connected. The accept thread and the timer pool share client and enabled; the
 * timer pool drives the tag reports and keepalives.
 */
public class LlrpReader implements AutoCloseable {

    private final ServerSocket server;
    private final List<String[]> tags = new ArrayList<>();
    private final Map<Long, ROSpec> roSpecs = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2);
    private volatile Socket client;
    private volatile boolean enabled;
    private int nextTag;

    public static void main(String[] args) throws Exception {
        LlrpReader reader = new LlrpReader(args.length > 1 ? Integer.parseInt(args[1]) : 5084, args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(reader::close));
        System.out.println("LLRP reader stand-in on 127.0.0.1:" + reader.server.getLocalPort());
    }

    public LlrpReader(int port, String tagsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(tagsFile))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 3) {
                tags.add(parts);
            }
        }
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptClients, "llrp-reader");
        acceptor.start();
        timers.scheduleAtFixedRate(this::reportNextTag, 1, 1, TimeUnit.SECONDS);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void acceptClients() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                enabled = false;
                System.out.println("reader: client connected");
                ConnectionAttemptEvent attempt = new ConnectionAttemptEvent();
                attempt.setStatus(new ConnectionAttemptStatusType(ConnectionAttemptStatusType.Success));
                ReaderEventNotificationData data = eventData();
                data.setConnectionAttemptEvent(attempt);
                notify(data);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[10];
                    in.readFully(header);
                    byte[] message = new byte[ByteBuffer.wrap(header, 2, 4).getInt()];
                    System.arraycopy(header, 0, message, 0, 10);
                    in.readFully(message, 10, message.length - 10);
                    answer(LLRPMessageFactory.createLLRPMessage(message));
                }
            } catch (Exception e) {
                enabled = false;
                client = null;
                System.out.println("reader: client gone (" + e + ")");
            }
        }
    }

    private void answer(LLRPMessage request) throws Exception {
        System.out.println("reader: got " + request.getName());
        LLRPMessage response = null;
        // Every request handled here gets M_Success, where a real reader reports an error status
        // for a request it cannot carry out, such as enabling an unknown ROSpec ID.
        LLRPStatus ok = new LLRPStatus();
        ok.setStatusCode(new StatusCode(StatusCode.M_Success));
        ok.setErrorDescription(new UTF8String_UTF_8(""));
        switch (request.getName()) {
            // A real reader fills this response with its capability parameters; this one carries
            // only the status.
            case "GET_READER_CAPABILITIES":
                GET_READER_CAPABILITIES_RESPONSE capabilities = new GET_READER_CAPABILITIES_RESPONSE();
                capabilities.setLLRPStatus(ok);
                response = capabilities;
                break;
            case "SET_READER_CONFIG":
                KeepaliveSpec keepalive = ((SET_READER_CONFIG) request).getKeepaliveSpec();
                if (keepalive != null && keepalive.getKeepaliveTriggerType().intValue() == KeepaliveTriggerType.Periodic) {
                    Socket asking = client;
                    long period = keepalive.getPeriodicTriggerValue().toLong();
                    // A real reader replaces its keepalive period on a new SET_READER_CONFIG; here
                    // each such request schedules one more timer, which ends only by throwing once
                    // its connection has gone.
                    timers.scheduleAtFixedRate(() -> {
                        if (client != asking) {
                            throw new IllegalStateException("connection ended");
                        }
                        send(new KEEPALIVE());
                    }, period, period, TimeUnit.MILLISECONDS);
                }
                SET_READER_CONFIG_RESPONSE config = new SET_READER_CONFIG_RESPONSE();
                config.setLLRPStatus(ok);
                response = config;
                break;
            case "DELETE_ROSPEC":
                long deleted = ((DELETE_ROSPEC) request).getROSpecID().toLong();
                if (deleted == 0) {
                    roSpecs.clear();
                } else {
                    roSpecs.remove(deleted);
                }
                enabled = enabled && !roSpecs.isEmpty();
                DELETE_ROSPEC_RESPONSE delete = new DELETE_ROSPEC_RESPONSE();
                delete.setLLRPStatus(ok);
                response = delete;
                break;
            case "ADD_ROSPEC":
                ROSpec roSpec = ((ADD_ROSPEC) request).getROSpec();
                roSpecs.put(roSpec.getROSpecID().toLong(), roSpec);
                ADD_ROSPEC_RESPONSE add = new ADD_ROSPEC_RESPONSE();
                add.setLLRPStatus(ok);
                response = add;
                break;
            case "GET_ROSPECS":
                GET_ROSPECS_RESPONSE list = new GET_ROSPECS_RESPONSE();
                list.setLLRPStatus(ok);
                list.setROSpecList(new ArrayList<>(roSpecs.values()));
                response = list;
                break;
            case "ENABLE_ROSPEC":
                long id = ((ENABLE_ROSPEC) request).getROSpecID().toLong();
                // In LLRP, enabling only arms a ROSpec, and reading starts on its start trigger or
                // START_ROSPEC; here enabling starts the reports at once, and START_ROSPEC gets no
                // answer.
                enabled = id == 0 ? !roSpecs.isEmpty() : roSpecs.containsKey(id);
                ENABLE_ROSPEC_RESPONSE enable = new ENABLE_ROSPEC_RESPONSE();
                enable.setLLRPStatus(ok);
                response = enable;
                break;
            // A real reader closes the connection after this response; here the socket stays open
            // until the client closes it.
            case "CLOSE_CONNECTION":
                CLOSE_CONNECTION_RESPONSE close = new CLOSE_CONNECTION_RESPONSE();
                close.setLLRPStatus(ok);
                response = close;
                break;
            // Any other message gets no answer, where a real reader sends ERROR_MESSAGE for one it
            // does not support.
            default:
                break;
        }
        if (response != null) {
            response.setMessageID(request.getMessageID());
            send(response);
        }
    }

    /**
     * One tag goes out a second whatever the ROSpec's ROReportSpec asks, which a real reader
     * follows.
     */
    private void reportNextTag() {
        if (!enabled || tags.isEmpty()) {
            return;
        }
        String[] tag = tags.get(nextTag);
        nextTag = (nextTag + 1) % tags.size();
        TagReportData report = new TagReportData();
        if (tag[0].length() == 24) {
            EPC_96 epc = new EPC_96();
            epc.setEPC(new Integer96_HEX(tag[0]));
            report.setEPCParameter(epc);
        } else {
            EPCData epc = new EPCData();
            epc.setEPC(new BitArray_HEX(tag[0]));
            report.setEPCParameter(epc);
        }
        AntennaID antenna = new AntennaID();
        antenna.setAntennaID(new UnsignedShort(Integer.parseInt(tag[1])));
        report.setAntennaID(antenna);
        PeakRSSI rssi = new PeakRSSI();
        rssi.setPeakRSSI(new SignedByte(Integer.parseInt(tag[2])));
        report.setPeakRSSI(rssi);
        RO_ACCESS_REPORT message = new RO_ACCESS_REPORT();
        message.addToTagReportDataList(report);
        System.out.println("reader: reports " + String.join(" ", tag));
        send(message);
    }

    private static ReaderEventNotificationData eventData() {
        UTCTimestamp now = new UTCTimestamp();
        now.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000));
        ReaderEventNotificationData data = new ReaderEventNotificationData();
        data.setTimestamp(now);
        return data;
    }

    private void notify(ReaderEventNotificationData data) {
        READER_EVENT_NOTIFICATION notification = new READER_EVENT_NOTIFICATION();
        notification.setReaderEventNotificationData(data);
        send(notification);
    }

    private synchronized void send(LLRPMessage message) {
        Socket socket = client;
        if (socket == null) {
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(message.encodeBinary());
            out.flush();
        } catch (Exception e) {
            System.out.println("reader: send failed (" + e + ")");
        }
    }

    /**
     * Like a reader shutting down: tells the client that it closes the connection, then stops.
     */
    @Override
    public void close() {
        ReaderEventNotificationData data = eventData();
        data.setConnectionCloseEvent(new ConnectionCloseEvent());
        notify(data);
        timers.shutdownNow();
        try {
            server.close();
            Socket socket = client;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
