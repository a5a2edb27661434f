/*
 * Draws the active route and up to two alternate legs on an OpenGL map, plus a short-lived tap
 * marker in edit mode. Colours and alternate-display settings are static, so every instance shares
 * them: the constructor loads them from preferences and resources, and the setters change them in
 * place and write them back. Each of three RouteLineRenderer objects gets its own colours and
 * features. The expected sequence is construction, then setMarkerSize for scale and marker
 * geometry, then updateOrthodromes to copy waypoint positions in while holding the waypoint list's
 * lock, then updateRoute to refresh geometry for the canvas centre, and finally draw.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Constructing an instance reloads the shared static colours from preferences, which overwrites
 * any values set in memory but not yet saved.
 */
public final class RouteRenderer
{
    /**
     * Default main-route outline colour as 0..1 components; the constructor uses it when the
     * preference has no stored value.
     */
    public static final float OUTLINE_R=0.45f;
    public static final float OUTLINE_G=0.1f;
    public static final float OUTLINE_B=0.25f;
    public static final float OUTLINE_A=1.0f;
    public static final float FILL_R=1.0f;
    public static final float FILL_G=0f;
    public static final float FILL_B=1.0f;
    public static final float FILL_A=1.0f;

    /**
     * Default colours for the first and second alternate legs; both sets currently hold the same
     * values.
     */
    public static final float ALTN1_OUTLINE_R=0.45f;
    public static final float ALTN1_OUTLINE_G=0f;
    public static final float ALTN1_OUTLINE_B=0f;
    public static final float ALTN1_OUTLINE_A=1.0f;
    public static final float ALTN1_FILL_R=1.0f;
    public static final float ALTN1_FILL_G=0f;
    public static final float ALTN1_FILL_B=0f;
    public static final float ALTN1_FILL_A=1.0f;

    public static final float ALTN2_OUTLINE_R=0.45f;
    public static final float ALTN2_OUTLINE_G=0f;
    public static final float ALTN2_OUTLINE_B=0f;
    public static final float ALTN2_OUTLINE_A=1.0f;
    public static final float ALTN2_FILL_R=1.0f;
    public static final float ALTN2_FILL_G=0f;
    public static final float ALTN2_FILL_B=0f;
    public static final float ALTN2_FILL_A=1.0f;

    /**
     * Alternate display modes. 0 draws no alternates, 1 only the first and 2 only the second, each
     * from the start point. 3 draws both from the start point, and 4 chains them: start point to
     * first alternate, then first alternate to second.
     */
    public static final int DISPLAY_ALTN_IN_ROW=4;
    public static final int DISPLAY_ALTN_SEPARATE=3;
    public static final int DO_NOT_DISPLAY_ALTN=0;
    public static final int DISPLAY_ALTN1=1;
    public static final int DISPLAY_ALTN2=2;
    /**
     * Preference holding the display mode as a string, parsed by loadAltnPreferences.
     */
    private static final String ALTN_DISPLAYING_KEY="OpenGLRoute.altnCalculation";

    public static final float DRAG_DARKEN_K=0.65f;
    public static final float ALTN_LINE_WIDTH_K=0.7f;  // alternative route line is this fraction of line width
    /**
     * Starts at mode 4, but loadAltnPreferences falls back to mode 3 when the preference is
     * missing or unparsable.
     */
    private static int altnDisplaying=DISPLAY_ALTN_IN_ROW;
    private static boolean showAltnLegs=true;  // AllMapsShowAltnLegs preference (defaults true)

    public static final int ROUTE_LABELS_ALWAYS=0;
    public static final int ROUTE_LABELS_EDITING=1;
    public static final int ROUTE_LABELS_ACTIVE=2;
    public static final int ROUTE_LABELS_HIDE=3;
    public static final int ROUTE_LABELS_DEF=1;
    public static final int ROUTE_LABELS_CRS_DEF=0;
    public static final int ROUTE_LABELS_DIST_DEF=0;
    public static final int ROUTE_LABELS_TIME_DEF=3;
    public static final int ROUTE_LABELS_FUEL_DEF=3;

    /**
     * These colour objects are changed in place by copyFrom and loadFrom and never replaced, so
     * the references given to the line renderers keep pointing at the current values.
     */
    private static ColorRgba fillColor=new ColorRgba(FILL_R,FILL_G,FILL_B,FILL_A);
    private static ColorRgba outlineColor=new ColorRgba(OUTLINE_R,OUTLINE_G,OUTLINE_B,OUTLINE_A);
    private static ColorRgba altn1FillColor=new ColorRgba(ALTN1_FILL_R,ALTN1_FILL_G,ALTN1_FILL_B,ALTN1_FILL_A);
    private static ColorRgba altn1OutlineColor=new ColorRgba(ALTN1_OUTLINE_R,ALTN1_OUTLINE_G,ALTN1_OUTLINE_B,ALTN1_OUTLINE_A);
    private static ColorRgba altn2FillColor=new ColorRgba(ALTN2_FILL_R,ALTN2_FILL_G,ALTN2_FILL_B,ALTN2_FILL_A);
    private static ColorRgba altn2OutlineColor=new ColorRgba(ALTN2_OUTLINE_R,ALTN2_OUTLINE_G,ALTN2_OUTLINE_B,ALTN2_OUTLINE_A);
    private static ColorRgba wptDotOutlineColor=new ColorRgba(0f,0f,0f,1f);
    private static ColorRgba wptDotFillColor=new ColorRgba(1f,1f,1f,1f);
    private static ColorRgba slopeDotFillColor=new ColorRgba(0.48f,0.73f,0.93f,1f);
    /**
     * Set as a whole new two-element array, so a reader that copies the reference once sees a
     * matching lat/lon pair.
     */
    private static volatile double[] tapMarkerLatLon=null;
    /**
     * Deadline on the SystemClock.elapsedRealtime clock, in milliseconds, after which draw stops
     * showing the marker.
     */
    private static volatile long tapMarkerUntil=0;

    // GL shapes for tap marker
    private GLShape tapMarkerOutline=new GLShape(), tapMarkerFill=new GLShape();
    /**
     * Their ratio turns metres into GL units for placing the tap marker. Both stay 0 until
     * setMarkerSize runs, and draw skips the marker while the metre value is 0, so it never
     * divides by zero.
     */
    private float markerDiameterGL=0, markerDiameterMetre=0;

    /**
     * Main route renderer, the only one with direction arrows and waypoint dots.
     */
    private RouteLineRenderer orthodromeRoute;
    private RouteLineRenderer orthodromeAltn1, orthodromeAltn2;
    private NavigationState navEngine;

    // if true then current position will be considered start point for alternate route calculation
    private boolean curPosForAltnDisplaying=false;

    /**
     * Copies the colour into the shared object, then persists all six route colours, not only this
     * one.
     */
    public static void setRouteOutlineColor(ColorRgba color, ScreenCustomizePager pager)
	   { outlineColor.copyFrom(color);
         savePreferences(pager);
	   }

    /**
     * Shows the marker for 5000 ms on the monotonic elapsed-time clock, so wall-clock changes do
     * not affect it. For example, called at 100000 it is visible while elapsedRealtime is below
     * 105000.
     */
    public static void setTapMarker(double lat, double lon)
    {
        tapMarkerLatLon=new double[]{lat, lon};
        tapMarkerUntil=SystemClock.elapsedRealtime() + 5000;
    }
    /**
     * Only the position is cleared. The deadline stays, but draw checks for null first.
     */
    public static void clearTapMarker()
    {
        tapMarkerLatLon=null;
    }

   public static ColorRgba getAltn1FillColor()
     { return altn1FillColor; }

   public static ColorRgba getAltn1OutlineColor()
     { return altn1OutlineColor; }

   public static ColorRgba getAltn2FillColor()
     { return altn2FillColor; }

   public static int getAltnDisplaying()
     { return altnDisplaying; }

   public static ColorRgba getFillColor()
     { return fillColor; }

   public static ColorRgba getOutlineColor()
     { return outlineColor; }

   public static ColorRgba getSlopeDotFillColor()
     { return slopeDotFillColor; }

   public static ColorRgba getWptDotFillColor()
     { return wptDotFillColor; }

   public static ColorRgba getWptDotOutlineColor()
     { return wptDotOutlineColor; }

   public static boolean isShowAltnLegs()
     { return showAltnLegs; }

   /**
    * The mode is stored as a string. A missing key gives "3", and non-numeric text also gives 3.
    * showAltnLegs takes the boolean key when it exists; otherwise it is true unless the fallback
    * string key holds exactly "0".
    */
   public static void loadAltnPreferences(SharedPreferences p)
     { try { altnDisplaying=Integer.valueOf(p.getString(ALTN_DISPLAYING_KEY, "3")); }
       catch (NumberFormatException e)
         { altnDisplaying=3; }  // default: DISPLAY_ALTN_SEPARATE
       // showAltnLegs: use new key if already set, else derive from old altnDisplaying key
       showAltnLegs=p.getBoolean("AllMapsShowAltnLegs",
           !"0".equals(p.getString("OpenGLRoute.altnDisplaying", "")));
     }

   /**
    * The pager is used as the Context for the default preferences. All six colours go under the
    * same keys the constructor reads. commit writes synchronously before returning. The mode and
    * the dot colours are not saved here.
    */
   public static void savePreferences(ScreenCustomizePager pager)
     { Context c=pager;
       SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(c);
       SharedPreferences.Editor e=p.edit();
       fillColor.saveTo(e,"OpenGLRouteFill");
       outlineColor.saveTo(e,"OpenGLRouteOutline");
	   altn1FillColor.saveTo(e,"OpenGLAltn1RouteFill");
       altn1OutlineColor.saveTo(e,"OpenGLAltn1RouteOutline");
       altn2FillColor.saveTo(e,"OpenGLAltn2RouteFill");
       altn2OutlineColor.saveTo(e,"OpenGLAltn2RouteOutline");
       e.commit();
     }

   /**
    * One colour is applied to both alternates, because the two share a single fill setting.
    */
   public static void setAltnFillColor(ColorRgba color, ScreenCustomizePager pager)
     { altn1FillColor.copyFrom(color); altn2FillColor.copyFrom(color); savePreferences(pager); }

   public static void setAltnOutlineColor(ColorRgba color, ScreenCustomizePager pager)
     { altn1OutlineColor.copyFrom(color); altn2OutlineColor.copyFrom(color); savePreferences(pager); }

   public static void setRouteFillColor(ColorRgba color, ScreenCustomizePager pager)
     { fillColor.copyFrom(color); savePreferences(pager); }

    /**
     * Splits a packed ARGB resource colour into 0..1 floats. For example, a red byte of 0x80 (128)
     * becomes 128/255 ≈ 0.502.
     */
    public static void loadColorResource(Context c, int res, ColorRgba color)
        { int x=c.getResources().getColor(res);
          color.r=(float)Color.red(x)/255;
          color.g=(float)Color.green(x)/255;
          color.b=(float)Color.blue(x)/255;
          color.a=(float)Color.alpha(x)/255; }

	/**
	 * Colours load before the line renderers are built, so the renderers get the loaded values.
	 * Only the alternates get an end-waypoint dot; all three get leg labels.
	 */
	public RouteRenderer(NavigationState navEngine, Context c)
        {
			SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(c);
			
            fillColor.loadFrom(p,"OpenGLRouteFill",FILL_R,FILL_G,FILL_B);
            outlineColor.loadFrom(p,"OpenGLRouteOutline",OUTLINE_R,OUTLINE_G,OUTLINE_B);
			altn1FillColor.loadFrom(p,"OpenGLAltn1RouteFill",ALTN1_FILL_R,ALTN1_FILL_G,ALTN1_FILL_B);
            altn1OutlineColor.loadFrom(p,"OpenGLAltn1RouteOutline",ALTN1_OUTLINE_R,ALTN1_OUTLINE_G,ALTN1_OUTLINE_B);
            altn2FillColor.loadFrom(p,"OpenGLAltn2RouteFill",ALTN2_FILL_R,ALTN2_FILL_G,ALTN2_FILL_B);
            altn2OutlineColor.loadFrom(p,"OpenGLAltn2RouteOutline",ALTN2_OUTLINE_R,ALTN2_OUTLINE_G,ALTN2_OUTLINE_B);

            loadColorResource(c,R.color.route_wpt_outline,wptDotOutlineColor);
            loadColorResource(c,R.color.route_wpt_fill,wptDotFillColor);
            loadColorResource(c,R.color.route_slope_dot_fill,slopeDotFillColor);
			loadAltnPreferences(p);
			
            // When true, alternate legs start at the current aircraft position instead of the last
            // waypoint, and updateRoute rebuilds them on every call.
            curPosForAltnDisplaying=p.getBoolean("curPosForAltnDisplaying",false);

            this.navEngine=navEngine;

            orthodromeRoute=new RouteLineRenderer(fillColor, outlineColor);
            orthodromeAltn1=new RouteLineRenderer(altn1FillColor, altn1OutlineColor);
            orthodromeAltn2=new RouteLineRenderer(altn2FillColor, altn2OutlineColor);

            orthodromeAltn1.enableEndWptDot();
            orthodromeAltn2.enableEndWptDot();
            orthodromeRoute.enableDirectionArrows();
            orthodromeRoute.enableWptDots();
            orthodromeRoute.enableLegLabels();
            orthodromeAltn1.enableLegLabels();
            orthodromeAltn2.enableLegLabels();
        }

    // Orthodromes *****************************************
    public void updateOrthodromes()
      { orthodromeRoute.clearPoints();
        // Rebuilds all point lists from scratch. Clearing first means a renderer whose new list is
        // null keeps no stale points.
        orthodromeAltn1.clearPoints();
        orthodromeAltn2.clearPoints();

        NavPoint[] route;
        // point positions
        ArrayList wptList=navEngine.routeNavEngine.getWptList();
        // Locks the waypoint list so the count and each getWpt call see the same list as any other
        // code synchronising on it.
        synchronized (wptList)
          { int n=navEngine.routeNavEngine.getWptCount();
            // No route without waypoints. A single waypoint is kept only while editing: n=1 in
            // edit mode gives a one-point array, and outside edit mode it gives null.
            if (n<1 || (n<2 && !RouteOpener.isRouteEditActive()))
              route=null;
            else
              { route=new NavPoint[n];
                for (int i=0; i<n; i++)
                  route[i]=getRoutePoint(i);
              }
          }
        // setPoints runs after the lock is released, using the array already copied.
        orthodromeRoute.setPoints(route);

        // alternate routes
        orthodromeAltn1.setPoints(buildAltn1Points());
        orthodromeAltn2.setPoints(buildAltn2Points());
      }

    /** First alternate leg: route end (or current position) -> first alternate. Null if not displayed. */
    public NavPoint[] buildAltn1Points()
    { NavItem altn1Item; NavPoint distanceFrom;
      // Holds the same lock as updateOrthodromes while reading alternates and the last waypoint.
      synchronized (navEngine.routeNavEngine.getWptList())
        { altn1Item=getNavItem(0);
          if (altn1Item == null) return null;
          int n=navEngine.routeNavEngine.getWptCount();
          // An alternate leg needs a route with at least two waypoints, even when the current
          // position is the start point.
          if (n<2) return null;
          distanceFrom=null;
          // The current position is preferred only when the option is on and hasPosition is true;
          // otherwise the last waypoint (index n-1) is used.
          if (curPosForAltnDisplaying)
            { distanceFrom=new NavPoint(NavigationState.currLatitude, NavigationState.currLongitude);
              if (!distanceFrom.hasPosition())
                distanceFrom=null;
            }
          if (distanceFrom==null)
            distanceFrom=getRoutePoint(n-1);
          if (!distanceFrom.hasPosition())
            return null;
        }
        // Modes 1, 3 and 4 draw the first alternate from the start point. Modes 0 and 2 return
        // null, so for mode 2 only the second leg appears.
        if (altnDisplaying != DISPLAY_ALTN1
             && altnDisplaying != DISPLAY_ALTN_SEPARATE
             && altnDisplaying != DISPLAY_ALTN_IN_ROW)
          return null;
        return new NavPoint[] { distanceFrom,
                                new NavPoint(altn1Item.latitude, altn1Item.longitude) };
    }

    /**
     * Second alternate leg. ALTN2 / SEPARATE: route end (or current position) -> second alternate.
     * IN_ROW: first alternate -> second alternate. Otherwise null.
     */
    public NavPoint[] buildAltn2Points()
    { synchronized (navEngine.routeNavEngine.getWptList())
        { NavItem altn1Item=getNavItem(0);
          // In chained mode the first alternate can be null; that case is handled only when mode 4
          // is checked.
          NavItem altn2Item=getNavItem(1);
          if (altn2Item == null) return null;
          int n=navEngine.routeNavEngine.getWptCount();
          if (n<2) return null;
          NavPoint distanceFrom=null;
          if (curPosForAltnDisplaying)
            { distanceFrom=new NavPoint(NavigationState.currLatitude, NavigationState.currLongitude);
              if (!distanceFrom.hasPosition())
                distanceFrom=null;
            }
          if (distanceFrom==null)
            distanceFrom=getRoutePoint(n-1);
          // Even in chained mode, where distanceFrom is not used, a start point without a position
          // makes the leg null.
          if (!distanceFrom.hasPosition())
            return null;
          // Modes 2 and 3 start the second leg at the same start point as the first, so the two
          // legs fan out from it.
          if (altnDisplaying==DISPLAY_ALTN2 || altnDisplaying==DISPLAY_ALTN_SEPARATE)
            return new NavPoint[] { distanceFrom,
                                    new NavPoint(altn2Item.latitude, altn2Item.longitude) };
          // in a row: from the first alternate to the second one
          if (altnDisplaying==DISPLAY_ALTN_IN_ROW && altn1Item != null)
            return new NavPoint[] { new NavPoint(altn1Item.latitude, altn1Item.longitude),
                                    new NavPoint(altn2Item.latitude, altn2Item.longitude) };
          // Reached for modes 0 and 1, and for mode 4 when there is no first alternate.
          return null;
        }
    }

    /**
     * Renders nothing unless a route is running or being edited.
     */
    public void draw(GL10 gl, float canvasCenterLatitude, float canvasCenterLongitude, float canvasRotationAngle)
    { if ((!RouteOpener.isRouteRunning()) && !RouteOpener.isRouteEditActive())
        return;  // no active route
      if (canvasCenterLatitude==-1E06f) return;  // drawing nonsense not possible
      // alternate route
      if (showAltnLegs && (altnDisplaying==DISPLAY_ALTN2 || altnDisplaying==DISPLAY_ALTN_SEPARATE || altnDisplaying==DISPLAY_ALTN_IN_ROW))
        orthodromeAltn2.draw(gl,canvasCenterLatitude,canvasCenterLongitude,canvasRotationAngle,RouteOpener.isPaused());
      if (showAltnLegs && (altnDisplaying==DISPLAY_ALTN1 || altnDisplaying==DISPLAY_ALTN_SEPARATE || altnDisplaying==DISPLAY_ALTN_IN_ROW))
        orthodromeAltn1.draw(gl,canvasCenterLatitude,canvasCenterLongitude,canvasRotationAngle,RouteOpener.isPaused());
      orthodromeRoute.draw(gl,canvasCenterLatitude,canvasCenterLongitude,canvasRotationAngle,RouteOpener.isPaused());

      // tap marker (drawn in edit mode for 5 s after setTapMarker)
      double[] tapLatLon=tapMarkerLatLon;
      // The volatile field is read once into tapLatLon, so a clearTapMarker call between the check
      // and its use cannot null it. The marker shows only in edit mode, before the deadline, and
      // after setMarkerSize.
      if (RouteOpener.isRouteEditActive() && tapLatLon!=null
          && SystemClock.elapsedRealtime()<tapMarkerUntil && markerDiameterMetre!=0)
        { double[] xy=new double[2];
          // Gets the marker's offset in metres from the canvas centre into xy.
          NavItem.computeXYMeters(canvasCenterLatitude,canvasCenterLongitude,tapLatLon[0],tapLatLon[1],xy);
          // For example, 40 GL units per 2000 m gives 0.02, so a 500 m offset moves the marker 10
          // GL units.
          double gl_per_metre=markerDiameterGL/markerDiameterMetre;
          gl.glPushMatrix();
          // Rotating before translating turns the metre offset with the map; the circles are
          // symmetric, so their own orientation does not matter.
          gl.glRotatef(canvasRotationAngle,0,0,1);
          gl.glTranslatef((float)(xy[0]*gl_per_metre),(float)(xy[1]*gl_per_metre),0);
          gl.glEnable(GL10.GL_BLEND);
          gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
          // A nearly opaque white outer disc is drawn first, then a smaller black disc over it,
          // which leaves a white ring around a black dot.
          gl.glColor4f(1f,1f,1f,0.9f); tapMarkerOutline.draw(gl);
          gl.glColor4f(0f,0f,0f,1f); tapMarkerFill.draw(gl);
          gl.glDisable(GL10.GL_BLEND);
          gl.glPopMatrix();
        }
    }
  
    /**
     * In edit mode, alternates come from RouteManager, and an entry with an empty name counts as
     * none. Any exception there, such as an index past the array, returns null. Outside edit mode
     * the engine's running alternate is returned, and its exceptions are not caught.
     */
    public NavItem getNavItem(int routeIndex)
    { try
        { if (RouteOpener.isRouteEditActive())
            { NavItem[] altnAirports=RouteManager.getAltnAirports();
              return altnAirports!=null && !altnAirports[routeIndex].name.isEmpty() ? altnAirports[routeIndex] : null;
            }
        }
      catch (Exception e)
        { return null; }
      return navEngine.routeNavEngine.getRunningAltn(routeIndex);
    }
    
    /**
     * No null or range check. Callers pass 0..count-1 while holding the waypoint list lock.
     */
    public NavPoint getRoutePoint(int routeIndex)
    { Waypoint wpt;
        wpt=navEngine.routeNavEngine.getWpt(routeIndex);
      return new NavPoint(wpt.navItem.latitude,wpt.navItem.longitude);
    }

    // housekeeping *******************************************
    public void updateRoute(float canvasCenterLatitude, float canvasCenterLongitude)
      {
        // Shapes are cleared whenever there is nothing to draw, so draw cannot show geometry left
        // from an earlier route or centre.
        if (RouteOpener.isRouteRunning() || RouteOpener.isRouteEditActive())
          { if (canvasCenterLatitude==-1E06f)
              { orthodromeRoute.clearShapes();
                orthodromeAltn1.clearShapes();
                orthodromeAltn2.clearShapes();
                return; }  // drawing nonsense not possible
            // alternate route if set so and moving position now
            if (curPosForAltnDisplaying)
              { orthodromeAltn1.clearPoints();
                orthodromeAltn2.clearPoints();
                orthodromeAltn1.setPoints(buildAltn1Points());
                orthodromeAltn2.setPoints(buildAltn2Points());
              }  // moving position alternates
            orthodromeRoute.updateGeometry(canvasCenterLatitude,canvasCenterLongitude,false);
            orthodromeAltn1.updateGeometry(canvasCenterLatitude,canvasCenterLongitude,false);
            orthodromeAltn2.updateGeometry(canvasCenterLatitude,canvasCenterLongitude,false);
          }
        else
          { orthodromeRoute.clearShapes();
            orthodromeAltn1.clearShapes();
            orthodromeAltn2.clearShapes(); }
      }

    /**
     * Alternate lines get 0.7 of the main diameter; for example, 20 px becomes 14 px.
     */
    public void setMarkerSize(float diameterPixel, float routeLineWidth, float markerDiameterGL, float markerDiameterMetre, float canvasZoomLevel, float screenPixelsPerInch)
    {
        orthodromeRoute.setScale(diameterPixel,routeLineWidth,markerDiameterGL,markerDiameterMetre,canvasZoomLevel,screenPixelsPerInch);
        orthodromeAltn1.setScale(diameterPixel*ALTN_LINE_WIDTH_K,routeLineWidth,markerDiameterGL,markerDiameterMetre,canvasZoomLevel,screenPixelsPerInch);
        orthodromeAltn2.setScale(diameterPixel*ALTN_LINE_WIDTH_K,routeLineWidth,markerDiameterGL,markerDiameterMetre,canvasZoomLevel,screenPixelsPerInch);

        // Stored for draw, which divides GL diameter by metre diameter to scale the tap-marker
        // offset.
        this.markerDiameterGL=markerDiameterGL; this.markerDiameterMetre=markerDiameterMetre;
        // The outer ring radius is 0.65 of the diameter and the inner disc is 0.5; for 20 px these
        // are 13 and 10.
        float r=0.65f*diameterPixel;
        // idx counts what addCircle writes and is passed to makeFloatBuffer as idx[0]*3.
        float[] xy=new float[72]; int[] idx={0};
        tapMarkerOutline.clear(); GLShape.addCircle(xy,idx,0f,0f,r);
        tapMarkerOutline.makeFloatBuffer(xy,GL10.GL_TRIANGLES,idx[0]*3);
        r=diameterPixel*0.5f;
        // A new array and a reset index let the fill circle start from the beginning of its own
        // buffer.
        xy=new float[72]; idx[0]=0;
        tapMarkerFill.clear(); GLShape.addCircle(xy,idx,0f,0f,r);
        tapMarkerFill.makeFloatBuffer(xy,GL10.GL_TRIANGLES,idx[0]*3);
    }

    /**
     * Releases the leg labels of all three renderers; the points and shapes are not touched.
     */
    public void resetOrthodromes()
    {
        orthodromeRoute.releaseLegLabels();
        orthodromeAltn1.releaseLegLabels();
        orthodromeAltn2.releaseLegLabels();
    }
      
    /**
     * The width is passed to every renderer only as the leg-label text height.
     */
    public void setLineWidth(float widthPixel)
    {
        orthodromeRoute.setLegLabelTextHeight(widthPixel);
        orthodromeAltn1.setLegLabelTextHeight(widthPixel);
        orthodromeAltn2.setLegLabelTextHeight(widthPixel);
    }
}
