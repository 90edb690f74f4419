package app.renrelin.drivebyinventory.core;

import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates the information that is known about the GPS position.
 */
public class GPSInfo implements Serializable {
	public static final String STATUS_INITIALIZED = "Starting...";
	public static final String STATUS_NOFIX = "Acquiring GPS Position";
	public static final String STATUS_NORMAL = "Online";
	public static final String STATUS_CONNECTION_EXCEPTION = "Not Connected";

	/** 
	 * The name of the gps receiver and its status. 
	 */
	private String gpsReceiverName = null;
	/**
	 * A new object always starts in STATUS_INITIALIZED, whichever constructor is used.
	 */
	private String status = STATUS_INITIALIZED;

	/**
	 * The current fix.
	 */
	GpsFix currentFix = new GpsFix();

	/**
	 * GPS quality indicator read from the $GPGGA sentence.
	 */
	private int WAASEnabled = 0;

	/*
	 * These are tracked from the $GPGSA GPS sentence.
	 */
	private float PDOP = 0;
	private float HDOP = 0;
	private float VDOP = 0;
	
	public GPSInfo() {
		super();
		status = STATUS_INITIALIZED;
	}

	public GPSInfo(String gpsReceiverName) {
		super();
		this.gpsReceiverName = gpsReceiverName;
		setStatus(STATUS_INITIALIZED);
	}

	public String getGpsReceiverName() {
		return gpsReceiverName;
	}

	public synchronized void setGpsReceiverName(String gpsReceiverName) {
		this.gpsReceiverName = gpsReceiverName;
	}

	public String getStatus() {
		return status;
	}

	public synchronized void setStatus(String status) {
		this.status = status;
	}
	
	/*
	 * Position, speed, heading, altitude, time, etc.
	 */
	public void setReadTime(Date d) {
		currentFix.setGpsTime(d);

	}

	public void setSysReadTime(Date d) {
		currentFix.setSysTime(d);
	}

	public void setCurrentFix(GpsFix fix) {
		currentFix = fix;
	}

	public GpsFix getCurrentFix() {
		return currentFix;
	}

	public double getLatitude() {
		return currentFix.getLatitude();
	}

	public void setLatitude(double newValue) {
		currentFix.setLatitude(newValue);
	}

	public boolean setLatitude(String latitude) {
		return currentFix.setLatitude(latitude);
	}

	public double getLongitude() {
		return currentFix.getLongitude();
	}

	public void setLongitude(double longitude) {
		currentFix.setLongitude(longitude);
	}

	public boolean setLongitude(String longitude) {
		return currentFix.setLongitude(longitude);
	}

	public void setPosition(Point position) {
		currentFix.setPosition(position);
	}

	/*
	 * This returns the GpsFix of where the user would be at the "fixTime" time
	 * entered based on assuming they are still traveling in the current heading.
	 */
	public GpsFix getGpsFixAt(Date fixTime) {
		// Needs a system read time on the current fix. A fix that never had setSysReadTime applied
		// has a null sysTime and throws here. The difference is positive when fixTime is earlier
		// than that read time.
		long timeDiff = getSysTime().getTime() - fixTime.getTime();

		// See if we have a time in the future. If so then make it positive like a time in the past.
		double headingChange = 0.0;
		// A future fixTime keeps the current heading. A past one travels the reverse heading, so
		// both cases use a positive distance.
		if (timeDiff < 0) {
			timeDiff *= -1;
		} else {
			// Choose the opposite or backwards heading because the fixtime is in the past. 
			headingChange = 180.0;
		}
		
		// Distance is time difference times our current speed.
		double distance = timeDiff * getSpeedInFeet() / 1000.0;

		// Use a vector to get to the new point: Use current point at current heading with the
		// new travel distance.
		Vector v = new Vector(getPosition(), (getHeading() + headingChange), distance);
		
		// Example: 10 knots is about 16.88 ft/s, so a fixTime 2000 ms away gives a vector about
		// 33.8 ft long.
		Point endPoint = v.getEndPoint();
		
		// The new fix is stamped with the requested time.
		return new GpsFix(endPoint, getAltitude(), getHeading(), getSpeed(), new Date(fixTime.getTime()));
	}

	public Point getPosition() {
		return currentFix.getPosition();
	}

	public float getAltitude() {
		return currentFix.getAltitude();
	}

	public void setAltitude(float altitude) {
		currentFix.setAltitude(altitude);
	}


	public float getHeading() {
		return currentFix.getHeading();
	}

	public void setHeading(float heading) {
		currentFix.setHeading(heading);
	}
	
	public float getSpeed() {
		return currentFix.getSpeed();
	}

	public void setSpeed(float speed) {
		currentFix.setSpeed(speed);
	}
	
	public double getSpeedInKilometers() {
		// One knot is 1.852 km/h.
		return getSpeed()*1.852;
	}

	public double getSpeedInMiles() {
		// One knot is about 1.15078 mph.
		return getSpeed()*1.15077945;
	}
	
	public double getSpeedInFeet() {
		// Knots to mph, then to feet per hour, then to feet per second. Example: 1 knot is about
		// 1.688 ft/s.
		return ((getSpeed()*1.15077945*5280.0)/3600.0);
	}

	public synchronized void setGpsTime(Date time) {
		currentFix.setGpsTime(time);
	}

	public Date getSysTime() {
		return currentFix.getSysTime();
	}


	public Date getGpsTime() {
		return currentFix.getGpsTime();
	}

	public Date getTimestamp() {
		return currentFix.getGpsTime();
	}

	public void setWAASEnabled(int waasEnabled) {
		WAASEnabled = waasEnabled;
	}

	public int getWAASEnabled() {
		return WAASEnabled;
	}
	
		
    private String NMEASentence;
    private String stDelimiters;
    private int tokenCount;

	/**
	 * Resets the shared cursor for a new sentence. '*' is a delimiter, so the checksum after it
	 * comes out as the last field.
	 */
	private void setSentence(String sentence) {
    	this.NMEASentence = sentence;
    	this.stDelimiters = ",*";
    	this.tokenCount = 0;
	}
	
	private boolean hasNext() {
		if (NMEASentence.length() > tokenCount) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads up to the next delimiter and steps past it. Two delimiters in a row give an empty
	 * token. Example: "$GPRMC,,A" gives "$GPRMC", "", "A". The caller must check hasNext first, or
	 * the first index read is out of range.
	 */
	private String nextToken() {
		StringBuilder buf = new StringBuilder();
		
        while (!stDelimiters.contains(NMEASentence.subSequence(tokenCount, tokenCount+1))) {
        	buf.append(NMEASentence.subSequence(tokenCount, ++tokenCount));
        	// Stops a final field with no delimiter after it from reading past the end.
        	if (tokenCount >= NMEASentence.length()) {
        		break;
        	}
        }
        tokenCount++;
     
        return buf.toString();
	}

	/**
	 * Parses one NMEA sentence.
	 * 
	 * $GPRMC = essential gps info
	 *    1  Fix time (hhmmss)
	 *    3  Latitude, 4 N or S
	 *    5  Longitude, 6 E or W
	 *    7  Speed over the ground in knots
	 *    8  Track angle in degrees
	 *    9  Date (ddmmyy)
	 * 
	 * $GPGGA = fix data; field 6 is the GPS quality indicator.
	 *    
	 * $GPGSA = GPS DOP values (satellite geometry).
	 *    15 PDOP: Position Dilution Of Precision
	 *    16 HDOP: Horizontal Dilution Of Precision
	 *    17 VDOP: Vertical Dilution Of Precision
	 *
	 * Returns true for a $GPRMC sentence once at least two of them have been read.
	 */
	
	public boolean parseSentence(String sentence) {

		// Get heading and speed from the $GPRMC NMEA sentence.
		if (sentence.length() > 6 && sentence.substring(0, 6).equals("$GPRMC")) {

			String token;
			setSentence(sentence);
			
			// The field index. Field 0 is the sentence id itself.
			int i = 0;
			boolean latRead = false;
			boolean longRead = false;

			while (hasNext()) {
								
				token = nextToken();
				
				// Empty fields skip the switch, but i still advances below, so later indices stay
				// aligned.
				if ((token.length() > 0)) {
					switch (i) {
					
					case 1:
						// The fix time starts from the system clock less the receiver's delay
						// between its fix and this parse.
						setReadTime(new Date(System.currentTimeMillis() - 670));
						// Use GPS-based "satellite" time instead of system time.
						Date t = getGpsTime();
						// Expects at least six digits (hhmmss). A shorter field throws. The Date
						// setters work in the JVM's default time zone and change the Date held by
						// the current fix in place.
						int hours = Integer.parseInt(token.substring(0, 2));
						int minutes = Integer.parseInt(token.substring(2, 4));
						int seconds = Integer.parseInt(token.substring(4, 6));
						t.setHours(hours);
						t.setMinutes(minutes);
						t.setSeconds(seconds);
						setGpsTime(t);
						
						// This stamp is the reference time that getGpsFixAt measures from.
						setSysReadTime(new Date());
						break;
					case 2:
						// The status field is not used.
						break;
					case 3:
						// Stays false when the latitude field is empty, because empty tokens never
						// reach the switch. That leads to STATUS_NOFIX below.
						latRead = setLatitude(token);
						break;
					case 4:
						if (token.equals("S"))
							setLatitude(getLatitude()*-1.0);
						break;
					case 5:
						longRead = setLongitude(token);
						break;
					case 6:
						if (token.equals("W"))
							setLongitude(getLongitude()*-1.0);
						break;
					case 7:
						setSpeed(Float.parseFloat(token));
						break;
					case 8:
						// Don't bother logging the bearing if the object is stationary.
						if (getSpeed() >= 1.25) {
							setHeading(Float.parseFloat(token));
							
						}
						break;
					case 9:
						Date g = getGpsTime();
						int day = Integer.parseInt(token.substring(0, 2));
						// The Date month is zero-based, and its year counts from 1900, so a
						// two-digit yy becomes 100+yy, which falls in 2000 to 2099.
						int month = Integer.parseInt(token.substring(2, 4)) - 1;
						int year = Integer.parseInt(token.substring(4, 6)) + 100;
						g.setDate(day);
						g.setMonth(month);
						g.setYear(year);
						setGpsTime(g);
					}
					
				}
				i++;
			}

			// Pretend we had 2 consecutive good reads before 
			// we display on the screen. Otherwise the GPS tends
			// to give us a few scattered values to start which 
			// makes it look like we went from the middle of nowhere
			// to the correct location - kind of a jump.
			if (stateCount < 2) {
				// Caps at 2. The status becomes NORMAL from the first $GPRMC, but true is returned
				// only from the second onward.
				stateCount++;
			}
			if (stateCount >= 1) {
				setStatus(STATUS_NORMAL);
			}

			// A missing latitude or longitude overrides the NORMAL status set just above.
			if (!latRead || !longRead) {
				setStatus(STATUS_NOFIX);
			}
			return stateCount > 1;
		}


		// Get the GPS quality indicator from the $GPGGA NMEA sentence.
		if (sentence.length() > 6 && sentence.substring(0, 6).equals("$GPGGA")) {

			String token;
			setSentence(sentence);

			int i = 0;
			
			while (hasNext()) {

				token = nextToken();
				
				if (i==6) {
					// This field is parsed without an empty check. An empty or non-numeric value
					// throws NumberFormatException.
					WAASEnabled = Integer.parseInt(token);
				}
				
				i++;
			}

			// A $GPGGA sentence never reports a new fix to the caller.
			return false;
		}


		// Get the DOP values from the $GPGSA NMEA sentence.
		if (sentence.length() > 6 && sentence.substring(0, 6).equals("$GPGSA")) {

			String token;
			setSentence(sentence);
			
			int i = 0;

			while (hasNext()) {

				token = nextToken();
				
				// Empty DOP fields leave the previous values in place.
				if (i==15 && token.length() > 0) {
					PDOP = Float.parseFloat(token);
				}
				if (i==16 && token.length() > 0) {
					HDOP = Float.parseFloat(token);
				}
				if (i==17 && token.length() > 0) {
					VDOP = Float.parseFloat(token);
				}

				i++;
			}

		}
		
		// Unrecognised sentences and $GPGSA both return false.
		return false;
	}
	
	/**
	 * Counts $GPRMC sentences up to 2 and is never reset. A clone starts again from 0.
	 */
	private int stateCount = 0;

    /**
     * Returns null for null input. The clone shares the same GpsFix object as the original, so a
     * position change made through either one shows in both.
     */
    public static GPSInfo clone(GPSInfo gpsLoc) {
    	GPSInfo g = null;
    	
    	if (gpsLoc != null) {
        	g = new GPSInfo(gpsLoc.getGpsReceiverName());
        	
    		g.setStatus(gpsLoc.getStatus());
    		g.setWAASEnabled(gpsLoc.getWAASEnabled());
    		g.setCurrentFix(gpsLoc.getCurrentFix());

    		g.VDOP = gpsLoc.VDOP;
    		g.PDOP = gpsLoc.PDOP;
    		g.HDOP = gpsLoc.HDOP;
    	}
    	
		return g;
	}
}
