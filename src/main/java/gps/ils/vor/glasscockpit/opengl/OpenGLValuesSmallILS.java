/*
 * Lays out and draws an instrument screen: a compass with glide slope, course/heading/track
 * labels, a next-waypoint label, marker beacons, a battery gauge, speed and altitude strips, an
 * optional vario and a five-by-two grid of configurable value labels. OnSurfaceChanged is the
 * layout entry point. It stores the visible half extents, lets InitBaseValues split the screen
 * into a values rectangle and a compass rectangle by orientation, and reads the per-orientation
 * label choices through LoadWhatToDisplay. It then sizes every element from those rectangles and
 * from positions the compass reports after its own layout. Draw renders everything each frame,
 * drawing grid labels only once the first layout has set mLabelsCreated.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.FIFRenderer;
import gps.ils.vor.glasscockpit.activities.CustomizeScreen;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLValuesSmallILS {
    private NavigationEngine mNavEngine;
    private Context mOwnerContext;

    private static final int LABEL_LINES = 5;
    private static final int LABEL_COLUMNS = 2;
    /**
     * Five rows of two columns give ten grid labels.
     */
    public static final int LABEL_NUM = LABEL_LINES * LABEL_COLUMNS;
    public static final String mLabelPrefixL = "ScreenLabelValuesSmallILS_L";
    public static final String mLabelPrefixP = "ScreenLabelValuesSmallILS_P";

    /**
     * Default choices in grid order: index is 2*row + column, with row 0 at the bottom of the
     * values rectangle and column 0 on the left. Each number is passed unchanged to a label as
     * what it shows.
     */
    public static final int[] mLabelsListDefaultL = { 11, 5, 33,24, 26,38 ,1,15,0,4 };
    public static final int[] mLabelsListDefaultP = { 11, 5, 33, 24, 14, 37, 15, 38, 4, 53 };

    /**
     * Current choices, seeded from the defaults in the constructor and overwritten from
     * preferences by LoadWhatToDisplay.
     */
    private int[] mLabelsListL = new int[LABEL_NUM];
    private int[] mLabelsListP = new int[LABEL_NUM];
    /**
     * Two choices filled by CustomizeScreen.LoadWhatToDisplay for the CRS and HDG labels; portrait
     * and landscape use the two indices the other way round.
     */
    private int[] mCompassLabels = new int[2];

    private OpenGLLabel[] mLabels;
    private int mLabelsCreated = 0; // kolik Labelu je skutecne ulozeno v mLabels

    public OpenGLCompass mCompass;
    private OpenGLLabel mCRSLabel;
    private OpenGLLabel mHDGLabel;
    private OpenGLLabel mTRKLabel;
    private OpenGLSelectedWPTLabel BBNextWPT;
    private OpenGLMarkerBeacons mMarkers;
    private OpenGLBattery mBattery;

    /**
     * One data object handed to the CRS, HDG, TRK and all ten grid labels.
     */
    private OpenGLLabelData mData = new OpenGLLabelData();

    private float mScreenDiagonal;
    private float mScreenWidth;
    private float mScreenHeight;
    private float mScreenRatio;
    /**
     * Half extents in GL units: the visible area runs from -mMaxVisibleX to mMaxVisibleX and
     * likewise in Y, so InitBaseValues doubles them into width and height.
     */
    private float mMaxVisibleX;
    private float mMaxVisibleY;

    private TouchEventEngine mTouchEngine;
    private boolean mIsPortrait;
    /**
     * Frame line width, also used as the overlap between neighbouring boxes and as spacing between
     * elements.
     */
    private float mframeLineWidth;
    private FloatRect mValuesRect = new FloatRect();
    private FloatRect mCompassRect = new FloatRect();
    private FloatRect mTRKRect = new FloatRect();

    private OpenGLVario mVario;
    private OpenGLAnalog mAltitude;
    private OpenGLAnalog mSpeed;
    private OpenGLMapLabel mTrial;

    // Constructor
    public OpenGLValuesSmallILS(NavigationEngine iNavEngine, Context iOwnerContext, TouchEventEngine iTouchEngine) {
        mNavEngine = iNavEngine;
        mOwnerContext = iOwnerContext;
        mTouchEngine = iTouchEngine;


        BBNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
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
        mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);

        // Init all labels with their default contents

        mLabels = new OpenGLLabel[LABEL_NUM];
        // All grid labels exist from construction so InitShapes can reach any index, but Draw
        // ignores them until mLabelsCreated is set.
        for (int a = 0; a < LABEL_NUM; a++) {
            mLabels[a] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, iTouchEngine, 0.8f, mData);
            mLabelsListL[a] = mLabelsListDefaultL[a];
            mLabelsListP[a] = mLabelsListDefaultP[a];
        }

    }


    /**
     * Derives width, height, line width and the values, compass and TRK rectangles from the stored
     * half extents and ratio. While either half extent is still zero it does nothing, leaving
     * earlier rectangles and mIsPortrait as they were.
     */
    private void InitBaseValues() {
        if ((mMaxVisibleX!=0f)&&(mMaxVisibleY!=0f)) {
            mScreenWidth = mMaxVisibleX * 2;
            mScreenHeight = mMaxVisibleY * 2;
            // The square root gives half the full diagonal; half extents 1 and 1.6 give 1.887 and
            // a line width near 0.0057, raised to 1.1 pixels if that is wider.
            mScreenDiagonal = (float)Math.sqrt(mMaxVisibleX*mMaxVisibleX+mMaxVisibleY*mMaxVisibleY);
            mframeLineWidth = mScreenDiagonal * 0.003f;
            if (FIFRenderer.PixelToGL(1) * 1.1f > mframeLineWidth)
                mframeLineWidth = FIFRenderer.PixelToGL(1) * 1.1f;

            // A ratio of exactly 1 also counts as portrait.
            if (mScreenRatio <= 1f) {

                mIsPortrait = true;
                mValuesRect.left = -mMaxVisibleX;
                mValuesRect.right = mMaxVisibleX;
                mValuesRect.top = mMaxVisibleY;


                // Half extents 1 x 1.6 give aspect 1.6, so bottom = 1.6 - 3.2*0.55 = -0.16 and
                // labels fill the top 55%. With 1 x 2 the other branch gives -2 + 2*0.8 = -0.4,
                // keeping 0.8 times the width for instruments below.
                if ((mMaxVisibleY / mMaxVisibleX) < 1.8f) // Istrumenty jsou hodne vysoke - nechame labely pod nimi
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.55f;
                else
                    mValuesRect.bottom = -mMaxVisibleY + mScreenWidth * 0.8f;

                // The TRK box is maxX/2.2 wide and that width over 2.2 high, centred on the
                // compass centre X, sitting directly under the values area.
                float TRKArozmer = mMaxVisibleX / 2.2f;

                mTRKRect.left = -TRKArozmer / 2.0f + mCompass.GetCompassCenterX();
                mTRKRect.right = TRKArozmer / 2.0f + mCompass.GetCompassCenterX();
                mTRKRect.top = mValuesRect.bottom;
                mTRKRect.bottom = mTRKRect.top - TRKArozmer / 2.2f;

                // The compass gets the full width from under the TRK box down to the screen
                // bottom.
                mCompassRect.left = -mMaxVisibleX;
                mCompassRect.right = mMaxVisibleX;
                mCompassRect.top = mTRKRect.bottom;
                mCompassRect.bottom = -mMaxVisibleY;
            }
            else {

                mIsPortrait = false;
                mValuesRect.left = -mMaxVisibleX;
                // Half extents 1.6 x 1 give aspect 1.6, so right = -1.6 + 3.2*0.55 = 0.16. Wider
                // screens instead leave the compass a strip 0.8 times the screen height wide on
                // the right.
                if (mMaxVisibleX / mMaxVisibleY < 1.8f) // Istrumenty jsou hodne siroke
                    mValuesRect.right = -mMaxVisibleX + mScreenWidth * 0.55f;
                else
                    mValuesRect.right = mMaxVisibleX - mScreenHeight * 0.80f;
                mValuesRect.top = mMaxVisibleY;
                mValuesRect.bottom = -mMaxVisibleY;

                mCompassRect.left = mValuesRect.right;
                mCompassRect.right = mMaxVisibleX;
                mCompassRect.top = mMaxVisibleY;
                mCompassRect.bottom = -mMaxVisibleY;

           }
        }
    }


    /**
     * Grid labels are drawn only up to mLabelsCreated, which is zero before the first
     * OnSurfaceChanged. The trial label appears only after FIFLicence.TrialGPSRefreshCount passes
     * 60.
     */
    public void Draw(GL10 gl) {
        BBNextWPT.DrawText(gl);
        mCompass.Draw(gl, 1);
        mVario.Draw(gl);
        mAltitude.Draw(gl);
        mSpeed.Draw(gl);

        mTRKLabel.DrawFrame(gl);
        mHDGLabel.DrawFrame(gl);
        mCRSLabel.DrawFrame(gl);

        mMarkers.Draw(gl, 1);
        mBattery.DrawBattery(gl, 1);

        for (int a=0;a<mLabelsCreated;a++)
            mLabels[a].DrawFrame(gl);

        if (FIFLicence.TrialGPSRefreshCount > 60) {
            mTrial.DrawLabel(gl);
        }
    }

    /**
     * Chooses prefix and defaults by mIsPortrait, so it needs InitBaseValues to have run for the
     * current size. On the first layout mLabelsCreated is still zero, so nothing is copied here
     * and OnSurfaceChanged passes the lists to InitShapes itself.
     */
    public void LoadWhatToDisplay() {
        String Prefix;
        SharedPreferences iPrefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

        if (mIsPortrait) {
            Prefix = mLabelPrefixP;
            CustomizeScreen.LoadWhatToDisplay(iPrefs, Prefix, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
            for (int a = 0; a < mLabelsCreated; a++)
                mLabels[a].mShowWhat = mLabelsListP[a];
        } else {
            Prefix = mLabelPrefixL;
            CustomizeScreen.LoadWhatToDisplay(iPrefs, Prefix, mLabelsListDefaultL, mLabelsListL,mCompassLabels);
            for (int a = 0; a < mLabelsCreated; a++)
                mLabels[a].mShowWhat = mLabelsListL[a];
        }
    }



    public void NewLocation() {
    }


    public void NextWPTChanged() {
        BBNextWPT.mRefreshTextLabel = true;
    }

    /**
     * Order matters: extents first, then InitBaseValues for the rectangles and orientation, then
     * LoadWhatToDisplay, which also fills mCompassLabels before the CRS and HDG labels use it.
     */
    public void OnSurfaceChanged(GL10 gl, float iScreenRatio, float iMaxVisibleX, float iMaxVisibleY) {

        mScreenRatio = iScreenRatio;
        mMaxVisibleX = iMaxVisibleX;
        mMaxVisibleY = iMaxVisibleY;

        InitBaseValues();
        LoadWhatToDisplay();

        // Analog strips, vario and the compass ROT background are switched off before their own
        // layout calls below.
        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false;
        mVario.mEnableDraw = false;

        mCompass.mEnableROTBackground = false;

        int[] ShowWhat;

        if (mIsPortrait) {

            ShowWhat = mLabelsListP;
            mCompass.mOrientationVertical = 0;
            // The compass is laid out first because most later positions come from its getters.
            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0, true);

            // The label row top sits 2.5 line widths below the TRK rectangle top.
            float CRSTRKheight = mTRKRect.top - 2.5f * mframeLineWidth;
            mTRKLabel.InitShapes(2, mframeLineWidth, mTRKRect.left,
                                mTRKRect.bottom, mTRKRect.right, CRSTRKheight,
                                0, 0,0);
            // With maxX 1, CRS_HDGWidth is 0.4 and each box is 0.4/2.3, about 0.174, high. CRS
            // sits above HDG at the left edge, and their shared edge overlaps by half a line
            // width.
            float CRS_HDGWidth = mMaxVisibleX / 2.5f;
            float CRSleft = -mMaxVisibleX + CRS_HDGWidth;
            float CRSbottom = CRSTRKheight - CRS_HDGWidth * 2.0f / 2.3f + mframeLineWidth / 2.0f;
            mCRSLabel.InitShapes(mCompassLabels[0],mframeLineWidth, -mMaxVisibleX, CRSTRKheight - CRS_HDGWidth / 2.3f - mframeLineWidth/2f, CRSleft, CRSTRKheight,
                                0, 0, 0);
            mHDGLabel.InitShapes(mCompassLabels[1],mframeLineWidth, -mMaxVisibleX, CRSbottom, CRSleft, CRSTRKheight - CRS_HDGWidth / 2.3f,
                                0, 0,0);
           
                        
            // The next-waypoint box runs from 4 line widths right of the TRK box to the right
            // edge, and from the glide-slope top up to the label row.
            BBNextWPT.InitShapes(mTRKRect.right + 4.0f*mframeLineWidth, mCompass.GetTopOfGS(),  mMaxVisibleX, CRSTRKheight);
            
            float MarkerTrkaplusCRS = (mTRKRect.left + CRSleft) / 2.0f;
            // Marker square: centred midway between the TRK left edge and the CRS right edge, its
            // side the smaller of that gap less 4 line widths and the room down to the rose top,
            // its top on the label row.
            float MarkerSirka = Math.min(mTRKRect.left - CRSleft - 4.0f * mframeLineWidth, CRSTRKheight - mCompass.GetMaxTopRoseDrawing());
            mMarkers.InitShapes(mframeLineWidth, MarkerTrkaplusCRS - MarkerSirka / 2.0f, CRSTRKheight - MarkerSirka, MarkerTrkaplusCRS + MarkerSirka / 2.0f, CRSTRKheight);

           
            // Battery sits in the bottom-left corner, a third of the half width wide and a third
            // of that high.
            float BatterySizeX = mMaxVisibleX / 3.0f;
            float BatteryAltitudeTop = -mMaxVisibleY + BatterySizeX / 3.0f;
            mBattery.InitShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX + BatterySizeX, BatteryAltitudeTop);

            mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mCompass.GetTopOfGS());

            // Distances from the compass centre down to the battery top and up to the HDG bottom.
            // The smaller, less two line widths, is half the strip height, so the strips are
            // centred on the compass and clear both.
            float upperSpaceHeight = mCompass.GetCenterY() - BatteryAltitudeTop;
            float lowerSpaceHeight = CRSbottom - mCompass.GetCenterY();

            float AnalogHeight;
            if (upperSpaceHeight < lowerSpaceHeight)
                AnalogHeight = upperSpaceHeight - mframeLineWidth * 2.0f;
            else
                AnalogHeight = lowerSpaceHeight - mframeLineWidth * 2.0f;

            // The speed strip runs from the left edge to half an outer compass line past the
            // compass's leftmost drawing.
            mSpeed.OnSurfaceChanged(-mMaxVisibleX, mCompass.GetMaxLeftDrawing() + mCompass.GetDelkaVnejsiCary() / 2.0f, mCompass.GetCenterY() + AnalogHeight, mCompass.GetCenterY() - AnalogHeight, mCompass.GetLineWidth());

            float AltitudeLeft = mMaxVisibleX;
            // With vertical speed shown at the altitude strip, the space right of the compass
            // splits 3:1; compass right 0.6 and maxX 1 give altitude up to 0.9 and a vario 0.1
            // wide, whose height is inset by that width.
            if (AltitudeEngine.displayVSAtAltitudeStrip()) {
                // altitude strip leaves room on the right for the vario
                float AltitudeRight = AltitudeLeft - (AltitudeLeft - mCompass.GetMaxRightDrawing()) / 4.0f;

                mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), AltitudeRight, mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f, mCompass.GetBottomOfGS() - mCompass.GetLineWidth() * 1.5f, mCompass.GetLineWidth());
                float VarioVelkost = AltitudeLeft - AltitudeRight;
                mVario.OnSurfaceChanged(mAltitude.GetRight(), AltitudeLeft, mCompass.GetTopOfGS() - VarioVelkost, mCompass.GetBottomOfGS() + VarioVelkost, mCompass.GetLineWidth());
            } else
                mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), AltitudeLeft, mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f, mCompass.GetBottomOfGS() - mCompass.GetLineWidth() * 1.5f, mCompass.GetLineWidth());

        }
        else {
            // horizontal layout
            ShowWhat = mLabelsListL;
            // Landscape puts the CRS, TRK and HDG labels in one row along the top of the compass
            // drawing.
            mCompass.mOrientationVertical = 2;

            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0, true);

            // The row starts 2.5 line widths inside the compass rectangle's left edge.
            float CrscLeft = mCompassRect.left + 2.5f * mframeLineWidth;
            float CrscRight = mCompassRect.right;

            float CrscTop = mCompass.GetMaxTopDrawing();

            // Each box is a span/3.03 wide and span/7.5 high, neighbours overlapping by a line
            // width. A span of 1.5 gives boxes 0.495 wide and 0.2 high, so the row ends just short
            // of the right edge.
            float CrscDolniOkraj = CrscLeft + (CrscRight - CrscLeft) / 3.03f;
            mCRSLabel.InitShapes(mCompassLabels[1],mframeLineWidth, CrscLeft, CrscTop, CrscDolniOkraj + mframeLineWidth / 2.0f, CrscTop + (CrscRight - CrscLeft) / 3.0f / 2.5f, 0, 0, 0);
            float CrscLevyOkraj = CrscDolniOkraj + (CrscRight - CrscLeft) / 3.03f;
            mTRKLabel.InitShapes(2, mframeLineWidth, CrscDolniOkraj - mframeLineWidth / 2.0f, CrscTop, CrscLevyOkraj + mframeLineWidth / 2.0f, CrscTop + (CrscRight - CrscLeft) / 3.0f / 2.5f,
                                0, 0,0);

            mHDGLabel.InitShapes(mCompassLabels[0],mframeLineWidth, CrscLevyOkraj - mframeLineWidth / 2.0f, CrscTop, CrscLeft + (CrscRight - CrscLeft) / 3.03f * 3.0f + mframeLineWidth / 2.0f, CrscTop + (CrscRight - CrscLeft) / 3.0f / 2.5f,
                                0, 0,0);
           
            // The marker square has side compass radius/3.3, starts at the row's left edge and its
            // top is 2.5 line widths below the label row.
            float RadarBorder = mCompass.GetCompassRadius() / 3.3f;
            mMarkers.InitShapes(mframeLineWidth, CrscLeft + RadarBorder / 2.0f - RadarBorder / 2.0f, CrscTop - 2.5f * mframeLineWidth - RadarBorder, CrscLeft + RadarBorder / 2.0f + RadarBorder / 2.0f, CrscTop - 2.5f * mframeLineWidth);

            // The next-waypoint box fills from the top of the label row to the top of the screen.
            BBNextWPT.InitShapes(CrscLeft, CrscTop + (CrscRight - CrscLeft) / 3.0f / 2.5f, CrscRight, mMaxVisibleY);

            // Battery at the bottom of the compass area, a fifth of its width wide and a third of
            // that high.
            float BatterySizeX = (CrscRight - CrscLeft) / 5.0f;
            mBattery.InitShapes(CrscLeft, -mMaxVisibleY, CrscLeft + BatterySizeX, -mMaxVisibleY + BatterySizeX / 3.0f);

            mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0);
        }

        // Row a counts from the bottom of the values rectangle; a height of 1.76 gives rows 0.352
        // high. Each box reaches half a line width past shared edges so neighbouring frames
        // overlap.
        float szx = (mValuesRect.right - mValuesRect.left) / LABEL_COLUMNS;
        float sz = mValuesRect.top - mValuesRect.bottom;
        float szy = sz / LABEL_LINES;

        for (int a = 0; a < LABEL_LINES; a++) {

            float Roztazeni = 0;
            // In landscape the bottom row gets a value set 30% of a row height above its lower
            // edge; all other rows get 0.
            if ((a == 0)&&(!mIsPortrait)) { // stretched first label row in landscape
                Roztazeni = szy * a + mValuesRect.bottom - mframeLineWidth / 2.0f + szy * 0.3f;
            }

            mLabels[a * LABEL_COLUMNS + 0].InitShapes(ShowWhat[a * LABEL_COLUMNS + 0],
                    mframeLineWidth, mValuesRect.left,
                    szy * a + mValuesRect.bottom - mframeLineWidth / 2.0f, mValuesRect.left + szx + mframeLineWidth / 2.0f,
                    szy * (a + 1) + mValuesRect.bottom + mframeLineWidth / 2.0f, 0, 0, Roztazeni);
            mLabels[a * LABEL_COLUMNS + 1].InitShapes(ShowWhat[a * LABEL_COLUMNS + 1],
                    mframeLineWidth, mValuesRect.left + szx - mframeLineWidth / 2.0f, szy * a + mValuesRect.bottom - mframeLineWidth / 2.0f, mValuesRect.right,
                    szy * (a + 1) + mValuesRect.bottom + mframeLineWidth / 2.0f, 0, 0, Roztazeni);
        }

        // Set only after every grid label has its shape, so Draw and later LoadWhatToDisplay calls
        // touch laid-out labels only.
        mLabelsCreated = LABEL_NUM;

    }

    /**
     * Recomputes the rectangles only; element shapes change at the next OnSurfaceChanged.
     */
    public void ReloadAll() {
        InitBaseValues();
    }


    /**
     * Only the next-waypoint label is told about surface creation.
     */
    public void onSurfaceCreated(GL10 gl) {
        BBNextWPT.onSurfaceCreated(gl);

    }


}
