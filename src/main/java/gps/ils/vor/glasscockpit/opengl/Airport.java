/*
 * Mutable record of one airport shown on the map, used through public fields. Each instance takes
 * its own text object from FIFRenderer on creation, and rwyMainTrueDir starts at -1e6f, outside
 * any real direction.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;

public class Airport
{
    public String name = "";
    public int detail = 0;
    public String icao = "";
    public double longitude = 0.0;
    public double latitude = 0.0;
    public int itemType = -1;
    public ArrayList<RunwayInfo> rwys = new ArrayList<RunwayInfo>();
    public OpenGLMapObjectText text = FIFRenderer.getMapObjectOpenGlTextInstance();
    public int aptSurface = 0;
    public float rwyMainTrueDir = -1e6f;
    public int itemId = -1;
    public int priority = 50;
}
