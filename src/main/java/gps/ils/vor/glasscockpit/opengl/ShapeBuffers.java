/*
 * Bundles a fill shape, two outline shapes and a calm flag; each shape is created empty with the
 * object.
 */
package gps.ils.vor.glasscockpit.opengl;

public class ShapeBuffers {
	final GLShape fill = new GLShape();
	final GLShape outline = new GLShape();
	final GLShape outlineIn = new GLShape();

	boolean calm;

	private ShapeBuffers() {
	}

	public ShapeBuffers(final int i) {
		this();
	}
}
