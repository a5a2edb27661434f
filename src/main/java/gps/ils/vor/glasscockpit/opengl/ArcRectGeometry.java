/*
 * Pairs two float arrays, one for an arc and one for a rectangle.
 */
package gps.ils.vor.glasscockpit.opengl;

public class ArcRectGeometry {

	public float[] arc;
	public float[] rect;	
}
