/*
 * This class holds data only and has no logic; every field starts null until its setter runs.
 */
package app.renrelin.drivebyinventory.domain;

/**
 * A parking spot of the yard map; coordinates stay text until a distance is computed.
 */
public class MapLocationDto {

    private Long id;

    private Long parentId;

    private String geofence;

    /**
     * Coordinates are kept as text, so a caller must parse them, e.g. with Double.parseDouble,
     * before working out any distance. A null string makes that parse throw, and so does a
     * non-numeric one.
     */
    private String latitude;

    private String longitude;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setGeofence(String geofence) {
        this.geofence = geofence;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
