/*
 * Holds a scale order, a start latitude and longitude, and an array of float buffers for quads.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.nio.FloatBuffer;

public class QuadTileSet {

	int scaleOrder;
	double startLat, startLon;
	FloatBuffer[] quad;

	private QuadTileSet() {}

	public QuadTileSet(int unused) {
		this();
	}
}
