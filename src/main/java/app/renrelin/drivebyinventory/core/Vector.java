package app.renrelin.drivebyinventory.core;

/**
 * Vector is used to compute and capture distances and directions between points.
 *
 */

public class Vector {
    /**
     * Each quantity is kept in two forms, and the setters update both together. The bearing is in
     * degrees clockwise from north in [0, 360), and bearingr holds it in negated radians, so east
     * is -PI/2. The distance is in feet, and distancer holds it in radians of arc.
     */
    private double bearingr = 0;
    private double bearing = 0;
    private double distanceFeet = 0;
    private double distancer = 0;
    private Point base;

    public Vector() {}

    public Vector(Point base, double bearing, double distance) {
        this.base = base;
        this.setBearing(bearing);
        this.setDistance(distance);
    }

    /**
     * The copy shares the same base Point object. Its radian fields are recomputed from the degree
     * and feet values.
     */
    public static Vector clone(Vector v) {
        return v == null ? null : new Vector(v.base, v.bearing, v.distanceFeet);
    }

    public static double distancePtoPFeet(Point p1, Point p2) {
        return radiansToFeet(Vector.distancePtoPRad(p1.latr, p1.lonr, p2.latr, p2.lonr));
    }

    private static double distancePtoPRad(double lat1r, double lon1r, double lat2r, double lon2r) {
        return Math.asin(Math.sqrt(Math.pow(Math.sin((lat1r - lat2r) / 2), 2)
                + Math.cos(lat1r) * Math.cos(lat2r)
                * Math.pow(Math.sin((lon1r - lon2r) / 2), 2))
        ) * 2;
    }

    private static double courseP1P2(double lat1r, double lon1r, double lat2r, double lon2r) {
        double cLat2r = Math.cos(lat2r);
        // Returns the course in [0, 2PI), negated so it runs in the same clockwise sense as the
        // degree bearing. For example, an atan2 result of -PI/2 gives PI/2.
        return mod(Math.atan2(Math.sin(lon1r - lon2r) * cLat2r,
                Math.cos(lat1r)*Math.sin(lat2r) - Math.sin(lat1r)*cLat2r*Math.cos(lon1r-lon2r))*-1
                + 2*Math.PI);
    }

    /**
     * This formula calculates the direction that one travels from
     * one point (lat1,long1) to slightly further along the path (lat2,long2).
     * Compare with track of a great circle. The angles of bearing of
     * a ship's course (Tc, Initial course), departingfrom
     * its start-point, as it follows a great-circle route.)
     *
     * @param pt1 departure point
     * @param pt2 dest point
     */
    public Vector(Point pt1, Point pt2) {
        double d = Math.asin(Math.sqrt(Math.pow(Math.sin((pt1.latr - pt2.latr) / 2), 2)
                + Math.cos(pt1.latr) * Math.cos(pt2.latr)
                * Math.pow(Math.sin((pt1.lonr - pt2.lonr) / 2), 2))
        ) * 2;

        double theta;
        // At a pole, cos(latitude) is about zero and atan2 gives no usable direction. These fixed
        // values end up as bearing 180 from the north pole and 0 from the south pole.
        if (Math.abs(Math.cos(pt1.latr)) < GPSUtils.EPSILON) {
            theta = pt1.latr > 0 ? Math.PI : 2*Math.PI; // special handling for two north and south poles
        } else {
            double cLat2r=Math.cos(pt2.latr);
            theta = Math.atan2(Math.sin(pt1.lonr - pt2.lonr) * cLat2r,
                    Math.cos(pt1.latr)*Math.sin(pt2.latr)-Math.sin(pt1.latr)*cLat2r*Math.cos(pt1.lonr-pt2.lonr));
        }

        this.base = pt1;
        this.setDistanceR(d);
        this.setBearingR(theta);
    }

    public void setBase(Point base) {
        this.base = base;
    }

    /**
     *
     *
     * @param bearing the bearing in degrees
     */
    public void setBearing(double bearing) {
        // Normalizes inputs down to -360: -90 becomes 270 and 450 becomes 90.
        this.bearing = (bearing + 360) % 360;
        // Uses the raw argument, so 450 gives -5PI/2 here, which the trigonometry treats the same
        // as -PI/2.
        this.bearingr = Math.toRadians(bearing) * -1;
    }

    /**
     * setBearing in radians. 0 = north and east is -PI/2 , Range -PI ... +PI
     * @param bearingr the bearing in radians
     */
    public void setBearingR(double bearingr) {
        this.bearingr = bearingr;
        // Inverse of setBearing: -PI/2 gives 90 degrees.
        this.bearing = (Math.toDegrees(bearingr * -1) + 360) % 360;
    }
    public double getBearing() {
        return this.bearing;
    }

    public void setDistance(double distance) {
        this.distanceFeet = distance;
        // Converts feet to radians. 6.5622047292E07 feet maps to PI radians, so 1 radian is about
        // 2.089E07 feet.
        this.distancer = distance * Math.PI / 6.5622047292E07;
    }

    public void setDistanceR(double distancer) {
        this.distanceFeet = radiansToFeet(distancer);
        this.distancer = distancer;
    }

    public double getDistance() {
        return this.distanceFeet;
    }

    public double getDistanceR() {
        return this.distancer;
    }

    public static boolean intersects(Vector vect1, Vector vect2) {
        Point pti = intercept(vect1, vect2);
        // A point returned by intercept already lies within both vector lengths. This adds a check
        // in feet against vect1's length.
        return pti != null && distancePtoPFeet(vect1.getBasePoint(), pti) <= vect1.getDistance();
    }

    public static Point intercept(double lat1, double lon1, double crs13,
                                  double lat2, double lon2, double crs23) {
        // Half the earth's circumference, so a crossing anywhere ahead of both bases counts.
        return intercept(new Vector(new Point(lat1, lon1), crs13, 6.5622047292E07),
                new Vector(new Point(lat2, lon2), crs23, 6.5622047292E07));
    }

    /**
     * Intersection of the great-circle paths starting at the base points of both vectors.
     * Courses (bearings) are in degrees, positive to the East of North. I.e. N=0, E=90, S=180, W=270.
     *
     * @param vect1 vector 1
     * @param vect2 vector 2
     * @return null if no intercept within the distances of both vectors
     */
    public static Point intercept(Vector vect1, Vector vect2) {
        double lat1 = vect1.getBasePoint().latr;
        double lat2 = vect2.getBasePoint().latr;
        double lon1 = vect1.getBasePoint().lonr;
        double lon2 = vect2.getBasePoint().lonr;

        double crs23, crs13;
        crs13 = Math.toRadians(vect1.bearing);
        crs23 = Math.toRadians(vect2.bearing);
        double dist12 = Vector.distancePtoPRad(lat1, lon1, lat2, lon2);
        // Courses in radians from base 1 to base 2, and back.
        double crs12 = Vector.courseP1P2(lat1, lon1, lat2, lon2);
        double crs21 = Vector.courseP1P2(lat2, lon2, lat1, lon1);

        // angles between the connecting course and each bearing
        crs13 = mod(crs13 - crs12 + Math.PI) - Math.PI;
        // Signed angle at each base between the connecting course and that vector's bearing, then
        // shifted into [0, 2PI).
        crs23 = mod(crs21 - crs23 + Math.PI) - Math.PI;

        if (crs13 < 0) crs13 = crs13 + 2 * Math.PI;
        if (crs23 < 0) crs23 = crs23 + 2 * Math.PI;

        // Both bearings lie along the line through the bases, so there is no single crossing.
        if (Math.sin(crs13) == 0 && Math.sin(crs23) == 0) return null;

        // The bearings point to opposite sides of the connecting line, so the paths do not meet
        // ahead of both bases.
        if (Math.sin(crs13) * Math.sin(crs23) < 0) return null;


        crs13 = Math.abs(crs13);
        crs23 = Math.abs(crs23);
        double ang3 = Math.acos(-Math.cos(crs13) * Math.cos(crs23) + Math.sin(crs13) * Math.sin(crs23) * Math.cos(dist12));
        double dist13 = Math.atan2(Math.sin(dist12) * Math.sin(crs13) * Math.sin(crs23), Math.cos(crs23) + Math.cos(crs13) * Math.cos(ang3));
        // The crossing lies dist13 along vect1's own bearing.
        double lat3 = Math.asin(Math.sin(lat1) * Math.cos(dist13) + Math.cos(lat1) * Math.sin(dist13) * Math.cos(Math.toRadians(vect1.bearing)));
        double lon3 = mod(lon1 + Math.atan2(Math.sin(Math.toRadians(vect1.bearing)) * Math.sin(dist13) * Math.cos(lat1), Math.cos(dist13) - Math.sin(lat1) * Math.sin(lat3)) + Math.PI) - Math.PI;

        double dist23 = Math.asin(Math.sqrt(Math.pow(Math.sin((lat2 - lat3) / 2), 2)
                + Math.cos(lat2) * Math.cos(lat3)
                * Math.pow(Math.sin((lon2 - lon3) / 2), 2))
        ) * 2;

        double lat3d = Math.toDegrees(lat3);
        double lon3d = Math.toDegrees(lon3);
        Point pt3 = new Point(lat3d, lon3d);
        // Strict comparisons in radians, so a crossing exactly at a vector's end is not returned.
        if (dist13 < vect1.getDistanceR() &&
                dist23 < vect2.getDistanceR()) {
            return pt3;
        } else {
            return null;
        }
    }

    public static double diffHeading(double h1, double h2) {
        if (h1 < h2) {
            double t = h1;
            h1 = h2;
            h2 = t;
        }
        // Smallest angle between two headings in [0, 360). For example, 350 and 10 give min(340,
        // 20) = 20.
        return Math.min(h1 - h2,(h2 + 360) - h1);
    }

    public Point getBasePoint() {
        return base;
    }

    public Point getEndPoint() {
        return getPointDistance(distanceFeet);
    }

    /**
     * @param distance distance in feet
     * @return Point along direction
     */
    public Point getPointDistance(double distance) {
        // Zero distance returns the base object itself rather than a new Point.
        if (0 == distance) return base;

        double distr = distance * Math.PI / 6.5622047292E07;

        double lat1r = Math.asin(Math.sin(base.latr) * Math.cos(distr) +
                Math.cos(base.latr) * Math.sin(distr) * Math.cos(bearingr));
        // An exactly zero cosine (a pole) would divide by zero, so the longitude is kept as is.
        double lon1r = Math.cos(base.latr) == 0 ?
                base.lonr :
                mod(base.lonr - Math.asin(Math.sin(bearingr) * Math.sin(distr) / Math.cos(base.latr))+Math.PI)-Math.PI;
        Point p1 = new Point();
        p1.setPointR(lat1r, lon1r);
        return p1;
    }

    private static double mod(double x) {
        // Java % keeps the sign of x, so the result lies in (-2PI, 2PI). Callers add PI before and
        // subtract it after to reach a signed range.
        return x % (2*Math.PI);
    }

    public static double nmToFeet(double nmiles) {
        // 1 nautical mile is 6076.11549 feet, so 2 nm gives 12152.23 feet.
        return nmiles * 6076.11549;
    }

    public static double radiansToFeet(double distr) {
        return distr * 6.5622047292E07 / Math.PI;
    }

}
