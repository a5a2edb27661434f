package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.RouteQuery;

import java.nio.FloatBuffer;

/**
 * The terrain elevation profile data
 *
 */
public class TerrainProfile
{
  // Triangles of the terrain profile
  public GLShape terrain = new GLShape();
  // Triangles of the No Data areas
  public GLShape noData = new GLShape();
  // Ranges where to draw dark underlay for No Data areas
  public float[] noDataRanges = null;
  // Triangles of the planned altitude profile
  public GLShape plannedAlt = new GLShape();
  // Yellow triangles of the planned altitude profile
  public GLShape plannedAltYellow = new GLShape();
  // Red triangles of the planned altitude profile
  public GLShape plannedAltRed = new GLShape();
  // Triangles to draw when dragging
  public GLShape plannedAltDrag = new GLShape();
  // Drawn segment triangles indicating max climb and dive 
  public GLShape plannedArrows = new GLShape();
  // Safe altitude line
  public GLShape safeAltLine = new GLShape();
  // Cloud altitude line
  public GLShape cloudLine = new GLShape();
  // Safe altitude lines based on alternate route
  public GLShape altnLine1 = new GLShape();
  /**
   * This is the second alternate-route safe altitude line.
   */
  public GLShape altnLine2 = new GLShape();
  // Cloud bottom and top area
  public GLShape cloudBand = new GLShape();
  // Rectangle colors of the cloud band
  public FloatBuffer cloudBandColors = null;
  // Slope breaks to draw
  public float[] slopeBreaks = null;
  // Track to interpolate heading on the screen
  public float trk = -1000000f;
  // Corner latitude to interpolate heading on the screen
  public float latitude = -1000000f;
  // Corner longitude to interpolate heading on the screen
  public float longitude = -1000000f;
  // Max elevation in the profile 
  public float maxElev = -1000000f;
  // Min elevation in the profile 
  public float minElev = -1000000f;
  // Start latitude 
  public float latitudeFrom = -1000000f;
  // Start longitude 
  public float longitudeFrom = -1000000f;
  // End latitude 
  public float latitudeTo = -1000000f;
  // End longitude 
  public float longitudeTo = -1000000f;
  // Route data for the profile
  public RouteQuery.RouteInfo routeInfo = null;
  // Cut profile data
  public short[] cutData = null;
  // Distance from the profile start where cutData is taken from
  public float cutStartDist_m = -1000000f;
  // Distance step for the cutData array
  public float cutStep_m = -1000000f;
  // Planned altitude points
  public float[] plannedDist_m = null;
  /**
   * This array is parallel to plannedDist_m and is expected to have the same length.
   */
  public float[] plannedAlt_m = null;
  // Safe altitude points from the alternate route
  public float[] altnDist_m = null;
  public float[] altnAlt_m = null;
}
