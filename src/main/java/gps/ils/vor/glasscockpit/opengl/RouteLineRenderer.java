/*
 * Turns a list of lat/lon points into two GL triangle buffers, a wide outline and a narrower core,
 * and draws them on a map turned by bearing, together with optional dots, leg arrows, slope marks
 * and text labels. onUpdateWpts, setPoints or setSegment fill pointList and split long legs every
 * 10 km. onSurfaceChanged or setScale supply the width and the GL-per-metre ratio. onNewLocation
 * then builds every vertex relative to a centre (initLat, initLon). draw calls onNewLocation on
 * every frame, but it rebuilds only after the position has drifted 0.1° from that centre and
 * otherwise just translates the existing buffers. pointList, each shape and the decoration shapes
 * are guarded by their own monitors, which are taken both while building and while drawing.
 */
package gps.ils.vor.glasscockpit.opengl;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.route.RouteSummary;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a path through waypoints as a wide outline with a narrower fill core on top, built around
 * a centre that moves with the position.
 */
public class RouteLineRenderer {      
   /**
    * Legs longer than this are split by onUpdateWpts into 10 km steps, so the drawn chords follow
    * the computed course.
    */
   private static final double MAX_TWO_POINT_DIST_METRE = 10000.0;
   /**
    * Degrees the position may move from the build centre on each axis before onNewLocation
    * rebuilds; for example, going from 50.00 to 50.08 keeps the buffers, while going to 50.12
    * rebuilds them.
    */
   private static final double MIN_DIST_TO_RELOAD_DEG = 0.1f;
   
   /**
    * Centre that all vertices are built around, in degrees; onUpdateWpts, completeSetup and
    * setScale reset it to 0,0 to ask for a rebuild.
    */
   private double initLat = 0.0, initLon = 0.0;
   /**
    * Their ratio scaleDiameterGL/scaleDiameterMetre converts metres to GL units throughout this
    * class; while either of them is 0, nothing is built.
    */
   private float scaleDiameterGL, scaleDiameterMetre;
   private GLShape outline = new GLShape();
   private GLShape fill = new GLShape();
   /**
    * Waypoints and the non-waypoint points inserted between them, in path order; it is replaced
    * and walked under its own monitor.
    */
   private ArrayList<OrthoPoint> pointList = new ArrayList<OrthoPoint>();
   /**
    * Bounds for the core width as a fraction of the outline width, which getCoreWidth chooses
    * between.
    */
   private float MAX_CORE_WIDTH = 0.8f;
   private float MIN_CORE_WIDTH = 0.5f;
   /**
    * outlineWidth is also the size unit for dots, arrows and the ruler label; coreWidth is derived
    * from it.
    */
   private float outlineWidth, coreWidth;
   private ColorRgba fillColor, outlineColor;
   
   public RouteLineRenderer(ColorRgba fillColor, ColorRgba outlineColor) {
      this.fillColor = fillColor;
      this.outlineColor = outlineColor;
   }
   
   /**
    * Returns 0 for a zero width or scale, which avoids dividing by zero.
    */
   private float getCoreWidth(float outlineWidth, float scaleDiameterMetre) {
      if (outlineWidth == 0.0f || scaleDiameterMetre == 0.0f) return 0.0f;

      float scaleZoom = outlineWidth/scaleDiameterMetre;
      // Worked example: a scaleZoom of 0.01 gives percentZoom 1 and a ratio of 0.5, while a
      // scaleZoom of 0 gives percentZoom 1.4 and a ratio of 0.38.
      float percentZoom = 1.0f - (scaleZoom - 0.01f)/0.025f;
      float ratio = MAX_CORE_WIDTH - (MAX_CORE_WIDTH - MIN_CORE_WIDTH)*percentZoom;
      // Ratios under MIN_CORE_WIDTH, which occur once scaleZoom drops below 0.01, are raised to
      // it.
      if (ratio<MIN_CORE_WIDTH) ratio = MIN_CORE_WIDTH;
      else if (ratio>MIN_CORE_WIDTH) ratio = MAX_CORE_WIDTH;
      return outlineWidth*ratio;
   }
   
   /**
    * Counts only points flagged isWpt, skipping the inserted ones; onNewLocation calls it while
    * already holding this lock, which a Java monitor lets the same thread take again.
    */
   private int getWptNum() {
      int ret = 0;
      
      synchronized (pointList) {
         for (OrthoPoint pp: pointList) {
            if (pp.isWpt) ret++;
         }         
      }
      
      return ret;
   }
   
   /**
    * Debug text with one "isWpt, lat, lon" line per point and CRLF line endings; it reads the list
    * without taking its lock.
    */
   public static String pointListToString(ArrayList<OrthoPoint> pointList) {
      int length = pointList.size();
      String ret = "";
      
      for (int i = 0; i<length; i++) {
         OrthoPoint pp = pointList.get(i);
         
         ret+=pp.isWpt+", "+pp.lat+", "+pp.lon+"\r\n";
      }
      
      return ret;
   }
   
   /**
    * Like pointListToString, but with "lat, lon" per line and no isWpt; an empty array gives an
    * empty string.
    */
   public static  String wptArrayToString(OrthoPoint[] wptArray) {
      String ret = "";
      
      for (int i = 0; i<wptArray.length; i++) {
         OrthoPoint pp = wptArray[i];
         
         ret+=pp.lat+", "+pp.lon+"\r\n";
      }
      
      return ret;
   }
   
   /**
    * Only the points are dropped; the built shapes keep drawing until they are replaced or
    * cleared.
    */
   public void clearPointList() {
      synchronized (pointList) {
         pointList.clear();
      }
   }
   
   /**
    * Each shape is cleared under the lock draw holds while drawing it; the decoration buffers are
    * left alone, but drawDecorations skips them all once the fill is empty.
    */
   public void clearShapes() {
      synchronized (fill) {
         fill.clear();
      }
      
      synchronized (outline) {
         outline.clear();
      }
   }
   
   /**
    * bearing is the map rotation in degrees, handed to glRotatef; inactive selects the grey core.
    */
   public void draw(GL10 gl10, float lat, float lon, float bearing, boolean inactive) {
      // -1000000 is the no-fix sentinel.
      if (lat == -1000000.0f) return; // no location
         
      // Receives the offset from the current position to the build centre.
      double[] cord = new double[2];
      
      // Vertices are rebuilt only after moving 0.1° from the last centre; otherwise the
      // translation below shifts the existing ones.
      onNewLocation(lat, lon, false);
      
      // Offset between the current position and the centre the vertices were built around, in
      // metres, converted to GL units with the same ratio as the vertices.
      NavItem.computeXYMeters(lat, lon, initLat, initLon, cord);
      // Worked example: a ratio of 2.0 GL over 20000 m is 0.0001 GL per metre, so an offset of 500
      // m becomes 0.05 GL units.
      cord[0] *= (scaleDiameterGL/scaleDiameterMetre);
      cord[1] *= (scaleDiameterGL/scaleDiameterMetre);
        
      // Push and pop keep this rotation and translation from reaching whatever the caller draws
      // next.
      gl10.glPushMatrix();
      // Rotate is issued before translate, so the path is first shifted in map coordinates and
      // then turned by bearing about the screen origin. Swapping the two calls would turn it about
      // the old centre instead.
      gl10.glRotatef(bearing, 0, 0, 1);
      gl10.glTranslatef((float) cord[0], (float) cord[1], 0);

      // Source-alpha blending lets each colour's alpha show the map through the path; it is
      // switched off again before the pop.
      gl10.glEnable(GL10.GL_BLEND);
      gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      
      // When inactive, the fill is drawn grey, keeping the fill colour's alpha.
      if (inactive) {
         synchronized (outline) {
            // Outline goes first so the narrower core fill lies on top of it.
            outline.draw(gl10, outlineColor);
         }  
         
         synchronized (fill) {
            fill.draw(gl10, 0.5f, 0.5f, 0.5f, fillColor.a);            
         }  
      } else {
         synchronized (outline) {
            outline.draw(gl10, outlineColor);
         }   
         
         synchronized (fill) {
            fill.draw(gl10, fillColor);
         }                  
      }
      // Decorations are drawn inside this same matrix because their vertices share the line's
      // build centre.
      drawDecorations(gl10, bearing, inactive);
      
      gl10.glDisable(GL10.GL_BLEND);
      gl10.glPopMatrix();     
      // Leg labels are drawn after the pop because they work out their own offset from the current
      // position.
      drawLegLabels(gl10, lat, lon, bearing);
   }
   
   /** GL position of a point, relative to the centre the shapes are built around. */
   private void toGl(double lat, double lon, double scl, double[] xy) {
      // The arguments run from the centre to the point, the opposite order to draw's offset, so
      // adding the two places each point relative to the current position.
      NavItem.computeXYMeters(initLat, initLon, lat, lon, xy);
      xy[0] *= scl;
      xy[1] *= scl;
   }

   /** A dot: outline disc and a smaller fill disc, or for a hollow one two rings (the map shows inside). */
   private static void addDot(float[] o, int[] no, float[] f, int[] nf, float x, float y, float r, boolean hollow) {
      // A solid dot is an outline disc of radius r with a fill disc of 0.65r drawn over it.
      if (!hollow) {
         GLShape.addOctanTriangles(o, no, x, y, r);
         GLShape.addOctanTriangles(f, nf, x, y, r*0.65f);
         return;
      }
      // A hollow dot is 16 chords around a circle of radius 0.8r, each a band 0.4r wide in the
      // outline and 0.2r wide in the fill; sin gives x and cos gives y, so angle 0 points to +y.
      for (int i = 0; i < RING_SEGMENTS; i++) {
         double a1 = 2*Math.PI*i/RING_SEGMENTS, a2 = 2*Math.PI*(i+1)/RING_SEGMENTS;
         float x1 = x + (float) (0.8f*r*Math.sin(a1)), y1 = y + (float) (0.8f*r*Math.cos(a1));
         float x2 = x + (float) (0.8f*r*Math.sin(a2)), y2 = y + (float) (0.8f*r*Math.cos(a2));
         GLShape.addLineTriangles(o, no, x1, y1, x2, y2, 0.4f*r);
         GLShape.addLineTriangles(f, nf, x1, y1, x2, y2, 0.2f*r);
      }
   }

   /**
    * Builds the decorations the owner switched on (called under the point list's lock after the line
    * is built): waypoint dots (the hollowWptOrder-th hollow), the end dot, the end waypoint dot and
    * one direction arrow in the middle of each leg, pointing on to the next waypoint.
    */
   private void buildDecorations(double scl) {
      int n = pointList.size();
      // Every point gets room for both a disc and a ring, 72 + 16*18 = 360 floats, plus one spare
      // point's worth.
      int room = (n+1)*(72 + RING_SEGMENTS*18);
      float[] wo = new float[room], wf = new float[room], lo = new float[room], lf = new float[room];
      // The one-element arrays are write counters that the GLShape helpers advance.
      int[] nwo = {0}, nwf = {0}, nlo = {0}, nlf = {0};
      // Arrows get 9 floats per point, enough for one triangle of three 3-float vertices.
      float[] ao = new float[9*n], af = new float[9*n];
      int[] nao = {0}, naf = {0};
      double[] xy = new double[2];
      // The GL positions of all points are kept so that addLegArrow can walk a leg through its
      // inserted points.
      float[] px = new float[n], py = new float[n];
      // Dot radius is the full line width, twice the radius of the line's own joins.
      float r = outlineWidth;
      // wptOrder counts waypoints only, so hollowWptOrder is a waypoint index, not a pointList
      // index; legStart is the pointList index of the previous waypoint.
      int wptOrder = 0, legStart = 0;
      for (int i = 0; i < n; i++) {
         OrthoPoint pp = pointList.get(i);
         toGl(pp.lat, pp.lon, scl, xy);
         px[i] = (float) xy[0];
         py[i] = (float) xy[1];
         // Inserted points still get a position, but they get no dot and end no leg.
         if (!pp.isWpt) continue;
         boolean last = i == n-1;
         // On a standalone line, waypoint dots take the line's colours; otherwise the waypoint
         // dots, or with endWptDot just the last one, take the waypoint dot colours.
         if (wptDots && standaloneLine)
            addDot(lo, nlo, lf, nlf, px[i], py[i], r, wptOrder == hollowWptOrder);
         else if (wptDots || (endWptDot && last))
            addDot(wo, nwo, wf, nwf, px[i], py[i], r, wptOrder == hollowWptOrder);
         // The end dot is always solid, even when the last waypoint is the hollow one.
         if (endDot && last)
            addDot(lo, nlo, lf, nlf, px[i], py[i], r, false);
         // i > 0 is required because a leg needs a previous waypoint to start from.
         if (directionArrows && i > 0)
            addLegArrow(px, py, legStart, i, ao, nao, af, naf);
         legStart = i;
         wptOrder++;
      }
      // All six decoration buffers are replaced under wptDotOutline's monitor, the one
      // drawDecorations holds while drawing them, so a frame never mixes old and new sets.
      synchronized (wptDotOutline) {
         wptDotOutline.makeFloatBufferFromTriangle(wo, nwo[0]);
         wptDotFill.makeFloatBufferFromTriangle(wf, nwf[0]);
         lineDotOutline.makeFloatBufferFromTriangle(lo, nlo[0]);
         lineDotFill.makeFloatBufferFromTriangle(lf, nlf[0]);
         arrowOutline.makeFloatBufferFromTriangle(ao, nao[0]);
         arrowFill.makeFloatBufferFromTriangle(af, naf[0]);
      }
      // Slope marks are rebuilt with the same ratio and around the same centre.
      buildSlopeBreaks(scl);
   }

   /** An arrow halfway along the leg from point `from` to point `to`; none on a leg too short to hold it. */
   private void addLegArrow(float[] px, float[] py, int from, int to, float[] ao, int[] nao, float[] af, int[] naf) {
      float length = 0;
      for (int i = from; i < to; i++)
         length += (float) Math.hypot(px[i+1]-px[i], py[i+1]-py[i]);
      // Legs shorter than six line widths get no arrow.
      if (length < outlineWidth*6) return;
      // The walk below goes segment by segment until the remaining half falls inside one; for
      // example, segments of 3 and 5 give a half of 4, the first segment leaves 1, and the arrow
      // sits 1/5 of the way along the second.
      float half = length/2;
      for (int i = from; i < to; i++) {
         float seg = (float) Math.hypot(px[i+1]-px[i], py[i+1]-py[i]);
         // Zero-length segments are passed over, which also keeps half/seg from dividing by zero.
         if (seg > 0 && half <= seg) {
            float x = px[i] + (px[i+1]-px[i])*half/seg, y = py[i] + (py[i+1]-py[i])*half/seg;
            // The arrow points at the end of the segment it sits on, so on a bent leg it follows
            // that segment's direction.
            GLShape.addTriangleArrow(af, naf, ao, nao, x, y, px[i+1], py[i+1], outlineWidth*1.5f, outlineWidth*2.3f, outlineWidth*0.4f);
            return;
         }
         half -= seg;
      }
   }

   /** The slope-break marks (setSlopeBreaks), on the route's line only: small dots in the slope dot colour. */
   private void buildSlopeBreaks(double scl) {
      // The static field is read once into a local, so the built buffers and the builtSlopeBreaks
      // mark refer to the same array even if setSlopeBreaks swaps it meanwhile.
      double[][] breaks = slopeBreaks;
      builtSlopeBreaks = breaks;
      // Marks appear only on a route line with waypoint dots, never on the ruler; when there are
      // none, empty buffers replace the old ones.
      int count = (breaks == null || !wptDots || standaloneLine) ? 0 : breaks.length;
      float[] o = new float[72*count], f = new float[72*count];
      int[] no = {0}, nf = {0};
      double[] xy = new double[2];
      for (int i = 0; i < count; i++) {
         // Each break is a lat, lon pair, placed relative to the build centre.
         toGl(breaks[i][0], breaks[i][1], scl, xy);
         // The marks are solid dots at 0.6 of the line width.
         addDot(o, no, f, nf, (float) xy[0], (float) xy[1], outlineWidth*0.6f, false);
      }
      synchronized (wptDotOutline) {
         slopeOutline.makeFloatBufferFromTriangle(o, no[0]);
         slopeFill.makeFloatBufferFromTriangle(f, nf[0]);
      }
   }

   /**
    * Draws the decorations inside draw()'s matrix, over the line: arrows (fill grey when inactive),
    * slope marks, dots; then the ruler's label. Nothing while the line itself is cleared.
    */
   private void drawDecorations(GL10 gl10, float bearing, boolean inactive) {
      // A cleared line, one with no fill vertices, hides all decorations without clearing them.
      if (fill.GetVertexNum() == 0) return;
      // setSlopeBreaks only swaps a static reference, so a new array, detected by identity, is
      // built here on the next frame; the zero test keeps the ratio from dividing by zero.
      if (builtSlopeBreaks != slopeBreaks && scaleDiameterMetre != 0.0f)
         synchronized (pointList) { buildSlopeBreaks(scaleDiameterGL/scaleDiameterMetre); }
      // Later draws lie on top: arrows are lowest and waypoint dots are highest.
      synchronized (wptDotOutline) {
         arrowOutline.draw(gl10, outlineColor);
         if (inactive) arrowFill.draw(gl10, 0.5f, 0.5f, 0.5f, fillColor.a);
         else arrowFill.draw(gl10, fillColor);
         slopeOutline.draw(gl10, RouteRenderer.getWptDotOutlineColor());
         slopeFill.draw(gl10, RouteRenderer.getSlopeDotFillColor());
         lineDotOutline.draw(gl10, outlineColor);
         lineDotFill.draw(gl10, fillColor);
         wptDotOutline.draw(gl10, RouteRenderer.getWptDotOutlineColor());
         wptDotFill.draw(gl10, RouteRenderer.getWptDotFillColor());
      }
      // The ruler label is drawn inside draw's rotated and translated matrix.
      if (standaloneLine && legLabels) drawRulerLabel(gl10, bearing);
   }

   /**
    * The ruler's label: length in the distance unit and bearing 0-360 from its start to its end
    * (magnetic with the variation at the start when directions are set magnetic), upright above
    * the middle of the line, in the leg label text height.
    */
   private void drawRulerLabel(GL10 gl10, float bearing) {
      // No label is drawn before a text height is set or while the scale is unknown.
      if (legLabelTextHeight == 0.0f || scaleDiameterMetre == 0.0f) return;
      OrthoPoint a, b;
      // The two ends are read under the lock; the text and the position use only the first and
      // last points.
      synchronized (pointList) {
         if (pointList.size() < 2) return;
         a = pointList.get(0);
         b = pointList.get(pointList.size()-1);
      }
      String text = rulerText(a.lat, a.lon, b.lat, b.lon);
      // setText lays the texture out anew, so it is called only when the text has changed.
      if (!text.equals(rulerLabelText)) {
         rulerLabel.setText(text, 0.0f, outlineWidth, legLabelTextHeight, GlTextLabel.ORIENTATION_CENTER, true, 0.0f);
         rulerLabelText = text;
      }
      double[] xy = new double[2];
      // The label's anchor is the mean of the two ends' lat and lon, placed relative to the build
      // centre just like the vertices.
      toGl((a.lat+b.lat)/2, (a.lon+b.lon)/2, scaleDiameterGL/scaleDiameterMetre, xy);
      gl10.glPushMatrix();
      gl10.glTranslatef((float) xy[0], (float) xy[1], 0);
      // Turning back by -bearing cancels draw's rotation, so the text stays upright.
      gl10.glRotatef(-bearing, 0, 0, 1);
      rulerLabel.draw(gl10, RULER_LABEL_COLOR);
      gl10.glPopMatrix();
   }

   private static String rulerText(double lat1, double lon1, double lat2, double lon2) {
      // Distance and direction are joined by two spaces and followed by the direction unit label;
      // the variation is taken at the start point.
      return formatDistance(NavigationState.calculateDistance(lat1, lon1, lat2, lon2)) + "  "
            + formatDirection(NavigationState.calculateBearing(lat1, lon1, lat2, lon2), lat1, lon1) + " " + NavigationState.getDirUnitLabel();
   }

   /** The GL context was lost: the label's texture is taken again from its bitmap, laid out anew. */
   private void releaseRulerLabel() {
      // Clearing the cached text makes drawRulerLabel call setText again on the next frame.
      rulerLabel.invalidateTexture();
      rulerLabelText = null;
   }

   public void onNewLocation(float lat, float lon, boolean forceNewLocationData) {
      // Nothing to build without points or before the scale is known; this also keeps sclX and
      // sclY from dividing by zero.
      if (pointList.size() == 0) return;
      if (scaleDiameterGL == 0.0f || scaleDiameterMetre == 0.0f) return;
            
      if (!forceNewLocationData) {
         // Differences are in degrees, and each axis is tested on its own.
         float latDif = (float) Math.abs(lat - initLat);
         float lonDif = (float) Math.abs(lon - initLon);
         
         if (latDif < MIN_DIST_TO_RELOAD_DEG &&
             lonDif < MIN_DIST_TO_RELOAD_DEG) {
            return;
         }    
      }
      
      OrthoPoint    pp;
      // The whole build runs under the list lock, so the points cannot change partway through.
      synchronized (pointList) {
         // New centre; every vertex below is relative to it.
         initLat = lat;
         initLon = lon;
         
         // Buffers hold 18 floats per segment plus 72 per octan join.
         int           trianglesPlus = getWptNum()*72;// 4*18 = 72
         int           trianglePointsTotal = 18*(pointList.size()-1) + trianglesPlus;                  
         float[]       trianglePoints = new float[trianglePointsTotal];
         int[]         trianglePointsLength = new int[1];
         
         // The core buffer gets the same size because it has the same number of triangles.
         int           trianglePointsTotal2 = 18*(pointList.size()-1) + trianglesPlus;                  
         float[]       trianglePoints2 = new float[trianglePointsTotal2];
         int[]         trianglePointsLength2 = new int[1];
         
         trianglePointsLength[0] = 0;         
         double[]      coor1 = new double[2], coor2=null;
         
         // A single ratio serves both axes, so the map keeps its aspect.
         double sclX = scaleDiameterGL/scaleDiameterMetre;
         double sclY = scaleDiameterGL/scaleDiameterMetre;
         
         // This is checked again under the lock because the list may be cleared between the
         // unlocked test above and taking the lock.
         if (pointList.size() == 0) { // no point
            trianglePointsLength[0] = 0;
            clearShapes();
            return;                  
         } else {
            pp = pointList.get(0);         
            NavItem.computeXYMeters(initLat, initLon, pp.lat, pp.lon, coor1);                  
            coor1[0]*=sclX;
            coor1[1]*=sclY;	
            
            float r = outlineWidth/2.0f; // first line join octan
            // The first point always gets a round join of half the width, whether or not it is a
            // waypoint.
            GLShape.addOctanTriangles(trianglePoints, trianglePointsLength, (float) coor1[0], (float) coor1[1], r);      
            float r2 = coreWidth/2.0f; // first line join octan
            GLShape.addOctanTriangles(trianglePoints2, trianglePointsLength2, (float) coor1[0], (float) coor1[1], r2);      
         }
         
         boolean result;
         
         for (int i = 1; i<pointList.size(); i++) {		 
            pp = pointList.get(i);                                
            coor2 = new double[2];       
            
            NavItem.computeXYMeters(initLat, initLon, pp.lat, pp.lon, coor2);                  	         	        
            coor2[0]*=sclX;
            coor2[1]*=sclY;	       
                        
            // draw line
            result = GLShape.addLineTriangles(trianglePoints, trianglePointsLength, (float) coor1[0], (float) coor1[1], (float) coor2[0], (float) coor2[1], outlineWidth);	    
            // If any segment fails, both shapes are cleared, so a partial path is never drawn.
            if (!result) {
               clearShapes();
               return;
            }       
            
            result = GLShape.addLineTriangles(trianglePoints2, trianglePointsLength2, (float) coor1[0], (float) coor1[1], (float) coor2[0], (float) coor2[1], coreWidth);          
            if (!result) {
               clearShapes();
               return;
            }       
            
            // join
            if (pp.isWpt) {       	            
               // Waypoints get a disc of half the width, which covers the ends of two segments
               // meeting there at an angle.
               float r = outlineWidth/2.0f;
               GLShape.addOctanTriangles(trianglePoints, trianglePointsLength, (float) coor2[0], (float) coor2[1], r);      
            } 
            
            if (pp.isWpt) {       	            
               float r = coreWidth/2.0f;
               GLShape.addOctanTriangles(trianglePoints2, trianglePointsLength2, (float) coor2[0], (float) coor2[1], r);      
            }                                                    
               
            // The end of this segment becomes the start of the next.
            coor1[0] = coor2[0];
            coor1[1] = coor2[1];

         } // for (int i = 
         
         // Each buffer is replaced under the same lock draw() takes on it.
         synchronized (outline) {
            // Each buffer is filled with the written length, not the array's full size.
            outline.clear();
            outline.makeFloatBufferFromTriangle(trianglePoints, trianglePointsLength[0]);				        
         }
         
         synchronized (fill) {
            fill.clear();
            fill.makeFloatBufferFromTriangle(trianglePoints2, trianglePointsLength2[0]);            
         }                  
         // Decorations are built while the list lock is still held and with the same ratio, so
         // they share the line's centre.
         buildDecorations(sclX);
      }
   }
   
   public void onSurfaceChanged(float _width, float _height, float _scaleDiameterGL, float _scaleDiameterMetre, float lat, float lon) {
      // These are set before onNewLocation because its guard needs both to be non-zero.
      scaleDiameterGL = _scaleDiameterGL;
      scaleDiameterMetre = _scaleDiameterMetre;
      
      outlineWidth = _width;
      coreWidth = getCoreWidth(_width, _height);
      
      // The rebuild is forced so the new width and ratio show even when the position has not
      // moved.
      onNewLocation(lat, lon, true);
   }

   public void onSurfaceCreated(GL10 gl10) {
      
   }
   
   /**
    * Two-point form; both ends are marked as waypoints.
    */
   public boolean onUpdateWpts(double lat1, double lon1, double lat2, double lon2) {
      OrthoPoint wpt1 = new OrthoPoint(lat1, lon1, true);
      OrthoPoint wpt2 = new OrthoPoint(lat2, lon2, true);
      OrthoPoint[] wpts = {wpt1, wpt2}; 
      
      return onUpdateWpts(wpts);
   }
   
   public boolean onUpdateWpts(OrthoPoint[] wptArray) {
      // Resetting the centre makes the next onNewLocation call rebuild, unless the position is
      // within 0.1° of 0,0.
      initLat = 0.0;
      initLon = 0.0;
      
      // A null array clears only the line shapes and returns false; pointList keeps its earlier
      // points.
      if (wptArray == null) {
         clearShapes();
         return false;
      }
      
      synchronized (pointList) {
         // Old points are dropped first; the vertices are rebuilt later in onNewLocation, not
         // here.
         pointList.clear();
         
         // With fewer than two points the list stays empty, so onNewLocation returns early and
         // nothing is drawn.
         if (wptArray.length < 2) {
            clearShapes();
            return false;
         }
         
         OrthoPoint wpt1;
         // The array's own OrthoPoint objects go into the list, and the calls below write their
         // distance and course.
         OrthoPoint wpt2 = wptArray[0];
         pointList.add(wpt2);
         
         for (int i = 1; i<wptArray.length; i++) {
            wpt1 = wpt2;
            wpt2 = wptArray[i];          
               
            // Gives wpt2 the distance and course from wpt1, both of which are read just below.
            OrthoPoint.GetTrueDirAndDistanceToWP(wpt1, wpt2);  
            
            // Legs over 10 km get intermediate points every 10 km. For example, 35000 m gives 3
            // inserts, and the last segment to wpt2 is about 5 km.
            if (wpt2.distance > MAX_TWO_POINT_DIST_METRE) { // we must insert some points
               int inserts = (int) (wpt2.distance/MAX_TWO_POINT_DIST_METRE);
               boolean isWpt = false;
               
               for (int j = 0; j<inserts; j++) {
                  double newCord[] = new double[2];
                  // Each step goes 10 km from the last point along the course to wpt2; newCord
                  // holds lon in [0] and lat in [1].
                  NavItem.projectPointMetres(wpt1.lat, wpt1.lon, (float) wpt2.course, (float) MAX_TWO_POINT_DIST_METRE, newCord);

                  OrthoPoint wptX = new OrthoPoint();
                  // Inserted points are not waypoints, so no octan join is added at them.
                  wptX.isWpt = isWpt;
                  wptX.lat = newCord[1];
                  wptX.lon = newCord[0];                  
                  
                  OrthoPoint.GetTrueDirAndDistanceToWP(wpt1, wptX);
                  pointList.add(wptX);
                  
                  // Re-aims each step at wpt2 from the newly inserted point, so the chain bends
                  // along the orthodrome instead of holding one course.
                  OrthoPoint.GetTrueDirAndDistanceToWP(wptX, wpt2);                  
                  wpt1 = wptX;
               }               
            }
            
            // wpt2 closes the leg after its inserts and becomes the start of the next leg.
            pointList.add(wpt2);                         
         }
         
      } // synch
            
      return true;
   }

   // Optional decorations the owners switch on once after construction.
   private boolean endDot, brgLine, legLabels, endWptDot, directionArrows, wptDots, standaloneLine;
   /**
    * -1 matches no waypoint order, so no dot is hollow.
    */
   private int hollowWptOrder = -1;
   private float legLabelTextHeight;
   /**
    * -1e6 marks an unknown value; the statics are shared by every instance.
    */
   private static float legLabelTas_kt = -1e6f, legLabelFuelFlow_kg = -1e6f;
   /**
    * Shared by all instances; drawDecorations compares it by reference with builtSlopeBreaks to
    * notice a change.
    */
   private static double[][] slopeBreaks;
   private static boolean showLegLabels = true;

   // Decorations drawn over the line, built around the same centre: dots in the waypoint dot colours
   // (the ruler's in its own line colours), dots in the line colours, direction arrows and the
   // slope-break marks of the route's planned profile.
   private final GLShape wptDotOutline = new GLShape(), wptDotFill = new GLShape();
   private final GLShape lineDotOutline = new GLShape(), lineDotFill = new GLShape();
   private final GLShape arrowOutline = new GLShape(), arrowFill = new GLShape();
   private final GLShape slopeOutline = new GLShape(), slopeFill = new GLShape();
   /**
    * The array the current slope buffers were built from.
    */
   private double[][] builtSlopeBreaks;
   // The ruler's label (standalone line): its length and bearing by the middle of the line.
   private final GlTextLabel rulerLabel = new GlTextLabel(true, GlTextLabel.OUTLINE_WIDTH_DEFAULT, GlTextLabel.BITMAP_HEIGHT_DEFAULT);
   /**
    * Text currently held in rulerLabel's texture; null forces a new layout.
    */
   private String rulerLabelText;
   private static final ColorRgba RULER_LABEL_COLOR = new ColorRgba(1f, 1f, 1f, 1f);
   private static final int RING_SEGMENTS = 16;

   public void enableEndDot() { endDot = true; }
   public void enableBrgLine() { brgLine = true; }
   public void enableLegLabels() { legLabels = true; }
   public void enableEndWptDot() { endWptDot = true; }
   public void enableDirectionArrows() { directionArrows = true; }
   public void enableWptDots() { wptDots = true; }
   public void enableStandaloneLine() { standaloneLine = true; }

   /** Marks the decorations as final; the next draw rebuilds the shapes around its position. */
   public void completeSetup() {
      initLat = 0.0;
      initLon = 0.0;
   }

   /** Waypoint index drawn hollow (the one being dragged); -1 for none. */
   public void setHollowWptOrder(int order) { hollowWptOrder = order; }

   /**
    * Line width, its scale reference and the GL/metre ratio. The next draw rebuilds the shapes
    * because the centre is reset.
    */
   public void setScale(float width, float height, float scaleGL, float scaleMetre, float unused1, float unused2) {
      // Same assignments as onSurfaceChanged, but without its forced onNewLocation call.
      scaleDiameterGL = scaleGL;
      scaleDiameterMetre = scaleMetre;
      outlineWidth = width;
      coreWidth = getCoreWidth(width, height);
      initLat = 0.0;
      initLon = 0.0;
   }

   public void clearPoints() { clearPointList(); }

   /**
    * Every point becomes a waypoint, so each one gets a join and starts or ends a leg.
    */
   public boolean setPoints(NavPoint[] points) {
      if (points == null) return onUpdateWpts((OrthoPoint[]) null);
      OrthoPoint[] wpts = new OrthoPoint[points.length];
      for (int i = 0; i < points.length; i++)
         wpts[i] = new OrthoPoint(points[i].lat, points[i].lon, true);
      return onUpdateWpts(wpts);
   }

   public boolean setSegment(double lat1, double lon1, double lat2, double lon2) {
      return onUpdateWpts(lat1, lon1, lat2, lon2);
   }

   public void updateGeometry(double lat, double lon, boolean force) {
      // Coordinates are narrowed to float before the 0.1° test and the rebuild.
      onNewLocation((float) lat, (float) lon, force);
   }

   /**
    * A fresh texture is requested only when coming from zero height, which is the state before any
    * height is set and after releaseLegLabels.
    */
   public void setLegLabelTextHeight(float height) { if (legLabelTextHeight == 0.0f) releaseRulerLabel(); legLabelTextHeight = height; }

   /**
    * Drops the leg label size and the labels (their textures went with the GL context), so labels
    * are laid out again once a new height is set.
    */
   public void releaseLegLabels() {
      // Zero height makes drawLegLabels and drawRulerLabel return until a new height is set; a
      // null legLabelTexts makes updateLegLabels create new labels instead of reusing them.
      legLabelTextHeight = 0.0f;
      legLabelTexts = null;
   }

   /** Speed and fuel flow the leg labels compute times and fuel from; -1e6 when unknown. */
   public static void setLegLabelSpeed(float tas_kt, float fuelFlow_kg) {
      // Stored statically, so every instance's leg labels use these values.
      legLabelTas_kt = tas_kt;
      legLabelFuelFlow_kg = fuelFlow_kg;
   }

   /** Lat/lon pairs where the planned vertical profile changes slope; null for none. */
   public static void setSlopeBreaks(double[][] breaks) { slopeBreaks = breaks; }

   public static void loadPreferences(android.content.SharedPreferences prefs) {
      // The int values are the show options read by isLegLabelPartShown; the defaults match the
      // fields' initial values.
      showLegLabels = prefs.getBoolean("RouteShowLegLabels", true);
      routeShowDist = prefs.getInt("RouteLineShowDistances", RouteRenderer.ROUTE_LABELS_DIST_DEF);
      routeShowTime = prefs.getInt("RouteLineShowTime", RouteRenderer.ROUTE_LABELS_TIME_DEF);
      routeShowFuel = prefs.getInt("RouteLineShowFuel", RouteRenderer.ROUTE_LABELS_FUEL_DEF);
      routeShowCrs = prefs.getInt("RouteLineShowCrs", RouteRenderer.ROUTE_LABELS_CRS_DEF);
      brgShowDist = prefs.getInt("BrgLabelShowDistances", 0);
      brgShowTime = prefs.getInt("BrgLabelShowTime", 3);
      brgShowFuel = prefs.getInt("BrgLabelShowFuel", 3);
      brgShowBrg = prefs.getInt("BrgLabelShowBrg", 0);
      // Text colours come from the preferences, with black for bearing labels and white for route
      // labels as the defaults.
      brgLabelColor.loadFrom(prefs, "BrgLabelTextColor", 0.0f, 0.0f, 0.0f);
      legLabelSizeK = prefs.getFloat("RouteLegLabelSizeK", 1.0f);
      routeLegLabelColor.loadFrom(prefs, "RouteLegLabelTextColor", 1.0f, 1.0f, 1.0f);
   }

   // ---- Leg labels: one text per leg in a box of the line's fill colour, at the leg's middle ----
   // Options of the Customize screen's Lines tab: for route lines RouteRenderer.ROUTE_LABELS_*
   // (always, editing, active, never); for bearing lines 0 always, 1 route active, 2 route not
   // active, 3 never.
   private static int routeShowDist = RouteRenderer.ROUTE_LABELS_DIST_DEF, routeShowTime = RouteRenderer.ROUTE_LABELS_TIME_DEF,
         routeShowFuel = RouteRenderer.ROUTE_LABELS_FUEL_DEF, routeShowCrs = RouteRenderer.ROUTE_LABELS_CRS_DEF;
   private static int brgShowDist = 0, brgShowTime = 3, brgShowFuel = 3, brgShowBrg = 0;
   private static float legLabelSizeK = 1.0f;
   private static final ColorRgba routeLegLabelColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f);
   private static final ColorRgba brgLabelColor = new ColorRgba(0.0f, 0.0f, 0.0f, 1.0f);
   // GL thread only: the labels, their texts, their boxes and the leg middles they stand at.
   private GlTextLabel[] legLabelTexts;
   private String[] legLabelStrings;
   private GLShape[] legLabelBoxes;
   private double[] legLabelMids;
   private String legLabelKey;

   /** Length in the distance unit of the settings, e.g. "12.3 nm". */
   public static String formatDistance(double metres) {
      // Metres are turned into kilometres and then into the chosen unit; for example, 1852 m in
      // nautical miles shows as 1.0.
      return String.format("%.1f %s", NavigationState.convertToCurrentDistance(metres / 1000.0, NavigationState.KM), NavigationState.getDistUnitLabel());
   }

   /** Direction 000-359, magnetic (variation at lat/lon) when the settings show magnetic directions. */
   public static String formatDirection(double trueDeg, double lat, double lon) {
      // A magnetic direction is the true direction minus the declination at the given point.
      double dir = NavigationState.isDirMagnetic ? trueDeg - NavItem.magneticDeclination(lat, lon) : trueDeg;
      return NavItem.formatDirection((float) NavigationState.normalizeBearing(dir)) + "\u00b0";
   }

   /** Whether a label part with this option shows now, for a bearing line or a route line. */
   private boolean isLegLabelPartShown(int option) {
      // For bearing lines, 0 shows always, 1 only while a route runs, 2 only while none runs, and
      // any other value never.
      if (brgLine) return option == 0 || (option == 1 && RouteOpener.isRouteRunning()) || (option == 2 && !RouteOpener.isRouteRunning());
      // Route lines use the RouteRenderer option constants; any other value, including never,
      // hides the part.
      switch (option) {
         case RouteRenderer.ROUTE_LABELS_ALWAYS: return true;
         case RouteRenderer.ROUTE_LABELS_EDITING: return RouteOpener.isRouteEditActive();
         case RouteRenderer.ROUTE_LABELS_ACTIVE: return RouteOpener.isRouteRunning();
         default: return false;
      }
   }

   /**
    * Text of the leg from a to b: distance, course (bearing lines: bearing from a), time and fuel
    * at the TAS and fuel flow of setLegLabelSpeed (none while they are unknown).
    */
   private String legLabelText(OrthoPoint a, OrthoPoint b) {
      // This one distance in metres feeds both the distance text and the time.
      double metres = NavigationState.calculateDistance(a.lat, a.lon, b.lat, b.lon);
      String text = "";
      if (isLegLabelPartShown(brgLine ? brgShowDist : routeShowDist))
         text += " " + formatDistance(metres);
      // Route legs show the course arriving at b, which is the bearing from b back to a turned by
      // 180° with the variation taken at b; bearing lines show the bearing leaving a.
      if (isLegLabelPartShown(brgLine ? brgShowBrg : routeShowCrs)) {
         if (brgLine)
            text += " " + formatDirection(NavigationState.calculateBearing(a.lat, a.lon, b.lat, b.lon), a.lat, a.lon);
         else   // the course the leg arrives with, as the route's waypoint list gives it
            text += " " + formatDirection(NavigationState.calculateBearing(b.lat, b.lon, a.lat, a.lon) + 180.0, b.lat, b.lon);
      }
      // Time and fuel need a positive TAS; for example, 100 km at 100 kt (185.2 km/h) is about
      // 0.54 h, which at a flow of 30 per hour is about 16.2.
      if (legLabelTas_kt > 0.0f) {
         double hours = metres / 1000.0 / NavigationState.convertSpeedBasic(legLabelTas_kt, NavigationState.KNOT, NavigationState.KMH);
         if (isLegLabelPartShown(brgLine ? brgShowTime : routeShowTime))
            text += " " + RouteSummary.formatHoursMinutes(hours);
         if (legLabelFuelFlow_kg != -1e6f && isLegLabelPartShown(brgLine ? brgShowFuel : routeShowFuel))
            text += " " + String.format("%.1f %s", legLabelFuelFlow_kg * hours, Aircraft.currentFuelAmountUnit());
      }
      // Every part starts with a space that trim removes; a leg with no parts gives an empty
      // string, which drawLegLabels skips.
      return text.trim();
   }

   /**
    * Builds the texts again when the legs, the options, the units, the speed or the route state
    * changed. A leg keeps its label object, so setText replaces its texture; labels of legs that
    * are gone are released.
    */
   private void updateLegLabels(GL10 gl10, float height) {
      // Only waypoints are taken, so there is one label per waypoint leg, spanning any inserted
      // points.
      ArrayList<OrthoPoint> wpts = new ArrayList<OrthoPoint>();
      synchronized (pointList) {
         for (OrthoPoint pp: pointList) if (pp.isWpt) wpts.add(pp);
      }
      // The key covers everything the texts depend on, so a matching key skips all the work.
      StringBuilder key = new StringBuilder();
      for (OrthoPoint pp: wpts) key.append(pp.lat).append(',').append(pp.lon).append(';');
      key.append(routeShowDist).append(routeShowTime).append(routeShowFuel).append(routeShowCrs).append(brgShowDist).append(brgShowTime)
         .append(brgShowFuel).append(brgShowBrg).append(RouteOpener.isRouteRunning()).append(RouteOpener.isRouteEditActive())
         .append(NavigationState.isDirMagnetic).append(NavigationState.getDistUnit()).append(Aircraft.currentFuelAmountUnit())
         .append(legLabelTas_kt).append(',').append(legLabelFuelFlow_kg).append(',');
      // Height is appended last after a comma, so endsWith(","+height) below can tell whether only
      // the texts changed; for example, a height of 24.0 ends the key with ",24.0".
      String newKey = key.toString() + height;
      if (legLabelTexts != null && newKey.equals(legLabelKey)) return;
      boolean sameHeight = legLabelKey != null && legLabelKey.endsWith("," + height);

      int legs = Math.max(0, wpts.size() - 1);
      int old = legLabelTexts == null ? 0 : legLabelTexts.length;
      GlTextLabel[] texts = new GlTextLabel[legs];
      String[] strings = new String[legs];
      GLShape[] boxes = new GLShape[legs];
      double[] mids = new double[2 * legs];
      for (int i = 0; i < legs; i++) {
         OrthoPoint a = wpts.get(i), b = wpts.get(i + 1);
         strings[i] = legLabelText(a, b);
         // Label and box objects are reused by index, and new ones are made only for extra legs.
         texts[i] = i < old ? legLabelTexts[i] : new GlTextLabel();
         boxes[i] = i < old ? legLabelBoxes[i] : new GLShape();
         // Texture and box are redone only when that leg's text or the height differs.
         if (!(i < old && sameHeight && strings[i].equals(legLabelStrings[i]))) {
            texts[i].setText(strings[i], 0.0f, height / 2.0f, height, GlTextLabel.ORIENTATION_CENTER, false, 0.0f);
            // The box is a rectangle centred on the origin, as wide as the text scaled by height
            // and one text height tall.
            float halfWidth = GlTextLabel.getTextWidth(strings[i]) * height / 2.0f;
            float[] box = new float[18];
            int[] boxLength = new int[1];
            GLShape.addRectangle(box, boxLength, -halfWidth, halfWidth, -height / 2.0f, height / 2.0f);
            boxes[i].clear();
            boxes[i].makeFloatBufferFromTriangle(box, boxLength[0]);
         }
         double[] mid = new double[2];   // the middle of the great circle leg
         // The midpoint lies half the distance from a along the bearing to b; mid[0] and mid[1]
         // are later used as lat and lon.
         NavigationState.computeDestination(a.lat, a.lon, NavigationState.calculateBearing(a.lat, a.lon, b.lat, b.lon),
               NavigationState.calculateDistance(a.lat, a.lon, b.lat, b.lon) / 2.0, mid);
         mids[2 * i] = mid[0];
         mids[2 * i + 1] = mid[1];
      }
      // Labels past the new leg count are released with the GL object passed in.
      for (int i = legs; i < old; i++) legLabelTexts[i].release(gl10);
      legLabelTexts = texts;
      legLabelStrings = strings;
      legLabelBoxes = boxes;
      legLabelMids = mids;
      legLabelKey = newKey;
   }

   /**
    * Draws the leg labels of route and bearing lines (the ruler's label is drawn apart), upright on
    * the map turned by bearing, unless Settings > Route hides them.
    */
   private void drawLegLabels(GL10 gl10, float lat, float lon, float bearing) {
      // Skipped for the ruler, which has its own label, and when the route setting hides leg
      // labels.
      if (!legLabels || standaloneLine || !showLegLabels) return;
      if (legLabelTextHeight == 0.0f || scaleDiameterGL == 0.0f || scaleDiameterMetre == 0.0f) return;
      // Text height is scaled by the preference factor legLabelSizeK.
      updateLegLabels(gl10, legLabelTextHeight * legLabelSizeK);
      ColorRgba textColor = brgLine ? brgLabelColor : routeLegLabelColor;
      double[] cord = new double[2];
      for (int i = 0; i < legLabelTexts.length; i++) {
         if (legLabelStrings[i].length() == 0) continue;
         // The offset is taken from the current position, not the build centre, because this runs
         // outside draw's translated matrix.
         NavItem.computeXYMeters(lat, lon, legLabelMids[2 * i], legLabelMids[2 * i + 1], cord);
         gl10.glPushMatrix();
         // Rotating, translating and rotating back puts the label where the map's rotation places
         // the midpoint while keeping it upright.
         gl10.glRotatef(bearing, 0, 0, 1);
         gl10.glTranslatef((float) (cord[0] * scaleDiameterGL / scaleDiameterMetre), (float) (cord[1] * scaleDiameterGL / scaleDiameterMetre), 0);
         gl10.glRotatef(-bearing, 0, 0, 1);
         // The box is drawn in the line's fill colour first, with the text on top.
         legLabelBoxes[i].draw(gl10, fillColor);
         legLabelTexts[i].draw(gl10, textColor);
         gl10.glPopMatrix();
      }
   }
}
