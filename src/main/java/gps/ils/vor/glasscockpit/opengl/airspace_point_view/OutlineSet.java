package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import gps.ils.vor.glasscockpit.opengl.GLShape;

/** Shape set of one body: fill + outer/inner outline + the calm state it was built with. */
public class OutlineSet
{
    final GLShape fill = new GLShape();
    final GLShape outline = new GLShape();
    final GLShape outlineIn = new GLShape();
    public OutlineSet() {}

    /**
     * The calm state the shapes were built with, so a change in it can be detected.
     */
    boolean calm;
}
