package app.renrelin.drivebyinventory.core;

import java.util.Date;

/*
 * A logical snapshot of the position of the gps. Normally this is used for storage.
 */
public class GpsFix {

	/**
	 * Everyone starts at (0,0)
	 */
	private Point position = new Point();
	
	/**
	 * Altitude.
	 */
	private float altitude = 0;
	
	/**
	 * Numeric heading in degrees - north is 0;
	 */
	private float heading = 0;
	
	/**
	 * Speed in knots.
	 */
	private float speed = 0;

	/**
	 * The time this data was generated - should be close to when it was received
	 * from a functional GPS that has time up and running.
	 */
	private Date gpsTime;

	/**
	 * Time this object was received by the system (this phone).
	 */
	private Date sysTime;

	/**
	 * gpsTime starts at the creation time and sysTime stays null. GPSInfo.getGpsFixAt reads
	 * sysTime.
	 */
	public GpsFix() {
		super();
		gpsTime = new Date();
	}

	/**
	 * The position is stored by reference, not copied.
	 */
	public GpsFix(Point position, float altitude, float heading, float speed, Date refTime) {
		super();
		setPosition(position);
		setAltitude(altitude);
		setHeading(heading);
		setSpeed(speed);
		setGpsTime(refTime);
	}

	
	public void setLatitude(double newValue) {
		getPosition().setLatitude(newValue);
	}

	public boolean setLatitude(String latitude) {
		return getPosition().setLatitude(latitude);
	}

	public double getLatitude() {
		return position.lat;
	}

	public double getLongitude() {
		return position.lon;
	}

	public void setLongitude(double longitude) {
		getPosition().setLongitude(longitude);
	}

	public boolean setLongitude(String longitude) {
		return getPosition().setLongitude(longitude);
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public Point getPosition() {
		return position;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setHeading(float heading) {
		// Maps any value from -360 upward into [0, 360): -90 becomes 270 and 370 becomes 10. Below
		// -360 the float % keeps the sign, so -450 becomes -90.
		this.heading = (heading + 360) % 360;
	}

	public float getHeading() {
		return heading;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getSpeed() {
		return speed;
	}
	
	public double getSpeedInFeet() {
		return ((this.getSpeed()*1.15077945*5280.0)/3600.0);
	}


	public void setGpsTime(Date gpsTime) {
		this.gpsTime = gpsTime;
	}

	public Date getGpsTime() {
		return gpsTime;
	}


	public void setSysTime(Date sysTime) {
		this.sysTime = sysTime;
	}

	public Date getSysTime() {
		return sysTime;
	}

    public static GpsFix clone(GpsFix orig) {
    	GpsFix gf = null;
    	
    	if (orig != null) {
        	gf = new GpsFix();
        	// A fix from the no-arg constructor has no sysTime, so its copy has none either.
        	gf.setGpsTime(new Date(orig.getGpsTime().getTime()));
        	gf.setSysTime(orig.getSysTime() == null ? null : new Date(orig.getSysTime().getTime()));
        	gf.setSpeed(orig.getSpeed());
        	gf.setHeading(orig.getHeading());
        	gf.setAltitude(orig.getAltitude());
        	// A fresh Point lets the copy move without changing orig.
        	Point p = new Point(orig.getLatitude(), orig.getLongitude());
        	gf.setPosition(p);
    	}
    	
		return gf;
	}
    
	/**
	 * @param fix is copied; the copy is moved along the current heading.
	 * @param msTimeOffset is the time in ms to advance or retard. If negative then the heading
	 * is changed to be on the opposite bearing and + the distance traveled is used to subtract.
	 * @return the moved copy of the fix.
	 */
	public static GpsFix getFixAtOffset(GpsFix fix, long msTimeOffset) {
    	GpsFix movedFix = GpsFix.clone(fix);

		// Distance is time difference times our current speed.
		double distance = msTimeOffset * movedFix.getSpeedInFeet() / 1000.0;
		float heading = movedFix.getHeading();
	
		// Flip the heading if the time is backwards in time.
		if (distance < 0.0) {
			distance *= -1.0;
			// The heading is not normalised here, so 270 becomes 450.
			heading += 180.0;
		}
		
		// Use a vector to get to the new point: Use current point at current heading with the
		// new travel distance.
		Vector v = new Vector(fix.getPosition(), heading, distance);
		
		// Only the position moves. The times stay those copied from fix.
		movedFix.setPosition(v.getEndPoint());
		return movedFix;
	}

}
