/*
 * Plain holder of one MapLocationDto, a double, and a Double-keyed map of further MapLocationDto
 * values.
 */
package app.renrelin.drivebyinventory.domain;

import java.util.Map;

public class ClosestParkingSpotsModel {

    public MapLocationDto closestParkingSpot;
    public Map<Double, MapLocationDto> distanceParkingSpots;
    public double closestDistance;

}
