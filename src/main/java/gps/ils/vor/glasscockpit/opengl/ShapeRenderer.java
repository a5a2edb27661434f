/*
 * Draws each shape with the color at the same index; colors must be at least as long as shapes, or
 * draw throws.
 */
package gps.ils.vor.glasscockpit.opengl;

import javax.microedition.khronos.opengles.GL10;

public final class ShapeRenderer
{
	private final GLShape[] shapes;
	private final ColorRgba[] colors;

	public ShapeRenderer(GLShape[] shapes, ColorRgba[] colors) {
		this.shapes = shapes;
		this.colors = colors;
	}

	public final void draw(GL10 gl) {
		for (int i = 0; i < shapes.length; i++) shapes[i].draw(gl, colors[i]);
	}
}
