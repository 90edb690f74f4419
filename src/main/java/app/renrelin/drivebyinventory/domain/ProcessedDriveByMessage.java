/*
 * Room entity with one row per pending update, in the table named by
 * Const.DB_TABLE_MESSAGES_PROCESSED. There is no @ColumnInfo, so every column is named exactly as
 * its field. Every field except id is boxed or a String, so any of them may be stored as NULL.
 * Room reads and writes the private fields through the getter and setter pairs.
 */
package app.renrelin.drivebyinventory.domain;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.renrelin.drivebyinventory.database.dao.Const;

/**
 * A location update for one equipment, stored while there is no network and sent when it
 * returns.
 */
@Entity(tableName = Const.DB_TABLE_MESSAGES_PROCESSED)
public class ProcessedDriveByMessage {

    /**
     * Left at 0 on a new object, the id is assigned by SQLite on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private Float heading;

    private Double latitude;

    private Double longitude;

    private Double speed;

    private Long equipmentId;

    private Long locationId;

    /**
     * This is a String, not the epoch-seconds long of DriveByMessage, so converting between the
     * two needs an explicit formatting step. An ORDER BY on this column compares text, not time.
     */
    private String capturedTime;

    private String deviceId;

    private String locationType;

    private String rfid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Float getHeading() {
        return heading;
    }

    public void setHeading(Float heading) {
        this.heading = heading;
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

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Long getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(Long equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getCapturedTime() {
        return capturedTime;
    }

    public void setCapturedTime(String capturedTime) {
        this.capturedTime = capturedTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }
}
