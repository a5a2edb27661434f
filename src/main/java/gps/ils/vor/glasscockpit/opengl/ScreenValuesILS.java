/*
 * Lays out and draws one OpenGL instrument screen made of a compass, track, course and heading
 * boxes, marker beacons, a battery gauge, next-waypoint text, a trial notice and six configurable
 * value labels, plus speed, altitude and vario strips in landscape. The constructor only builds
 * the widgets. OnSurfaceChanged stores the visible half-extents, lets InitBaseValues derive the
 * frame width, orientation and base rectangles, reads label choices from the default
 * SharedPreferences, then gives each widget its rectangle. Draw renders the widgets every frame,
 * and only the labels counted in mLabelsCreated by the last layout are drawn.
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

public class ScreenValuesILS
{

    /**
     * Six slots fit both the portrait grid (3 lines by 2 columns) and the landscape column (6
     * lines), so one label array serves both orientations.
     */
    public static final int LABEL_NUM = 6;
    /**
     * Default label type per slot, in the same index order as mLabels; these arrays are passed as
     * fallbacks to ScreenCustomize.loadWhatToDisplay.
     */
    public static final int[] DEF_LABELS_GPS_LANDSCAPE = {24, 11, 5, 53, 4, 15};
    public static final int[] DEF_LABELS_BARO_LANDSCAPE = {24, 11, 5, 53, 4, 15};

    public static final int[] DEF_LABELS_GPS_PORTRAIT = {4, 53, 1, 11, 0, 5};
    public static final int[] DEF_LABELS_BARO_PORTRAIT = {4, 53, 29, 30, 0, 5};

    /**
     * Key prefixes passed to ScreenCustomize.loadWhatToDisplay; portrait and landscape use
     * different prefixes, so each orientation keeps its own label choices.
     */
    public static final String mLabelPrefixP = "ScreenLabelValuesILS_P";
    public static final String mLabelPrefixL = "ScreenLabelValuesILS_L";
    private static final int LABEL_COLUMNS_P = 2;
    private static final int LABEL_LINES_P = 3;
    private static final int LABEL_LINES_L = 6;

    private float mScreenWidth;
    private float mframeLineWidth;
    private float mMaxVisibleY;
    private float mMaxVisibleX;
    private float mScreenHeight;
    private float mScreenDiagonal;
    private float mScreenRatio;
    private boolean mIsPortrait;

    private FloatRect mValuesRect = new FloatRect();
    private FloatRect mCompassRect = new FloatRect();
    private FloatRect mTRKRect = new FloatRect();

    private OpenGLLabel mTRKLabel;
    private OpenGLCompass mCompass;
    private OpenGLAnalog mSpeed;
    private OpenGLLabel mCRSLabel;
    private OpenGLLabel mHDGLabel;
    private OpenGLMapLabel mTrial;

    // altitude
    private OpenGLAnalog mAltitude;
    private OpenGLVario mVario;
    private OpenGLMarkerBeacons mMarkers;
    private OpenGLBattery mBattery;
    private NavigationEngine mNavEngine;
    private Context mOwnerContext;

    private OpenGLLabel[] mLabels;
    private OpenGLSelectedWptsLabel mRouteNextWPT;
    private TouchEventEngine mTouchEngine;
    /**
     * Cutout paddings in GL units, refreshed from FIFRenderer on every InitBaseValues call.
     */
    private float leftScreenPadding = 0, rightScreenPadding = 0, topScreenPadding = 0;

    public ScreenValuesILS(NavigationEngine mNavEngine, Context mOwnerContext, TouchEventEngine mTouchEngine)
    {
        super();
        this.mNavEngine = mNavEngine;
        this.mOwnerContext = mOwnerContext;
        this.mTouchEngine = mTouchEngine;
        mRouteNextWPT = new OpenGLSelectedWptsLabel(mOwnerContext, mTouchEngine);
        // mDats is declared further down, but Java runs field initializers before the constructor
        // body, so it is already non-null here; every label gets this same instance.
        mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
        mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
        mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
        mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
        mBattery = new OpenGLBattery();
        mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
        mTrial.LabelType = 2;
        mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine, 1);
        mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2);
        mVario = new OpenGLVario(mNavEngine, mOwnerContext);
        mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);

        mLabels = new OpenGLLabel[LABEL_NUM];
        for (int i = 0; i < LABEL_NUM; i++)
        {
            mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.7f, mDats);
            // The defaults are copied element by element, so later preference loads write into
            // these instance arrays and never into the static constants.
            mLabelsListL[i] = DEF_LABELS_GPS_LANDSCAPE[i];
            mLabelsListP[i] = DEF_LABELS_GPS_PORTRAIT[i];
        }
    }

    /**
     * Computes the frame line width, mIsPortrait and the values, compass and TRK rectangles from
     * mMaxVisibleX/Y and mScreenRatio, which must already be set; OnSurfaceChanged then reads
     * these results.
     */
    private void InitBaseValues()
    {
        ScreenRatioHelper ratioHelper = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
        leftScreenPadding = FIFRenderer.getCutoutLeftGl(0);
        rightScreenPadding = FIFRenderer.getCutoutRightGl(0);
        topScreenPadding = FIFRenderer.getCutoutTopGl(0);

        mScreenWidth = mMaxVisibleX * 2.0f;
        mScreenHeight = mMaxVisibleY * 2.0f;
        // Diagonal of the half-extents: with X=1 and Y=1.6 it is sqrt(3.56)≈1.887, giving a frame
        // width of ≈0.0057.
        mScreenDiagonal = (float) Math.sqrt(((mMaxVisibleX * mMaxVisibleX) + (mMaxVisibleY * mMaxVisibleY)));
        mframeLineWidth = mScreenDiagonal * 0.003f;
        float pixel_correction = FIFRenderer.pixelToGL(1) * 1.1f;
        // The width never drops below 1.1 pixels in GL units, so frames stay visible on small
        // extents.
        if (pixel_correction > mframeLineWidth) mframeLineWidth = pixel_correction;

        // A ratio of exactly 1.0 (square) is treated as portrait.
        if ((mScreenRatio <= 1.0f)) // portrait
        {
            mIsPortrait = true;
            mValuesRect.left = -mMaxVisibleX;
            mValuesRect.right = mMaxVisibleX;
            mValuesRect.top = mMaxVisibleY - topScreenPadding; // rezerva na Alert lablel
            switch (ratioHelper.getScreenType())
            {
                // The compass is first laid out over the whole screen only to measure its top, and
                // the values area then ends a gap of X/4.84 above that top.
                case 1:
                    // ma delku do kompasu
                    mCompass.mOrientationVertical = 2;
                    mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, mMaxVisibleY, -mMaxVisibleY, 0, false);
                    float gap = mMaxVisibleX / 2.2f / 2.2f;
                    mValuesRect.bottom = mCompass.GetMaxTopDrawing() + gap;
                    break;
                case 2:
                    // Example with Y=1.6 (height 3.2): bottom = 1.6 − 1.6 = 0; the default case
                    // gives 1.6 − 1.44 = 0.16.
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.5f;
                    break;
                default:
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.45f;
            }
            // The TRK box hangs just below the values area, step/2.2 tall; with X=1 and bottom
            // 0.16: step≈0.4545 and TRK bottom ≈ 0.16 − 0.2066 = −0.0466.
            float step = mMaxVisibleX / 2.2f;
            mTRKRect.top = mValuesRect.bottom;
            mTRKRect.bottom = mTRKRect.top - step / 2.2f;

            // Rozmery kompasu
            mCompassRect.left = -mMaxVisibleX + leftScreenPadding;
            mCompassRect.right = mMaxVisibleX;
            mCompassRect.top = (mTRKRect.bottom);
            mCompassRect.bottom = -mMaxVisibleY;

            // The compass is laid out again in its real rectangle so that GetCompassCenterX below
            // reflects the final position, and the TRK box is centred on it with width step.
            mCompass.mOrientationVertical = 0;
            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0,
                    false);
            mTRKRect.left = -step / 2 + mCompass.GetCompassCenterX();
            mTRKRect.right = +step / 2 + mCompass.GetCompassCenterX();
        }
        else
        // landscape
        {
            mIsPortrait = false;
            mCompass.mOrientationVertical = 4;

            // Rozmery valuesu
            mValuesRect.left = -mMaxVisibleX + leftScreenPadding;
            mValuesRect.top = mMaxVisibleY;
            mValuesRect.bottom = -mMaxVisibleY;
            switch (ratioHelper.getScreenType())
            {
                case 1:
                    // Example with X=1.6 and no padding: case 1 gives right = −1.6 + 0.72 = −0.88;
                    // the default gives −1.6 + 0.96 = −0.64.
                    mValuesRect.right = mValuesRect.left + mMaxVisibleX * 0.45f;
                    break;
                case 2:
                    mValuesRect.right = mValuesRect.left + mMaxVisibleX * 0.5f;
                    break;
                default:
                    mValuesRect.right = mValuesRect.left + mMaxVisibleX * 0.6f;
            }
        }
    }

    /**
     * Only raises the refreshTextLabel flag on the waypoint label; no layout or drawing happens
     * here.
     */
    public void NextWPTChanged()
    {
        mRouteNextWPT.refreshTextLabel = true;
    }

    public void NewLocation()
    {

    }

    // *************************************************************************************************************************
    // ON SURFACE CHANGED
    // *************************************************************************************************************************
    public void OnSurfaceChanged(GL10 unused, float aspectRatio, float maxVisibleX, float maxVisibleY)
    {
        // The extents are stored before InitBaseValues because it reads them.
        mScreenRatio = aspectRatio;

        mMaxVisibleX = maxVisibleX;
        mMaxVisibleY = maxVisibleY;
        // Cleared here and set again by whichever layout branch places a label type that
        // OpenGLLabel.isFisType accepts.
        isFisDisplayed = false;
        InitBaseValues();

        // This must follow InitBaseValues because mIsPortrait picks the list. On the first call
        // mLabelsCreated is still 0, so only the lists are filled, and the types reach the labels
        // through initShapes below.
        LoadWhatToDisplay(); // Load top values for LABELS from preferences
        // These three flags are cleared before layout; only the landscape branch then calls the
        // strips' own OnSurfaceChanged.
        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false;
        mVario.mEnableDraw = false;

        mCompass.mEnableROTBackground = false;
        // Setup values for Portrait
        if ((mIsPortrait))
        {
            // Third compass layout in the same rectangle, now with orientation 2 and the final
            // argument true.
            mCompass.mOrientationVertical = 2;
            mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0,
                    true);
            // y3 is the shared top edge for the TRK, CRS and HDG boxes and the marker square, 2.5
            // frame widths below the TRK rectangle top.
            float y3 = mTRKRect.top - mframeLineWidth * 2.5f;
            mTRKLabel.initShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right,
                    y3, 0, 0, 0);

            // The CRS and HDG boxes stack at the left edge, y4 wide and y4/2.3 tall each; with
            // X=1, y4=0.4 and each box is ≈0.174 tall, overlapping by one frame width.
            float y4 = mMaxVisibleX / 2.5f;
            float x2 = -mMaxVisibleX + y4;
            float x3 = -mMaxVisibleX;
            mCRSLabel.initShapes(mCompassLabels[0], mframeLineWidth, x3, y3 - y4 / 2.3f - mframeLineWidth / 2, x2, y3,
                    0, 0, 0);
            mHDGLabel.initShapes(mCompassLabels[1], mframeLineWidth, x3,
                    y3 - y4 * 2 / 2.3f + mframeLineWidth / 2, x2, y3 - y4 / 2.3f, 0, 0, 0);

            // routes
            mRouteNextWPT.InitShapes(mTRKRect.right + mframeLineWidth * 4, mCompass.GetTopOfGS(), mMaxVisibleX, y3);
            // Marker beacons
            float midX = (mTRKRect.left + x2) / 2;
            // The marker square is centred between the CRS/HDG column and the TRK box, and its
            // side is the smaller of the horizontal room minus four frame widths and the height
            // between y3 and the rose top.
            float width = Math.min(mTRKRect.left - x2 - mframeLineWidth * 4, y3 - mCompass.GetMaxTopRoseDrawing());
            mMarkers.InitShapes(mframeLineWidth, midX - width / 2, y3 - width, midX + width / 2, y3);

            // Battery
            float width2 = mMaxVisibleX / 3.0f;
            // The battery sits in the bottom-left corner, X/3 wide and one third of that tall.
            mBattery.initShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX + width2, -mMaxVisibleY + width2 / 3.0f);
            // Trial rect
            mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mCompass.GetTopOfGS());
            // Sirka labelu
            float dx = (mValuesRect.right - mValuesRect.left) / 2;
            // The values area splits into LABEL_LINES_P equal rows and two equal columns.
            float dy = (mValuesRect.top - mValuesRect.bottom) / LABEL_LINES_P;
            for (int i = 0; i < LABEL_LINES_P; i++)
            {
                // Row 0 is at the bottom; even list indexes fill the left column and odd indexes
                // the right. Each box reaches half a frame width past its shared edges.
                mLabels[2 * i].initShapes(mLabelsListP[2 * i], mframeLineWidth, -mMaxVisibleX,
                        mValuesRect.bottom + i * dy - mframeLineWidth / 2, -mMaxVisibleX + dx + mframeLineWidth / 2,
                        mValuesRect.bottom + (i + 1) * dy + mframeLineWidth / 2, 0, 0, 0);
                mLabels[2 * i + 1].initShapes(mLabelsListP[2 * i + 1], mframeLineWidth, -mMaxVisibleX + dx - mframeLineWidth / 2,
                        mValuesRect.bottom + i * dy - mframeLineWidth / 2, mMaxVisibleX,
                        mValuesRect.bottom + (i + 1) * dy + mframeLineWidth / 2, 0, 0, 0
                );
                if ((OpenGLLabel.isFisType(mLabelsListP[2 * i])) || OpenGLLabel.isFisType(mLabelsListP[2 * i + 1]))
                    isFisDisplayed = true;
            }
            // Six labels are now laid out, so LoadWhatToDisplay and Draw handle all of them.
            mLabelsCreated = LABEL_LINES_P * LABEL_COLUMNS_P;
        }
        else    // Setup values for Landscape
        {
            // Compass rect
            float oneThirdMarginHozizontal = mMaxVisibleX / 4.0f;
            float oneSixtMarginVertical = oneThirdMarginHozizontal / 2.0f;
            float hozizontalPrisun = mMaxVisibleY / 3.5f;
            float valuesWidth = mValuesRect.right - mValuesRect.left;
            mCompass.mOrientationHorizontal = 0;
            mCompass.mOrientationVertical = 0;
            mCompass.OnSurfaceChanged(
                    -mMaxVisibleX + valuesWidth + hozizontalPrisun,
                    +mMaxVisibleX - mMaxVisibleY / 6,
                    mMaxVisibleY - oneSixtMarginVertical,
                    -mMaxVisibleY,
                    0, true);

            // right edge of the value labels
            float trkRight = mCompass.GetMaxLeftDrawing() - hozizontalPrisun - rightScreenPadding;
            // Trk rect
            float trkLeft = (mCompass.GetCompassCenterX() - oneSixtMarginVertical);
            // The TRK box fills the top 0.2 strip, twice oneSixtMarginVertical wide and centred on
            // the compass centre.
            mTRKLabel.initShapes(2, mframeLineWidth, trkLeft, mMaxVisibleY - oneSixtMarginVertical,
                    (mCompass.GetCompassCenterX() + oneSixtMarginVertical), mMaxVisibleY, 0, 0, 0);
            // The CRS and HDG boxes are squares of side X/5.2 (0.308 for X=1.6) just left of the
            // compass; CRS takes the upper half and HDG the lower half.
            float crsLabelHeight = mMaxVisibleX / 5.2f;

            float crsLabelTop = mMaxVisibleY - crsLabelHeight + (mframeLineWidth * 2.5f);
            float crsLabelRight = mCompass.GetMaxLeftDrawing() + (mframeLineWidth * 2.5f) - hozizontalPrisun;

            mCRSLabel
                    .initShapes(mCompassLabels[0], mframeLineWidth, crsLabelRight,
                            mMaxVisibleY - crsLabelHeight / 2.0f - mframeLineWidth / 2, crsLabelRight + crsLabelHeight, mMaxVisibleY
                            , 0, 0, 0);

            mHDGLabel.initShapes(mCompassLabels[1], mframeLineWidth, crsLabelRight, crsLabelTop, crsLabelRight + crsLabelHeight,
                    mMaxVisibleY - (crsLabelHeight) / 2 + mframeLineWidth / 2, 0, 0, 0);

            // routes
            mRouteNextWPT.InitShapes(trkLeft + oneThirdMarginHozizontal + mframeLineWidth * 4, mMaxVisibleY - oneSixtMarginVertical,
                    mMaxVisibleX, mMaxVisibleY);

            float markersY = mMaxVisibleY;
            // The marker square is centred between the right edge of the CRS column and the TRK
            // box, sized by the smaller of that horizontal gap and the top strip height.
            float markerX = (trkLeft + crsLabelRight + crsLabelHeight) / 2;
            float mSizeA = Math.min(trkLeft - crsLabelRight - crsLabelHeight - mframeLineWidth * 4,
                    markersY - (mMaxVisibleY - oneSixtMarginVertical));

            mMarkers.InitShapes(mframeLineWidth, markerX - mSizeA / 2, markersY - mSizeA, markerX + mSizeA / 2, markersY);

            // LABELS
            float dy = (2.0f * mMaxVisibleY) / LABEL_LINES_L;

            for (int i = 0; i < LABEL_LINES_L; i++)
            {
                // longRatio is non-zero only for the bottom row, where it equals that row's lower
                // edge raised by 0.3 of a row: with Y=1 it is −1 − fw/2 + 0.1 ≈ −0.9.
                float longRatio = 0.0f;
                if (i == 0) // Prestahuj prvy label pod trackbeams
                    longRatio = -mMaxVisibleY + i * dy - mframeLineWidth / 2 + 0.3f * dy;

                mLabels[i].initShapes(mLabelsListL[i], mframeLineWidth, mValuesRect.left, -mMaxVisibleY + i * dy
                        - mframeLineWidth / 2, trkRight, -mMaxVisibleY + (i + 1) * dy + mframeLineWidth / 2,
                        0, 0, longRatio);
                if (OpenGLLabel.isFisType(mLabelsListL[i])) isFisDisplayed = true;
            }
            // Six labels are now laid out, so LoadWhatToDisplay and Draw handle all of them.
            mLabelsCreated = LABEL_LINES_L;
            // BATTERY
            float width3 = mMaxVisibleX / 5.0f;
            // The battery sits at the bottom under the CRS column, X/5 wide and a third of that
            // tall.
            mBattery.initShapes(crsLabelRight, -mMaxVisibleY, crsLabelRight + width3, -mMaxVisibleY + width3 / 3.0f);
            // trial
            mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0);

            // ALT VARIO
            float gap1 = mCompass.GetCenterY() - (-mMaxVisibleY + width3 / 3.0f);
            float gap2 = crsLabelTop - mCompass.GetCenterY();
            float alt_gap;
            if (gap1 < gap2) alt_gap = gap1 - mframeLineWidth * 2;
            else alt_gap = gap2 - mframeLineWidth * 2;
            mSpeed.OnSurfaceChanged(crsLabelRight, mCompass.GetMaxLeftDrawing() + mCompass.GetDelkaVnejsiCary() / 2,
                    (mCompass.GetCenterY() + alt_gap), (mCompass.GetCenterY() - alt_gap), mCompass.GetLineWidth());

            float maxAltAndVario = mMaxVisibleX;
            // Without the vario the altitude strip runs from the compass right edge to the screen
            // edge; otherwise it keeps three quarters of that width and the vario takes the rest.
            if (!AltitudeEngine.displayVSAtAltitudeStrip())
            {
                mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), maxAltAndVario, mCompass.GetTopOfGS() + mCompass
                        .GetLineWidth() * 1.5f, mCompass.GetBottomOfGS() - mCompass.GetLineWidth() * 1.5f, mCompass.GetLineWidth());
            }
            else
            {
                // Example: compass right 0.8 and X=1.6 give altWidth 0.2 and altRight 1.4. The
                // vario spans 1.4 to 1.6, with its top and bottom moved by 0.2 from the GS edges.
                float altWidth = (maxAltAndVario - mCompass.GetMaxRightDrawing()) / 4.0f;
                float altRight = maxAltAndVario - altWidth;
                mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), altRight, mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f,
                        mCompass.GetBottomOfGS() - mCompass.GetLineWidth() * 1.5f, mCompass.GetLineWidth());
                mVario.OnSurfaceChanged(mAltitude.GetRight(), maxAltAndVario,
                        mCompass.GetTopOfGS() - (maxAltAndVario - altRight),
                        mCompass.GetBottomOfGS() + (maxAltAndVario - altRight),
                        mCompass.GetLineWidth());
            }
        }
    }


    /**
     * Although declared after the constructor, these initializers run before its body.
     */
    private OpenGLLabelData mDats = new OpenGLLabelData();
    private int[] mCompassLabels = new int[2];
    private int mLabelsListL[] = new int[LABEL_NUM];
    private int mLabelsListP[] = new int[LABEL_NUM];
    /**
     * Number of mLabels entries given shapes by the last layout; 0 until the first
     * OnSurfaceChanged, so neither LoadWhatToDisplay nor Draw touches labels before then.
     */
    private int mLabelsCreated = 0;
    private boolean isFisDisplayed = false;

    /**
     * Fills the current orientation's list and mCompassLabels from preferences with the GPS
     * defaults as fallback, then pushes the types to the labels already laid out.
     */
    public void LoadWhatToDisplay()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

        if (mIsPortrait)
        {
            ScreenCustomize.loadWhatToDisplay(prefs, mLabelPrefixP, DEF_LABELS_GPS_PORTRAIT, mLabelsListP, mCompassLabels);
            for (int i = 0; i < mLabelsCreated; i++)
                mLabels[i].setLabelType(mLabelsListP[i]);
        }
        else
        {
            ScreenCustomize.loadWhatToDisplay(prefs, mLabelPrefixL, DEF_LABELS_GPS_LANDSCAPE, mLabelsListL, mCompassLabels);
            for (int i = 0; i < mLabelsCreated; i++)
                mLabels[i].setLabelType(mLabelsListL[i]);
        }
    }

    // *****************************************************************************************************************
    // DRAW
    // *****************************************************************************************************************
    public void Draw(GL10 gl)
    {

        // Each widget is drawn in this fixed order.
        mRouteNextWPT.drawText(gl);

        // Draw COMPASS and Ground speed

        mCompass.draw(gl, 1);

        // Draw altitude&Vario

        mVario.draw(gl);
        mAltitude.draw(gl);
        mSpeed.draw(gl);
        // TRK
        mTRKLabel.drawFrame(gl);
        mHDGLabel.drawFrame(gl);
        mCRSLabel.drawFrame(gl);

        // MARKER BEACONS
        mMarkers.draw(gl, 1);
        // BATTERY
        mBattery.drawBattery(gl, 1);
        // Labels

        for (int i = 0; i < mLabelsCreated; i++)
            mLabels[i].drawFrame(gl);

        // The trial notice is drawn last, and only while the licence check reports expiry.
        if (FIFLicence.isTrialExpired()) mTrial.drawLabel(gl);

    }

    /**
     * Only the waypoint label receives the surface-created callback here.
     */
    public void onSurfaceCreated(GL10 gl)
    {
        mRouteNextWPT.onSurfaceCreated(gl);
    }

    /**
     * Recomputes only the base rectangles and orientation; widgets keep their shapes until the
     * next OnSurfaceChanged.
     */
    public void reloadAll()
    {
        InitBaseValues();
    }

    /**
     * Reflects the most recent layout; it is false before the first OnSurfaceChanged.
     */
    public boolean isFisDisplayed()
    {
        return isFisDisplayed;
    }

    /**
     * Returns the shared static array itself, not a copy, so writes through it change the defaults
     * for every caller.
     */
    public static int[] getDefaultLabelListLandscape(boolean bBaro)
    {
        if (bBaro)
            return DEF_LABELS_BARO_LANDSCAPE;
        return DEF_LABELS_GPS_LANDSCAPE;
    }

    /**
     * Chooses the barometric or GPS list from AltitudeEngine.isBaroAvailable at call time.
     */
    public static int[] getDefaultLabelListLandscape()
    {
        return getDefaultLabelListLandscape(AltitudeEngine.isBaroAvailable());
    }

    public static int[] getDefaultLabelListPortrait(boolean bBaro)
    {
        if (bBaro)
            return DEF_LABELS_BARO_PORTRAIT;
        return DEF_LABELS_GPS_PORTRAIT;
    }

    /**
     * Chooses the barometric or GPS list from AltitudeEngine.isBaroAvailable at call time.
     */
    public static int[] getDefaultLabelListPortrait()
    {
        return getDefaultLabelListPortrait(AltitudeEngine.isBaroAvailable());
    }
}
