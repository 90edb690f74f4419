/*
 * Device stand-in: a GPS receiver on 127.0.0.1 for the app's TCPConnectorService. To each client
 * it sends one NMEA sentence a second from a text file (read again from the top at its end), each
 * ending in CR LF, and prints what the client sends it (the ?WATCH line).
 * Run: GpsReceiver NMEA_FILE [PORT]   (port 7000 by default)
 */
package app.garlano.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class GpsReceiver implements AutoCloseable {

    private final ServerSocket server;
    private final List<String> sentences;

    public static void main(String[] args) throws Exception {
        GpsReceiver receiver = new GpsReceiver(args.length > 1 ? Integer.parseInt(args[1]) : 7000, args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(receiver::close));
        System.out.println("GPS receiver stand-in on 127.0.0.1:" + receiver.server.getLocalPort());
    }

    public GpsReceiver(int port, String nmeaFile) throws IOException {
        sentences = Files.readAllLines(Paths.get(nmeaFile));
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> feed(client), "gps-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gps-receiver").start();
    }

    private void feed(Socket client) {
        System.out.println("gps: client connected");
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            for (int i = 0; !server.isClosed(); i = (i + 1) % sentences.size()) {
                out.write((sentences.get(i) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(1000);
                if (in.available() > 0) {
                    byte[] received = new byte[in.available()];
                    int length = in.read(received);
                    System.out.println("gps: client sent " + new String(received, 0, length, StandardCharsets.US_ASCII).trim());
                }
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("gps: client gone (" + e + ")");
        }
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }
}
