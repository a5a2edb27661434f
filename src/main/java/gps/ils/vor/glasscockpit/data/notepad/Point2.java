/*
 * Holds one stroke point in screen pixels, as taken from the touch handler; buildLine converts it
 * to GL units.
 */
package gps.ils.vor.glasscockpit.data.notepad;

import java.io.Serializable;

public final class Point2 implements Serializable
{
    // Not written to the JSON file
    final transient NotepadScreen screen;

    float x;
    float y;

    public Point2(NotepadScreen newScreen, float newX, float newY)
    {
        screen = newScreen;
        x = newX;
        y = newY;
    }
}
