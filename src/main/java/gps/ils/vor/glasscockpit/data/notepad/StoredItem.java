/*
 * JSON form of a DrawItem, without GL geometry. save writes an array of these and loadFromFile
 * reads it back.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import gps.ils.vor.glasscockpit.opengl.ColorRgba;

import java.io.Serializable;

public final class StoredItem implements Serializable
{
    // Not written to the JSON file
    final transient NotepadScreen screen;

    public int pageNum;
    public ColorRgba color;
    public float penSizeGL;
    public Point2[] points;

    public StoredItem(NotepadScreen newScreen)
    {
        screen = newScreen;
    }
}
