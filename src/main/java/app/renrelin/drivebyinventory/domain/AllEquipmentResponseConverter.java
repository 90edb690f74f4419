package app.renrelin.drivebyinventory.domain;

import java.io.IOException;

/**
 * Reads the back-end's equipment answer with Jackson into an EquipmentResponse.
 */
public class AllEquipmentResponseConverter {

    public static EquipmentResponse fromJsonString(String json) throws IOException {
        return MapDetailsConverter.MAPPER.readValue(json, EquipmentResponse.class);
    }
}
