/*
 * Links the map's GL drawing area to geographic positions in north-up, track-up or course-up
 * orientation. In automatic mode CalculateMapCentreShift moves the drawn centre away from the real
 * GL centre, opposite the direction of travel. In manual mode the centre is a fixed
 * latitude/longitude, and the aircraft's GL offset comes from the last good fix. setDimensions
 * must run first: it builds the edge pointer and sets the scale every GL-to-metre conversion uses.
 * newLocation refreshes shift and aircraft position on each update. An aircraft off the map is
 * shown as a pointer on the boundary the caller fills via allocateMapBoundary.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

public class MapCoordinates
{

	 private Context mOwnerContext;
	 public static final int NORTH_UP=0;
	 
	 public static final int TRACK_UP=1;
	 
	 public static final int CRS_UP=2;
	 
	 public static final String NORTH_UP_KEY = "NorthUp";
     public static final String ORIENTATION_KEY = "MapOrientation";
	 
	 public static final String AIRCRAFT_POSITION="AircraftPosition";
	 
 	 private int mOrientation=TRACK_UP;
 	 
	 /**
	  * Static, so the enabled orientations loaded by any instance apply to every instance; indexed
	  * by the orientation constants.
	  */
	 private static final boolean[] mAvailableOrientation={true,true,true};

	 /**
	  * Milliseconds without manual input after which lockMapQuestion reports true in flight;
	  * static like the flags above.
	  */
	 private static long mTimeToLockMapInFlight = 10000;

	 private String mPrefKey="";
	 
	 /**
	  * Fraction of map height and width by which the drawn centre is pushed back from the real
	  * centre; loaded per preference prefix.
	  */
	 public float mMaxMapCenterDeflection=0.3f;
	  
	 private boolean mManual=false;
	 private long mLastManualImput=0;
	 
	 
	 private float mScaleDiameterGL;
	 private float mScaleDiameterMetre;
	 private float mMapRealHeightY;
	 private float mMapWidth;
	 /**
	  * GL offsets of the drawn centre from the real centre, used in every orientation and left
	  * unchanged while in manual mode.
	  */
	 private float mNorthUpShiftX=0;
	 private float mNorthUpShiftY=0;
	 private float mMapRealCentreX;
	 private float mMapRealCentreY;
	 private float mMaxMapY;
	 private float mMinMapY;
	 private float mMaxMapX;
	 private float mMinMapX;
	 private float mAircraftSize;
	 private boolean mDrawAircraft = true;
	 private boolean mDrawAircraftPointer = false;
	 private float[][] mMapPointerBoundary=null;
	 
	 /**
	  * -1000000 marks an unset value here and in the NavigationEngine fields compared against it.
	  */
	 private float mCenterLatitude=-1000000f;
	 private float mCenterLongitude=-1000000f;
	 private float mCenterTRK=-1000000f;
	 
	 public static GLColor mPointerFillColor=new GLColor(0.27f,0.47f,1.0f,1.0f);
		public static GLColor mPointerOutlineColor=new GLColor(0,0,0,1);

	 private GLShape mPointerFill=new GLShape();
     private GLShape mPointerOutline=new GLShape();
     private float mPointerRadius=0;
     private float mPointerLength=0;
	 /**
	  * Pointer tip x, y and heading in degrees clockwise from up, filled by calculatePointerPos.
	  */
	 private float[] mAircraftXYA=new float[3];

	 private NavigationEngine mNavEngine=null;
	 /**
	  * @param ne - navigation engine providing the current track
	  * @param context - context
	  * @param preferenceName - prefix of the preference keys in which map orientation and aircraft position are stored
	 */
	 public MapCoordinates
	 (
		 NavigationEngine ne,
		 Context context,
		 String preferenceName
 	 )
	 {
		 mOwnerContext=context;
		 mPrefKey=preferenceName;
		 mNavEngine=ne;
	}
	 
	 public void LoadPreferences(SharedPreferences pref,float aircraftDefaultPosition)
	 {
		 // The lock time is stored as a string preference and parsed to milliseconds.
		 mTimeToLockMapInFlight= Long.valueOf(pref.getString("timeToLockMapInFlight", "10000")).longValue();

		 mMaxMapCenterDeflection=pref.getFloat(mPrefKey+AIRCRAFT_POSITION, aircraftDefaultPosition);
		 mOrientation=pref.getInt(mPrefKey+ORIENTATION_KEY, TRACK_UP);
		 
		 mAvailableOrientation[NORTH_UP]=pref.getBoolean("mapOrientationNorthUp", true);
		 mAvailableOrientation[TRACK_UP]=pref.getBoolean("mapOrientationTrackUp", true);
		 mAvailableOrientation[CRS_UP]=pref.getBoolean("mapOrientationCRSUp", true);
		 
	 }
	 
	 public void ChangeNorthUp(float scaleValue)
	 {
		 int oldOrientarion=mOrientation;
		 // Steps NORTH_UP, TRACK_UP, CRS_UP and wraps around, skipping disabled ones. For example,
		 // from TRACK_UP with CRS_UP disabled it lands on NORTH_UP; if no other is enabled it
		 // stops back at the start.
		 do
		 {
			mOrientation++;
			if(mOrientation>CRS_UP)
				mOrientation=NORTH_UP;
		}while((mOrientation!=oldOrientarion)&&(!mAvailableOrientation[mOrientation]));
		 //The first condition prevents endless loop!
		 CalculateMapCentreShift();
		 calculateAircraftPos(scaleValue);

		 // The new orientation is saved under this instance's prefix so LoadPreferences restores
		 // it.
		 SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		 SharedPreferences.Editor editor=pref.edit();
		 editor.putInt(mPrefKey+ORIENTATION_KEY, mOrientation);
		 editor.commit();
		 
	 }  

	 
	 public int getOrientation()
	 {
		 return mOrientation;
	 }
	 
	 public void setDimensions
	 (
		 float scaleDiameterGL,
		 float scaleDiameterMetre,
		 float mapRealHeightY,
		 float glCentreX,
		 float glCentreY,
		 float aircraftSize,
		 float minMapX,
		 float maxMapX,
		 float minMapY,
		 float maxMapY
	 )
	 {
		 mScaleDiameterGL=scaleDiameterGL;
		 mScaleDiameterMetre=scaleDiameterMetre;
		 mMapRealHeightY=mapRealHeightY;
		 mMapWidth=maxMapX-minMapX;
		 mMapRealCentreX=glCentreX;
		 mMapRealCentreY=glCentreY;
		 mAircraftSize=aircraftSize;

		 mMinMapX=minMapX;
		 mMaxMapX=maxMapX;

		 mMinMapY=minMapY;
		 mMaxMapY=maxMapY;
		 
		 InitMapPointer();//All map dimensions are known. We can calculate map pointer.
		 CalculateMapCentreShift();
		 calculateAircraftPos(1);
		 
	}	  

	 public void newLocation(float scaleValue)
	 {
		 CalculateMapCentreShift();
		 calculateAircraftPos(scaleValue);
	 }
	 
	 
	 public void CalculateMapCentreShift()
	 {
		 if(!mManual)
		 {
			 switch(getOrientation())
			 {
			 case NORTH_UP:
			 {
				 // The shift is opposite the track. With track 90, sin gives 1 and cos 0, so the
				 // centre moves left by width times deflection and not vertically, leaving more
				 // map ahead of the aircraft.
				 float trk=mNavEngine.GetUsableTrueTrk();
				 mNorthUpShiftY=-(float)Math.cos(Math.toRadians(trk))*mMapRealHeightY*mMaxMapCenterDeflection;
				 mNorthUpShiftX=-(float)Math.sin(Math.toRadians(trk))*mMapWidth*mMaxMapCenterDeflection;
				break;
			 }
			 case TRACK_UP:
			 {
				 mNorthUpShiftX=0;
				 // Track is always up here, so the centre only moves down, e.g. height 2 and
				 // deflection 0.3 give -0.6.
				 mNorthUpShiftY=-mMapRealHeightY*mMaxMapCenterDeflection;
				 break;
			 }
			 case CRS_UP:
			 {
				 // Only the track's angle relative to the true course, by which the map is
				 // rotated, decides the shift direction.
				 float trk=mNavEngine.GetUsableTrueTrk()-(float)NavigationEngine.getTrueCourse();
				 mNorthUpShiftY=-(float)Math.cos(Math.toRadians(trk))*mMapRealHeightY*mMaxMapCenterDeflection;
				 mNorthUpShiftX=-(float)Math.sin(Math.toRadians(trk))*mMapWidth*mMaxMapCenterDeflection;
				break;
			 }
			 }
		 }
	 }
	
	 public void setManual(boolean manual)
	 {
		 mManual=manual; 
		 if(mManual)
		 {
			 setLastManualImputTime();
		     // Entering manual mode freezes the centre at the last good fix; an unset track
		     // becomes 0 so GetMapDirection gets a real angle.
		     mCenterLatitude=NavigationEngine.mLastGoodLatitude;
			 mCenterLongitude=NavigationEngine.mLastGoodLongitude;
			 mCenterTRK=NavigationEngine.mLastGoodTrueTrk;
			 if(mCenterTRK==-1000000f)
			 	mCenterTRK=0;
		 }
		 else
		 {
			 mLastManualImput=0;
		 }
	}

	 
	 public boolean isManual()
	 {
		 return mManual;
	 }
	 
	 public void setLastManualImputTime()
	 {
		 mLastManualImput=SystemClock.elapsedRealtime(); 
	 }
	 
	 public boolean lockMapQuestion()
	 {
		 // True only when manual, in flight, and no manual input has arrived for longer than the
		 // lock time.
		 return mManual&&FIFActivity.IsInFlight()&&
		 	    ((SystemClock.elapsedRealtime()-mLastManualImput)>mTimeToLockMapInFlight);
	 }
	 
	 public void setCenterLatitudeLongitude(float latitude,float longitude)
	 {
		 mCenterLatitude=latitude;
	 	 mCenterLongitude=longitude;
	 }
	 
	 public void turnCenterTRK(float dTRK,float[] glTurnCentreXY,float[] gl_dXY)
	 {
		 // Both the step and the sum are normalised with RepairCourse.
		 mCenterTRK=NavigationEngine.RepairCourse(NavigationEngine.RepairCourse(dTRK)+mCenterTRK);
		 float centreX=GetMapCentreX();
		 float centreY=GetMapCentreY();
		 
		 float turncentreX=glTurnCentreXY[0];
		 float turncentreY=glTurnCentreXY[1];

		 
		 // Vector from the turn centre to the map centre, as a distance and an angle clockwise
		 // from up.
		 float d_glXturn=centreX-turncentreX;
		 float d_glYturn=centreY-turncentreY;
		 
		 double glDist=Math.sqrt(d_glXturn*d_glXturn+d_glYturn*d_glYturn);
		 
		 double glAngle=Math.toDegrees(Math.atan2(d_glXturn, d_glYturn));
		 
		 // Adjusts the caller's gl_dXY in place by minus the displacement of the map centre on its
		 // circle about glTurnCentreXY when rotated by dTRK; with dTRK 0 nothing changes.
		 gl_dXY[0]-=((Math.sin(Math.toRadians(dTRK+glAngle))-Math.sin(Math.toRadians(glAngle)))*glDist);
		 gl_dXY[1]-=((Math.cos(Math.toRadians(dTRK+glAngle))-Math.cos(Math.toRadians(glAngle)))*glDist);
		 
	 }
	 
	 public float GetMapCentreY()
	 {
		//If updated while render this can be unreal
		 return mMapRealCentreY+mNorthUpShiftY;
	 }

	 public float GetMapCentreX()
	 {
		 return mMapRealCentreX+mNorthUpShiftX;
 	 }

	public float GetLatitude() 
	{
		// Manual mode returns the fixed centre; otherwise the current fix, falling back to the
		// last good one when current is unset.
		if(mManual)
			return mCenterLatitude;
		else
		{
			if(NavigationEngine.currLatitude!=-1000000f)
				return NavigationEngine.currLatitude;
			else
				return NavigationEngine.mLastGoodLatitude; 
		}		 
	}	
	 
	public float GetLongitude() 
	{
		if(mManual)
			return mCenterLongitude;
		else
		{
			if(NavigationEngine.currLongitude!=-1000000f)
				return NavigationEngine.currLongitude;
			else
				return NavigationEngine.mLastGoodLongitude; 
		}		 
	}

	
	public float GetMapDirection()
	{
		return GetMapDirection(getOrientation());
	}

	public float GetMapDirection(int orientation)
	{
		// North up, and any unknown orientation value, yields 0.
		float d=0;//NORTH_UP
		switch(orientation)
		 {
		 case TRACK_UP:
		 {
			 d= (mManual)?mCenterTRK:mNavEngine.GetUsableTrueTrk();
			 break;
		  }
		 case CRS_UP:
		 {
			 d=(float)NavigationEngine.getTrueCourse();
			 break;
		  }
		
		}
		return d; 
	}
	 
	public float[][] allocateMapBoundary(int pointerNum)
	{
		 // The caller fills these points. calculatePointerPos treats each consecutive pair as one
		 // edge and adds no closing edge from last to first.
		 mMapPointerBoundary=new float[pointerNum][2]; 
		 return mMapPointerBoundary;
	}
	
	public float[][] getPointerBoundary()
	{
		return mMapPointerBoundary;
	}
	 
	 private float aircraftMapdX=0;
	 public float getAircradftMap_dX()
	 {
		 return aircraftMapdX;
	 }

	 private float aircraftMapdY=0;
	 public float getAircradftMap_dY()
	 {
		 return aircraftMapdY;
	 }
	 
	 public void calculateAircraftPos(float scaleValue)
	 {
		 aircraftMapdX=0;
		 aircraftMapdY=0;
		 // In automatic mode the aircraft sits at the drawn centre, so both offsets stay 0.
		 if(mManual)
		 {
			 double[] dX_dY=new double[2];
			 
			 NavItem.CountCoordinatesdXdY(GetLatitude(),GetLongitude(),NavigationEngine.mLastGoodLatitude,NavigationEngine.mLastGoodLongitude,dX_dY);
			 // Metres become GL units by the scale ratio, e.g. 500 m with 1 GL unit per 1000 m
			 // gives 0.5.
			 aircraftMapdX=((float)dX_dY[0])*mScaleDiameterGL/mScaleDiameterMetre;
			 aircraftMapdY=((float)dX_dY[1])*mScaleDiameterGL/mScaleDiameterMetre;
		 }
		 setAircraftSymbolVisible(scaleValue);
	}
	
	 private float aircraftScrendX=0;
	 private float aircraftScrendY=0;
	private boolean setAircraftSymbolVisible(float scaleValue)
	{
		if(!mManual)
		{
			mDrawAircraftPointer = false;
			mDrawAircraft = true;
		}
		else
		{
			// Offsets are scaled by scaleValue. In rotated modes they are also turned by minus the
			// map direction, so north-based offsets match the rotated map.
			switch(getOrientation())
			{
			case NORTH_UP:
			{
				aircraftScrendX=aircraftMapdX*scaleValue;
				aircraftScrendY=aircraftMapdY*scaleValue;
				break;
			}
			case TRACK_UP:
			case CRS_UP:
			{
				float dir = GetMapDirection();
				if(dir!=-1000000f)
				{
					double length = Math.sqrt(aircraftMapdX*aircraftMapdX + aircraftMapdY*aircraftMapdY)*scaleValue;
					 
					double angle = Math.toDegrees(Math.atan2(aircraftMapdX, aircraftMapdY));

					 aircraftScrendX = (float)(Math.sin(Math.toRadians(angle-dir))*length);
					 aircraftScrendY = (float)(Math.cos(Math.toRadians(angle-dir))*length);
				}					
				break;
			}
			}
			float distacX = GetMapCentreX()+ aircraftScrendX;
			float distacY = GetMapCentreY()+ aircraftScrendY;
			// The margin lets the symbol be partly off the map before switching to the pointer.
			float halfSize = mAircraftSize/1.5f;
			if ((distacX<(mMinMapX-halfSize))||
					(distacX>(mMaxMapX+halfSize))||
					(distacY<(mMinMapY-halfSize))||
					(distacY>(mMaxMapY+halfSize)))
			{
				mDrawAircraftPointer = true;
				mDrawAircraft = false;
				// The pointer is drawn here regardless, so only its position matters, not the
				// returned hit flag.
				calculatePointerPos();//no funny lines
				return false;
				
			}
			else
			{
				// Inside the map the symbol is drawn, plus the pointer only if the line to the
				// real centre still crosses a boundary edge.
				mDrawAircraftPointer =calculatePointerPos();
				mDrawAircraft=true;
			}
		}
		return true;		
	} 

	private boolean calculatePointerPos() 
	{
		if(mMapPointerBoundary!=null)
		{
			float distacX = GetMapCentreX()+ aircraftScrendX;
			float distacY = GetMapCentreY()+ aircraftScrendY;
		
							
				
				// Tests the segment from the aircraft to the real, unshifted centre against each
				// edge and stops at the first hit.
				for(int i=0;i<mMapPointerBoundary.length-1;i++)
				
				{
					 FloatPoint insectionXY = new FloatPoint();
					 
					
					
					 
					 if(AirspaceItem.HasIntersection(
							 				 distacX,
											 distacY,
											 mMapRealCentreX,
						 					 mMapRealCentreY,
						 					 mMapPointerBoundary[i][0],
 											 mMapPointerBoundary[i][1],
						 					 mMapPointerBoundary[i+1][0],
 											 mMapPointerBoundary[i+1][1],
						 					insectionXY))
					{
						mAircraftXYA[0]=insectionXY.x;
						mAircraftXYA[1]=insectionXY.y;
						
						// atan2(dx, dy) makes 0 point up with angles growing clockwise; negatives
						// are moved into 0..360.
						mAircraftXYA[2]=(float)Math.toDegrees(Math.atan2(distacX-mMapRealCentreX,distacY-mMapRealCentreY));
						if(mAircraftXYA[2]<0)
							mAircraftXYA[2]+=360;
						return true;
					}
				}
				
				return false;
		}
		// No boundary allocated means no pointer.
		return false;
	}
	
	
	public float[] GetAircraftXYA()
	{
		return mAircraftXYA;
	}
	
	public boolean drawAircraft()
	{
		return mDrawAircraft;
	}

	public boolean drawAircraftPointer()
	{
		return mDrawAircraftPointer;
	}

	private void InitMapPointer()
	{
        mPointerRadius=0.9f*mAircraftSize;
        // mPointerLength is negative, so the round head lies below the tip in pointer space, 2.25
        // aircraft sizes away.
        mPointerLength=0.9f*-mAircraftSize*2.5f;
	int step = 20;
	int startAngle = 90-step;
	int finishAngle = 290;
 // The arc from 70 to 290 degrees in 20-degree steps has 12 points, plus the tip gives 13. The
 // 140-degree gap around 0 degrees faces the tip, giving a teardrop.
 int bLength = 2+(finishAngle-startAngle)/step;
        
        
        //Pointer tip at the origin, round head centred at mPointerLength
        ArrayXY a=new ArrayXY(bLength);
        
		a.Set(0,0);
		
		for(int c=startAngle;c<=finishAngle;c+=step)
        {
			a.Set(mPointerRadius*Math.sin(Math.toRadians(c)),
				  mPointerLength+mPointerRadius*Math.cos(Math.toRadians(c)));
        }
        
		mPointerFill.Clear();
        
		//Filling
		int arrayLength=a.x.length;
        // Three floats per vertex, with the tip as the first vertex.
        float[] array = new float[3*arrayLength];

	int cntr;
		
        for(cntr=0;cntr < arrayLength;cntr++)
		{
         	mPointerFill.AddVertex(array,(float)a.x[cntr],(float)a.y[cntr]);
		}
        mPointerFill.MakeFloatBuffer(array);
        
        //outline
		a.IsLeftInside();
		a.TurnToLeft=true;
		a.CountInsidePoints(mPointerRadius/8.0f,mPointerRadius/8.0f);
		
		mPointerOutline.MakeLineLoopStrip(a.x,a.y,a.x1,a.y1);
	
	}

	public void DrawAircraftPointer(GL10 gl,int smoothness)
	{
		if(mDrawAircraftPointer&&(mAircraftXYA!=null))
		{
			gl.glPushMatrix();
			gl.glTranslatef(mAircraftXYA[0],mAircraftXYA[1], 0); 
			// Rotating by minus the heading turns the pointer clockwise, so the tip sits on the
			// edge and the head lies back toward the centre.
			gl.glRotatef(-mAircraftXYA[2], 0, 0, 1);
			 
			mPointerFill.DrawFan(gl,mPointerFillColor);

			mPointerOutline.DrawStrip(gl,mPointerOutlineColor);

			gl.glPopMatrix();
		}
	}

	public FloatRect GetPointerBoundaryForTapResponse() 
	{
		if(mAircraftXYA==null)
			return null;
		
		// Centre of the pointer head, back from the tip toward the map centre because
		// mPointerLength is negative. The tap rectangle is the square around it with half-side
		// mPointerRadius, and top gets the larger y.
		float px=(float) (mAircraftXYA[0]+mPointerLength*Math.sin(Math.toRadians(mAircraftXYA[2])));
		
		float py=(float) (mAircraftXYA[1]+mPointerLength*Math.cos(Math.toRadians(mAircraftXYA[2])));
		
		
		FloatRect r=new FloatRect();
		
		r.left=px-mPointerRadius;
		r.right=px+mPointerRadius;
		r.top=py+mPointerRadius;
		r.bottom=py-mPointerRadius;
		
		return r;
		
	}

	public void GetLatLonFromdX(double dGL_X,double dGL_Y,double[] latitudeLongitude)
	{
		double distance=Math.sqrt(dGL_X*dGL_X+dGL_Y*dGL_Y);
		
		
		 if(distance<dGL_X)
			 distance=dGL_X;
		 
		 // Offsets arrive in metres, and this bearing is clockwise from screen up. In rotated
		 // modes the map direction is added to make it a true bearing.
		 double bearing = Math.toDegrees(Math.atan2(dGL_X,dGL_Y));//position to aircraft bearing 
		
		 switch(getOrientation()) 
		 {
			 case NORTH_UP:
			 {
				 bearing=NavigationEngine.RepairCourse(bearing);
				 break;
			 }
		
			 case TRACK_UP:
			 case CRS_UP:
			 {			
				 bearing=NavigationEngine.RepairCourse(GetMapDirection()+bearing);
			 }
		 }
		  
		NavigationEngine.GetCoord2FromCoord1AndBearing(GetLatitude(),GetLongitude(),bearing,distance,latitudeLongitude);
	}
	
	
	public boolean GetMapCoordinatesFromGLCoordinates(float glX,float glY,double[] latitudeLongitude)
	{
		// Without any known position there is nothing to measure from.
		if(GetLatitude()==-1000000f)
			return false;
		
		 // Offsets are taken from the drawn centre, which is where GetLatitude/GetLongitude lie on
		 // screen.
		 double dGL_X=(glX-GetMapCentreX())*mScaleDiameterMetre/mScaleDiameterGL;
		 double dGL_Y=(glY-GetMapCentreY())*mScaleDiameterMetre/mScaleDiameterGL;//from map center to aircraft direct flight distance
	   
		 GetLatLonFromdX(dGL_X,dGL_Y,latitudeLongitude);
		 
		 return true;
	}

	public boolean setCoordToMapCentre(float latitude,float longitude) 
	{
		if(!isManual())
		{
			// setManual first stores the last good fix, which is overwritten just below.
			setManual(true);
		}
		
		mCenterLatitude=latitude;
		mCenterLongitude=longitude;
		
		if(GetLatitude()==-1000000f)
			return false;
		
		 double[] latitudeLongitude=new double[2];
		
		 // This offset equals the current centre shift. Moving the new centre by it puts the given
		 // coordinate at the real GL centre mMapRealCentreX/Y.
		 double dGL_X=-(mMapRealCentreX-GetMapCentreX())*mScaleDiameterMetre/mScaleDiameterGL;
		 double dGL_Y=-(mMapRealCentreY-GetMapCentreY())*mScaleDiameterMetre/mScaleDiameterGL;//from map center to aircraft direct flight distance

		 GetLatLonFromdX(dGL_X,dGL_Y,latitudeLongitude);
		 mCenterLatitude=(float) latitudeLongitude[0];
		 mCenterLongitude=(float) latitudeLongitude[1];
		 FIFRenderer.Render();
		 return true;
	}
	
}
