package app.renrelin.drivebyinventory.utils;

/**
 * Result codes recorded for each drive-by sighting.
 */
public class DriveByInventoryConstants {

    public static final String LOC_UPDATED = "Location_Updated";

    public static final String IGNORED_SHUNT_SPEED_IS_TOO_FAST = "Ignored_Speed_Too_Fast";

    public static final String IGNORED_INVALID_ANTENNA = "Ignored_Invalid_Antenna";              //invalid antenna used

    public static final String IGNORED_NO_RFID = "Ignored_No_Rfid";                         //no rfid sent to process

    public static final String IGNORED_NO_EQUIP_FOUND = "Ignored_No_Equipment";                  //no EQ associated with rfid

    public static final String IGNORED_EQUIP_AT_DOCKDOOR = "Ignored_Equipment_at_Door";          //EQ is at a dock, just ignore this sighting

    public static final String IGNORED_EQUIPMENT_IS_NEAR_BY = "Ignored_Equipment_Within_Closest_Spots"; // EQ was found within the closest spots

    /**
     * Set when the reported location matches the current one.
     */
    public static final String LOCATION_VALIDATED = "Location_Validated";                   // EQ location was verified OK

    public static final String IGNORED_UNABLE_TO_PICK_LOC = "Ignored_Unable_to_Pick_Location";   // can't determine a spot

    /**
     * Sighting is dropped while the equipment sits at the spotter's own location.
     */
    public static final String IGNORED_EQUIP_AT_SPOTTER = "Ignored_Equipment_At_Spotter_Location";

    public static final String IGNORED_EQUIPMENT_WITHIN_RADIUS = "Ignored_Equipment_Within_Radius";

    public static final String IGNORED_SHUNT_SPEED_IS_TOO_SLOW = "Ignored_Speed_Too_Slow";

    public static final String IGNORED_DRIVEBY_DISABLED = "Ignored_Driveby_Disabled";
}
