/*
 * Computes great-circle distances, courses and compass names from latitude and longitude in
 * degrees. The distance methods form a chain: miles and kilometers scale the meter result, feet
 * also scales meters, and meters come from the static distance, which converts degrees to radians,
 * applies the haversine formula in distanceRadians and scales the angle in degrees by meters per
 * degree. The class has no instance fields, so its instance methods share no state.
 */
package app.renrelin.drivebyinventory.core;

public class GPSUtils {
	
	/**
	 * Used by courseRadians to decide that the cosine of the start latitude is effectively zero,
	 * which means the start is at a pole.
	 */
	static final double EPSILON = 1e-20;
	static final double EQUAL_EPSILON = 1e-10;
	public static final double CIRCUMFERENCE_EQUATOR = 40075016.68557849;
	public static final double RADIUS_EQUATOR = 6378137;
	public static final double M_PER_RADIAN = 6.378137000000001E06;
	/**
	 * Equals CIRCUMFERENCE_EQUATOR divided by 360, so every angular distance is scaled as if along
	 * the equator.
	 */
	public static final double M_PER_DEGREE = 111319.49079327358;
	
	public static final String HEADING_NORTH = "North";
	public static final String HEADING_SOUTH = "South";
	public static final String HEADING_EAST = "East";
	public static final String HEADING_WEST = "West";
	public static final String HEADING_NORTH_EAST = "North East";
	public static final String HEADING_SOUTH_EAST = "South East";
	public static final String HEADING_NORTH_WEST = "North West";
	public static final String HEADING_SOUTH_WEST = "South West";
	public static final String HEADING_UNKNOWN = "Unknown";
	

	public double computeDistanceInMiles(GPSInfo originGps, GPSInfo destinationGps) throws Exception {
		double distanceInMile = 0;
		
		if ( originGps == null || destinationGps == null ) {
			throw new Exception("input param are null");
		}
		
		// The kilometer result is scaled by 0.6214, so 10 km gives 6.214 miles.
		distanceInMile = computeDistanceInKilometers(originGps,destinationGps) * 0.6214;
		
		return distanceInMile;
	}
	
	
	public double computeDistanceInKilometers(GPSInfo originGps, GPSInfo destinationGps) throws Exception {
		double distanceInKm = 0;
		
		if ( originGps == null || destinationGps == null ) {
			throw new Exception("input param are null");
		}
		
		distanceInKm = computeDistanceInMeters(originGps,destinationGps) / 1000.0;
		
		return distanceInKm;
	}
	
	
	/**
	 * Haversine Method
	 * 
	 */
	public double computeDistanceInFeet(GPSInfo originGps, GPSInfo destinationGps) throws Exception {
		double distanceInFeet = 0;
		
		if ( originGps == null || destinationGps == null ) {
			throw new Exception("input param are null");
		}
		
		// Meters times 3.28084, so 1000 m gives 3280.84 feet.
		distanceInFeet = computeDistanceInMeters(originGps,destinationGps) * 3.28084;
		
		return distanceInFeet;
	}
	
	/**
	 * Haversine Method
	 * 
	 */
	public double computeDistanceInMeters(GPSInfo originGps, GPSInfo destinationGps) throws Exception {
		double distanceInMeters = 0;
		
		if ( originGps == null || destinationGps == null ) {
			throw new Exception("input param are null");
		}
		
		// Only latitude and longitude are read; altitude has no effect on the distance.
		distanceInMeters = GPSUtils.distance(originGps.getLatitude(),
				originGps.getLongitude(), 
                destinationGps.getLatitude(),
                destinationGps.getLongitude());
		
		return distanceInMeters;
	}
	
	public static double distance(final double lat1, final double lon1, 
            final double lat2, final double lon2) {                
            // Points one degree of latitude apart on the same meridian give an angle of 1.0 degree
            // and about 111319 meters.
            final double distance = distanceDegrees(lat1, lon1, lat2, lon2) 
                    * M_PER_DEGREE;
            return(distance);       
        }
	
	public static double distanceDegrees(final double lat1, final double lon1, 
            final double lat2, final double lon2) {
		return Math.toDegrees(distanceRadians(Math.toRadians(lat1),
            Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2)));
	}
	
	public static double distanceRadians(final double lat1, final double lon1, 
            final double lat2, final double lon2) {
		// Haversine: a = sin²(dlat/2) + cos(lat1)·cos(lat2)·sin²(dlon/2), and the central angle is
		// 2·asin(√a). All inputs must already be in radians.
		return 2.0 * Math.asin(Math.sqrt(Math.sin((lat2 - lat1) / 2.0) 
                 * Math.sin((lat2 - lat1) / 2.0) + Math.cos(lat2) * Math.cos(lat1) * (Math.sin((lon2 - lon1) / 2.0) * Math.sin((lon2 - lon1) / 2.0))));               
	}

    public static double courseDegrees(final double lat1, final double lon1, 
            final double lat2, final double lon2) {
    	double course = Math.toDegrees(courseRadians(Math.toRadians(lat1),
                  Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2)));
    	// atan2 returns a course between -180 and 180 degrees, so negative courses are shifted by
    	// 360; for example, -90 becomes 270, which is west.
    	if (course < 0.0) {
    		return course + 360.0;
    	} else {
			return course;
    	}
    }

    public static double courseRadians(final double lat1, final double lon1, 
            final double lat2, final double lon2) {
            // At a pole atan2 has no useful direction, so a fixed course is returned: south (pi)
            // when leaving the north pole, north (0) when leaving the south pole.
            if (Math.abs(Math.cos(lat1)) < EPSILON) {
              if (lat1 > 0) {
                    return(Math.PI); // North Pole
              }
              else {
            	  	return(0.0); // South Pole
              }
            }
            return(Math.atan2(Math.sin(lon2 - lon1) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(lon2 - lon1)));
    }
    
    public static boolean approximatelyEqual(final double d1, final double d2) {
        return(approximatelyEqual(d1, d2, EQUAL_EPSILON));
    }

    public static boolean approximatelyEqual(final double d1, final double d2, final double epsilon) {
        // The bound is inclusive, so a difference of exactly epsilon counts as equal.
        return(Math.abs(d1 - d2) <= epsilon);
    }
    
    public String getHeading(float head) {
        // Exact float comparisons mean that only 0, 360, 90, 180 and 270 map to single directions,
        // while 89.9 gives North East. NaN fails every test and falls through to the final
        // Unknown.
        if(((head < 0) || (head > 360))) {
            return HEADING_UNKNOWN;
        }
        if ((head == 0) || (head == 360)) {
            return HEADING_NORTH;
        }
        if (head > 0 && head < 90) {
            return HEADING_NORTH_EAST;
        }
        if (head == 90) {
            return HEADING_EAST;
        }
        if (head > 90 && head < 180) {
            return HEADING_SOUTH_EAST;
        }
        if (head == 180) {
            return HEADING_SOUTH;
        }
        if (head > 180 && head < 270) {
            return HEADING_SOUTH_WEST;
        }
        if (head == 270) {
            return HEADING_WEST;
        }
        if (head > 270 && head < 360) {
            return HEADING_NORTH_WEST;
        }
        return HEADING_UNKNOWN;
    }

}
