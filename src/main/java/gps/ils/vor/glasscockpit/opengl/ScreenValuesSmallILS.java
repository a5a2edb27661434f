/*
 * Lays out and draws an ILS-style instrument screen made of a compass, analog altitude and speed
 * strips, a vario, marker beacons, a battery gauge, next-waypoint text, three labels around the
 * compass and a two-column, five-row grid of configurable value labels. OnSurfaceChanged stores
 * the visible GL extents and calls InitBaseValues, which splits the screen into value, compass and
 * TRK rectangles for portrait or landscape. It then loads the label choices from shared
 * preferences and places every instrument relative to metrics read back from the compass. Draw
 * renders everything each frame, but grid labels appear only once a surface change has set
 * mLabelsCreated. Portrait and landscape label choices are stored separately under the two
 * preference prefixes.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ScreenValuesSmallILS
{
    // pet radku a 2 sloupce
	private final static int LABEL_COLUMNS = 2;
    /**
     * The grid holds ten slots filled row by row: slot 2*i is the left cell of row i and slot
     * 2*i+1 is the right cell.
     */
    private final static int LABEL_LINES = 5;
    public static final int LABEL_NUM = LABEL_COLUMNS * LABEL_LINES;

    private Context mOwnerContext;
    private NavigationEngine mNavEngine;
    private TouchEventEngine mTouchEngine;

    private FloatRect mValuesRect;
    private FloatRect mCompassRect;
    private FloatRect mTRKRect;

    public OpenGLCompass mCompass;
    private OpenGLAnalog mAltitude;
    private OpenGLAnalog mSpeed;
    private OpenGLVario mVario;
    private OpenGLMarkerBeacons mMarkers;
    private OpenGLLabel [] mLabels;
    /**
     * Recomputed on every OnSurfaceChanged and set when any grid cell shows a label type that
     * OpenGLLabel.isFisType accepts.
     */
    private boolean isFisDisplayed;

    /**
     * Filled by ScreenCustomize.loadWhatToDisplay. In portrait, entry 0 types the CRS label and
     * entry 1 types the HDG label; landscape swaps them.
     */
    private int [] mCompassLabels;
    private OpenGLLabel mTRKLabel, mHDGLabel, mCRSLabel;
    private OpenGLBattery mBattery;
    private OpenGLSelectedWptsLabel mRouteNextWPT;
    private OpenGLMapLabel mTrial;

    private float topScreenPadding;
    private float leftScreenPadding;
    private float rightScreenPadding;

    /**
     * These are half-extents: the screen spans -mMaxVisibleX to mMaxVisibleX, so its full width is
     * twice this value.
     */
    private float mMaxVisibleX;   // v GL jednotkach
    private float mMaxVisibleY;   // v GL jednotkach
    private float mScreenWidth;
    private float mScreenHeight;
    private float mScreenDiagonal;
    /**
     * A value at or below 1.0 selects the portrait layout in InitBaseValues.
     */
    private float mScreenRatio;
    private float mframeLineWidth;

    /**
     * Zero until the first OnSurfaceChanged. Until then Draw and LoadWhatToDisplay leave the grid
     * labels alone, because they have no shapes yet.
     */
    private int mLabelsCreated;
    /**
     * Label type ids, one per grid slot, kept for each orientation. Separate lists let a rotation
     * restore that orientation's own choices.
     */
    private int [] mLabelsListL;
    private int [] mLabelsListP;
    /**
     * A single data instance shared by every label created here.
     */
    private OpenGLLabelData mData;

    private boolean mIsPortrait;

    public final static String mLabelPrefixL = "ScreenLabelValuesSmallILS_L";
    public final static String mLabelPrefixP = "ScreenLabelValuesSmallILS_P";

    /**
     * Default type id for each grid slot. The baro variants differ from the GPS ones only in the
     * first two landscape slots and in the first portrait slot.
     */
    public static final int [] DEF_LABELS_GPS_LANDSCAPE = { 1, 11, 0, 5, 15, 80, 50, 63, 4, 53};
    public static final int [] DEF_LABELS_BARO_LANDSCAPE = { 29, 30, 0, 5, 15, 80, 50, 63, 4, 53};

    public static final int [] DEF_LABELS_GPS_PORTRAIT = { 6, 11, 24, 5, 15, 80, 50, 63, 4, 53};
    public static final int [] DEF_LABELS_BARO_PORTRAIT = { 32, 11, 24, 5, 15, 80, 50, 63, 4, 53};

    /**
     * Builds the instruments only. Sizes and positions stay unset until OnSurfaceChanged provides
     * the screen extents.
     */
    public ScreenValuesSmallILS(NavigationEngine navigationEngine, Context owner, TouchEventEngine touchEngine)
    {
        mValuesRect = new FloatRect();
        mCompassRect = new FloatRect();
        mTRKRect = new FloatRect();

        mLabelsCreated = 0;

        mLabelsListL = new int [LABEL_NUM];
        mLabelsListP = new int [LABEL_NUM];

        mCompassLabels = new int [2];

        mData = new OpenGLLabelData();
        isFisDisplayed = false;

        mNavEngine = navigationEngine;
        mOwnerContext = owner;
        mTouchEngine = touchEngine;

        mRouteNextWPT = new OpenGLSelectedWptsLabel(mOwnerContext, mTouchEngine);
        mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mData);
        mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mData);
        mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mData);
        mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
        mBattery = new OpenGLBattery();
        mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
        mTrial.LabelType = 2;
        mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine, 1);
        mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2);
        mVario = new OpenGLVario(mNavEngine, mOwnerContext);

        mMarkers = new OpenGLMarkerBeacons(navigationEngine, mOwnerContext);

        mLabels = new OpenGLLabel[LABEL_NUM];
        for(int i=0; i<LABEL_NUM; i++)
        {
            mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f, mData);
            // These defaults are only starting values; LoadWhatToDisplay later replaces them with
            // the stored preferences.
            mLabelsListL[i] = getDefaultLabelListLandscape()[i];
            mLabelsListP[i] = getDefaultLabelListPortrait()[i];
        }
    }

    /**
     * Returns early while either extent is still zero, for example when reloadAll runs before the
     * first surface change. In that case the rectangles keep their previous values.
     */
    private void InitBaseValues()
    {
        if(mMaxVisibleX == 0 || mMaxVisibleY == 0)
            return;

        // podle aktualniho screen ratio prepocitame nastaveni okraju
        ScreenRatioHelper ratioHelper = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
        leftScreenPadding = FIFRenderer.getCutoutLeftGl(2);
        rightScreenPadding = FIFRenderer.getCutoutRightGl(2);
        topScreenPadding = FIFRenderer.getCutoutTopGl(2);

        mScreenWidth = 2 * mMaxVisibleX;
        mScreenHeight = 2 * mMaxVisibleY;
        mScreenDiagonal = (float) Math.sqrt((mMaxVisibleX * mMaxVisibleX) + (mMaxVisibleY * mMaxVisibleY));
        // Example: extents 1.0 by 0.5625 give a diagonal of about 1.147 and a frame width of about
        // 0.0034. That width is then raised to at least 1.1 pixels, so frames never get thinner
        // than one pixel.
        mframeLineWidth = 0.003f * mScreenDiagonal;
        if((1.1f*FIFRenderer.pixelToGL(1)) > mframeLineWidth)
            mframeLineWidth = 1.1f*FIFRenderer.pixelToGL(1);

        if(mScreenRatio <= 1.0f)
        {
            mIsPortrait = true;
            
            mValuesRect.left = -mMaxVisibleX;
            mValuesRect.right = mMaxVisibleX;
            mValuesRect.top = mMaxVisibleY - topScreenPadding;

            // The screen type decides how much height the value grid takes. Example for case 0:
            // with mMaxVisibleY 1.6, the height is 3.2 and the bottom is 1.6 - 1.44 = 0.16, so the
            // grid fills the top 45% of the screen.
            switch (ratioHelper.getScreenType())
            {
                case 1: mValuesRect.bottom = - mMaxVisibleY + 0.80f * mScreenWidth; break;
                case 2: mValuesRect.bottom = mMaxVisibleY - 0.55f * mScreenHeight; break;
                default:
                case 0: mValuesRect.bottom = mMaxVisibleY - 0.45f * mScreenHeight; break;
            }

            float widthExclCutoff = mMaxVisibleX;

            // Example: with mMaxVisibleX 1.0 this height is about 0.455, and the TRK strip below
            // the grid is that value divided by 2.2 again, about 0.207 tall.
            float HDGCRSTApproxHeight = widthExclCutoff / 2.2f;

            // TRK label
            mTRKRect.top = mValuesRect.bottom;
            mTRKRect.bottom = mTRKRect.top - HDGCRSTApproxHeight / 2.2f;

            // Compass takes all remaining space
            mCompassRect.left = -mMaxVisibleX + leftScreenPadding;
            mCompassRect.right = mMaxVisibleX;
            mCompassRect.top = mTRKRect.bottom;
            mCompassRect.bottom = -mMaxVisibleY;
            mCompass.mOrientationVertical = 0;
            // The compass is laid out here first so that GetCompassCenterX can centre the TRK
            // strip. OnSurfaceChanged lays it out again with the final flag set to true.
            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0f, false);

            // Move TRK label horizontally to center
            mTRKRect.left = -HDGCRSTApproxHeight/2 + mCompass.GetCompassCenterX();
            mTRKRect.right = HDGCRSTApproxHeight/2 + mCompass.GetCompassCenterX();
        }
        else
        {
            mIsPortrait = false;
            
            mValuesRect.left = -mMaxVisibleX;

            switch (ratioHelper.getScreenType())
            {
                // Example for case 0: with mMaxVisibleX 1.778, the width is 3.556 and right =
                // -1.778 + 1.956 = 0.178, so the grid takes 55% of the width.
                case 1: mValuesRect.right = mMaxVisibleX - 0.80f * mScreenHeight; break;
                case 2: mValuesRect.right = -mMaxVisibleX + 0.60f * mScreenWidth; break;
                default:
                case 0: mValuesRect.right = -mMaxVisibleX + 0.55f * mScreenWidth; break;
            }

            // posunuti ze sirky rastru zpet na levy okraj
            mValuesRect.left = -mMaxVisibleX + leftScreenPadding;

            mValuesRect.top = mMaxVisibleY;
            mValuesRect.bottom = -mMaxVisibleY;

            mCompassRect.left = mValuesRect.right;
            mCompassRect.right = mMaxVisibleX - rightScreenPadding;
            mCompassRect.top = mMaxVisibleY;
            mCompassRect.bottom = -mMaxVisibleY;
        }
    }

    public static int[] getDefaultLabelListLandscape() 
    {
		return getDefaultLabelListLandscape(AltitudeEngine.isBaroAvailable()); 
	}
    public static int[] getDefaultLabelListLandscape(boolean isBaroAvailable) 
    { 
    	return (isBaroAvailable ? DEF_LABELS_BARO_LANDSCAPE : DEF_LABELS_GPS_LANDSCAPE); 
    }
    public static int[] getDefaultLabelListPortrait() 
    { 
		return getDefaultLabelListPortrait(AltitudeEngine.isBaroAvailable());
    }
    public static int[] getDefaultLabelListPortrait(boolean isBaroAvailable) 
    {
    	return (isBaroAvailable ? DEF_LABELS_BARO_PORTRAIT : DEF_LABELS_GPS_PORTRAIT );
    }

    public void Draw(GL10 gl)
    {
        mRouteNextWPT.drawText(gl);
        mCompass.draw(gl, 1);
        mVario.draw(gl);
        mAltitude.draw(gl);
        mSpeed.draw(gl);
        mTRKLabel.drawFrame(gl);  
        mHDGLabel.drawFrame(gl);  
        mCRSLabel.drawFrame(gl);   
        mMarkers.draw(gl, 1);
        mBattery.drawBattery(gl, 1);

        for(int i=0; i<mLabelsCreated; i++)
            mLabels[i].drawFrame(gl);

        // The trial label is drawn last and only while the licence check reports an expired trial.
        if(FIFLicence.isTrialExpired())
            mTrial.drawLabel(gl);
    }

    /**
     * Relies on mIsPortrait having been set by InitBaseValues. It refreshes both the grid list and
     * mCompassLabels for the current orientation. During the first surface change mLabelsCreated
     * is still zero, so the types reach the labels through initShapes instead.
     */
    public void LoadWhatToDisplay()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

        if(mIsPortrait)
        {
            ScreenCustomize.loadWhatToDisplay(prefs, mLabelPrefixP, getDefaultLabelListPortrait(), mLabelsListP, mCompassLabels);
            for(int i=0; i<mLabelsCreated; i++)
                mLabels[i].setLabelType(mLabelsListP[i]);
        }
        else
        {
            ScreenCustomize.loadWhatToDisplay(prefs, mLabelPrefixL, getDefaultLabelListLandscape(), mLabelsListL, mCompassLabels);
            for(int i=0; i<mLabelsCreated; i++)
                mLabels[i].setLabelType(mLabelsListL[i]);
       }
    }

    public void NewLocation()
    {
    }

    public void NextWPTChanged()
    {
        // Only raises a flag; the waypoint label rebuilds its text on its next drawText.
        mRouteNextWPT.refreshTextLabel = true;
    }

    /**
     * The order matters: the extents must be stored before InitBaseValues, which must run before
     * LoadWhatToDisplay. The layout below then reads both the rectangles and the loaded lists.
     */
    public void OnSurfaceChanged(GL10 gl, float screenRatio, float maxVisibleX, float maxVisibleY)
    {
        mScreenRatio = screenRatio;
        mMaxVisibleX = maxVisibleX;
        mMaxVisibleY = maxVisibleY;
        
        isFisDisplayed = false;
        
        InitBaseValues();
        LoadWhatToDisplay();

        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false  ;
        mVario.mEnableDraw = false;
        mCompass.mEnableROTBackground = false; 

        int [] actualLabelsList;
    	float x1, x2, y1, y2;

        if(mIsPortrait)
        {
            // precti si dokola list LabeList
            actualLabelsList = mLabelsListP;

            // Compass Instrument
            mCompass.mOrientationVertical = 0;
            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0f, true);

            // The TRK label's top sits 2.5 frame widths below the value grid. y2 becomes the
            // shared top of the CRS and HDG stack on the left.
            y2 = mTRKRect.top - 2.5f * mframeLineWidth;
            mTRKLabel.initShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, y2, 0,0,0);

            // Example: with mMaxVisibleX 1.0, the block is 0.4 wide and each label is 0.4/2.3 ≈
            // 0.174 tall. CRS covers y2-0.174 to y2 and HDG covers y2-0.348 to y2-0.174.
            float thirdOfScreen =  mMaxVisibleX / 2.5f;
            x1 = -mMaxVisibleX;
            x2 = -mMaxVisibleX + thirdOfScreen;
            y1 = y2 - thirdOfScreen/2.3f;

            // The extra half frame width overlaps CRS with the HDG label below it so they share
            // one border line.
            mCRSLabel.initShapes(mCompassLabels[0], mframeLineWidth, x1, y1 - mframeLineWidth / 2, x2, y2, 0,0,0);

            x1 = -this.mMaxVisibleX;
            y1 = y2 - thirdOfScreen *2 / 2.3f + mframeLineWidth / 2;

            mHDGLabel.initShapes(mCompassLabels[1], mframeLineWidth, x1, y1, x2, y2 - thirdOfScreen/2.3f, 0,0,0);

            // krajni nahore
            mRouteNextWPT.InitShapes(mTRKRect.right + 4 * mframeLineWidth, mCompass.GetTopOfGS(), mMaxVisibleX, y2);

            // The beacon box is centred between the right edge of the CRS/HDG stack and the left
            // edge of TRK. It is a square limited by that gap minus four frame widths and by the
            // room above the compass rose.
            float x = (mTRKRect.left + x2)/2;
            float size = Math.min(mTRKRect.left - x2 - 4 * mframeLineWidth, y2 - mCompass.GetMaxTopRoseDrawing());
            mMarkers.InitShapes(mframeLineWidth, x - size/2, y2 - size, x + size/2, y2);

            float battWidth = mMaxVisibleX / 3f;
            float rootHeight = battWidth / 3f;
            mBattery.initShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX + battWidth, -mMaxVisibleY + rootHeight);
            mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mCompass.GetTopOfGS());
	
            // compute speed drawing height - the smaller space above and below the compass center
            float dimension1 = mCompass.GetCenterY() - (-mMaxVisibleY + rootHeight);   
            float dimension2 = y1 - mCompass.GetCenterY();   
            float bound = 0;
            if(dimension1 < dimension2)
                bound = dimension1 - 2*mframeLineWidth;
            else 
                bound = dimension2 - 2*mframeLineWidth;

            mSpeed.OnSurfaceChanged(-mMaxVisibleX, mCompass.GetMaxLeftDrawing() + mCompass.GetDelkaVnejsiCary()/2, mCompass.GetCenterY() + bound, mCompass.GetCenterY() - bound, mCompass.GetLineWidth());

            // determine whether altitude and vario will share the same place
            float endOfVisibleForAltitude = mMaxVisibleX;
            // When the vario shares the altitude strip, altitude stops a quarter of the way short
            // of the gap right of the compass. Example: mMaxVisibleX 1.0 and compass right 0.6 end
            // altitude at 0.9; the vario starts at the altitude's right edge and is shortened by
            // 0.1 at top and bottom.
            if(AltitudeEngine.displayVSAtAltitudeStrip())
            {
            	// display the vario at altitude
                endOfVisibleForAltitude = mMaxVisibleX - (mMaxVisibleX - mCompass.GetMaxRightDrawing())/4;
                mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), endOfVisibleForAltitude, mCompass.GetTopOfGS() + 1.5f*mCompass.GetLineWidth(), mCompass.GetBottomOfGS()  - 1.5f*mCompass.GetLineWidth(), mCompass.GetLineWidth());
                mVario.OnSurfaceChanged(mAltitude.GetRight(), mMaxVisibleX, mCompass.GetTopOfGS() - (mMaxVisibleX - endOfVisibleForAltitude), mCompass.GetBottomOfGS()  + (mMaxVisibleX - endOfVisibleForAltitude), mCompass.GetLineWidth());
            }
            else
            {
            	// do not display the vario
                mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), endOfVisibleForAltitude, mCompass.GetTopOfGS() + 1.5f*mCompass.GetLineWidth(), mCompass.GetBottomOfGS()  - 1.5f*mCompass.GetLineWidth(), mCompass.GetLineWidth());
            }
         }
        else
        {
            // precti si dokola list LabeList
            actualLabelsList = mLabelsListL;

            // Calculate Compass Rect
            mCompass.mOrientationVertical = 2;
            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0f, true);

            // radky s HDG TRK - rozdelime sirku na 3 dily
            x1 = mCompassRect.left + 2.5f * mframeLineWidth;
            x2 = mMaxVisibleX;
            y2 = mCompass.GetMaxTopDrawing();
            // The label row rises above the compass top by a third of the row width divided by
            // 2.5. Example: x1 0.2 and x2 1.8 give a width of 1.6, a row height of about 0.213,
            // and label widths of 0.528 from dividing by 3.03 instead of 3.
            y1 = y2 + ((x2 - x1)/3f)/2.5f;

            float one = (x2 - x1)/3.03f;

            // Each label overlaps its neighbour by one frame width, half on each side, so adjacent
            // frames share a single border.
            mCRSLabel.initShapes(mCompassLabels[1], mframeLineWidth, x1, y2, x1 + one + mframeLineWidth/2, y1, 0,0,0);
            mTRKLabel.initShapes(2, mframeLineWidth, x1 + one - mframeLineWidth/2, y2, x1 + 2*one + mframeLineWidth/2, y1, 0,0,0);
            mHDGLabel.initShapes(mCompassLabels[0], mframeLineWidth, x1 + 2*one - mframeLineWidth/2, y2, x1 + 3*one + mframeLineWidth/2, y1, 0,0,0);

            // symboly pod WPT
            float markerSize = mCompass.GetCompassRadius() / 3.3f;
            float markerCenterX = x1 + markerSize/2;
            float markerTop = y2 - 2.5f * mframeLineWidth;
            mMarkers.InitShapes(mframeLineWidth, markerCenterX - markerSize/2, markerTop - markerSize, markerCenterX + markerSize/2, markerTop);

            // selected WPT
            mRouteNextWPT.InitShapes(x1, y1, mMaxVisibleX, ScreenRatioHelper.calculateTop(x1, y1, mMaxVisibleX, mMaxVisibleY, 3.5f));

            // batteriku dole
            float battWidth = (mMaxVisibleX - x1) / 5f;
            mBattery.initShapes(x1, -mMaxVisibleY, x1 + battWidth, -mMaxVisibleY + battWidth / 3f);

            mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0);
        }

        // labely od bodu
        float labelWidth = (mValuesRect.right - mValuesRect.left) / LABEL_COLUMNS;
        float labelHeight = (mValuesRect.top - mValuesRect.bottom) / LABEL_LINES;

        // kreslime 2 sloupce za 5 radku
        for(int i=0; i<LABEL_LINES; i++)
        {
        	// Only the bottom landscape row gets a non-zero offset: its y1 plus 0.3 of a cell
        	// height, an absolute coordinate rather than a distance.
        	float offset = 0;
        	// first line in landscape gets an offset
            if(i == 0)
            {
            	if(!mIsPortrait)
            		offset = mValuesRect.bottom + i*labelHeight - mframeLineWidth/2 + 0.3f*labelHeight;
            }

            x1 = mValuesRect.left;
            x2 = mValuesRect.left + labelWidth + mframeLineWidth / 2;
            y1 = mValuesRect.bottom + i * labelHeight - mframeLineWidth / 2;
            y2 = mValuesRect.bottom + (i+1)*labelHeight + mframeLineWidth / 2;

            mLabels[2*i + 0].initShapes(actualLabelsList[2*i + 0], mframeLineWidth, x1, y1, x2, y2, 0,0,offset);

            x1 = mValuesRect.left + labelWidth - mframeLineWidth / 2;
            x2 = mValuesRect.right;

            mLabels[2*i + 1].initShapes(actualLabelsList[2*i + 1], mframeLineWidth, x1, y1, x2, y2, 0,0,offset);
            // The flag is never cleared inside the loop, so one FIS cell in any row is enough to
            // keep it set.
            if (OpenGLLabel.isFisType(actualLabelsList[2*i + 0]) || OpenGLLabel.isFisType(actualLabelsList[2*i + 1])){
            	isFisDisplayed = true;
            }

        }
        // From here on, Draw and LoadWhatToDisplay cover all ten grid labels.
        mLabelsCreated = LABEL_NUM;
    }


    /**
     * Reflects the layout from the last OnSurfaceChanged; later calls to LoadWhatToDisplay do not
     * recompute it.
     */
    public boolean isFisDisplayed() {
		return isFisDisplayed;
	}

	public void onSurfaceCreated(GL10 gl)
	{
		// Only the waypoint label is given the new GL context here.
		mRouteNextWPT.onSurfaceCreated(gl);
	}

    public void reloadAll()
    {
        // Recomputes only the base rectangles and orientation. It neither places the instruments
        // again nor reloads label choices; that happens in OnSurfaceChanged.
        InitBaseValues();
    }
}
