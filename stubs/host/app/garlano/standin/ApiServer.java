/*
 * Back-end stand-in: a small working replacement of the three API calls the app makes, on
 * 127.0.0.1, under whatever path prefix the request carries. Equipment comes from a JSON file
 * (an array of equipment objects, each with its facilityId). It checks no token: sign-in is not
 * rebuilt. It prints one line for each request it takes and what it changed. Equipment from the file
 * counts as unchanged, so an incremental request (lastSyncTime) gets only the equipment moved since.
 * Run: ApiServer EQUIPMENT_JSON PORT
 */
package app.garlano.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves the three endpoints from one synchronized handler, so requests run one at a time,
 * matching each only by the end of its path and answering JSON with 200, or an empty 404 for any
 * other path. Submitted moves change the loaded equipment objects in place and stamp them with the
 * current time in changed, which getEquipmentForMap compares with lastSyncTime; equipment stamped
 * before that time is left out.
 */
public class ApiServer implements AutoCloseable {

    private final HttpServer server;
    private final JsonArray equipment;
    private final JsonArray tagReads = new JsonArray();
    private final Map<JsonObject, Date> changed = new IdentityHashMap<>();
    /** What it printed, one line a request or change. */
    public final List<String> taken = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(Integer.parseInt(args[1]), args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(api::close));
        System.out.println("API server stand-in on 127.0.0.1:" + args[1]);
    }

    public ApiServer(int port, String equipmentFile) throws IOException {
        equipment = new Gson().fromJson(Files.readString(Paths.get(equipmentFile)), JsonArray.class);
        for (JsonElement item : equipment) {
            changed.put(item.getAsJsonObject(), new Date(0));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (path.endsWith("equipment/api/getEquipmentForMap")) {
            answer = equipmentFor(query(exchange.getRequestURI().getRawQuery()));
        } else if (path.endsWith("inventory/api/submitDriveByInventory")) {
            JsonObject body = body(exchange);
            say("api: submitDriveByInventory took " + body);
            for (JsonElement update : body.getAsJsonArray("equipmentList")) {
                move(update.getAsJsonObject());
            }
        } else if (path.endsWith("api/v1/rfidtagreads/")) {
            JsonArray records = body(exchange).getAsJsonArray("rfid_tag_records");
            tagReads.addAll(records);
            say("api: rfidtagreads kept " + records.size() + " records: " + records);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject equipmentFor(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        Date since = null;
        long facilityId;
        try {
            facilityId = Long.parseLong(query.get("facilityId"));
            if (query.containsKey("lastSyncTime")) {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                since = format.parse(query.get("lastSyncTime"));
            }
        } catch (NumberFormatException | ParseException e) {
            say("api: getEquipmentForMap refused " + query);
            answer.addProperty("success", false);
            answer.addProperty("error", "bad facilityId or lastSyncTime");
            return answer;
        }
        JsonArray list = new JsonArray();
        for (JsonElement item : equipment) {
            JsonObject one = item.getAsJsonObject();
            if (one.get("facilityId").getAsLong() == facilityId && (since == null || !changed.get(one).before(since))) {
                list.add(one);
            }
        }
        say("api: getEquipmentForMap " + query + " answered " + list.size() + " equipment");
        answer.addProperty("success", true);
        answer.add("list", list);
        answer.add("departed", new JsonArray());
        return answer;
    }

    private void move(JsonObject update) {
        for (JsonElement item : equipment) {
            JsonObject one = item.getAsJsonObject();
            if (!update.get("equipmentId").isJsonNull() && one.get("id").getAsLong() == update.get("equipmentId").getAsLong()) {
                one.add("locationType", update.get("locationType"));
                one.add("parkingSpotId", update.get("locationId"));
                one.remove("parkingSpotName");
                changed.put(one, new Date());
                say("api: submitDriveByInventory moved equipment " + one.get("id") + " (rfid " + one.get("rfid")
                        + ") to " + update.get("locationType").getAsString() + " " + update.get("locationId"));
            }
        }
    }

    private void say(String line) {
        System.out.println(line);
        taken.add(line);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
