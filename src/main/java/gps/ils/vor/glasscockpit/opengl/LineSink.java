/*
 * Single-method callback that takes four x,y coordinate pairs per call.
 */
package gps.ils.vor.glasscockpit.opengl;

public interface LineSink {
	void accept(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);
}
