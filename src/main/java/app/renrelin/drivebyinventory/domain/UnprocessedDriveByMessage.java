/*
 * Mutable holder with no Room annotations, so nothing here is stored by itself; every field starts
 * null and is filled through setters. Several fields differ in type from the stored entities.
 * equipmentId is a String, where DriveByMessage and ProcessedDriveByMessage use a Long.
 * capturedTime is a Date, where DriveByMessage keeps a long in epoch seconds. Copying into either
 * entity therefore needs a parse for the id and a conversion for the time.
 */
package app.renrelin.drivebyinventory.domain;

import java.util.Date;

/**
 * One drive-by read on its way through DriveByProcessorService: the read itself, the equipment's
 * current (from) location and the spot picked for it (to), with the outcome.
 */
public class UnprocessedDriveByMessage {

    private String deviceId;

    private String rfid;

    private String antenna;

    /**
     * A Date is mutable and the getter hands out this same object, so a caller that changes it
     * also changes the captured time here. The epoch seconds that DriveByMessage keeps would be
     * getTime() / 1000; for example, 5,250 ms gives 5 s.
     */
    private Date capturedTime;

    /**
     * Position, speed and heading are boxed, so each stays null until its setter is called.
     */
    private Double latitude;

    private Double longitude;

    private Double speed;

    private Float heading;

    private Integer signalStrength;

    /**
     * Because this is a String, storing it as a Long id needs Long.parseLong, which throws
     * NumberFormatException on null or non-numeric text.
     */
    private String equipmentId;

    private Long fromLocationId;

    private String fromLocationName;

    private String fromLocationType;

    private Long toLocationId;

    private String toLocationName;

    private String toLocationType;

    /**
     * Stays null until a distance to the chosen spot has been set.
     */
    private Double toLocationDistance;

    private Long toParkingLotId;

    private String status;

    private String comment;

    /**
     * A Boolean has three states: null until set, then true or false. Unboxing it in an if throws
     * NullPointerException while it is null, so Boolean.TRUE.equals(getProcessed()) is the test
     * that works for all three.
     */
    private Boolean processed;

    private Date lastUpdated;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getAntenna() {
        return antenna;
    }

    public void setAntenna(String antenna) {
        this.antenna = antenna;
    }

    public Date getCapturedTime() {
        return capturedTime;
    }

    public void setCapturedTime(Date capturedTime) {
        this.capturedTime = capturedTime;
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

    public Float getHeading() {
        return heading;
    }

    public void setHeading(Float heading) {
        this.heading = heading;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Long getFromLocationId() {
        return fromLocationId;
    }

    public void setFromLocationId(Long fromLocationId) {
        this.fromLocationId = fromLocationId;
    }

    public String getFromLocationName() {
        return fromLocationName;
    }

    public void setFromLocationName(String fromLocationName) {
        this.fromLocationName = fromLocationName;
    }

    public String getFromLocationType() {
        return fromLocationType;
    }

    public void setFromLocationType(String fromLocationType) {
        this.fromLocationType = fromLocationType;
    }

    public Long getToLocationId() {
        return toLocationId;
    }

    public void setToLocationId(Long toLocationId) {
        this.toLocationId = toLocationId;
    }

    public String getToLocationName() {
        return toLocationName;
    }

    public void setToLocationName(String toLocationName) {
        this.toLocationName = toLocationName;
    }

    public String getToLocationType() {
        return toLocationType;
    }

    public void setToLocationType(String toLocationType) {
        this.toLocationType = toLocationType;
    }

    public Double getToLocationDistance() {
        return toLocationDistance;
    }

    public void setToLocationDistance(Double toLocationDistance) {
        this.toLocationDistance = toLocationDistance;
    }

    public Long getToParkingLotId() {
        return toParkingLotId;
    }

    public void setToParkingLotId(Long toParkingLotId) {
        this.toParkingLotId = toParkingLotId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getProcessed() {
        return processed;
    }

    public void setProcessed(Boolean processed) {
        this.processed = processed;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
