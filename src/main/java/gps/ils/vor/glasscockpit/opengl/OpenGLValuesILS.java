/*
 * Lays out and draws the instrument overlay of the ILS screen: a compass, track, course and
 * heading labels, marker beacons, a next-waypoint label, a battery, a trial label and six
 * configurable value labels, plus speed and altitude strips with an optional vario in landscape.
 * The constructor builds all widgets once. OnSurfaceChanged stores the visible extents, derives
 * line width and orientation, loads label choices from shared preferences, and positions every
 * widget from the compass geometry. Draw then renders them, but draws value labels only up to
 * mLabelsCreated, which stays 0 until the first surface change.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.FIFRenderer;
import gps.ils.vor.glasscockpit.activities.CustomizeScreen;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLValuesILS {

	private static final int LABEL_LINES_L = 6;
	private static final int LABEL_COLUMNS_P = 2; 
	private static final int LABEL_LINES_P = 3; 
	/**
	 * Six slots suit both layouts: six stacked lines in landscape and two columns of three lines
	 * in portrait, so one array of labels serves either orientation.
	 */
	public static final int LABEL_NUM = LABEL_LINES_L;
	public static final String mLabelPrefixL="ScreenLabelValuesILS_L";
	public static final String mLabelPrefixP="ScreenLabelValuesILS_P";
	private boolean mIsPortrait;	
	private float mScreenRatio;
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	private float mScreenDiagonal;
	private float mframeLineWidth;
	/**
	 * Default choice for each slot index. The constructor copies it into the working list, and
	 * LoadWhatToDisplay passes it to CustomizeScreen as the fallback for that orientation.
	 */
	public static final int mLabelsListDefaultL[]= {5, 11, 38, 15, 53, 4};
	public static final int mLabelsListDefaultP[]= {11, 5, 1, 26, 0, 4};
		
	private int mLabelsListL[]=new int[LABEL_NUM];
	private int mLabelsListP[]=new int[LABEL_NUM];
	/**
	 * Filled by CustomizeScreen.LoadWhatToDisplay. Entry 0 is handed to the course label and entry
	 * 1 to the heading label as their display choice.
	 */
	private int mCompassLabels[]=new int[2];
	/**
	 * Zero until OnSurfaceChanged has given the value labels their shapes, so Draw and the
	 * mShowWhat update skip them before that.
	 */
	private int mLabelsCreated=0;
	private TouchEventEngine mTouchEngine;
	private Context mOwnerContext;
	private OpenGLLabel mTRKLabel;
	private OpenGLLabel mHDGLabel;
	private OpenGLLabel mCRSLabel;
	private OpenGLBattery mBattery;
	private OpenGLMapLabel mTrial;
	private OpenGLAnalog mAltitude;
	private OpenGLAnalog mSpeed;
	private OpenGLVario mVario;
	private OpenGLCompass mCompass;
	private OpenGLSelectedWPTLabel mRouteNextWPT;
	private OpenGLMarkerBeacons mMarkers;
	/**
	 * One shared data object is handed to the track, heading, course and every value label.
	 */
	private OpenGLLabelData mDats;
	private NavigationEngine mNavEngine;
	private OpenGLLabel mLabels[];
	
	public OpenGLValuesILS(NavigationEngine pNav, Context pOwner, TouchEventEngine pTouch)
	{
		mDats=new OpenGLLabelData();
		mNavEngine=pNav;
		mOwnerContext=pOwner;
		mTouchEngine=pTouch;
		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
		mTRKLabel=new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
		mHDGLabel=new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
		mCRSLabel=new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
		mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		mBattery = new OpenGLBattery();
		mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mTrial.LabelType=2;
		mAltitude =new OpenGLAnalog(mOwnerContext, mTouchEngine, 1);
		mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2);
		mVario = new OpenGLVario(mNavEngine, mOwnerContext);
		mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
		mLabels = new OpenGLLabel [LABEL_NUM];
		for (int i=0; i<LABEL_NUM; i++)
		{
			mLabels[i]=new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.7f, mDats);
			mLabelsListL[i]=mLabelsListDefaultL[i];
			mLabelsListP[i]=mLabelsListDefaultP[i];
		}
	}
	/**
	 * Line width is 0.3% of the screen diagonal, with a floor of 1.1 pixels. Example: extents 1.0
	 * and 0.5 give a diagonal of about 1.118 and a width of about 0.0034; if one pixel is 0.004 GL
	 * units, the floor raises it to 0.0044. A ratio of exactly 1 counts as portrait.
	 */
	private void InitBaseValues()
	{
		mScreenDiagonal = (float) Math.sqrt( mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
		mframeLineWidth=mScreenDiagonal*0.003f;
		if (FIFRenderer.PixelToGL(1)*1.1f > mframeLineWidth)
			mframeLineWidth=FIFRenderer.PixelToGL(1)*1.1f;
		if ( mScreenRatio <= 1.0f)
			mIsPortrait = true;
		else
			mIsPortrait = false;
	}	
	
	public void Draw(GL10 gl)
	{
		mRouteNextWPT.DrawText(gl);
		mCompass.Draw(gl, 1);
		mVario.Draw(gl);
		mAltitude.Draw(gl);
		mSpeed.Draw(gl);
		mTRKLabel.DrawFrame(gl);
		mHDGLabel.DrawFrame(gl);
		mCRSLabel.DrawFrame(gl);
		mMarkers.Draw(gl, 1);

		mBattery.DrawBattery(gl, 1);
		for (int i=0; i<mLabelsCreated; i++)
			mLabels[i].DrawFrame(gl);
		// The trial label appears only once FIFLicence.TrialGPSRefreshCount passes 60.
		if (FIFLicence.TrialGPSRefreshCount>60 )			
			mTrial.DrawLabel(gl);
	}
	
	/**
	 * Depends on mIsPortrait from InitBaseValues; before the first surface change the field is
	 * still false, so the landscape set is used. On that first call mLabelsCreated is still 0, so
	 * no mShowWhat is set here, and OnSurfaceChanged instead passes the list values straight to
	 * InitShapes.
	 */
	public void LoadWhatToDisplay()
	{		
		SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait)
		{
			CustomizeScreen.LoadWhatToDisplay(preferences, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
			for (int i=0; i<mLabelsCreated; i++)
				mLabels[i].mShowWhat=mLabelsListP[i];
		}
		else
		{
			CustomizeScreen.LoadWhatToDisplay(preferences, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels);
			for (int i=0; i<mLabelsCreated; i++)
				mLabels[i].mShowWhat=mLabelsListL[i];
		}
	}

	public void NextWPTChanged()
	{
		// Only raises the flag; the waypoint label itself acts on it.
		mRouteNextWPT.mRefreshTextLabel = true;
	}
	
	public void onSurfaceCreated(GL10 gl)
	{
		mRouteNextWPT.onSurfaceCreated(gl);
	}	
	
	public void NewLocation()
	{
	}	
	
	public void OnSurfaceChanged(GL10 gl, float pRatio, float pMaxVisibleX, float pMaxVisibleY)
	{
		mScreenRatio = pRatio;
		mMaxVisibleX=pMaxVisibleX;
		mMaxVisibleY=pMaxVisibleY;	
		InitBaseValues();
		LoadWhatToDisplay();
		
		// The strips are switched off up front. The portrait branch never configures the altitude,
		// speed or vario widgets.
		mAltitude.mEnableDraw=false;
		mSpeed.mEnableDraw=false;
		mVario.mEnableDraw=false;
		mCompass.mEnableROTBackground=false;
		if (mIsPortrait)
		{
			mCompass.mOrientationVertical=2;
			mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, mMaxVisibleY, -mMaxVisibleY, 0, true);
			// Half of the visible width divided by 3.6. Example: mMaxVisibleX 0.5 gives a width of
			// 1.0, then 0.278, then a half of 0.139. The labels' base line, top, sits that far
			// above the compass.
			float squareWidth = (mMaxVisibleX * 2 / 3.6f)/2;
			float top = mCompass.GetMaxTopDrawing()+squareWidth;
			float left = mCompass.GetCompassCenterX()-squareWidth;
			float right = mCompass.GetCompassCenterX()+squareWidth;
			
			//Track label above the compass center
			mTRKLabel.InitShapes(2, mframeLineWidth, left, top-squareWidth, right, top-mframeLineWidth*2.5f, 0, 0, 0);

			//Course and heading labels at the left edge
			float labelWidth = mMaxVisibleX*2/4.8f;
			// Course takes the upper half and heading the lower half of a block one label width
			// tall below top. Example: a width of 1.0 gives a block of 0.208 and halves of 0.104.
			float labelHalf = labelWidth/2;
			float labelRight = -mMaxVisibleX+labelWidth;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, -mMaxVisibleX, top-labelHalf-mframeLineWidth/2, labelRight, top-mframeLineWidth*2.5f, 0, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, -mMaxVisibleX, top-labelHalf*2+mframeLineWidth*2.5f, labelRight, top-labelHalf+mframeLineWidth/2, 0, 0, 0);
			
			//Marker beacons between the course labels and the track label
			float markersTop = top-2.5f*mframeLineWidth;
			float markersCenterX = (left+labelRight)/2;
			// The marker square takes the smaller of two sizes: the gap between the course labels
			// and the track label less four line widths, or the height from markersTop down to the
			// compass top.
			float markersSize = Math.min(left-labelRight-mframeLineWidth*4, markersTop-mCompass.GetMaxTopDrawing());
			mMarkers.InitShapes(mframeLineWidth, markersCenterX-markersSize/2, markersTop-markersSize, markersCenterX+markersSize/2, markersTop);
			
			// The waypoint label sits right of the track label, vertically between the track
			// label's bottom and the glideslope top.
			mRouteNextWPT.InitShapes(right+mframeLineWidth*4, (top-squareWidth+mCompass.GetTopOfGS())/2, mMaxVisibleX, top-mframeLineWidth);
			
			//Value labels above the compass, two per row
			float columnWidth = mMaxVisibleX*2/LABEL_COLUMNS_P;
			// The rows fill the space from top to the screen top. Example: mMaxVisibleY 1.0 and
			// top 0.4 give rows 0.2 tall. Slot i*2 is the left column and i*2+1 the right; each
			// frame is padded by half a line width so neighbours share borders.
			float rowHeight = (mMaxVisibleY-top)/LABEL_LINES_P;
			for (int i=0; i<LABEL_LINES_P; i++)
			{
				float rowBottom = i*rowHeight+top;
				float rowTop = (i+1)*rowHeight+top;
				mLabels[i*2+0].InitShapes(mLabelsListP[i*2+0]  , mframeLineWidth, -mMaxVisibleX, 
						rowBottom-mframeLineWidth/2, 
						-mMaxVisibleX+columnWidth+mframeLineWidth/2, rowTop+mframeLineWidth/2, 0, 0, 0);
				mLabels[i*2+1].InitShapes(mLabelsListP[i*2+1] , mframeLineWidth, -mMaxVisibleX+columnWidth-mframeLineWidth/2, 
						rowBottom-mframeLineWidth/2, 
						mMaxVisibleX, rowTop+mframeLineWidth/2, 0, 0, 0);
			}
			
			mLabelsCreated=LABEL_NUM;
			
			//logo
			float batteryX=mMaxVisibleX/2.2f;
			float batteryY=mMaxVisibleY;
			// The battery sits at the bottom-left, mMaxVisibleX/2.2 wide and one third of that
			// tall.
			mBattery.InitShapes(-mMaxVisibleX, -batteryY, -mMaxVisibleX+batteryX, -batteryY+batteryX/3);
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mCompass.GetTopOfGS());
			
		}
		else
		{
			float labelWidth2 = (mMaxVisibleX/4);
			float trkHalfWidth = labelWidth2/2;
			float columnWidth = mMaxVisibleY/3.5f;
			
			mCompass.mOrientationHorizontal=4;
			// The compass leaves mMaxVisibleY/6 free at the right and is lowered by half a
			// track-label width to make room for the track label above it.
			mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX-mMaxVisibleY/6, mMaxVisibleY-trkHalfWidth, -mMaxVisibleY, 0, true);
			
			float labelsRight = mCompass.GetMaxLeftDrawing()-columnWidth;
			float trkLeft = mCompass.GetCompassCenterX()-trkHalfWidth;
			mTRKLabel.InitShapes(2, mframeLineWidth, trkLeft, mMaxVisibleY-trkHalfWidth, mCompass.GetCompassCenterX()+trkHalfWidth, mMaxVisibleY, 0, 0, 0);

			float labelHeight=mMaxVisibleX/5.2f;
			float labelHalf=labelHeight/2;
			float hdgBottom = mMaxVisibleY-labelHalf*2+mframeLineWidth*2.5f;
			//Course and heading labels in the column left of the compass
			float left = mCompass.GetMaxLeftDrawing()+2.5f*mframeLineWidth-columnWidth;
			float right = labelHeight+left;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, left, mMaxVisibleY-labelHalf-mframeLineWidth/2, right, mMaxVisibleY, 0, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, left, hdgBottom, right, mMaxVisibleY-labelHalf+mframeLineWidth/2, 0, 0, 0);

			//Marker beacons between the course labels and the track label
			float markersCenterX = (trkLeft+right)/2;
			float markersSize = Math.min(trkLeft-right-mframeLineWidth*4, mMaxVisibleY-mCompass.GetMaxTopRoseDrawing());
			mMarkers.InitShapes(mframeLineWidth, markersCenterX-markersSize/2, mMaxVisibleY-markersSize, markersCenterX+markersSize/2, mMaxVisibleY);
			
			//Value labels stacked at the left edge
			float labelSize = mMaxVisibleY*2/LABEL_LINES_L;
			for (int i=0; i<LABEL_LINES_L; i++)
			{
				float labelsOffset=0;
				// Only the bottom label gets a nonzero last argument: its own bottom edge plus 30%
				// of the label height.
				if (i==0)
					labelsOffset = -mMaxVisibleY+i*labelSize-mframeLineWidth/2 + labelSize*0.3f;
				mLabels[i].InitShapes(mLabelsListL[i]  , mframeLineWidth, -mMaxVisibleX, 
						-mMaxVisibleY+i*labelSize-mframeLineWidth/2, 
						labelsRight, -mMaxVisibleY+(i+1)*labelSize+mframeLineWidth/2,
						0, 0, labelsOffset);
			}
			
			mLabelsCreated=LABEL_NUM;

			mRouteNextWPT.InitShapes(trkLeft+labelWidth2+mframeLineWidth*4, mCompass.GetTopOfGS(), mMaxVisibleX, mMaxVisibleY);
			
			//logo
			float batteryX=mMaxVisibleX/5f;
			float batteryTop=-mMaxVisibleY+batteryX/3;
			mBattery.InitShapes(left, -mMaxVisibleY, batteryX+left, batteryTop);
			mTrial.InitTrialShapes(-mMaxVisibleX*0.65f, mMaxVisibleX*0.65f, 0);
			
			//Speed strip fits between the battery and the heading label
			float distToBottom = mCompass.GetCenterY()-batteryTop;
			float distToTop = hdgBottom-mCompass.GetCenterY();
			float speedHalfHeight;
			if (distToBottom < distToTop)
				speedHalfHeight = distToBottom-mframeLineWidth*2;
			else
				speedHalfHeight = distToTop-mframeLineWidth*2;
		
			mSpeed.OnSurfaceChanged(left, 
					mCompass.GetMaxLeftDrawing()+mCompass.GetDelkaVnejsiCary()/2, mCompass.GetCenterY()+speedHalfHeight, 
					mCompass.GetCenterY()-speedHalfHeight, mCompass.GetLineWidth());
			
			float altitudeRight=mMaxVisibleX;
			// With vertical speed shown, the altitude strip takes three quarters of the width
			// right of the compass and the vario takes the rest. Example: mMaxVisibleX 1.0 and a
			// compass right edge of 0.6 give altitudeRight 0.9, and the vario reaches 0.1 beyond
			// both glideslope ends.
			if (AltitudeEngine.displayVSAtAltitudeStrip())
			{
				altitudeRight = altitudeRight - (altitudeRight-mCompass.GetMaxRightDrawing())/4;
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), altitudeRight, mCompass.GetTopOfGS()+1.5f*mCompass.GetLineWidth(),
						mCompass.GetBottomOfGS()-1.5f*mCompass.GetLineWidth(), mCompass.GetLineWidth());
				mVario.OnSurfaceChanged(mAltitude.GetRight(), mMaxVisibleX, mCompass.GetTopOfGS()-(mMaxVisibleX-altitudeRight),
						mCompass.GetBottomOfGS()+(mMaxVisibleX-altitudeRight), mCompass.GetLineWidth());
			}
			else
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), altitudeRight, mCompass.GetTopOfGS()+1.5f*mCompass.GetLineWidth(),
						mCompass.GetBottomOfGS()-1.5f*mCompass.GetLineWidth(), mCompass.GetLineWidth());
		}
		
	}

	/**
	 * Recomputes only the line width and orientation from the stored extents. Widget shapes and
	 * label choices stay as the last OnSurfaceChanged left them.
	 */
	public void ReloadAll()
	{
		InitBaseValues();
	}

}
