/*
 * Holds references to an array of shapes and an array of colours together.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class ShapeColorSet
{
    final GLShape[] shapes;
    final ColorRgba[] colors;

    public ShapeColorSet(GLShape[] shapes, ColorRgba[] colors)
    {
        this.shapes = shapes;
        this.colors = colors;
    }
}
