/*
 * Holds the tuning values for spotter inventory: an enable flag, an ignore radius, two pairs of
 * angle bounds, a slot distance and slot count limit, a speed window, a minimum read signal
 * strength and a location-validation hour threshold. The no-argument constructor gives every field
 * a default. Each field is a boxed type with a plain getter and setter, so callers can replace
 * values one at a time after construction and can set any of them to null. No setter checks ranges
 * or whether a paired min still lies below its max.
 */
package app.renrelin.drivebyinventory.domain;

public class SpotterInventoryConfiguration {
    private Boolean isEnabled;
    private Double ignoreWithinRadiusFeet;
    /**
     * The defaults form two bands, each with its min below its max: left from 225.0 to 315.0 and
     * right from 45.0 to 135.0. Setters change each bound separately and do not keep this order.
     */
    private Double ignoreMaxLeftAngle;
    private Double ignoreMaxRightAngle;
    private Double ignoreMinLeftAngle;
    private Double ignoreMinRightAngle;
    private Double maxSlotDistanceFeet;
    /**
     * The speed window defaults to 5.0 up to 30.0 mph. Nothing ties the two values together, so a
     * caller can set the min above the max.
     */
    private Double maxSpotterSpeedMph;
    private Double minSpotterSpeedMph;
    private Double minReadSignalStrength;
    /**
     * A whole number of hours, with a default of 1.
     */
    private Integer locationLastValidatedHourThreshold;
    private Integer maxSlots;

    /**
     * Runs on every new instance. A caller that needs other values overrides them through the
     * setters afterwards.
     */
    public SpotterInventoryConfiguration() {
        isEnabled = true;
        ignoreWithinRadiusFeet = 100.0;
        ignoreMaxLeftAngle = 315.0;
        ignoreMaxRightAngle = 135.0;
        ignoreMinLeftAngle = 225.0;
        ignoreMinRightAngle = 45.0;
        // Copies the radius only at construction. A later setIgnoreWithinRadiusFeet(150.0) leaves
        // maxSlotDistanceFeet at 100.0 unless setMaxSlotDistanceFeet is also called.
        maxSlotDistanceFeet = ignoreWithinRadiusFeet;
        maxSpotterSpeedMph = 30.0;
        minSpotterSpeedMph = 5.0;
        minReadSignalStrength = -90.0;
        locationLastValidatedHourThreshold = 1;
        maxSlots = 10;
    }

    /**
     * Returns a Boolean rather than a boolean. After setEnabled(null), a caller that unboxes the
     * result, as in an if test, throws a NullPointerException.
     */
    public Boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public Double getIgnoreWithinRadiusFeet() {
        return ignoreWithinRadiusFeet;
    }

    public void setIgnoreWithinRadiusFeet(Double ignoreWithinRadiusFeet) {
        this.ignoreWithinRadiusFeet = ignoreWithinRadiusFeet;
    }

    public Double getIgnoreMaxLeftAngle() {
        return ignoreMaxLeftAngle;
    }

    public void setIgnoreMaxLeftAngle(Double ignoreMaxLeftAngle) {
        this.ignoreMaxLeftAngle = ignoreMaxLeftAngle;
    }

    public Double getIgnoreMaxRightAngle() {
        return ignoreMaxRightAngle;
    }

    public void setIgnoreMaxRightAngle(Double ignoreMaxRightAngle) {
        this.ignoreMaxRightAngle = ignoreMaxRightAngle;
    }

    public Double getIgnoreMinLeftAngle() {
        return ignoreMinLeftAngle;
    }

    public void setIgnoreMinLeftAngle(Double ignoreMinLeftAngle) {
        this.ignoreMinLeftAngle = ignoreMinLeftAngle;
    }

    public Double getIgnoreMinRightAngle() {
        return ignoreMinRightAngle;
    }

    public void setIgnoreMinRightAngle(Double ignoreMinRightAngle) {
        this.ignoreMinRightAngle = ignoreMinRightAngle;
    }

    public Double getMaxSlotDistanceFeet() {
        return maxSlotDistanceFeet;
    }

    public void setMaxSlotDistanceFeet(Double maxSlotDistanceFeet) {
        this.maxSlotDistanceFeet = maxSlotDistanceFeet;
    }

    public Double getMaxSpotterSpeedMph() {
        return maxSpotterSpeedMph;
    }

    public void setMaxSpotterSpeedMph(Double maxSpotterSpeedMph) {
        this.maxSpotterSpeedMph = maxSpotterSpeedMph;
    }

    public Double getMinSpotterSpeedMph() {
        return minSpotterSpeedMph;
    }

    public void setMinSpotterSpeedMph(Double minSpotterSpeedMph) {
        this.minSpotterSpeedMph = minSpotterSpeedMph;
    }

    public Integer getLocationLastValidatedHourThreshold() {
        return locationLastValidatedHourThreshold;
    }

    public void setLocationLastValidatedHourThreshold(Integer locationLastValidatedHourThreshold) {
        this.locationLastValidatedHourThreshold = locationLastValidatedHourThreshold;
    }

    public Integer getMaxSlots() {
        return maxSlots;
    }

    public void setMaxSlots(Integer maxSlots) {
        this.maxSlots = maxSlots;
    }

    public Double getMinReadSignalStrength() {
        return minReadSignalStrength;
    }

    public void setMinReadSignalStrength(Double minReadSignalStrength) {
        this.minReadSignalStrength = minReadSignalStrength;
    }
}
