/*
 * Reply envelope: a success flag, a code, an untyped error, an Equipment list, and departed
 * entries carrying only id and name.
 */
package app.renrelin.drivebyinventory.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EquipmentResponse {
    public boolean success;
    public String code;
    public Object error;
    public List<Equipment> list;
    public List<DepartedEquipment> departed;

    public static class DepartedEquipment {
        public Long id;
        public String name;
    }

}
