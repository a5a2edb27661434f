package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

import java.util.ArrayList;

/**
 *  Wrapper class for a set of airspaces to be drawn.
 */
public class RenderBucket {
    float startLat = 0f, startLon = 0f;     // drawing start location, degrees
    int scaleOrder = 0;                     // map data zoom order
    /**
     * Volatile, as the flag is read and set from more than one thread.
     */
    volatile boolean isDraw = false;        // true if to be (soon) drawn, false if done
    ArrayList<AirspaceItem> list = new ArrayList<AirspaceItem>(100);    // airspaces
}
