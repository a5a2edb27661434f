package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

/*
    Class wraps all coordinate manipulations and indicators of the maps.
    Responsible also for drawing and vertices calculation of the aircraft pointer and the aircraft position update.
    It is possible to manually center the map to desired position. When the aircraft is then out of the map,
    the map-aircraft symbol is not drawn and instead an arrow shape pointer to the aircraft is drawn.
    Map center can be placed out of zero point by mMaxMapCenterDeflection.
 */

public class MapCoordinates {
	public static final int NORTH_UP=0;	// axis are rotated to fit geographic North - aircraft or course cursor can be non vertical.
	public static final int TRACK_UP=1;	// axis are straightened at aircraft course. Aircraft and course cursor are vertical.
	public static final int CRS_UP=2;	// axis are straightened at set course (CRS). Aircraft and course cursor can be non vertical.
	private static final boolean[] mAvailableOrientation={true, true, true};
	public static final String NORTH_UP_KEY="NorthUp";
	public static final String ORIENTATION_KEY="MapOrientation";
	public static final String AIRCRAFT_POSITION="AircraftPosition";
	private static long mTimeToLockMapInFlight=10000;
	private Context mOwnerContext=null;
	private int mOrientation=TRACK_UP;

	private float mMinMapX,mMaxMapX,mMinMapY,mMaxMapY;
	private float mAircraftSize;
	private String mPrefKey="";
	public float mMaxMapCenterDeflection=0.3F;	// relative shift of the map centre
	private boolean mManual=false;
	private long mLastManualImput=0;

	// mMapRealCenterY/X - centre of full map surface relative to 0 in rendered GL coordinates unit is [GL]
	// mCenterLatitude/Longitude - lat/lon of centre point of rendered map (even out of current window view)
	private float mMapRealCentreX,mMapRealCentreY, mMapRealHeightY, mMapWidth;

	/*scale_diameter_GL - length of scale cursor in [GL]
	scale_diameter_metres - correspondent length in [m]*/
	private float mScaleDiameterGL,mScaleDiameterMetre;
	private NavigationEngine mNavEngine=null;
	private float mNorthUpShiftX=0,mNorthUpShiftY=0;//Shift of the map centre from the real map centre [GL].

	private boolean mDrawAircraft=true;		// if true draws mapAircraftSymbol
	private boolean mDrawAircraftPointer=false;	// if true draws an arrow pointing to the aircraft

	/*
    mapPointerBoundary - linear boundary of visible screen window in standard unrotated coordinates around 0
    Format: [x; y] x[0][0] - first point; x[n][0] last point; x[][0]=x; x[][1]=y.
    Needs for calculation of aircraft pointer position and for direction indication of aircraft
    not appeared in current screen yet.
    */
	private float[][] mMapPointerBoundary=null;
	private float mCenterLatitude=-1000000.0F, mCenterLongitude=-1000000.0F;
	private float mCenterTRK=-1000000.0F;	// manual track up in map coordinates. Analog to mManual.

	// Aircraft pointer for manual map. Drawn in 2 steps: fill and outline.
	private GLShape mPointerFill=new GLShape();	//Is filled with blue color without outline
	private GLShape mPointerOutline=new GLShape();//Is drawn as black outline without filling
	private float mPointerRadius=0;
	private float mPointerLength=0;
	static public GLColor	mPointerFillColor=new GLColor(0.27F,0.47F,1.0F,1.0F);
	static public GLColor	mPointerOutlineColor=new GLColor(0.0F,0.0F,0.0F,1.0F);
	private float[] mAircraftXYA=new float[3];	// position of the aircraft pointer. [x; y; aircraft azimuth].
	public MapCoordinates(NavigationEngine nav_engine, Context owner_context, String prefKey) {
		mOwnerContext=owner_context;
		mPrefKey=prefKey;
		mNavEngine=nav_engine;
	}

	///////////////////////////////////// Public //////////////////////////////////////////////

	//Change orientation, adjust the centre shift and store it
	public void ChangeNorthUp(float scale) {
		int persistent=mOrientation;
		// The loop steps cyclically through 0, 1 and 2 until it finds an enabled orientation. If
		// none other is enabled, it stops back at the starting orientation, even when that one is
		// disabled itself.
		do {
			mOrientation++;
			if (mOrientation>2) mOrientation=0;
			if (mOrientation==persistent) break;	// guard against infinite loop
		} while (!mAvailableOrientation[mOrientation]);

		CalculateMapCentreShift();
		calculateAircraftPos(scale);

		// Store.
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SharedPreferences.Editor editor=settings.edit();
		editor.putInt(mPrefKey+ORIENTATION_KEY, mOrientation);
		// commit() blocks until the value is written, so a later read in the same session sees the
		// new orientation.
		editor.commit();	//synchronous
	}
	public float[] GetAircraftXYA() {return mAircraftXYA;}
	public void GetLatLonFromdX(double dX, double dY, double[] nextPos) {
		double distance_metres;
		distance_metres= Math.sqrt(dX*dX + dY*dY);
		// Here dX can only exceed the hypotenuse by rounding, so this just keeps the distance from
		// dropping below dX.
		if (distance_metres < dX) distance_metres=dX;
		// atan2(dX, dY) measures from the +Y axis clockwise, so screen up gives bearing 0 and
		// screen right gives 90, which matches compass bearings.
		double bearing= Math.toDegrees(Math.atan2(dX, dY));
		switch(getOrientation()) {
			case NORTH_UP: bearing= NavigationEngine.repairCourse(bearing); break;
			case TRACK_UP:
			// In the rotated orientations a screen bearing is relative to the map direction, so
			// the map rotation is added to get a true bearing.
			case CRS_UP: bearing=NavigationEngine.repairCourse(bearing +GetMapDirection()); break;
		}

		NavigationEngine.getCoord2FromCoord1AndBearing(GetLatitude(), GetLongitude(), bearing, distance_metres, nextPos);
	}
	public float GetLatitude() {
		if (mManual) return mCenterLatitude;

		// -1000000 marks an unknown position. The last good fix is used instead, and it can itself
		// still hold the marker.
		if (NavigationEngine.currLatitude != -1000000.0F) return NavigationEngine.currLatitude;
		return NavigationEngine.lastGoodLatitude;
	}
	public float GetLongitude() {
		if (mManual) return  mCenterLongitude;

		if (NavigationEngine.currLongitude != -1000000.0F) return NavigationEngine.currLongitude;
		return NavigationEngine.lastGoodLongitude;
	}

	//Map centre point (unshifted) plus the shift of the map centre.
	public float GetMapCentreX() {
		return mMapRealCentreX +mNorthUpShiftX;
	}

	//Map centre point (unshifted) plus the shift of the map centre.
	public float GetMapCentreY() {
		return mMapRealCentreY +mNorthUpShiftY;
	}

	public boolean GetMapCoordinatesFromGLCoordinates(float screen_x, float screen_y, double[] lat_lon) {
		boolean ret = false;
		if (GetLatitude() != -1000000.0F) {
			// Screen offsets from the shifted map centre are converted from GL to metres with the
			// same scale ratio that calculateAircraftPos uses in the other direction.
			GetLatLonFromdX((screen_x - GetMapCentreX()) * mScaleDiameterMetre / mScaleDiameterGL,
					(screen_y - GetMapCentreY()) * mScaleDiameterMetre / mScaleDiameterGL, lat_lon);
			ret = true;
		}
		return ret;
	}

	//Map rotation for the current orientation.
	public float GetMapDirection() {
		return GetMapDirection(getOrientation());
	}
	public float GetMapDirection(int mapOrientation) {
		float mapDirection;
		switch(mapOrientation) {
			case NORTH_UP: mapDirection=0; break;
			case TRACK_UP:
				if (mManual) mapDirection= mCenterTRK;
				else mapDirection= mNavEngine.getUsableTrueTrk();
				break;
			case CRS_UP: mapDirection=(float) NavigationEngine.getTrueCrs(); break;
			default: mapDirection=0; break;
		}
		return mapDirection;
	}

	/*Square around the round head of the pointer, used for tap detection.
	 */
	public FloatRect GetPointerBoundaryForTapResponse() {
		// The tap square is centred on the round head, found by moving mPointerLength along the
		// pointer heading. Since the length is negative, the head lies behind the tip.
		if (mAircraftXYA == null) return null;

		//center rotated on this heading
		float x=(float) (mAircraftXYA[0] + mPointerLength * Math.sin(Math.toRadians(mAircraftXYA[2])));
		float y=(float) (mAircraftXYA[1] + mPointerLength * Math.cos(Math.toRadians(mAircraftXYA[2])));
		FloatRect boundary=new FloatRect();
		boundary.left=x - mPointerRadius;
		boundary.right=x + mPointerRadius;
		// Y grows upward in GL coordinates, so top is the larger value.
		boundary.top=y + mPointerRadius;
		boundary.bottom=y - mPointerRadius;
		return boundary;
	}
	public void LoadPreferences(SharedPreferences settings, float defaultMaxMapCenterDeflection) {
		// The preference is stored as a string, and a non-numeric value throws
		// NumberFormatException.
		mTimeToLockMapInFlight=Long.valueOf(settings.getString("timeToLockMapInFlight","10000"));

		mMaxMapCenterDeflection=settings.getFloat(mPrefKey + AIRCRAFT_POSITION, defaultMaxMapCenterDeflection);
		mOrientation=settings.getInt(mPrefKey + ORIENTATION_KEY,TRACK_UP);
		mAvailableOrientation[NORTH_UP]=settings.getBoolean("mapOrientationNorthUp",true);
		mAvailableOrientation[TRACK_UP]=settings.getBoolean("mapOrientationTrackUp",true);
		// CRS up is disabled by default, unlike the other two orientations.
		mAvailableOrientation[CRS_UP]=settings.getBoolean("mapOrientationCRSUp",false);
	}
	public float[][] allocateMapBoundary(int numberOfPoints) {
		mMapPointerBoundary= new float[numberOfPoints][2];
		return mMapPointerBoundary;
	}

	//Calculate the absolute position of mapAircraftSymbol and pointer centre or set of them.
	public void calculateAircraftPos(float scale) {
		// Outside manual mode the aircraft sits at the map centre, so its departure is zero.
		aircraftMapdX = 0;
		aircraftMapdY = 0;
		if (mManual) {
			double[] lat_lon_dist_bear = new double[2];
			double lat, lon, lat0, lon0;
			lat = this.GetLatitude();
			lon = this.GetLongitude();
			lat0 = NavigationEngine.lastGoodLatitude;
			lon0 = NavigationEngine.lastGoodLongitude;
			NavItem.calculateCoordinates_dXdY(lat, lon, lat0, lon0, lat_lon_dist_bear);
			// Metres are converted to GL by the scale ratio. For example, 1000 m with a 2 GL scale
			// cursor for 5000 m gives 0.4 GL.
			aircraftMapdX = (float) lat_lon_dist_bear[0] * mScaleDiameterGL / mScaleDiameterMetre;
			aircraftMapdY = (float) lat_lon_dist_bear[1] * mScaleDiameterGL / mScaleDiameterMetre;
		}
		//aircraftMapdX/Y - aircraft-map departure in [GL]. setAircraftSymbolVisible uses it.
		setAircraftSymbolVisible(scale);
	}

	//aircraftMapdX, Y - aircraft-map departure in [GL]. setAircraftSymbolVisible uses it.
	private float aircraftMapdX = 0;
	private float aircraftMapdY = 0;
	private float aircraftScrendX = 0, aircraftScrendY = 0;
	public float[][] getPointerBoundary() {
		return mMapPointerBoundary;
	}
	public boolean drawAircraft() {
		return mDrawAircraft;
	}
	public void drawAircraftPointer(GL10 gl,int unused) {
		if (mDrawAircraftPointer && this.mAircraftXYA != null) {
			gl.glPushMatrix();
				gl.glTranslatef(mAircraftXYA[0], mAircraftXYA[1], 0);
				// The rotation is negated because a positive glRotatef turns counter-clockwise,
				// while the azimuth is clockwise.
				gl.glRotatef(-mAircraftXYA[2], 0, 0, 1);

				mPointerFill.drawFan(gl,mPointerFillColor);
				mPointerOutline.drawStrip(gl,mPointerOutlineColor);
			gl.glPopMatrix();
		}
	}
	public boolean drawAircraftPointer() {
		return mDrawAircraftPointer;
	}

	//dX of the aircraft within the real map [GL].
	public float getAircradftMap_dX() {
		return aircraftMapdX;
	}
	//dY of the aircraft within the real map [GL].
	public float getAircradftMap_dY() {
		return aircraftMapdY;
	}
	public int getOrientation() {
		return mOrientation;
	}
	public boolean isManual(){return mManual;}
	public boolean lockMapQuestion() {
		// The map locks only when it is manual, the aircraft is in flight and there has been no
		// manual input for longer than mTimeToLockMapInFlight ms.
		if (!mManual) return false;
		if (!FIFActivity.IsInFlight()) return false;
		long dT = SystemClock.elapsedRealtime() - mLastManualImput;
		if (dT > mTimeToLockMapInFlight) return true;
		return false;
	}

	// Update the map centre shift and aircraft position
	public void newLocation(float scale) {
		CalculateMapCentreShift();
		calculateAircraftPos(scale);
	}

	public void setCenterLatitudeLongitude(float centerLatitude, float centerLongitude) {
		if (Float.isNaN(centerLatitude) || Float.isNaN(centerLongitude)) return;
		mCenterLatitude=centerLatitude;
		mCenterLongitude=centerLongitude;
	}

	public boolean setCoordToMapCentre(float mapCentreLat, float mapCentreLon) { //manual map scenario
		if (!isManual()) setManual(true);

		mCenterLatitude=mapCentreLat; mCenterLongitude=mapCentreLon;
		// The manual centre is first set to the requested point. Then it is moved back by the
		// current centre shift, so the requested point ends up at the shifted centre and not at
		// the real centre.
		if (GetLatitude() == -1000000.0F) return false;

		//Current shift of map centre:
		double[] lat_lon = new double[2]; //get backward new coordinates of map centre
		GetLatLonFromdX(-(mMapRealCentreX -GetMapCentreX()) * mScaleDiameterMetre / mScaleDiameterGL,
				-(mMapRealCentreY -GetMapCentreY()) * mScaleDiameterMetre / mScaleDiameterGL, lat_lon);

		if (!Double.isNaN(lat_lon[0]) && !Double.isNaN(lat_lon[1])) {
			mCenterLatitude=(float) lat_lon[0];
			mCenterLongitude=(float) lat_lon[1];
		}

		FIFRenderer.render();

		return true;
	}
	public void setDimensions(float scale_diameter_GL, float scale_diameter_metres, float mapRealHeightY,
							  float mapRealCentreX, float mapRealCentreY, float aircraftSizeGL,
							  float minMapX, float maxMapX, float minMapY, float maxMapY) {
		mScaleDiameterGL = scale_diameter_GL;
		mScaleDiameterMetre = scale_diameter_metres;
		mMapRealHeightY=mapRealHeightY;
		mMapWidth =maxMapX - minMapX;
		mMapRealCentreX=mapRealCentreX; mMapRealCentreY=mapRealCentreY;
		mAircraftSize = aircraftSizeGL;
		mMinMapX=minMapX; mMaxMapX=maxMapX; mMinMapY=minMapY; mMaxMapY=maxMapY;
		// The order matters: the pointer shape needs mAircraftSize, and the shift and aircraft
		// position need the new map sizes.
		InitMapPointer();  //re-calculate the pointer shape for the new size
		CalculateMapCentreShift();
		calculateAircraftPos(1.0F);
	}
	public void setLastManualImputTime() {
		mLastManualImput = SystemClock.elapsedRealtime();
	}
	public void setManual(boolean manual) {
		mManual=manual;
		if (manual) {
			setLastManualImputTime();
			mCenterLatitude = NavigationEngine.lastGoodLatitude;
			mCenterLongitude = NavigationEngine.lastGoodLongitude;
			mCenterTRK = NavigationEngine.lastGoodTrueTrk;
			// A track still unknown falls back to 0, which is north up, so TRACK_UP can still
			// rotate.
			if (mCenterTRK == -1000000.0F) mCenterTRK=0;
		}
		else mLastManualImput=0;
	}

	// Turn the manual map track and shift refPointXY for the rotation around the given point
	public void turnCenterTRK(float turnDegrees, float[] aircraftScreenXY, float[] refPointXY) {
		// The turn is normalised before it is added and the sum is normalised again, so mCenterTRK
		// stays in the range repairCourse returns even for turns beyond one revolution.
		mCenterTRK= NavigationEngine.repairCourse(NavigationEngine.repairCourse(turnDegrees) + mCenterTRK);
		float mapCentreX= GetMapCentreX(), mapCentreY= GetMapCentreY();
		float mapRefDX =mapCentreX - aircraftScreenXY[0];
		float mapRefDY =mapCentreY - aircraftScreenXY[1];
		double distance_refPoint_mapCentre= Math.sqrt(mapRefDX * mapRefDX + mapRefDY * mapRefDY);
		double bearing_refPoint_mapCentre= Math.toDegrees(Math.atan2(mapRefDX, mapRefDY));
		// Moving the reference point by the change of its offset vector to the map centre keeps
		// the map rotating around the aircraft screen point, not around the map centre. For
		// example, a point 10 GL straight above at bearing 0 turned 90 degrees moves by 10 in x
		// and by -10 in y.
		refPointXY[0]-= distance_refPoint_mapCentre *
				(Math.sin(Math.toRadians(bearing_refPoint_mapCentre + turnDegrees)) - Math.sin(Math.toRadians(bearing_refPoint_mapCentre)));
		refPointXY[1]-= distance_refPoint_mapCentre *
				(Math.cos(Math.toRadians(bearing_refPoint_mapCentre + turnDegrees)) - Math.cos(Math.toRadians(bearing_refPoint_mapCentre)));
	}

	///////////////////////////////////// Private //////////////////////////////////////////////

	/*
	Prepare a shape of a map pointer. Used only for manual maps.
	Needs all dimensions: call after setDimensions() and aircraft size calculation.
	 */
	private void InitMapPointer() {
		float r = mAircraftSize * 0.9F;
		mPointerRadius = r;
		// A negative length puts the pointer head behind the anchor point, so after the rotation
		// in drawAircraftPointer the round head trails the tip that sits on the boundary.
		mPointerLength = -r * 2.5F; //negative length places the pointer head at the back side
		double x1, y1;

		ArrayXY dxdyXY = new ArrayXY(13);
		dxdyXY.set(0.0, 0.0);
		// The arc runs from 70 to 290 degrees in 20 degree steps, giving 12 points plus the origin
		// at index 0, so the fan closes the round head back to the tip.
		for (int i = 70; i <= 290; i += 20) {  //arc degrees
			x1 = mPointerRadius * Math.sin(Math.toRadians(i));
			y1 = mPointerLength + mPointerRadius * Math.cos(Math.toRadians(i));
			dxdyXY.set(x1, y1);
		}

		mPointerFill.clear();
		int length = dxdyXY.x.length;
		float[] coords = new float[3 * length];
		for (int i = 0; i< length; i++)
			mPointerFill.addVertex(coords, (float) dxdyXY.x[i], (float) dxdyXY.y[i]);
		mPointerFill.makeFloatBuffer(coords);

		dxdyXY.calculateDirection();
		dxdyXY.turnToLeft = true;
		// The outline is drawn on the inner side of the shape, with a thickness of r/8.
		dxdyXY.calculateInsidePoints(r / 8.0F, r / 8.0F);
		mPointerOutline.makeLineLoopStrip(dxdyXY.x, dxdyXY.y, dxdyXY.x1, dxdyXY.y1);
	}

	/*
	Calculate mAircraftXYA: the crossing of the line from the aircraft symbol to the real map centre
	with the pointer boundary, and the direction of that line.
	 */
	private boolean calculatePointerPos() {
		if (mMapPointerBoundary == null)
			return false;

		// The symbol position is relative to the shifted centre, but the line is drawn to the real
		// centre, and the pointer sits where that line crosses the boundary.
		float symbolX = this.GetMapCentreX()+aircraftScrendX;
		float symbolY = this.GetMapCentreY()+aircraftScrendY;

		int cursorVertex = 0;
		// scroll by paces: take 2 points of the boundary
		//When crossed by a line from symbolX/Y - remember the angle and position
		for (cursorVertex = 0; cursorVertex < (mMapPointerBoundary.length - 1); cursorVertex++) {
			FloatPoint crossPointXY = new FloatPoint();
			if (AirspaceItem.hasIntersection(symbolX, symbolY, mMapRealCentreX, mMapRealCentreY,
					mMapPointerBoundary[cursorVertex][0], mMapPointerBoundary[cursorVertex][1],
					mMapPointerBoundary[cursorVertex + 1][0], mMapPointerBoundary[cursorVertex + 1][1], crossPointXY)) {

				mAircraftXYA[0]=crossPointXY.x;
				mAircraftXYA[1]=crossPointXY.y;
				// The azimuth points from the real centre toward the aircraft and is brought into
				// 0..360.
				mAircraftXYA[2]=(float)Math.toDegrees(Math.atan2(symbolX-mMapRealCentreX, symbolY-mMapRealCentreY));
				if (mAircraftXYA[2]<0) mAircraftXYA[2]+=360;
				return true;
			}
		}
		return false;
	}

	/*
	Check if icon is outside the current map frames and decide if only the pointing arrow is drawn and the aircraft icon is invisible.
	aircraftMapdX, Y - aircraft-map departure in [GL].
	 */
	private boolean setAircraftSymbolVisible(float scale) {
		if (!mManual) {mDrawAircraftPointer = false; mDrawAircraft = true; return true;}

		switch (this.getOrientation()) {
			case NORTH_UP:
				aircraftScrendX = (float) (aircraftMapdX * scale);
				aircraftScrendY = (float) (aircraftMapdY * scale);
				break;
			case TRACK_UP:
			case CRS_UP:
				float mapDirection = GetMapDirection();
				// The marker means the direction is unknown. The screen offsets then keep their
				// previous values.
				if (mapDirection == -1000000.0F) break;

				//Model values with screen dimensions
				double aircraft_map_direction_screen_metres = Math.sqrt(aircraftMapdX * aircraftMapdX + aircraftMapdY * aircraftMapdY) * scale;
				// Subtracting the map direction turns the true bearing into a screen bearing. For
				// example, a true 90 on a map with direction 90 becomes 0, which is straight up.
				double aircraft_map_direction_degrees = Math.toDegrees(Math.atan2(aircraftMapdX, aircraftMapdY)) - mapDirection;//positive:CW
				aircraftScrendX = (float) (aircraft_map_direction_screen_metres * Math.sin(Math.toRadians(aircraft_map_direction_degrees)));
				aircraftScrendY = (float) (aircraft_map_direction_screen_metres * Math.cos(Math.toRadians(aircraft_map_direction_degrees)));
				break;
		}

		float aircraftX = GetMapCentreX()+aircraftScrendX;
		float aircraftY = GetMapCentreY()+aircraftScrendY;
		//Check if outside the current displayed map frames.
		float satuations = mAircraftSize / 1.5F;
		if (aircraftX < (mMinMapX - satuations) || aircraftX > (mMaxMapX + satuations) || aircraftY < (mMinMapY - satuations) || aircraftY > (mMaxMapY + satuations)) {
			mDrawAircraftPointer = true; mDrawAircraft = false;
			calculatePointerPos();
			return false;
		}
		//Aircraft symbol is inside the map
		mDrawAircraftPointer = calculatePointerPos();
		mDrawAircraft = true;
		return true;
	}
	public void CalculateMapCentreShift() {
		// In manual mode the shift stays frozen, so panning is not disturbed by track changes.
		if (mManual) return;
		//shift centre of the map according to orientation
		switch (getOrientation()) {
			case NORTH_UP:
				double trueTrack= mNavEngine.getUsableTrueTrk();
				// The centre moves opposite to the track, which leaves more of the map visible
				// ahead of the aircraft. For example, with track 0 and deflection 0.3 the centre
				// drops by 0.3 of the height.
				mNorthUpShiftY=-(float)Math.cos(Math.toRadians(trueTrack))*mMapRealHeightY*mMaxMapCenterDeflection;
				mNorthUpShiftX=-(float)Math.sin(Math.toRadians(trueTrack))* mMapWidth*mMaxMapCenterDeflection;
				break;
			case TRACK_UP: mNorthUpShiftX=0; mNorthUpShiftY=-mMapRealHeightY*mMaxMapCenterDeflection; break;
			case CRS_UP:
				double trueTurns = mNavEngine.getUsableTrueTrk() - (float) NavigationEngine.getTrueCrs();
				mNorthUpShiftY = -(float) Math.cos(Math.toRadians(trueTurns)) * mMapRealHeightY * mMaxMapCenterDeflection;
				mNorthUpShiftX = -(float) Math.sin(Math.toRadians(trueTurns)) * mMapWidth * mMaxMapCenterDeflection;
				break;
		}
	}
}
