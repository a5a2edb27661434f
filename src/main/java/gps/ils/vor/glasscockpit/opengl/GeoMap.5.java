package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.MapCoordinates;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Layout geometry for the map screen in GL units, where the visible area runs from -mMaxVisibleX
 * to mMaxVisibleX and from -mMaxVisibleY to mMaxVisibleY. The static heights are shared by all
 * instances.
 */
public final class GeoMap
{
    private static       float mVCHeightPctP;
    private static       float mVCHeightPctL;
    private static       float mAircraftHeightMmP;
    private static       float mAircraftHeightMmL;

    private float mScaleDiameterGL;
    private float mScaleDiameterMetre;
    private float mIconSize;
	private float mLabelWidth;
	private float mLabelHeight;

    private Context mContext;
    private float leftScreenPadding = 0;
    private float rightScreenPadding = 0;
    private float topScreenPadding = 0;
    private float minLeft;
    private float maxRight;

    private float mMaxVisibleX;
    private float mMaxVisibleY;

    private float mMapCentreX;
    private float mMapCentreY;
    private float mMapWidth;
    private float mMapHeight;
    private float mMinMapX;
    private float mMinMapY;
    private float mMaxMapX;
    private float mMaxMapY;
    private float mframeLineWidth;

    private float mIconSizeK = 1.0f;
    private float mTextSizeK = 1.0f;

    private float mCompassRadius;
    private float mCompassTop;

    private float mMapDiagonal;

    private float mTextSize;
    private float mLabelFontSize;
    private float mLineWidth;
    private float mRouteWidth;
    private float mTrackWidth;
    private float mCourseWidth;
    private float mRulerWidth;
    private float mHPWidth;
    private float mOutlineWidth = 0.01f;
    private float mShadowWidth = 0.02f;
    private float mNAV1_BRGWidth;
    private float mNAV2_BRGWidth;
    private float mProjectedPathWidth;
    private float mZoomCircleWidth;
    private float mGlideRangeWidth;
    private float mScreenDiagonal;
    private float mScreenRatio;

    private float mPlusMinusIconSize;
    private float mObstSize;
    private float mAircraftSize;
    private float mAircraftSizeConst = 1.0f;
    private boolean mIsPortrait;
    private boolean mIsSquare;

    public MapCoordinates mMapCoordinates;
    public MapZoom mMapScale;

    private float mDistanceToRedrawMetre;
    private float mMaxDistanceToDrawMetre;
    private float mCentreToCornerM;

    private float mCRSWidth;
    private float mTRKWidth;
    private float mTRKHeight;
    private float mCRSHeight;
    private float mTRKLeft;
    private float mTRKTop;
    private float mCRSBottom;
    private float mCRSRight;
    private GlideRangeRenderer mGlideRange;
    private boolean mVcCutRequestedWithoutWindow = false;
    private volatile boolean mVcArcBigEnough = true;
    private GLShape mCircleFillVC = new GLShape();
    private GLShape mCircleOutlineVC = new GLShape();


    private boolean mDisplayMapPictures = true;
	private int trkLabelType = 2;

	private int mRowsP = 5;
    private int mRowsL = 11;
    private int mColsL = 2;

    private boolean mGSDisplayP;
    private boolean mGSDisplayL;
    private boolean mGlideRangeDisplayP = true;
    private boolean mGlideRangeDisplayL = true;
    private boolean mRouteGuideDisplayP = true;
    private boolean mRouteGuideDisplayL = true;
    private boolean mLinkZoomP = true; // for VC
    private boolean mLinkZoomL = true; // for VC
    private boolean mShowActiveRouteP = true; // for VC
    private boolean mShowActiveRouteL = true; // for VC
    private boolean mShowAirspaceLabelsP = true; // for VC
    private boolean mShowAirspaceLabelsL = true; // for VC
    private float mVcBaseTopY = 0; // for VC
    private float mVcBaseHeight = 0; // for VC

    private volatile int mZoomCircleMode = 2;
    private volatile boolean mZoomRoundedCaps = true;

    private boolean mHideAviationDataInRouteEdit = true;
    private MapOverlayRenderer mVC = null; // common Glide Slope & Vertical cut renderer

    private boolean mDisplayAirspaces = true;

    // Recalculates the map layout, label sizes, line widths and zoom-circle settings
    // from the saved display preferences and the screen shape.
    public final void updateLayout(boolean forceResize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDisplayAirspaces = AirspaceSettings.isDisplayEnabled(prefs, "");
        mDisplayMapPictures = prefs.getBoolean("_mapOverlaysMasterSwitch", true);
        ScreenInfo screenInfo = new ScreenInfo(mMaxVisibleX, mMaxVisibleY);
        mIsSquare = screenInfo.isSquare();
        // Square screens always get the landscape layout.
        boolean isPortrait = mScreenRatio <= 1 && !mIsSquare;

        leftScreenPadding  = GlScreenRenderer.cutoutLeftOffset(1);
        rightScreenPadding = GlScreenRenderer.cutoutRightOffset(1);
        topScreenPadding   = GlScreenRenderer.cutoutTopOffset(1);

        if (!isPortrait) {
            mColsL = prefs.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
            if (mColsL < 1)
                mColsL = 1;
            if (mColsL > 2)
                mColsL = 2;
            // With a single column, no labels sit on the right, so the map reaches the right edge.
            if (mColsL == 1)
                rightScreenPadding = 0;
        }

        minLeft = -mMaxVisibleX + leftScreenPadding;
        maxRight = mMaxVisibleX - rightScreenPadding;
        float mAvailWidth = mMaxVisibleX * 2;
        // mScreenDiagonal is built from half extents. For example, 1 × 0.5 gives about 1.118, and
        // the frame is 0.3% of that.
        mframeLineWidth = (mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY)) * 0.003f;

        // ---------------- 1) find map dimensions

        if (isPortrait) {
            mRowsP = CustomizeDisplayPrefs.getPortraitRowNum(prefs, "ScreenLabelMapP");
            float labelScale;
            switch (screenInfo.getScreenType())
            {
                case 1:
                    mCRSWidth = mTRKWidth = mAvailWidth * 0.2f;
                    // The radius is chosen so that a chord of 0.5 × mAvailWidth spans ±60° of arc.
                    // mCompassTop below puts the circle centre R/2 under the map bottom, so only a
                    // 120° arc of the compass is visible.
                    mCompassRadius = (mAvailWidth * 0.25f) / (float) Math.sin(Math.toRadians(60.0));
                    labelScale = 1.0f;
                    break;
                case 2:
                    mCRSWidth = mTRKWidth = mAvailWidth * 0.18f;
                    mCompassRadius = (mAvailWidth * 0.21f) / (float) Math.sin(Math.toRadians(60.0));
                    labelScale = 0.92f;
                    break;
                default:
                // Unknown screen types fall through to the smallest proportions.
                case 0:
                    mCRSWidth = mTRKWidth = mAvailWidth * 0.14f;
                    mCompassRadius = (mAvailWidth * 0.19f) / (float) Math.sin(Math.toRadians(60.0));
                    labelScale = 0.85f;
                    break;
            }
            mLabelWidth = mAvailWidth / 4;
            // For example, mAvailWidth 2, scale 1 and 100% give a height of 0.165, so five rows
            // reserve 0.825 at the bottom.
            float columnHeight = mLabelHeight = mLabelWidth * 0.33f * labelScale
                    * CustomizeDisplayPrefs.getRowHeightPct(prefs, CustomizeDisplayPrefs.mapPortraitCellPrefix(mRowsP)) / 100.0f;

            mIsPortrait = true;
            mMaxMapX = mMaxVisibleX;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = -mMaxVisibleX;
            mMinMapY = -mMaxVisibleY + (mRowsP * columnHeight);

            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth / 2;
            mScaleDiameterGL = mMapWidth * 0.6f;
            mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60.0));
            // This must run after mMinMapY and mScaleDiameterGL are set and before step 2, because
            // it lowers mMaxMapY, which the centre and range calculations below rely on.
            if (isVerticalCutDisplayed()) {
                mVcBaseTopY = mMaxMapY;
                mVcBaseHeight = mMaxMapY - mMinMapY;
                // mVCHeightPctP is multiplied in directly, so it acts as a fraction of the map
                // height. The vertical cut gets the top strip, and a band of five frame widths
                // centred on vcTopY separates it from the map. For example, mMaxMapY 1, base
                // height 1.2 and 0.3 give vcTopY 0.64.
                float vcTopY = mMaxMapY - mVcBaseHeight*mVCHeightPctP;
                float vcBottomY = vcTopY + mframeLineWidth*2.5f;
                mMaxMapY = vcTopY - mframeLineWidth*2.5f;
                mVC.setShowGlideSlope(mGSDisplayP);
                mVC.loadRouteGuidePrefs(mRouteGuideDisplayP, true);
                mVC.setShowActiveRouteLeg(mShowActiveRouteP);
                mVC.setShowAirspaceLabels(mShowAirspaceLabelsP);
                mMapScale.setVcZoomLinked(mLinkZoomP);
                mVC.onResize(mMinMapX, mMaxMapX, vcBottomY, mMaxVisibleY, vcTopY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, forceResize);
            }
        } else {                                            // landscape
            mRowsL = prefs.getInt("customizeScreen.mapLanscapeValueRowNum", 11);
            if (mRowsL < 1)
                mRowsL = 1;
            if (mRowsL > 12)
                mRowsL = 12;

            mColsL = prefs.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
            if (mColsL < 1)
                mColsL = 1;
            if (mColsL > 2)
                mColsL = 2;

            float max_width;
            switch (screenInfo.getScreenType())
            {
                case 1:
                    max_width = (mColsL == 1) ? mAvailWidth * 0.2f :  mAvailWidth * 0.16f;
                    mCompassRadius = (mAvailWidth / 7.8f) / (float) Math.sin(Math.toRadians(60.0));
                    break;
                case 2:
                    max_width = (mColsL == 1) ? mAvailWidth * 0.22f : mAvailWidth * 0.17f;
                    mCompassRadius = (mAvailWidth / 7) / (float) Math.sin(Math.toRadians(60.0));
                    break;
                default:
                case 0:
                    max_width = (mColsL == 1) ? mAvailWidth * 0.25f : mAvailWidth * 0.2f;
                    mCompassRadius = (mAvailWidth / 6) / (float) Math.sin(Math.toRadians(60.0));
                    break;
            }

            float maxHeight = mMaxVisibleY;
            // On square screens, the label column stops short of the vertical-cut strip. The
            // labels then fill the span from -mMaxVisibleY up to maxHeight.
            if (mIsSquare && isVerticalCutDisplayed())
                maxHeight = mMaxVisibleY - mVCHeightPctL * 2 * mMaxVisibleY - 2.5f*mframeLineWidth;
            mLabelHeight = (maxHeight + mMaxVisibleY) / mRowsL;
            // The width is three heights, capped by screen type, then scaled by the stored column
            // percentage.
            mLabelWidth = 3 * mLabelHeight;
            if (mLabelWidth > max_width)
                mLabelWidth = max_width;

            // semi-persistence of horizontal proportions
            float percentH = CustomizeDisplayPrefs.getColumnWidthPct(prefs, CustomizeDisplayPrefs.mapLandscapeCellPrefix(mRowsL, mColsL));
            mLabelWidth *= percentH / 100.0f;

            mIsPortrait = false;
            // A second column takes one label width from the right side.
            mMaxMapX = maxRight - (mColsL - 1) * mLabelWidth;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = minLeft + mLabelWidth;
            mMinMapY = -mMaxVisibleY;

            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth / 2;
            mScaleDiameterGL = mMapHeight * 0.42f;
            mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60.0));
            if (isVerticalCutDisplayed()) {
                mVcBaseTopY = mMaxMapY;
                mVcBaseHeight = mMaxMapY - mMinMapY;
                float vcTopY = mMaxMapY - mVcBaseHeight*mVCHeightPctL;
                float vcBottomY = vcTopY + mframeLineWidth*2.5f;
                mMaxMapY = vcTopY - mframeLineWidth*2.5f;
                mVC.setShowGlideSlope(mGSDisplayL);
                mVC.loadRouteGuidePrefs(mRouteGuideDisplayL, false);
                mVC.setShowActiveRouteLeg(mShowActiveRouteL);
                mVC.setShowAirspaceLabels(mShowAirspaceLabelsL);
                mMapScale.setVcZoomLinked(mLinkZoomL);
	            // With an active route and the data hidden or the dialog collapsed, the cut spans
	            // the whole screen. On square screens it spans the padded edges across the label
	            // columns. Otherwise it spans only the map width.
	            boolean fullWidth = RouteManager.isRouteActive() && (mHideAviationDataInRouteEdit || RouteManager.isDlgCollapsed());
	            float leftX  = fullWidth ? -mMaxVisibleX : (mIsSquare ? minLeft : mMinMapX);
                float rightX = fullWidth ?  mMaxVisibleX : (mIsSquare ? maxRight : mMaxMapX);
                mVC.onResize(leftX, rightX, vcBottomY, mMaxVisibleY, vcTopY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, forceResize);
            }

            // These widths grow with the row count; 10 rows give half a label width for TRK.
            mTRKWidth = mLabelWidth * 0.5f * mRowsL / 10;
            mCRSWidth = mLabelWidth * 0.45f * mRowsL / 10;
        }
        // The configured percentage scales only the TRK width, in both orientations.
        mTRKWidth = FIFActivity.configFile.getValue(mIsPortrait ? "MapScreen_PortraitTrkSize" : "MapScreen_LandscapeTrkSize") / 100.0f * mTRKWidth;

        mGlideRange.setActive(mIsPortrait ? mGlideRangeDisplayP : mGlideRangeDisplayL);

        // ---------------- 2) Map center position
        final float mapAreaCentreX = mMinMapX + (mMaxMapX - mMinMapX) / 2;
        final float mapAreaHeight = mMaxMapY - mCompassTop;
        final float mapAreaCentreY = mCompassTop + mapAreaHeight / 2;

        float aircraftTopY = mCompassTop + GlScreenRenderer.mmToGl(mIsPortrait ? mAircraftHeightMmP : mAircraftHeightMmL);

        // This is the fraction of the map area height by which the centre is moved down so that it
        // lands on aircraftTopY. For example, area -0.5..0.5 with aircraftTopY -0.3 gives deflect
        // 0.3 and mMapCentreY -0.3. A zero height avoids the division, and a negative value is
        // clamped so the centre never rises above the middle.
        float deflect = (mapAreaHeight > 0) ? (mapAreaCentreY - aircraftTopY) / mapAreaHeight : 0;
        deflect = (deflect < 0) ? 0 : deflect;

        mMapCoordinates.mMaxMapCenterDeflection = deflect;
        mMapCentreY = mapAreaCentreY - deflect * mapAreaHeight;

        // ---------------- 3) fonts and line widths
        mMapDiagonal = (float)Math.sqrt(mMapWidth*mMapWidth + mMapHeight*mMapHeight);
        mLabelFontSize = mMapDiagonal * 0.028f;
        mIconSize = mMapDiagonal * 0.03f * mIconSizeK;
        mIconSize = GlScreenRenderer.clampToMinSize(mIconSize, 18);
        mObstSize = 1.3f * mIconSize;
        mTextSize = mMapDiagonal * 0.025f * mTextSizeK;
        mTextSize = GlScreenRenderer.clampToMinSize(mTextSize, 18);
        mPlusMinusIconSize = mMapDiagonal * 0.06f;

        mLineWidth = mMapDiagonal / 600;
        // 1 / glToPixels is one pixel, so lines are never thinner than about 1.1 pixels.
        float oneLineSize = 1 / GlScreenRenderer.glToPixels * 1.1f;
        if (oneLineSize > mLineWidth)
            mLineWidth = oneLineSize;

        // mScaleDiameterGL GL units equal mScaleDiameterMetre metres. This gives the distance from
        // the map centre to the top-right corner.
        float dxM = (mMaxMapX - mMapCentreX)/mScaleDiameterGL * mScaleDiameterMetre;
        float dyM = (mMaxMapY - mMapCentreY)/mScaleDiameterGL * mScaleDiameterMetre;
        mCentreToCornerM = (float)Math.sqrt(dxM * dxM + dyM * dyM);

        // Objects are drawn out to 1.45 corner distances, and a redraw is due after moving 0.35 of
        // it.
        mMaxDistanceToDrawMetre = mCentreToCornerM * 1.45f;
        mDistanceToRedrawMetre = mCentreToCornerM * 0.35f;

        mNAV1_BRGWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 1);
        mNAV2_BRGWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 5);
        mCourseWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 0);
        mRouteWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 2);
        mRulerWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 6);
        mZoomCircleWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 7);
        // The zoom circle and glide range lines are drawn at 1/1.8 of the configured width.
        mZoomCircleWidth /= 1.8f;
        mGlideRangeWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 8);
        mGlideRangeWidth /= 1.8f;

        int zoomCircleMode = prefs.getInt("AllMapsZoomCircleMode", 2);
        // Values outside 0..2 fall back to mode 2.
        mZoomCircleMode = (zoomCircleMode >= 0 && zoomCircleMode <= 2) ? zoomCircleMode : 2;

        int labelDesign   = CustomizeDisplayPrefs.getGroupDesign(prefs, "ScreenLabelMap");
        mZoomRoundedCaps = (labelDesign == 1);

        mTrackWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 3);
        mHPWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 4);

		mProjectedPathWidth = mMapDiagonal / 300f;
        // This minimum applies only from here on; the vertical-cut sizes above were set with the
        // diagonal-based value.
        oneLineSize = 1 / GlScreenRenderer.glToPixels * 1.1f;
        if (oneLineSize > mframeLineWidth)
            mframeLineWidth = oneLineSize;
        // The shadow depends on the zoom level current at layout time.
        mShadowWidth = mMapDiagonal * MapZoom.getAirspaceOutlineWidth(mMapScale.getCurrZoomLevel());
        mOutlineWidth = mMapDiagonal * 0.001f + mShadowWidth/10;

        float bottomKoef = 2.5f;
        // Heights are width / 2.5. The TRK box sits one height above the compass top, and the CRS
        // box ends two CRS heights below it.
        mTRKHeight = mTRKWidth/bottomKoef;
        mCRSHeight = mCRSWidth/bottomKoef;
        mTRKTop = mCompassTop + mTRKHeight;
        mCRSBottom = mTRKTop - 2 * mCRSHeight;
        mCRSRight = mMinMapX + mCRSWidth;
        mTRKLeft = mMapCentreX - mTRKWidth / 2;

        mAircraftSize = mMapDiagonal * 0.022f * mAircraftSizeConst;
        mAircraftSize = GlScreenRenderer.clampToMinSize(mAircraftSize, 15);
        mMapCoordinates.setMapDimensions(mScaleDiameterGL, mScaleDiameterMetre, mapAreaHeight, mapAreaCentreX, mapAreaCentreY, mAircraftSize, mMinMapX, mMaxMapX, mMinMapY, mMaxMapY);

        // --------- 7) Settings for zoom circle
        float zoomCircleRadiusGl = mScaleDiameterGL * mMapScale.getCurrentZoomRadiusKm() / mMapScale.getCurrentZoomRadius();
        mVcArcBigEnough = zoomCircleRadiusGl >= GlScreenRenderer.mmToGl(6);

        GLShape gl = mCircleFillVC;
        gl.setCircle(mZoomCircleWidth, zoomCircleRadiusGl, 0, mZoomRoundedCaps);

        float insideWidth = mZoomCircleWidth;
        // The outline shape is wider than the fill, with its width derived from the inner width.
        float fullWidth = ZoomCircle.outerRadius( insideWidth );
        float outlineWidth = ZoomCircle.outlineWidth( insideWidth );
        gl = mCircleOutlineVC;
        gl.setCircle(fullWidth, zoomCircleRadiusGl, outlineWidth, mZoomRoundedCaps);

        String groupName = mIsPortrait ? "ScreenLabelMapP" : "ScreenLabelMapL";
        trkLabelType = CustomizeDisplayPrefs.getTrkValue(prefs, groupName, "GeoMap", mIsPortrait);

        // A cut that was requested earlier is rebuilt only when there is some length ahead or
        // behind to show.
        if (mVcCutRequestedWithoutWindow && isVerticalCutDisplayed()) {
            // check if there are any points to show
            boolean mayHaveSomethingToDraw = mVC.getBackLenMetre() + mVC.getFrontLenMetre() > 0;
            if (mayHaveSomethingToDraw)
                updateVerticalCut();
        }
    }

}
