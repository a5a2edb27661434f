/*
 * Immutable holder of a latitude, longitude, maximum drawing distance and scale order, all set
 * once by the constructor.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class MapPosition {
    /**
     * The fields are final and package-private, so only classes in this package can read them and
     * nothing can reassign them.
     */
    final float lat, lon, maxDistanceToDraw;
    final int scaleOrder;
	public MapPosition( float lat, float lon, float maxDistanceToDraw, int mScaleOrder) {
		this.lat = lat;
		this.lon = lon;
		this.maxDistanceToDraw = maxDistanceToDraw;
		this.scaleOrder = mScaleOrder;
	}
   
}
