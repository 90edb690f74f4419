/*
 * Room maps each object to one row. Fields without @ColumnInfo keep their own names as column
 * names. The annotated fields use the snake_case names given, and those are the names any SQL
 * query must use. Boxed fields (Double, Float, Long, Integer, String) allow NULL columns, while
 * the primitive id and timestamp are NOT NULL and read 0 when never set. Because the fields are
 * private, Room reaches them through the getter and setter pairs, so each stored field needs both.
 */
package app.renrelin.drivebyinventory.domain;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.renrelin.drivebyinventory.database.dao.Const;

/**
 * The outcome of one drive-by read, kept until the sync timer posts it to the back-end.
 * Timestamp is the read time in epoch seconds.
 */
@Entity(tableName = Const.DB_TABLE_DRIVE_BY_MESSAGES)
public class DriveByMessage {

    /**
     * With autoGenerate, an id left at 0 counts as unset and SQLite assigns the next row id on
     * insert; a nonzero id set before insert is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String rfid;

    private Double latitude;

    private Double longitude;

    private Float heading;

    private Double speed;

    private String status;

    /**
     * This is a primitive long, so a read that is never given a time is stored as 0 rather than
     * NULL.
     */
    private long timestamp;

    private Long equipmentId;

    /**
     * The column name differs from the field name here, so a query filtering on this value must
     * say closest_parking_spot_id, not closestParkingSpotId.
     */
    @ColumnInfo(name = "closest_parking_spot_id")
    private Long closestParkingSpotId;

    @ColumnInfo(name = "closest_parking_spot_name")
    private String closestParkingSpotName;

    @ColumnInfo(name = "closest_parking_lot_id")
    private Long closestParkingLotId;

    /**
     * The type, id and name of the current location are three separate nullable columns, so any
     * one of them may be NULL while the others are set.
     */
    @ColumnInfo(name = "curr_loc_type")
    private String currentLocationType;

    @ColumnInfo(name = "curr_loc_id")
    private Long currentLocationId;

    @ColumnInfo(name = "curr_loc_name")
    private String currentLocationName;

    /**
     * It is an Integer rather than an int, so an unset strength is stored as NULL instead of 0.
     */
    @ColumnInfo(name = "signal_strength")
    private Integer signalStrength;

    @ColumnInfo(name = "distance_to_closest_location")
    private Double distanceToClosestLocation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Float getHeading() {
        return heading;
    }

    public void setHeading(Float heading) {
        this.heading = heading;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(Long equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Long getClosestParkingSpotId() {
        return closestParkingSpotId;
    }

    public void setClosestParkingSpotId(Long closestParkingSpotId) {
        this.closestParkingSpotId = closestParkingSpotId;
    }

    public String getClosestParkingSpotName() {
        return closestParkingSpotName;
    }

    public void setClosestParkingSpotName(String closestParkingSpotName) {
        this.closestParkingSpotName = closestParkingSpotName;
    }

    public Long getClosestParkingLotId() {
        return closestParkingLotId;
    }

    public void setClosestParkingLotId(Long closestParkingLotId) {
        this.closestParkingLotId = closestParkingLotId;
    }

    public String getCurrentLocationType() {
        return currentLocationType;
    }

    public void setCurrentLocationType(String currentLocationType) {
        this.currentLocationType = currentLocationType;
    }

    public Long getCurrentLocationId() {
        return currentLocationId;
    }

    public void setCurrentLocationId(Long currentLocationId) {
        this.currentLocationId = currentLocationId;
    }

    public String getCurrentLocationName() {
        return currentLocationName;
    }

    public void setCurrentLocationName(String currentLocationName) {
        this.currentLocationName = currentLocationName;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public Double getDistanceToClosestLocation() {
        return distanceToClosestLocation;
    }

    public void setDistanceToClosestLocation(Double distanceToClosestLocation) {
        this.distanceToClosestLocation = distanceToClosestLocation;
    }
}
