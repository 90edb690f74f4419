package app.renrelin.drivebyinventory.core;

public class Point {
 /**
  * The degree fields (lat, lon) and radian fields (latr, lonr) are kept in step by every setter.
  * Writing the public fields directly breaks that.
  */
 public double lat;
 public double lon;
 public double latr;
 public double lonr;

 /** The default constructor isn't very useful, but it must be here. */
 public Point() { }

 public Point(String latitude, String longitude){
   // Both strings must be convertible. A null result from convertLatLon throws here.
   setPoint(convertLatLon(latitude).doubleValue(), convertLatLon(longitude).doubleValue());
 }

 /** Creates a point from a latitude and longitude in degrees. */
 public Point(double x, double y) {
   setPoint(x, y);
 }

 /** Set a point from doubles. */
 public void setPoint(double x, double y) {
   // The two pairs are updated under the point's lock, but readers of the public fields do not
   // take it.
   synchronized (this) {
     lat = x;
     lon = y;
     latr = Math.toRadians(x);
     lonr = Math.toRadians(y);
   }
 }

 /** Set a point from radian-based latitudes and longitudes. */
 public void setPointR(double latr, double lonr) {
   synchronized (this) {
     this.lat = Math.toDegrees(latr);
     this.lon = Math.toDegrees(lonr);
     this.latr = latr;
     this.lonr = lonr;
   }
 }

 public void setPoint(String lat, String lon){
   this.setPoint(convertLatLon(lat).doubleValue(), convertLatLon(lon).doubleValue());
 }

 public void setLatitude(double newValue){
   synchronized (this) {
     lat = newValue;
     latr = Math.toRadians(newValue);
   }
 }

 public boolean setLatitude(String latitude){
   Double l = convertLatLon(latitude);
   if (l == null) return false;
   setLatitude(l.doubleValue());
   return true;
 }

 public void setLongitude(double newValue) {
   synchronized (this) {
     lon = newValue;
     lonr = Math.toRadians(newValue);
   }
 }

 public boolean setLongitude(String longitude) {
   Double l = convertLatLon(longitude);
   if (l == null) return false;
   setLongitude(l.doubleValue());
   return true;
 }

 /** Get the distance to another point, in feet. */
 public double distanceTo(Point p) {
   return Vector.radiansToFeet(2*Math.asin(Math.sqrt(Math.pow(Math.sin((latr-p.latr)/2), 2)
     + Math.cos(latr)*Math.cos(p.latr)*Math.pow(Math.sin((lonr-p.lonr)/2), 2))));
 }

 /** Two points are equal if lat and lon are equal. */
 public boolean equals(Point p) {
   // Exact comparison. This overloads equals rather than overriding equals(Object), so collections
   // do not use it.
   return ((lat == p.lat) && (lon == p.lon));
 }

 /** This converts from the NMEA format of degrees and minutes (e.g. ####.####) to
     our format of degrees and decimals of a degree. A leading '-' makes the value negative.
     Returns null for a null, empty or "null" value. */
 public static Double convertLatLon(String latlon) {
   double value = 0;
   if (latlon == null || latlon.length() == 0 || latlon.equalsIgnoreCase("null")){ 
     return null;
   }
   boolean negative = ( latlon.charAt(0) == '-');
   // Minutes start two characters before the '.'. Example: "4807.038" gives 48 + 7.038/60 ≈
   // 48.1173. A value without a '.' throws.
   int decimal = latlon.indexOf('.') - 2; // Position of the start of the minutes.
   String strDegrees = latlon.substring(0, decimal);
   if (negative) {
     // Drops the '-' so that only the digits are parsed.
     strDegrees = strDegrees.substring(1);
   }
   String strMinutes = latlon.substring(decimal); // Start of minutes to the end.
   value = Double.parseDouble(strDegrees) + (Double.parseDouble(strMinutes) / 60.0);
   if (negative) {
     value *= -1;
   }
   return value;
 }
 
 
 /** Load a Point from the next comma-delimited values. */
 public String load(String csv) throws Exception{
   try{
     // Reads two values, each ending in a comma, and returns the rest. Example: "1.5, 2.5, x"
     // returns " x". Any format problem becomes one generic Exception.
     String strLat = csv.substring(0, csv.indexOf(",")).trim();
     csv = csv.substring(csv.indexOf(",") + 1);
     String strLon = csv.substring(0, csv.indexOf(",")).trim();
     csv = csv.substring(csv.indexOf(",") + 1);
     setPoint(Double.parseDouble(strLat), Double.parseDouble(strLon));
   }catch(Exception e){
     throw new Exception("Point.load() format error");
   }
  return csv;  
 }
}
