/*
 * Models a facility map reply: a success flag, an untyped error, and a MapClass holding the
 * facility outline plus dock doors, dock groups, gates, parking spots and parking zones, all as
 * MapComponent. Every property is both a public field and a getter and setter pair annotated with
 * @JsonProperty and @SerializedName for the same key. Dock doors and parking spots come as
 * string-keyed JSON objects, the other groups as arrays. Coordinates and geofences stay strings,
 * so any numeric use needs parsing by the caller.
 */
package app.renrelin.drivebyinventory.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class MapDetails {
    /**
     * Primitive, so a reply without a "success" key reads as false.
     */
    public boolean success;
    /**
     * Kept as Object, so any JSON shape for the error is accepted without a fixed type.
     */
    public Object error;
    public MapClass map;

    @JsonProperty("success")
    @SerializedName("success")
    public boolean getSuccess() { return success; }
    /**
     * The setter annotation names the same key as the getter, so Jackson treats the two as one
     * property.
     */
    @JsonProperty("success")
    @SerializedName("success")
    public void setSuccess(boolean value) { this.success = value; }

    @JsonProperty("error")
    @SerializedName("error")
    public Object getError() { return error; }
    @JsonProperty("error")
    @SerializedName("error")
    public void setError(Object value) { this.error = value; }

    @JsonProperty("map")
    @SerializedName("map")
    public MapClass getMap() { return map; }
    @JsonProperty("map")
    @SerializedName("map")
    public void setMap(MapClass value) { this.map = value; }

    /**
     * Jackson skips unknown keys inside the map object instead of failing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MapClass {
        public Facility facility;
        /**
         * A JSON object whose member names become the String keys; for example {"a": {...}} maps
         * "a" to one MapComponent.
         */
        public Map<String, MapComponent> dockDoors;
        /**
         * Arrays of components, kept in the order they arrive.
         */
        public List<MapComponent> dockGroups;
        public List<MapComponent> gates;
        /**
         * Same keyed-object shape as dockDoors.
         */
        public Map<String, MapComponent> parkingSpots;
        public List<MapComponent> parkingZones;

        @JsonProperty("facility")
        @SerializedName("facility")
        public Facility getFacility() { return facility; }
        @JsonProperty("facility")
        @SerializedName("facility")
        public void setFacility(Facility value) { this.facility = value; }

        @JsonProperty("dockDoors")
        @SerializedName("dockDoors")
        public Map<String, MapComponent> getDockDoors() { return dockDoors; }
        @JsonProperty("dockDoors")
        @SerializedName("dockDoors")
        public void setDockDoors(Map<String, MapComponent> value) { this.dockDoors = value; }

        @JsonProperty("dockGroups")
        @SerializedName("dockGroups")
        public List<MapComponent> getDockGroups() { return dockGroups; }
        @JsonProperty("dockGroups")
        @SerializedName("dockGroups")
        public void setDockGroups(List<MapComponent> value) { this.dockGroups = value; }

        @JsonProperty("gates")
        @SerializedName("gates")
        public List<MapComponent> getGates() { return gates; }
        @JsonProperty("gates")
        @SerializedName("gates")
        public void setGates(List<MapComponent> value) { this.gates = value; }

        @JsonProperty("parkingSpots")
        @SerializedName("parkingSpots")
        public Map<String, MapComponent> getParkingSpots() { return parkingSpots; }
        @JsonProperty("parkingSpots")
        @SerializedName("parkingSpots")
        public void setParkingSpots(Map<String, MapComponent> value) { this.parkingSpots = value; }

        @JsonProperty("parkingZones")
        @SerializedName("parkingZones")
        public List<MapComponent> getParkingZones() { return parkingZones; }
        @JsonProperty("parkingZones")
        @SerializedName("parkingZones")
        public void setParkingZones(List<MapComponent> value) { this.parkingZones = value; }
    }

    public static class MapComponent {
        /**
         * Boxed, so a missing inService stays null, which differs from an explicit false.
         */
        public Boolean inService;
        /**
         * Primitive long, so a component with no "id" key reads as 0.
         */
        public long id;
        /**
         * Raw geofence text; nothing in this class parses it.
         */
        public String geofence;
        /**
         * Latitude and longitude are text; for example "41.5" must go through Double.parseDouble,
         * which throws on null or non-numeric text, before numeric use.
         */
        public String latitude;
        public String longitude;
        public String name;
        /**
         * Boxed, so it is null when the reply has no "parentId" key.
         */
        public Long parentID;

        @JsonProperty("inService")
        @SerializedName("inService")
        public Boolean getInService() { return inService; }
        @JsonProperty("inService")
        @SerializedName("inService")
        public void setInService(Boolean value) { this.inService = value; }

        /**
         * The annotation fixes the JSON key at "id" whatever the accessor's capitalization.
         */
        @JsonProperty("id")
        @SerializedName("id")
        public long getID() { return id; }
        @JsonProperty("id")
        @SerializedName("id")
        public void setID(long value) { this.id = value; }

        @JsonProperty("geofence")
        @SerializedName("geofence")
        public String getGeofence() { return geofence; }
        @JsonProperty("geofence")
        @SerializedName("geofence")
        public void setGeofence(String value) { this.geofence = value; }

        @JsonProperty("latitude")
        @SerializedName("latitude")
        public String getLatitude() { return latitude; }
        @JsonProperty("latitude")
        @SerializedName("latitude")
        public void setLatitude(String value) { this.latitude = value; }

        @JsonProperty("longitude")
        @SerializedName("longitude")
        public String getLongitude() { return longitude; }
        @JsonProperty("longitude")
        @SerializedName("longitude")
        public void setLongitude(String value) { this.longitude = value; }

        @JsonProperty("name")
        @SerializedName("name")
        public String getName() { return name; }
        @JsonProperty("name")
        @SerializedName("name")
        public void setName(String value) { this.name = value; }

        /**
         * The JSON key is "parentId" although the field and accessors are spelled parentID;
         * Jackson goes by the annotation.
         */
        @JsonProperty("parentId")
        @SerializedName("parentId")
        public Long getParentID() { return parentID; }
        @JsonProperty("parentId")
        @SerializedName("parentId")
        public void setParentID(Long value) { this.parentID = value; }
    }

    /**
     * Holds one geofence and one latitude and longitude pair for the whole facility, all as
     * strings.
     */
    public static class Facility {
        public String geofence;
        public String latitude;
        public String longitude;

        @JsonProperty("geofence")
        @SerializedName("geofence")
        public String getGeofence() { return geofence; }
        @JsonProperty("geofence")
        @SerializedName("geofence")
        public void setGeofence(String value) { this.geofence = value; }

        @JsonProperty("latitude")
        @SerializedName("latitude")
        public String getLatitude() { return latitude; }
        @JsonProperty("latitude")
        @SerializedName("latitude")
        public void setLatitude(String value) { this.latitude = value; }

        @JsonProperty("longitude")
        @SerializedName("longitude")
        public String getLongitude() { return longitude; }
        @JsonProperty("longitude")
        @SerializedName("longitude")
        public void setLongitude(String value) { this.longitude = value; }
    }
}
