/*
 * Models a latitude/longitude bounding box in degrees; -1e6 in every field means "no value". A box
 * is built around a point plus a range in metres, from a "lon,lat;lon,lat" list padded by a range,
 * or from a single NavItem position. It can then be widened, clamped or measured in metres through
 * NavigationEngine distance calls. getCircleArr covers the box with a grid of centres for circles
 * of a given radius in nautical miles.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamPoint;

import java.util.ArrayList;

public class CoordArea {
    public float minLat = -1e6f;
    public float maxLat = -1e6f;
    public float minLon = -1e6f;
    public float maxLon = -1e6f;

    public CoordArea() {
        // nothing to do
    }

    public CoordArea(CoordArea source) {
        minLat = source.minLat;
        maxLat = source.maxLat;
        minLon = source.minLon;
        maxLon = source.maxLon;
    }

    public static CoordArea createCoordArea(float lat, float lon, float range_m) {
        // A range equal to the -1e6 marker means no range, so no box is built.
        if (range_m == -1e6f) return null;
        if (lat < -90 || lat > 90) return null;
        if (lon < -180 || lon > 180) return null;
        // 111229.836 m per degree of latitude
        float diffLat = range_m / 111229.836f;
        float diffLon;
        float shiftedLat;
        // The longitude span is computed at the latitude pushed diffLat away from the equator,
        // where a degree of longitude is shortest, so the box is wide enough along that edge.
        // Example: lat 50 and range 11123 m give diffLat ≈ 0.1, shiftedLat 50.1 and diffLon ≈
        // 0.1/cos(50.1°) ≈ 0.156.
        if (lat >= 0) shiftedLat = lat + diffLat; else shiftedLat = lat - diffLat;
        if (shiftedLat > -89 && shiftedLat < 89) {
            diffLon = diffLat / (float) (Math.cos(shiftedLat / 180.0 * Math.PI));
        } else {
            // Within a degree of a pole, ±181 makes the longitude span larger than the whole 360°
            // range.
            diffLon = 181;
        }
        CoordArea ca = new CoordArea();
        ca.minLat = lat - diffLat;
        ca.maxLat = lat + diffLat;
        ca.minLon = lon - diffLon;
        ca.maxLon = lon + diffLon;
        ca.minLon = NavigationEngine.checkLongitude(ca.minLon);
        ca.maxLon = NavigationEngine.checkLongitude(ca.maxLon);
        return ca;
    }

    public static CoordArea createCoordArea(String coordinates, float range_m) {
        CoordArea ca = new CoordArea();
        float lat, lon;
        // Each ';' separated pair is read as longitude first, then latitude. A pair without
        // exactly two parts returns null, and a non-numeric value lets Float.valueOf throw
        // NumberFormatException out of this method.
        String[] arr = coordinates.split("[;]");
        if (arr.length < 1) return null;
        for (int i = 0; i < arr.length; i++) {
            String[] latlon = arr[i].split("[,]");
            if (latlon.length != 2) return null;
            lon = Float.valueOf(latlon[0]);
            lat = Float.valueOf(latlon[1]);
            // The first pair seeds all four bounds; later pairs only widen them.
            if (i == 0) {
                ca.minLat = lat;
                ca.maxLat = lat;
                ca.minLon = lon;
                ca.maxLon = lon;
                continue;
            }
            if (lat < ca.minLat) ca.minLat = lat;
            if (lat > ca.maxLat) ca.maxLat = lat;
            if (lon < ca.minLon) ca.minLon = lon;
            if (lon > ca.maxLon) ca.maxLon = lon;
        }
        float diffLat = range_m / 111229.836f;
        // The padding uses the box's mid-latitude pushed poleward by diffLat, the same rule as the
        // point overload.
        lat = (ca.minLat + ca.maxLat) / 2;
        float diffLon;
        if (lat >= 0) lat += diffLat; else lat -= diffLat;
        if (lat > -89 && lat < 89) {
            diffLon = diffLat / (float) (Math.cos(lat / 180.0f * Math.PI));
        } else {
            diffLon = 181;
        }
        ca.minLat -= diffLat;
        ca.maxLat += diffLat;
        ca.minLon -= diffLon;
        ca.maxLon += diffLon;
        ca.minLon = NavigationEngine.checkLongitude(ca.minLon);
        ca.maxLon = NavigationEngine.checkLongitude(ca.maxLon);
        Log.w("AAA", "ca1: " + ca.toString());
        return ca;
    }

    public static CoordArea getInstance(NavItem item) {
        if (item == null) return null;
        CoordArea coordArea = new CoordArea();
        coordArea.minLat = (float) item.latitude;
        coordArea.maxLat = (float) item.latitude;
        coordArea.minLon = (float) item.longitude;
        coordArea.maxLon = (float) item.longitude;
        return coordArea;
    }

    public void copy(CoordArea coordArea) {
        minLat = coordArea.minLat;
        maxLat = coordArea.maxLat;
        minLon = coordArea.minLon;
        maxLon = coordArea.maxLon;
    }

    public float getHorizontalRange_m() {
        // The wider of the southern and northern edges is returned, because a degree of longitude
        // covers a different distance at each latitude.
        float range1 = (float) (NavigationEngine.getDistanceBetween(minLat, minLon, minLat, maxLon));
        float range2 = (float) (NavigationEngine.getDistanceBetween(maxLat, minLon, maxLat, maxLon));
        return (float) (range1 > range2 ? range1 : range2);
    }

    public float getVerticalRange_m() {
        return (float) (NavigationEngine.getDistanceBetween(minLat, minLon, maxLat, minLon));
    }

    /**
     * increasing_nm is in nautical miles, converted at 1851.66 m per nm and 111229.836 m per
     * degree of latitude. The latitude bounds are widened before the longitude test, so they have
     * already changed even when false is returned.
     */
    public boolean increase(float increasing_nm) {
        if (increasing_nm < 0) return false;
        if (!isValid()) return false;
        float lat = (minLat + maxLat) / 2;
        float diffLat = increasing_nm * 1851.66f / 111229.836f;
        float diffLon = (float) (diffLat / Math.cos(Math.toRadians(lat)));
        minLat -= diffLat;
        maxLat += diffLat;
        if (minLon < maxLon) {
            minLon -= diffLon;
            maxLon += diffLon;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The -1e6 "no value" marker fails these range checks, so an unset box is never valid.
     */
    public boolean isValid() {
        if (minLat < -90) return false;
        if (minLat > 90) return false;
        if (minLon < -180) return false;
        if (minLon > 180) return false;
        if (maxLat < -90) return false;
        if (maxLat > 90) return false;
        if (maxLon < -180) return false;
        if (maxLon > 180) return false;
        return true;
    }

    @Override
    public String toString() {
        return String.format("minLat = %.3f, minLon = %.3f, maxLat = %.3f, maxLon = %.3f", minLat, minLon, maxLat, maxLon);
    }

    public ArrayList<NotamPoint> getCircleArr(float radius) {
        // radius is in nautical miles and is reduced by 5 percent before the grid is sized.
        radius = (float) (radius * 0.95);
        ArrayList<NotamPoint> fixes = new ArrayList<>(16);
        float horizontalRange_m = getHorizontalRange_m();
        float verticalRange_m = getVerticalRange_m();
        // This is the side, in metres, of the square inscribed in a circle of that radius
        // (radius·√2). Example: radius 10 nm becomes 9.5 nm, giving ≈24877 m.
        float diagonalSize_m = (float) (radius * 1.4142 * 1851.66f);
        // A box that fits inside a single square in both directions is answered with its centre
        // point alone.
        if (horizontalRange_m <= diagonalSize_m && verticalRange_m <= diagonalSize_m) {
            fixes.add(new NotamPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
            return fixes;
        }

        // will divide the whole rectangle to smaller squares with side equal to 'diagonalSize_m'
        // calculate nx and ny = number of squares for lon and lat
        // create all coordinates in this area
        int nx = (int) (Math.ceil(horizontalRange_m / diagonalSize_m));
        // Example: a 60000 m wide box with 24877 m squares gives nx = ceil(2.41) = 3.
        int ny = Math.max(1, (int) (Math.ceil(verticalRange_m / diagonalSize_m)));
        // calculate starting position which is at SW corner (minLat, minLon)
        double[] latLon = new double[2];
        // The surplus of the grid over the box is split evenly between both sides, which centres
        // the grid on the box.
        float horizontalShift_m = (nx * diagonalSize_m - horizontalRange_m) / 2;
        float verticalShift_m = (ny * diagonalSize_m - verticalRange_m) / 2;
        NavigationEngine.getCoord2FromCoord1AndBearing(minLat, minLon, 270, horizontalShift_m, latLon);
        NavigationEngine.getCoord2FromCoord1AndBearing(latLon[0], latLon[1], 180, verticalShift_m, latLon);
        // The start moves west and south by the shifts, then one radius along bearing 45. Half a
        // square's diagonal equals the radius, so this lands on the centre of the south-west
        // square.
        NavigationEngine.getCoord2FromCoord1AndBearing(latLon[0], latLon[1], 45, 1851.66f * radius, latLon);

        float firstLat = (float) latLon[0];
        float firstLon = (float) latLon[1];
        // we are at the center of the first circle in the SW corner now
        // calculate increments
        float centerLat = (minLat + maxLat) / 2;
        // The grid steps are flat degree increments taken at the box's centre latitude, so the
        // east step is the same on every row.
        float incrementToNorth_deg = diagonalSize_m / 111229.836f;
        float incrementToEast_deg = (float) (incrementToNorth_deg / Math.cos(Math.toRadians(centerLat)));
        for (int i = 0; i < ny; i++) {
            float lat = i * incrementToNorth_deg + firstLat;
            for (int j = 0; j < nx; j++) {
                float lon = j * incrementToEast_deg + firstLon;
                fixes.add(new NotamPoint(lat, lon));
            }
        }

        return fixes;
    }

    /**
     * Clamps each bound into -maxLat..maxLat and -maxLon..maxLon; an unset -1e6 bound ends up at
     * one of the limits.
     */
    public void applyMaxLatLon(float maxLat, float maxLon) {
        if (this.maxLat > maxLat || this.maxLat == -1e6) this.maxLat = maxLat;
        if (this.minLat < -maxLat || this.minLat == -1e6) this.minLat = -maxLat;
        if (this.maxLon > maxLon || this.maxLon == -1e6) this.maxLon = maxLon;
        if (this.minLon < -maxLon || this.minLat == -1e6) this.minLon = -maxLon;
        if (minLat > maxLat) minLat = maxLat;
        if (this.maxLat < -maxLat) this.maxLat = -maxLat;
        if (minLon > maxLon) minLon = maxLon;
        if (this.maxLon < -maxLon) this.maxLon = -maxLon;
    }

    /**
     * Clamps both latitude bounds into -latitude_deg..latitude_deg; longitudes are left untouched.
     */
    public void setLatitudeLimits(float latitude_deg) {
        if (minLat > latitude_deg) minLat = latitude_deg;
        if (minLat < -latitude_deg) minLat = -latitude_deg;
        if (maxLat > latitude_deg) maxLat = latitude_deg;
        if (maxLat < -latitude_deg) maxLat = -latitude_deg;
    }

    public void setNoneValues() {
        minLat = -1e6f;
        maxLat = -1e6f;
        minLon = -1e6f;
        maxLon = -1e6f;
    }
}
