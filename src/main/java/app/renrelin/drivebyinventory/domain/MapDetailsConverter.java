package app.renrelin.drivebyinventory.domain;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads the map details JSON with Jackson, by the Jackson annotations of MapDetails. Fields the
 * classes do not name are skipped.
 */
public class MapDetailsConverter {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static MapDetails fromJsonString(String json) throws IOException {
        return MAPPER.readValue(json, MapDetails.class);
    }
}
