/*
 * Lays out and draws the ILS screen's instrument overlay in OpenGL coordinates that run from
 * -mMaxVisibleX to mMaxVisibleX and from -mMaxVisibleY to mMaxVisibleY. The constructor builds
 * every widget and seeds the label selections from the GPS defaults. OnSurfaceChanged first
 * computes the base rectangles and line width in InitBaseValues, then reads the user's label
 * choices from shared preferences, then places each widget for portrait (ratio <= 1) or landscape.
 * Draw renders all widgets each frame, but the value labels only once mLabelsCreated has been set
 * by a layout pass.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

public class MapScreenValuesILS {
	/**
	 * Area holding the value labels; portrait uses its top band, landscape its left strip across
	 * the full height.
	 */
	private FloatRect mValuesRect = new FloatRect();
	/**
	 * Only filled in portrait, where it spans from the TRK rect down to the screen bottom.
	 */
	private FloatRect mCompassRect = new FloatRect();
	/**
	 * Top and bottom come from the values rect, left and right from the compass centre, so the
	 * compass must be laid out before they are set.
	 */
	private FloatRect mTRKRect = new FloatRect();
	
	private float mMaxVisibleX, mMaxVisibleY; 
	private float mScreenRatio; 
	private NavigationEngine mNavEngine;					// v konstruktoru
	private Context mOwnerContext;							// v konstruktoru
	/**
	 * The frame line width is 0.003 of the half-diagonal, but never less than 1.1 pixels; e.g. 1.6
	 * x 1.0 gives sqrt(3.56)=1.887, so 0.00566.
	 */
	private float mScreenWidth, mScreenHeight, mScreenDiagonal, mframeLineWidth;
	private TouchEventEngine mTouchEngine;
	
	private OpenGLCompass mCompass;
	private OpenGLSelectedWPTLabel mRouteNextWPT;
	private OpenGLLabel mCRSLabel, mHDGLabel, mTRKLabel, mLabels[];
	private OpenGLMarkerBeacons mMarkers;
	private OpenGLAnalog mAltitude, mSpeed;
	private OpenGLVario mVario;
	private OpenGLBattery mBattery;
	private OpenGLMapLabel mTrial;
	private OpenGLLabelData mDats = new OpenGLLabelData();
    private boolean mIsPortrait;

	/**
	 * Portrait uses 3 rows of 2 columns, which is 6 labels, the same count as landscape, so one
	 * mLabels array of LABEL_NUM serves both orientations.
	 */
	private static final int LABEL_COLUMNS_P = 2, LABEL_LINES_P = 3, LABEL_LINES_L = 6;
    public static final int LABEL_NUM = LABEL_LINES_L;
    /**
     * Stays 0 until the first layout, so Draw and the setShowWhat loop in LoadWhatToDisplay touch
     * no labels before then.
     */
    private int mLabelsCreated = 0;
    /**
     * mCompassLabels holds the show-what codes for the CRS label [0] and the HDG label [1]; they
     * are zero until preferences are loaded.
     */
    private int[] mLabelsListL = new int[LABEL_LINES_L],
    		mLabelsListP = new int[LABEL_LINES_P*LABEL_COLUMNS_P], 
    		mCompassLabels = new int[2];
    public final static String mLabelPrefixL = "ScreenLabelValuesILS_L";
    public final static String mLabelPrefixP = "ScreenLabelValuesILS_P";
    
    /**
     * Landscape tables give one code per row from bottom to top; portrait tables give (left,
     * right) pairs per row, with the first pair on the bottom row. The GPS and baro landscape
     * tables are identical.
     */
    public static final int
    	DEF_LABELS_GPS_LANDSCAPE[] = {24, 11, 5, 53, 4, 15},
    	DEF_LABELS_BARO_LANDSCAPE[] = {24, 11, 5, 53, 4, 15},
    	DEF_LABELS_GPS_PORTRAIT[] = {
    		4, 53,
    		1, 11, 
    		0, 5},
    	DEF_LABELS_BARO_PORTRAIT[] = {
    		4, 53, 
    		29, 30, 
    		0, 5};
    
    
    public MapScreenValuesILS(NavigationEngine engine, Context ownerContext, TouchEventEngine touchEngine)
	{
		mNavEngine = engine;
		mOwnerContext = ownerContext;
		mTouchEngine = touchEngine;

		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
		mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
		mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
		mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
	    mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
	    mBattery = new OpenGLBattery();
	    mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
	    mTrial.LabelType = 2;
	    mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine, 1 );
	    mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2 );
	    mVario = new OpenGLVario(mNavEngine, mOwnerContext);
	    mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
	    mLabels = new OpenGLLabel[LABEL_LINES_L];
	    for(int i=0;i<LABEL_LINES_L;i++){
			mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.7f, mDats);
			// Both lists have LABEL_LINES_L entries, so one index fills them together.
			mLabelsListL[i] = DEF_LABELS_GPS_LANDSCAPE[i];
			mLabelsListP[i] = DEF_LABELS_GPS_PORTRAIT[i];
	    }
	}
	
    public void onSurfaceCreated(GL10 gl)
	{
		mRouteNextWPT.onSurfaceCreated(gl);
	}

	public void OnSurfaceChanged(GL10 gl, float screenRatio, float maxVisibleX, float maxVisibleY)
	{
		mScreenRatio = screenRatio;
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;
		// InitBaseValues must run first because it sets mIsPortrait, which picks the preference
		// prefix used by LoadWhatToDisplay.
		InitBaseValues();
		LoadWhatToDisplay();
		
		// Switched off before layout; only the landscape branch below lays these instruments out
		// again.
		mAltitude.mEnableDraw = false;
		mSpeed.mEnableDraw = false;
		mVario.mEnableDraw = false;
	    mCompass.mEnableROTBackground = false; 
		
		if( mIsPortrait )
	    {
	    	mCompass.mOrientationVertical = 2;
	    	mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0, true);
	    	
			// y sits 2.5 line widths below the TRK rect top and becomes the shared top edge of the
			// TRK, CRS and HDG labels.
			float y = mTRKRect.top - (float) mframeLineWidth * 2.5f;
			
			mTRKLabel.InitShapes(2, mframeLineWidth, mTRKRect.left, 
					mTRKRect.bottom, mTRKRect.right, y, 0, 0, 0 );
			
			// x is the right edge of the CRS/HDG column, 40% of the half-width in from the left;
			// with mMaxVisibleX=1 it is -0.6, and each label is 0.4/2.3=0.174 tall, with HDG
			// stacked under CRS.
			float x = (mMaxVisibleX / 2.5f) - mMaxVisibleX;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, -mMaxVisibleX,
					y-(mMaxVisibleX / 2.5f)/2.3f-(mframeLineWidth/2), x, y, 0, 0, 0);
			
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, -mMaxVisibleX, 
					y-(mMaxVisibleX / 2.5f)*2/2.3f+(mframeLineWidth/2), x, y-(mMaxVisibleX / 2.5f)/2.3f, 0, 0, 0);
			mRouteNextWPT.InitShapes(mTRKRect.right+mframeLineWidth*4, mCompass.GetTopOfGS(), mMaxVisibleX, y);
			
			// The markers square is centred between the CRS/HDG column and the TRK label; its side
			// H is limited by the horizontal gap (less 4 line widths) and by the room above the
			// compass rose.
			float StredX = (mTRKRect.left+x)/2;
			float H = Math.min(mTRKRect.left - x - mframeLineWidth*4, y - 
					mCompass.GetMaxTopRoseDrawing() ) ;
			mMarkers.InitShapes(mframeLineWidth, StredX-H/2, y-H, StredX+H/2, y);
			
			mBattery.InitShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX+mMaxVisibleX/3,
					-mMaxVisibleY+(mMaxVisibleX/3)/3
					);

			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mCompass.GetTopOfGS());
			
			// Two columns split the values rect at half its width, and three equal rows start at
			// its bottom; neighbouring cells overlap by half a line width so their frames share
			// edges.
			float absValuesL =  (mValuesRect.right - mValuesRect.left)/2f, 
					labelHeight = (mValuesRect.top - mValuesRect.bottom)/LABEL_LINES_P;
			for(int i=0,ii=0; i<LABEL_LINES_P; i++,ii+=2){
				mLabels[ii+0].InitShapes(mLabelsListP[ii+0], mframeLineWidth,
						-mMaxVisibleX, mValuesRect.bottom + i*labelHeight - mframeLineWidth/2,
						-mMaxVisibleX+absValuesL + mframeLineWidth/2,
						mValuesRect.bottom + (i+1)*labelHeight + mframeLineWidth/2,
						0, 0, 0);
				mLabels[ii+1].InitShapes(mLabelsListP[ii+1], mframeLineWidth,
						-mMaxVisibleX+absValuesL - mframeLineWidth/2,
						mValuesRect.bottom + i*labelHeight - mframeLineWidth/2,
						mMaxVisibleX, mValuesRect.bottom + (i+1)*labelHeight + mframeLineWidth/2,
						0, 0, 0);
			}
			mLabelsCreated = LABEL_LINES_L; 
	    }
	    else
	    {
			
			// slip is mMaxVisibleX/8 and y is mMaxVisibleY/3.5; the compass fills from y past the
			// values strip to mMaxVisibleY/6 short of the right edge.
			float alphaRatio = 4f, betaRatio = 3.5f;
			float slip = mMaxVisibleX/alphaRatio/2f, y = mMaxVisibleY/betaRatio, 
					leftRatio = (mValuesRect.right - mValuesRect.left); 
			mCompass.mOrientationHorizontal = 0;
			mCompass.mOrientationVertical = 0;
			mCompass.OnSurfaceChanged(-mMaxVisibleX + leftRatio + y, mMaxVisibleX - mMaxVisibleY/6,
					mMaxVisibleY-slip, -mMaxVisibleY, 0, true);
			
			// The right edge of the landscape value labels keeps a gap of y to the left of the
			// compass drawing.
			float x1 = mCompass.GetMaxLeftDrawing() - y;
			float l = mCompass.GetCompassCenterX() - slip;
			mTRKLabel.InitShapes(2, mframeLineWidth, l, 
					mMaxVisibleY-slip, 
					mCompass.GetCompassCenterX() + slip, mMaxVisibleY, 
					0, 0, 0);
			
			// slip is reused here as half the CRS/HDG width, so it must only be reassigned after
			// the TRK label has used its first value.
			float x =  mMaxVisibleX / 5.2f;
			slip =  x/2f;
			float y2 = mMaxVisibleY - slip*2 + mframeLineWidth*2.5f;
			float left = mCompass.GetMaxLeftDrawing() + mframeLineWidth*2.5f - y;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, 
					left, mMaxVisibleY-slip-mframeLineWidth/2, left+x, mMaxVisibleY, 
					0, 0, 0);
			
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, 
					left, y2, left+x, mMaxVisibleY-slip+mframeLineWidth/2, 
					0, 0, 0);
			
			// The waypoint label starts a quarter of mMaxVisibleX to the right of the TRK label's
			// left edge; its bottom comes from ScreenRatioHelper.
			float wptLeft = mMaxVisibleX/alphaRatio + l;
			float y3 = ScreenRatioHelper.calculateBottom(
					wptLeft+mframeLineWidth*4,
					mCompass.GetTopOfGS(), 
					mMaxVisibleX, mMaxVisibleY, betaRatio);
			mRouteNextWPT.InitShapes(wptLeft+mframeLineWidth*4,
					y3,
					mMaxVisibleX, mMaxVisibleY);
			
			
			float StredX = (l + (left+x)) / 2;
			// H takes the smaller of the gap between the CRS/HDG column and the TRK label and the
			// height above y3, so the markers stay out of both.
			float H = Math.min(l - (left+x) - mframeLineWidth*4, mMaxVisibleY - y3);
			mMarkers.InitShapes(mframeLineWidth, StredX-H/2, mMaxVisibleY-H, StredX+H/2, mMaxVisibleY);
			
			// Six equal rows fill the full height from the bottom; with mMaxVisibleY=1 each is 1/3
			// tall. Only row 0 gets a non-zero last argument, 0.3 of a row above its bottom edge.
			float x2, x3, absValuesL = mMaxVisibleY*2, 
					labelHeight = absValuesL/(LABEL_LINES_L);
			for(int i=0; i<LABEL_LINES_L; i++){
				x3 = (i==0) ? 
						(-mMaxVisibleY + labelHeight*i - mframeLineWidth/2) + labelHeight*0.3f : 0;
				mLabels[i].InitShapes(mLabelsListL[i], mframeLineWidth,
						-mMaxVisibleX, -mMaxVisibleY + labelHeight*i - mframeLineWidth/2,
						x1, -mMaxVisibleY + labelHeight*(i+1) + mframeLineWidth/2,
						0, 0, x3);
			}
			mLabelsCreated = LABEL_LINES_L;
			
			// y3 is reused as the battery width, mMaxVisibleX/5, and the battery sits at the
			// bottom aligned with the CRS label's left edge.
			y3 = mMaxVisibleX/5; 
			mBattery.InitShapes(left, -mMaxVisibleY, y3+left,
					-mMaxVisibleY+(y3)/3
					);
			
			mTrial.InitTrialShapes(-mMaxVisibleX*0.65f, mMaxVisibleX*0.65f, 0);
			
			// The speed tape's half-height is the smaller of the distance from the compass centre
			// down to the battery top and up to the HDG label bottom (y2), less 2 line widths, so
			// it clears both.
			x2 = (-mMaxVisibleY+(y3)/3);
			x3 = (y2-mCompass.GetCenterY());
			y3 = (mCompass.GetCenterY() - x2 < x3) ? mCompass.GetCenterY() - x2 - mframeLineWidth*2: 
				x3 - mframeLineWidth*2;
			mSpeed.OnSurfaceChanged(left, mCompass.GetMaxLeftDrawing()+mCompass.GetDelkaVnejsiCary()/2,
					mCompass.GetCenterY()+y3,
					mCompass.GetCenterY()-y3,
					mCompass.GetLineWidth());
			
			x2 = mMaxVisibleX;
			// With vertical speed shown, the altitude strip takes three quarters of the space
			// right of the compass and the vario takes the last quarter, whose width is x3.
			if(AltitudeEngine.displayVSAtAltitudeStrip()){
				y3 = x2-((x2-mCompass.GetMaxRightDrawing())/4);
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), y3,
						mCompass.GetTopOfGS()+mCompass.GetLineWidth()*1.5f, 
						mCompass.GetBottomOfGS()-mCompass.GetLineWidth()*1.5f,
						mCompass.GetLineWidth());
				x3 = x2 - y3;
				mVario.OnSurfaceChanged(mAltitude.GetRight(), x2,
						mCompass.GetTopOfGS()-x3, mCompass.GetBottomOfGS()+x3,
						mCompass.GetLineWidth());
				
			}else{
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), x2, 
						mCompass.GetTopOfGS()+mCompass.GetLineWidth()*1.5f, 
						mCompass.GetBottomOfGS()-mCompass.GetLineWidth()*1.5f,
						mCompass.GetLineWidth());
			}
			
	    }
	}
	
	/**
	 * The landscape branch always passes the GPS landscape defaults; both landscape tables hold
	 * the same values.
	 */
	public void LoadWhatToDisplay() {
    	SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mOwnerContext);
    	if(mIsPortrait){
    		ScreenCustomize.LoadWhatToDisplay(prefs, MapScreenValuesILS.mLabelPrefixP, 
    				MapScreenValuesILS.DEF_LABELS_GPS_PORTRAIT, mLabelsListP, mCompassLabels);
    		// Bounded by mLabelsCreated, so on the first OnSurfaceChanged call this only fills the
    		// lists, and InitShapes then applies them.
    		for(int i=0; i<mLabelsCreated; i++)mLabels[i].setShowWhat(mLabelsListP[i]);
    	}else{
    		ScreenCustomize.LoadWhatToDisplay(prefs, MapScreenValuesILS.mLabelPrefixL,
    				MapScreenValuesILS.DEF_LABELS_GPS_LANDSCAPE, mLabelsListL, mCompassLabels);
    		for(int i=0; i<mLabelsCreated; i++)mLabels[i].setShowWhat(mLabelsListL[i]);
    	}
	}
	
	private void InitBaseValues()
	{
		// Its screen type picks how much room the values area takes in each orientation.
		ScreenRatioHelper sr = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
		
		mScreenWidth = mMaxVisibleX * 2;
		mScreenHeight = mMaxVisibleY * 2;
	
		mScreenDiagonal =  (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
	    mframeLineWidth = mScreenDiagonal * 0.003f;
	    // FIFRenderer.PixelToGL(1) gives the GL size of one pixel, which sets the floor for the
	    // line width.
	    if( FIFRenderer.PixelToGL(1) * 1.1f > mframeLineWidth)mframeLineWidth = FIFRenderer.PixelToGL(1) * 1.1f;
	    
	    // portrait nebo landscape
	    if(mScreenRatio<=1){
	    	mIsPortrait = true;
		    // VALUES rect
			mValuesRect.left = -mMaxVisibleX;
			mValuesRect.right = mMaxVisibleX;
			mValuesRect.top = mMaxVisibleY;
			switch(sr.getScreenType()) {
			case 1:
				// Type 1 lays the compass out over the whole screen first just to measure its top,
				// then sets the values bottom maxX/2.2/2.2 above it; types 2 and default give the
				// values area the top 50% or 45% of the height.
				mCompass.mOrientationVertical = 2;
		    	mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, mMaxVisibleY, -mMaxVisibleY, 0, false);
		    	float x = mMaxVisibleX/2.2f/2.2f;
		    	mValuesRect.bottom = mCompass.GetMaxTopDrawing() + x;
		    	break;
			case 2:
				mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.5f;break;
			default:
	            mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.45f;
				break;
			}
			
			float x1 = mMaxVisibleX / 2.2f;
			mTRKRect.top = mValuesRect.bottom; 
			mTRKRect.bottom = mTRKRect.top - x1/2.2f;
			// Compass rect
			mCompassRect.left = -mMaxVisibleX;
			mCompassRect.right = mMaxVisibleX;
			mCompassRect.top = mTRKRect.bottom;
			mCompassRect.bottom = -mMaxVisibleY;

			// The compass is laid out again inside the final compass rect, so the TRK rect can be
			// centred on its centre.
			mCompass.mOrientationVertical = 0;
	    	mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0, false);
			
			mTRKRect.left = -x1/2 + mCompass.GetCompassCenterX();
			mTRKRect.right = +x1/2 + mCompass.GetCompassCenterX();

	    	// Landscape setup below is skipped; in landscape mCompassRect and mTRKRect keep
	    	// whatever values they had.
	    	return;
	    }
	    else mIsPortrait = false;
	    // ********** LANDSCAPE *****************************
	    // VALUES rect
		mValuesRect.left = -mMaxVisibleX;
		mValuesRect.top = mMaxVisibleY;
		mValuesRect.bottom = -mMaxVisibleY;
		// The landscape values strip is 0.45, 0.5 or 0.6 of mMaxVisibleX wide, depending on screen
		// type.
		switch(sr.getScreenType()) {
			case 1:
				mValuesRect.right = mValuesRect.left + mMaxVisibleX*0.45f;
				break;
			case 2:
				mValuesRect.right = mValuesRect.left + mMaxVisibleX*0.5f;
				break;
			default:
				mValuesRect.right = mValuesRect.left + mMaxVisibleX*0.6f;
				break;
		}
	}
	
	
	public void Draw(GL10 gl) {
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
		
        for(int i=0; i<mLabelsCreated; i++)mLabels[i].DrawFrame(gl);
		// The trial label shows only after the licence's trial GPS refresh count passes 60.
		if(FIFLicence.TrialGPSRefreshCount > 60)mTrial.DrawLabel(gl);
	}

	/**
	 * Only recomputes rectangles, line width and orientation; widget positions and label choices
	 * change only on the next OnSurfaceChanged.
	 */
	public void ReloadAll() {
		InitBaseValues();		
	}
	
	
	public void NewLocation() {
		
	}

	public void NextWPTChanged() {
		// Sets the flag that tells the waypoint label to rebuild its text.
		mRouteNextWPT.mRefreshTextLabel = true;
	}
	
	/**
	 * Picks the default table from barometer availability; the two landscape tables are equal,
	 * while the portrait ones differ in the middle row.
	 */
	public static int[] getDefaultLabelListLandscape() {
		return getDefaultLabelListLandscape(AltitudeEngine.IsBaroAvailable());
	}
	public static int[] getDefaultLabelListLandscape(boolean isBaroAvailable) {
		return isBaroAvailable ?
				DEF_LABELS_BARO_LANDSCAPE : 
					DEF_LABELS_GPS_LANDSCAPE;
	}
	
	public static int[] getDefaultLabelListPortrait() {
		return getDefaultLabelListPortrait(AltitudeEngine.IsBaroAvailable());
	}
	public static int[] getDefaultLabelListPortrait(boolean isBaroAvailable) {
		return isBaroAvailable ?
				DEF_LABELS_BARO_PORTRAIT : 
					DEF_LABELS_GPS_PORTRAIT;
	}
}
