/*
 * Stores one finished pen stroke: its page, colour, width, its points in screen coordinates and
 * the GL geometry that buildLine makes from those points.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GLShape;

import java.io.Serializable;

public final class DrawItem implements Serializable
{
    final NotepadScreen screen;

    public int pageNum;
    public ColorRgba color;
    public float penSizeGL;

    public Point2[] points;
    public GLShape lineGL;

    public DrawItem(NotepadScreen newScreen)
    {
        screen = newScreen;
        lineGL = new GLShape();
    }
}
