/*
 * Draws internal radar and external traffic targets on the OpenGL map as aircraft symbols with
 * optional text labels. drawObjects runs each frame and renders from a snapshot of
 * objectListInUse. When either source's receive counter exceeds the stored count, it starts one
 * RadarObjectsThread, guarded by isInCopyArrays; addExternalDataObjects and
 * addInternalRadarObjects fill a new list through addRadarObject. Holders queued in
 * oldObjectsToClean have their text deleted from the GPU on the next frame. updateScale sets the
 * sizes and builds the symbol shapes. findNearbyObjects and getHighlightedObject address targets
 * by list index together with the internal radar receive count.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.externaldata.TrafficTarget;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class RadarOverlay {

	private final NavigationState navEngine;
	private final MapTapHighlight highlight;
	private Context appContext;
	private final String prefNameAppend;
	/**
	 * Receive counts of the sources when the current list was built. drawObjects starts a rebuild
	 * when a source's counter is larger, and updateScale resets both to zero.
	 */
	private volatile int exDataReceivedNum;
	private volatile int internalRadarReceivedNum;
	
	/**
	 * Static, so loadHighlightSetting changes it for every overlay; when it is false,
	 * findNearbyObjects returns without searching.
	 */
	private static boolean useHighlighting=true;		
	/**
	 * Age thresholds in seconds, shared by colorForAge and drawObjects: below greenTime_s is
	 * green, below redTime_s is orange, otherwise red.
	 */
	private static long greenTime_s=30;
	private static long redTime_s=120;
	
	private float aircraftSize;
	private float textSize;
	private float scaleDiameterGL;
	private float scaleDiameterMetre;
	private int mapScaleOrder=0;

	private final GLShape aircraft=new GLShape();
	private final GLShape aircraftOutline=new GLShape();
	
	/**
	 * Replaced as a whole rather than edited, so readers take a local reference and iterate one
	 * consistent list.
	 */
	private volatile ArrayList<GlTextHolder> objectListInUse=new ArrayList<GlTextHolder>();
	/**
	 * Holders whose text still has to be removed from the GPU; the list also serves as its own
	 * lock for every access.
	 */
	private final ArrayList<GlTextHolder> oldObjectsToClean=new ArrayList<GlTextHolder>();
		
	/**
	 * Set when a copy thread starts, and it stays set, blocking further threads, until
	 * clearInCopyArrays is called.
	 */
	private volatile boolean isInCopyArrays=false;

	// reused for every drawn object
	private final double[] drawDXdY=new double[2];

	public static void loadHighlightSetting(SharedPreferences settings) {
		useHighlighting=settings.getBoolean("highlightNavItems", true);
	}
	
	public static void loadLabelSetting(SharedPreferences settings, AircraftLabel aircraftLabel, String prefNameAppend, int scaleOrder) {
		// Call-sign labels default on for scale orders up to 7 and off above. The key joins
		// prefNameAppend and scaleOrder, so with "A" and 5 it ends in TrafficLabelA5.
		int defTraffic=scaleOrder<=7 ? 1 : 0;
		aircraftLabel.label=settings.getInt("OpenGLRadar.ShowInMapRadarTrafficLabel"+prefNameAppend+scaleOrder, defTraffic);
	}

	/**
	 * With the default thresholds, an age of 10 s gives green, 60 s gives orange and 200 s gives
	 * red.
	 */
	public static int colorForAge(long ageSec) {
		
		if(ageSec<greenTime_s)
			return Color.argb(255, 0, 255, 0);
		if(ageSec<redTime_s)
			return Color.argb(255, 255, 127, 0);
		return Color.argb(255, 255, 0, 0);
	}
	
	public static long getGreenTime() {return greenTime_s;}
	public static long getRedTime() {return redTime_s;}

	// reset
	public static void setExDataReceivedNum(RadarOverlay overlay, int num) {
		overlay.exDataReceivedNum=num;
	}
	
	public static void setInternalRadarReceivedNum(RadarOverlay overlay, int num) {		
		overlay.internalRadarReceivedNum=num;
	}

	public static Context getAppContext(RadarOverlay overlay) {
		return overlay.appContext;
	}

	public static int getMapScaleOrder(RadarOverlay overlay) {
		return overlay.mapScaleOrder;
	}

	public static NavigationState getNavEngine(RadarOverlay overlay) {
		return overlay.navEngine;
	}

	public static ArrayList<GlTextHolder> getObjectListInUse(RadarOverlay overlay) {
		return overlay.objectListInUse;
	}

	public static ArrayList<GlTextHolder> getOldObjectsToClean(RadarOverlay overlay) {
		return overlay.oldObjectsToClean;
	}

	public static String getPrefNameAppend(RadarOverlay overlay) {
		return overlay.prefNameAppend;
	}

	public static void clearInCopyArrays(RadarOverlay overlay) {
		overlay.isInCopyArrays=false;
	}

	public static void setObjectListInUse(RadarOverlay overlay, ArrayList<GlTextHolder> objectListInUse) {
		overlay.objectListInUse=objectListInUse;
	}

	/**
	 * Iterates under the list's own lock and wraps each TrafficTarget in a new RadarObject; a null
	 * list adds nothing.
	 */
	public static void addExternalDataObjects(RadarOverlay overlay, ArrayList<GlTextHolder> newObjects, AircraftLabel aircraftLabel) {
		ArrayList externalObjects=overlay.navEngine.exData.getObjects();
		if(externalObjects==null) return;
		synchronized(externalObjects) {
			for(Object item : externalObjects)
				overlay.addRadarObject(newObjects, new RadarObject((TrafficTarget)item), aircraftLabel);
		}
	}

	/**
	 * Unlike the external path, this adds the RadarObject instances from the list themselves
	 * rather than new wrappers.
	 */
	public static void addInternalRadarObjects(RadarOverlay overlay, ArrayList<GlTextHolder> newObjects, AircraftLabel aircraftLabel) {
		ArrayList radarObjects=overlay.navEngine.internalRadar.getObjects();
		for(int i=0;i<radarObjects.size();i++)
			overlay.addRadarObject(newObjects, (RadarObject)radarObjects.get(i), aircraftLabel);
	}
	
	public RadarOverlay(NavigationState navEngine, Context appContext, String prefNameAppend, MapTapHighlight highlight) {
		this.appContext=appContext;
		this.navEngine=navEngine;
		this.highlight=highlight;
		this.prefNameAppend=prefNameAppend;
	}
		
	public final void addRadarObject(ArrayList<GlTextHolder> newObjects, RadarObject object, AircraftLabel aircraftLabel) {
		
		GlTextHolder r=new GlTextHolder();
		r.radarObject=object;

		// label
		switch(aircraftLabel.label) {
			case 1: // call-sign
				String label=object.callSign;
				// Empty, ZZZZ and UN-KNOWN call signs (in any case) get no text, and longer ones
				// are cut to 15 characters.
				if(!label.isEmpty() && !label.equalsIgnoreCase("ZZZZ") && !label.equalsIgnoreCase("UN-KNOWN")) {
					if(label.length()>15)
						label=label.substring(0, 15);
					r.glText.setText(label, 0, -0.52f*aircraftSize, textSize, 2, false, 1.0f);
				}
				break;
			case 2: // altitude
				// No altitude text is set when altitude_m equals -1E06.
				if(object.altitude_m!=-1E06) {
					double a=object.altitude_m;
					String altLabel="";
					int altUnit=NavigationState.getAltUnit();
					switch(altUnit) {
						case 0: //feet	
							// Adding 0.5 before the int cast rounds positive values: 1000 m is
							// 3280.84 ft, plus 0.5 gives 3281.
							a=a/0.304800003767013500+0.5;
							altLabel=NavigationState.unitStr_feet;
							break;
						case 1: // metres
							a=a+0.5;
							altLabel=NavigationState.unitStr_m;
							break;
					}
					altLabel=String.format("%d %s", (int)(a), altLabel);

					// display altitude
					r.glText.setText(altLabel, 0, -0.52f*aircraftSize, textSize, 2, false, 1.0f);
				}
				break;
		}
		
		// Every object is added, with or without text.
		newObjects.add(r);
	}


	public final void drawObjects(GL10 gl, float ownlat, float ownlon, float heading) {
		
		// Nothing is drawn when the internal radar is off and external data is not being received,
		// or when ownlat is -1E06f.
		if(!InternalRadar.isRadarEnabled() && !navEngine.exData.isReceiving(200)) return;
		if(ownlat==-1E06f) return;

		/////////////////////////////////////////////////////////////////
		// check if objects must be copied for rendering
		if(navEngine.internalRadar.getReceiveCounter()>internalRadarReceivedNum || navEngine.exData.getReceiveCounter()>exDataReceivedNum) {
			if(!isInCopyArrays) {
				isInCopyArrays=true;
				Thread t=new RadarObjectsThread(this);
				t.setPriority(4);
				t.start();
			}
		}
		
		
		/////////////////////////////////////////////////////////////////
		// take old objects and remove their texts from GPU
		GlTextHolder[] o=null;
		// The queue is copied and cleared under its lock, and the GPU deletions run after the lock
		// is released, so the lock is held only briefly.
		synchronized(oldObjectsToClean) {
			if(!oldObjectsToClean.isEmpty()) {
				o=oldObjectsToClean.toArray(new GlTextHolder[0]);
				oldObjectsToClean.clear();
			}
		}
		if(o!=null) {
			for(GlTextHolder r : o) {
				if(r.glText!=null)
					r.glText.deleteFromGpu(gl);
			}
		}
		
		
		// objectListInUse is replaced as a whole when RadarObjectsThread finishes
		// indexes for highlight is used to this new list
		ArrayList<GlTextHolder> objectList=objectListInUse;
		
		
		//////////////////////////////////////////////////////////////////////
		// render
		long timeInSec=System.currentTimeMillis()/1000L;

		for(int i=0;i<objectList.size();i++) {
			
			GlTextHolder r=objectList.get(i);

			long ageInSec=timeInSec-r.radarObject.time;
			
			NavItem.computeXYMeters(ownlat, ownlon, r.radarObject.latitude, r.radarObject.longitude, drawDXdY);
			
			// draw aircraft
			float tpx=(float)drawDXdY[0];
			// Metres become GL units through scaleDiameterGL/scaleDiameterMetre, and x gets the
			// same factor in glTranslatef below. For example, 0.5 GL units per 1000 m turns 2000 m
			// into 1.0.
			float tpy=(float)drawDXdY[1]*scaleDiameterGL/scaleDiameterMetre;
			
			// The highlight is looked up by list index together with internalRadarReceivedNum, the
			// same pair findNearbyObjects stores.
			boolean isHighlighted=highlight.isRadarShown(i, internalRadarReceivedNum);
			
			gl.glPushMatrix();
	
			// heading
			gl.glRotatef(heading, 0, 0, 1);
	
			gl.glTranslatef(tpx*scaleDiameterGL/scaleDiameterMetre,tpy,0.0f);
			
			// rotate labels to user heading
			if(r.glText!=null) {
				gl.glPushMatrix();
					// Undoing the heading rotation inside the label's own matrix keeps the text
					// unrotated on screen.
					gl.glRotatef(-heading, 0, 0, 1);
					r.glText.draw(gl, 104, 0, 0, isHighlighted);
				gl.glPopMatrix();
			}
			
			// Turns the symbol to the target's track; when trk_true is -1E06f, only the heading
			// rotation applies.
			if(r.radarObject.trk_true!=-1E06f)
				gl.glRotatef(-r.radarObject.trk_true, 0, 0, 1);

			// Colours by age with the same thresholds as colorForAge, except that a highlighted
			// target is always yellow.
			if(!isHighlighted) {
				if(ageInSec<greenTime_s) {
					gl.glColor4f(0,1,0,1);
					aircraft.draw(gl);
				} else if(ageInSec<redTime_s) {
					gl.glColor4f(1,0.5f,0,1);
					aircraft.draw(gl);
				}
				else {
					gl.glColor4f(1,0,0,1);
					aircraft.draw(gl);
				}
			} else {
					gl.glColor4f(1,1,0,1);
					aircraft.draw(gl);
			}
			
			// The outline is drawn after the body, in translucent black.
			gl.glColor4f(0,0,0,  0.4f);
			aircraftOutline.drawMode(gl);
			
			gl.glPopMatrix();
			
		}
	}	


	/**
	 * Releases the text of both the current list and the cleanup queue, then empties the queue;
	 * the current list itself stays as it is.
	 */
	public final void releaseGlTexts() {
	
		for(int i=0;i<objectListInUse.size();i++) {
			GlTextHolder r=objectListInUse.get(i);
			if(r.glText!=null)
				r.glText.release();
		}
		synchronized(oldObjectsToClean) {
			for(int i=0;i<oldObjectsToClean.size();i++) {
				GlTextHolder r=oldObjectsToClean.get(i);
				if(r.glText!=null)
					r.glText.release();
			}
			oldObjectsToClean.clear();
		}
	}
	
	public final void updateScale(float displayDiagonalPx, float textSize0, float scalediameter, float scaleDiameterInMetres, int mapscaleorder) {
		
		// Symbol size follows the display diagonal and is scaled again by the zoom factor of
		// mapScaleOrder.
		aircraftSize=1.5f*displayDiagonalPx;
		textSize=textSize0;
		scaleDiameterGL=scalediameter;
		scaleDiameterMetre=scaleDiameterInMetres;
		mapScaleOrder=mapscaleorder;
		float shapeSize=MapZoom.getZoomAlpha(mapScaleOrder)*aircraftSize;

		// aircraft body: triangles on a 24 unit grid
		float unit=shapeSize/24.0f;
		int[] count={0};
		// Sized for the seven triangles added below: wing, fuselage, tapering rear and tail plane.
		float[] vertices=new float[63];
		GLShape.AddTriangle(vertices, count, unit, -12.0f, 0.0f, 12.0f, 0.0f, 12.0f, 4.0f);
		GLShape.AddTriangle(vertices, count, unit, -12.0f, 0.0f, -12.0f, 4.0f, 12.0f, 4.0f);
		GLShape.AddTriangle(vertices, count, unit, -1.5f, -3.0f, 1.5f, -3.0f, 1.5f, 7.0f);
		GLShape.AddTriangle(vertices, count, unit, -1.5f, -3.0f, -1.5f, 7.0f, 1.5f, 7.0f);
		GLShape.AddTriangle(vertices, count, unit, -1.5f, -3.0f, 1.5f, -3.0f, 0.0f, -12.0f);
		GLShape.AddTriangle(vertices, count, unit, -4.0f, -10.5f, 4.0f, -10.5f, 4.0f, -8.0f);
		GLShape.AddTriangle(vertices, count, unit, -4.0f, -10.5f, -4.0f, -8.0f, 4.0f, -8.0f);
		aircraft.makeFloatBuffer(vertices, 4, count[0]*3);

		// outline, at least about one pixel wide
		float minWidth=shapeSize/30.0f;
		float pixelWidth=1.0f/GlScreenRenderer.glToPixels*1.1f;
		float lineWidth=pixelWidth>minWidth ? pixelWidth : minWidth;
		ArrayXY outline=new ArrayXY(18);
		// Point where the slanted rear edge from (1.5,-3) to (0,-12) meets the tail plane's edge
		// at y=-8; it is mirrored in x for the other side.
		FloatPoint tailCorner=GLShape.intersectLines(1.5f, -3.0f, 0.0f, -12.0f, -4.0f, -8.0f, 4.0f, -8.0f);
		double scale=unit;
		// Eighteen points trace the symbol's perimeter in order, each scaled by unit.
		outline.set(0, scale, -1.5, -3.0);
		outline.set(1, scale, -1.5, 0.0);
		outline.set(2, scale, -12.0, 0.0);
		outline.set(3, scale, -12.0, 4.0);
		outline.set(4, scale, -1.5, 4.0);
		outline.set(5, scale, -1.5, 7.0);
		outline.set(6, scale, 1.5, 7.0);
		outline.set(7, scale, 1.5, 4.0);
		outline.set(8, scale, 12.0, 4.0);
		outline.set(9, scale, 12.0, 0.0);
		outline.set(10, scale, 1.5, 0.0);
		outline.set(11, scale, 1.5, -3.0);
		outline.set(12, scale, tailCorner.x, tailCorner.y);
		outline.set(13, scale, 4.0, -8.0);
		outline.set(14, scale, 4.0, -10.5);
		outline.set(15, scale, -4.0, -10.5);
		outline.set(16, scale, -4.0, -8.0);
		outline.set(17, scale, -tailCorner.x, tailCorner.y);
		outline.calculateDirection();
		outline.turnToLeft=true;
		double width=lineWidth;
		outline.calculateInsidePoints(width, width);
		aircraftOutline.makeLineLoopStrip(outline.x, outline.y, outline.x1, outline.y1);
		
		// reset cache
		internalRadarReceivedNum=0;
		exDataReceivedNum=0;
	}
	
	
	public final RadarObject getHighlightedObject() {
		
		GlScreenRenderer.requestRenderIfDirty();
		ArrayList<GlTextHolder> objectList=objectListInUse;

		int radIndex=highlight.getMinRadarIndex();
		// The index is bounds-checked against the current snapshot because the list may have been
		// swapped. A copy is returned, so callers do not hold the listed object.
		if(radIndex>=0 && radIndex<objectList.size()) {
			return RadarObject.copy(objectList.get(radIndex).radarObject);
		}
		
		return null;
	}
	public final void findNearbyObjects(double ownlat, double ownlng, MapTapHighlight.RadarNearest nearest, ArrayList<DistanceEntry> nearbyObjects) {
		if(!useHighlighting) return;
		
		// The nearest-target search covers a quarter of the zoom radius for the current scale
		// order.
		float distRadius=MapZoom.getZoomRadius(NavigationState.getDistUnit(), mapScaleOrder)*0.25f;	// 0.25 search area
		ArrayList<GlTextHolder> objectList=objectListInUse;
		
		for(int i=0;i<objectList.size();i++) {
		
			GlTextHolder r=objectList.get(i);
			double d=(float)NavigationState.calculateDistance(ownlat, ownlng, r.radarObject.latitude, r.radarObject.longitude);
			// A target becomes nearest only inside the radius and when closer than the highlight's
			// current minimum. Its index is stored with the receive count of this list.
			if(d<distRadius) 
				if(d<highlight.getMinRadarDist()) {
					nearest.minDistRadarIndex=i;
					nearest.radarReceiveNum=internalRadarReceivedNum;
					nearest.minDistRadar=d;
				}
			
			// The nearby list uses the radius widened by getNearestArrayConst and records the list
			// index with the same receive count.
			if(nearbyObjects!=null && d<distRadius*MapTapHighlight.getNearestArrayConst() && r.radarObject!=null) {
				DistanceEntry entry=new DistanceEntry();
				entry.aups=null;
				entry.itemId=i;
				entry.internalRadarReceivedNum=internalRadarReceivedNum;
				entry.distance=d;
				entry.object=r.radarObject;
				nearbyObjects.add(entry);
			}
		}
	}
	
}
