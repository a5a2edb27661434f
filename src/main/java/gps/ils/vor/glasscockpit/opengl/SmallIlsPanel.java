/*
 * Lays out and draws a small ILS cockpit panel in OpenGL coordinates: a compass, TRK, HDG and CRS
 * boxes, a route label, speed and altitude strips, a vertical speed indicator, markers, a battery
 * gauge and a grid of five rows by two columns of value cells. The constructor creates every
 * renderer and seeds the default label lists, so it must run first. onScreenChanged stores the
 * visible half extents and runs updateLayout to size the main rectangles. It then loads the
 * preferences for the current orientation, places each element and builds one frame overlay mesh
 * through CellMeshBuilder. draw renders everything each frame and depends on mLabelsCreated and
 * mGroupOverlay, which only onScreenChanged sets.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

public final class SmallIlsPanel
{
    /**
     * The geometry of this compass (center, edges, radius, glide slope bounds) is what
     * onScreenChanged uses to place most of the other elements.
     */
    public CompassRenderer mCompass;
    private NavLabelDrawer mRouteNextWPT;
    private StripGauge mAltitude;
    private StripGauge mSpeed;
    private VerticalSpeedIndicator mVario;
    private BatteryGauge mBattery;
    /**
     * Reset at the start of each onScreenChanged, then set when any value cell shows a type that
     * CockpitDisplayRenderer.isSpecialType accepts.
     */
    private boolean isFisDisplayed = false;

    /**
     * Computes mValuesRect, mTRKRect and mCompassRect from the half extents and the cutout
     * paddings. The visible area spans from -max to +max on each axis. In portrait it also lays
     * out the compass, because the TRK box is centered on it.
     */
    public final void updateLayout()
    {
        // Returns early until onScreenChanged has supplied the extents; otherwise the rectangles
        // would collapse and the diagonal would be zero.
        if (mMaxVisibleX == 0 || mMaxVisibleY == 0)
            return;

        ScreenInfo screenInfo = new ScreenInfo(mMaxVisibleX, mMaxVisibleY);

        leftScreenPadding = GlScreenRenderer.cutoutLeftOffset(GlScreenRenderer.SCREEN_SMALL_VALUES);
        rightScreenPadding = GlScreenRenderer.cutoutRightOffset(GlScreenRenderer.SCREEN_SMALL_VALUES);
        topScreenPadding = GlScreenRenderer.cutoutTopOffset(GlScreenRenderer.SCREEN_SMALL_VALUES);

        mScreenWidth = mMaxVisibleX * 2;
        mScreenHeight = mMaxVisibleY * 2;
        mScreenDiagonal = (float)Math.sqrt (mMaxVisibleX*mMaxVisibleX + mMaxVisibleY*mMaxVisibleY);

        // Frame lines are 0.3% of the half diagonal but never thinner than 1.1 pixels. For
        // example, half extents of 1.0 by 0.6 give a diagonal of about 1.166 and a width of about
        // 0.0035.
        mframeLineWidth = mScreenDiagonal * 0.003f;
        if (1.0f / GlScreenRenderer.glToPixels * 1.1f > mframeLineWidth)
            mframeLineWidth = 1.0f / GlScreenRenderer.glToPixels * 1.1f;

        // A ratio of exactly 1 counts as portrait.
        if (mScreenRatio <= 1.0f)   // PORTRAIT
        {
            mIsPortrait = true;

            mValuesRect.left = -mMaxVisibleX;
            mValuesRect.right = mMaxVisibleX;
            mValuesRect.top = mMaxVisibleY - topScreenPadding;

            // Screen type 1 puts the bottom of the values block 0.8 screen widths above the bottom
            // edge; type 2 gives the block 55% of the height and any other type 45%. For example,
            // with the default and mMaxVisibleY 1.0, the bottom is 1 - 0.9 = 0.1.
            switch (screenInfo.getScreenType())
            {
                case 1:
                    mValuesRect.bottom = -mMaxVisibleY + mScreenWidth * 0.8f;
                    break;
                case 2:
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.55f;
                    break;
                default:
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.45f;
                    break;
            }

            // Size of TRK box, in portrait orientation
            float sizeX = mMaxVisibleX / 2.2f;
            // The TRK box is 2.2 times wider than it is high; with mMaxVisibleX 0.6, sizeX is
            // about 0.273 and sizeY about 0.124.
            float sizeY = sizeX / 2.2f;

            // Box
            mTRKRect.top = mValuesRect.bottom;
            mTRKRect.bottom = mTRKRect.top - sizeY;

            // Compass
            float leftEdge = -mMaxVisibleX + leftScreenPadding;
            float rightEdge = mMaxVisibleX;
            float topEdge = mTRKRect.bottom;
            float bottomEdge = -mMaxVisibleY;
            mCompassRect.left = leftEdge;
            mCompassRect.right = rightEdge;
            mCompassRect.top = topEdge;
            mCompassRect.bottom = bottomEdge;

            mCompass.mOrientationVertical = 0;
            // This layout has to run here because getCenterX is read right after it;
            // onScreenChanged lays the compass out again from mCompassRect.
            mCompass.layout(leftEdge, rightEdge, topEdge, bottomEdge, 0, false);

            // Box horizontally - centered on the compass
            mTRKRect.left = mCompass.getCenterX() - sizeX / 2;
            mTRKRect.right = mCompass.getCenterX() + sizeX / 2;
        }
        else    // LANDSCAPE
        {
            mIsPortrait = false;

            mValuesRect.left = -mMaxVisibleX;
            // In landscape the values block is a left column, and its right edge becomes the
            // compass's left edge. With the default type, right = -maxX + 0.55 * 2 * maxX = 0.1 *
            // maxX.
            switch (screenInfo.getScreenType())
            {
                case 1:
                    mValuesRect.right = mMaxVisibleX - mScreenHeight * 0.8f;
                    break;
                case 2:
                    mValuesRect.right = mValuesRect.left + mScreenWidth * 0.60f;
                    break;
                default:
                    mValuesRect.right = mValuesRect.left + mScreenWidth * 0.55f;
                    break;
            }

            // The left padding is applied only after the width has been computed, so a cutout
            // narrows the values column instead of moving the compass.
            mValuesRect.left = -mMaxVisibleX + leftScreenPadding;
            mValuesRect.top = mMaxVisibleY;
            mValuesRect.bottom = -mMaxVisibleY;

            float leftEdge = mValuesRect.right;
            float rightEdge = mMaxVisibleX - rightScreenPadding;
            float topEdge = mMaxVisibleY;
            float bottomEdge = -mMaxVisibleY;

            mCompassRect.left = leftEdge;
            mCompassRect.right = rightEdge;
            mCompassRect.top = topEdge;
            mCompassRect.bottom = bottomEdge;
        }
    }

    /**
     * Builds every renderer. The CockpitDisplayRenderer instances all share mData. The label lists
     * start from the baro or GPS defaults according to AirDataHelper.isBaroUsable at construction
     * time, and loadPreferences later overwrites them.
     */
    public SmallIlsPanel( NavigationState navEngine, FIFActivity owner, MapTouchHandler touchEngine)
    {
        mNavEngine = navEngine;
        mOwnerContext = owner;
        mTouchEngine = touchEngine;

        mRouteNextWPT = new NavLabelDrawer(owner, touchEngine);

        mTRKLabel = new CockpitDisplayRenderer( mNavEngine, mOwnerContext, 3, mTouchEngine, 0.60f, mData);
        mHDGLabel = new CockpitDisplayRenderer( mNavEngine, mOwnerContext, 3, mTouchEngine, 0.60f, mData);
        mCRSLabel = new CockpitDisplayRenderer( mNavEngine, mOwnerContext, 3, mTouchEngine, 0.60f, mData);

        mCompass = new CompassRenderer( mNavEngine, mOwnerContext, mTouchEngine);
        mBattery = new BatteryGauge();
        mTrial = new TrialLabelRenderer( mOwnerContext);
        mAltitude = new StripGauge(touchEngine, 1);
        mSpeed = new StripGauge(touchEngine, 2);
        mVario = new VerticalSpeedIndicator(mNavEngine);
        mMarkers = new MarkersView(mNavEngine);

        // All LABEL_NUM cells are created here, but draw iterates only up to mLabelsCreated, which
        // stays 0 until onScreenChanged has laid the cells out.
        mLabels = new CockpitDisplayRenderer[LABEL_NUM];
        for ( int i = 0; i < LABEL_NUM; i++ ) {
            mLabels[i] = new CockpitDisplayRenderer( mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f, mData);

            mLabelsListL[i] = AirDataHelper.isBaroUsable() ? DEF_LABELS_BARO_LANDSCAPE[i] : DEF_LABELS_GPS_LANDSCAPE[i];
            mLabelsListP[i] = AirDataHelper.isBaroUsable() ? DEF_LABELS_BARO_PORTRAIT[i] : DEF_LABELS_GPS_PORTRAIT[i];
        }
    }

    public final void draw( GL10 gl )
    {
        mCompass.draw( gl, 1);
        mRouteNextWPT.draw(gl);
        mVario.draw(gl);
        mAltitude.draw(gl);
        mSpeed.draw(gl);

        // Skipped when trkLabelType is 1001, which matches the -1 color slot that onScreenChanged
        // gives the TRK cell in that case.
        if (trkLabelType != 1001)
            mTRKLabel.draw(gl);
        mHDGLabel.draw(gl);
        mCRSLabel.draw(gl);
        mMarkers.drawLabel(gl);
        mBattery.draw(gl);

        for (int i = 0; i < mLabelsCreated; i++)
            mLabels[i].draw(gl);

        // The volatile field is read once into a local, so the null check and the draw use the
        // same mesh even if onScreenChanged replaces it in between.
        ShapeRenderer overlay = mGroupOverlay;
        if (overlay != null)
            overlay.draw(gl);

        if (LicenceManager.isWorkTrialExpired() )
            mTrial.draw(gl);
    }

    /**
     * The order of steps matters. updateLayout sets the rectangles and mIsPortrait, and
     * loadPreferences uses mIsPortrait to pick the key prefix. Only then are the elements placed
     * using the loaded label types and color slots.
     */
    public final void onScreenChanged( float screenRatio, float maxVisibleX, float maxVisibleY )
    {
        mScreenRatio = screenRatio;
        mMaxVisibleX = maxVisibleX;
        mMaxVisibleY = maxVisibleY;
        isFisDisplayed = false;

        updateLayout();
        loadPreferences();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mOwnerContext);

        // The builder collects each group of cells passed to buildCells, and toMesh at the end
        // turns all of them into the single overlay.
        CellMeshBuilder build = new CellMeshBuilder(prefs, "ScreenLabelValuesSmallILS", mframeLineWidth, GlScreenRenderer.backgroundColorFor(GlScreenRenderer.SCREEN_SMALL_VALUES), mMaxVisibleX, mMaxVisibleY);
        mRouteNextWPT.fillBackground = GlScreenRenderer.backgroundColorFor(GlScreenRenderer.SCREEN_SMALL_VALUES);
        // A cell is marked frame-covered only when this builder is active and the cell's color
        // slot is non-negative.
        boolean useFrame = build.isActive();

        // Do not display the strips by default
        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false;
        mVario.mEnableDraw = false;

        mCompass.mEnableROTBackground = false;
        int[] labelsList;
        if ( mIsPortrait )
        {
            labelsList = mLabelsListP;

            mCompass.mOrientationVertical = 0;
            mCompass.layout( mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0, true);

            // The TRK box top sits 2.5 frame widths below the values block, so the two frames do
            // not overlap.
            float trkBoxY1 = mTRKRect.top - mframeLineWidth*2.5f;
            mTRKLabel.setFrameCovered( useFrame && (trkLabelType != 1001) && (mCompassColorSlots[2] >= 0));
            if (trkLabelType != 1001) {
                mTRKLabel.drawLabel(mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkBoxY1, 0, 0, trkLabelType);
            } else {
                // With type 1001 the label is still laid out in the same box, using offsets -10,
                // -10 and type 2, while draw skips it.
                mTRKLabel.drawLabel(mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkBoxY1,   -10, -10, 2);
            }

            int colorTrk = trkLabelType != 1001 ? mCompassColorSlots[2] : -1;
            build.buildCells(1, 1, mTRKRect.left, mTRKRect.bottom, mTRKRect.right-mTRKRect.left, trkBoxY1-mTRKRect.bottom,
                    new int[] {colorTrk},
                    new CockpitDisplayRenderer[] {mTRKLabel});

            // HDG and CRS boxes size
            float boxSize = (mMaxVisibleX / 2.5f)*0.9f;

            // Boxes right edge
            float marginLeft = -(mMaxVisibleX - boxSize);

            // HDG box below the CRS box, CRS box reaches the top of the TRK box
            float crsHdgBoxY1 = trkBoxY1 - (boxSize * 2 / 2.3f);
            // crsHdgBoxY1 is the bottom of the two-row stack (trkBoxY1 minus two box heights); the
            // HDG label starts half a frame width above it.
            float hdgBoxY1 = mframeLineWidth / 2 + crsHdgBoxY1;
            float boxHeight = boxSize / 2.3f;
            float crsBoxY1 = trkBoxY1 - boxHeight;

            mCRSLabel.setFrameCovered(useFrame && (mCompassColorSlots[0] >= 0));
            mHDGLabel.setFrameCovered(useFrame && (mCompassColorSlots[1] >= 0));
            mCRSLabel.drawLabel( mframeLineWidth, -mMaxVisibleX, crsBoxY1 - mframeLineWidth/2, marginLeft, trkBoxY1, 0, 0, mCompassLabels[0]);
            mHDGLabel.drawLabel( mframeLineWidth, -mMaxVisibleX, hdgBoxY1, marginLeft, crsBoxY1, 0, 0, mCompassLabels[1]);
            // Two rows by one column, with the cells listed bottom row first, so HDG is the lower
            // cell and CRS the upper. Example: mMaxVisibleX 0.6 gives boxSize 0.216 and boxHeight
            // about 0.094.
            build.buildCells(2, 1, -mMaxVisibleX, crsHdgBoxY1, boxSize, boxHeight,
                    new int[] {mCompassColorSlots[1], mCompassColorSlots[0]},
                    new CockpitDisplayRenderer[] {mHDGLabel, mCRSLabel});

            // The route label's bottom is 3.5 frame widths above the glide slope bottom. Its left
            // edge comes from NavLabelDrawer.computeArcEdge, given a point 4 frame widths right of
            // the TRK box and the compass.
            float routeNextWPTy1 = mCompass.getGSlopeBottom() + mframeLineWidth*3.5f;
            float routeNextWPTx1 = NavLabelDrawer.computeArcEdge(mTRKRect.right+mframeLineWidth*4.0f, routeNextWPTy1, mCompass, mframeLineWidth * 2.5f);
            mRouteNextWPT.setBounds(routeNextWPTx1, routeNextWPTy1, mMaxVisibleX, trkBoxY1);
            mRouteNextWPT.setFrame( "ScreenLabelValuesSmallILS", mCompassColorSlots[2], mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

            float compassPointCenterX = (mTRKRect.left + marginLeft)/2.0f;
            // The marker square is centered between the CRS/HDG right edge and the TRK left edge,
            // with its top at trkBoxY1. Its side is the smaller of two values: the horizontal gap
            // less 4 frame widths, and the distance from the TRK top to the compass top.
            float compassPointHalfDimX = Math.min(mTRKRect.left - marginLeft - mframeLineWidth * 4f, trkBoxY1 - mCompass.getTopEdge())/2;
            mMarkers.loadLabelVertices(mframeLineWidth, compassPointCenterX - compassPointHalfDimX, trkBoxY1 - 2 * compassPointHalfDimX,
                    compassPointCenterX + compassPointHalfDimX, trkBoxY1);

            // Battery bottom left corner in portrait
            float batteryCellWidth = mMaxVisibleX/3;
            float batteryY1 = -mMaxVisibleY + batteryCellWidth /3;
            float batteryXBase = mCompass.getLeftEdge() + mCompass.getOuterTickLength() / 2;
            float batteryWidthScale = 2.5f;
            float containerHorz = (-mMaxVisibleX + batteryCellWidth) - (-mMaxVisibleX);
            float containerVert = batteryY1 - (-mMaxVisibleY);
            float batteryHeight = 0.75f * containerVert;
            float marginVert = (containerVert - batteryHeight) / 2;
            float desiredHorz = Math.min(containerHorz - marginVert, batteryHeight * batteryWidthScale);
            // The offset moves the battery so that its right end, starting from the left margin,
            // lands on batteryXBase. Example: mMaxVisibleX 0.6 gives a cell width of 0.2, a
            // container height of about 0.067, a battery height of 0.05, a margin of about 0.0083
            // and desiredHorz = min(0.192, 0.125) = 0.125.
            float batteryXOffset = batteryXBase - (desiredHorz + (-mMaxVisibleX + marginVert));
            float batteryMarginY = batteryCellWidth*0.3f/3;

            mBattery.layout(-mMaxVisibleX + batteryXOffset, -mMaxVisibleY + batteryMarginY, -mMaxVisibleX + batteryCellWidth + batteryXOffset, batteryY1 + batteryMarginY);

            mTrial.buildLabel( -mMaxVisibleX, mMaxVisibleX, mCompass.getGSlopeBottom(),mMaxVisibleY);
            
            // Speed strip height around the compass center
            float diffAboveCompass = (mCompass.getCenterY() - batteryY1);
            float diffBelowCompass = hdgBoxY1 - mCompass.getCenterY();
            // The strip's half height is the smaller of the distances from the compass center down
            // to batteryY1 and up to hdgBoxY1, minus 4 frame widths. The strip is centered on the
            // compass and runs from the left edge to halfway into the compass's outer ticks.
            float stripDefSize = diffAboveCompass < diffBelowCompass ? diffAboveCompass - mframeLineWidth*4 : diffBelowCompass - mframeLineWidth*4;
            mSpeed.setBounds(-mMaxVisibleX, mCompass.getLeftEdge() + mCompass.getOuterTickLength() / 2,
                    mCompass.getCenterY() + stripDefSize, mCompass.getCenterY() - stripDefSize, mCompass.getLineWidth());

            if ( AirDataHelper.isVerticalSpeedAvailable() )
            {
                // The altitude strip takes three quarters of the gap between the glide slope's
                // right edge and the screen edge, and the vario takes the last quarter. The vario
                // also extends vertically past the glide slope range by that quarter's width.
                float altRight = mMaxVisibleX - (mMaxVisibleX - mCompass.getGSRight()) / 4;
                mAltitude.setBounds(mCompass.getGSRight(), altRight, mCompass.getGSlopeBottom() + mCompass.getLineWidth() * 1.5f,
                        mCompass.getGlideSlopeTop() - mCompass.getLineWidth() * 1.5f, mCompass.getLineWidth());
                float altDiff = mMaxVisibleX - altRight;
                mVario.layout( mAltitude.getRight(), mMaxVisibleX, mCompass.getGSlopeBottom()-altDiff, mCompass.getGlideSlopeTop()+altDiff, mCompass.getLineWidth());
            }
            else
                mAltitude.setBounds(mCompass.getGSRight(), mMaxVisibleX, mCompass.getGSlopeBottom() + mCompass.getLineWidth() * 1.5f, mCompass.getGlideSlopeTop() - mCompass.getLineWidth() * 1.5f, mCompass.getLineWidth());
        }
        else    // LANDSCAPE
        {
            labelsList = mLabelsListL;

            mCompass.mOrientationVertical = 2;
            mCompass.layout( mCompassRect.left, mCompassRect.right, mCompassRect.top, mCompassRect.bottom, 0, true);

            // The three boxes run along the compass bottom. Each is (width / 3.03) wide, so
            // together they cover about 99% of the width, leaving room for the half frame width
            // the last box extends past. Their height is a third of the width divided by 2.5.
            float leftEdge = mCompassRect.left + mframeLineWidth*2.5f;
            float bottomEdge = mCompass.getBottomEdge();
            float boxSize = (mMaxVisibleX - leftEdge) / 3;
            float topEdge = bottomEdge + boxSize / 2.5f;
            float boxWidth  = (mMaxVisibleX - leftEdge)/3.03f;

            // In landscape, CRS pairs with slot and label index 1 and HDG with index 0; the color
            // array below uses the same pairing.
            mCRSLabel.setFrameCovered(useFrame && (mCompassColorSlots[1] >= 0));
            mHDGLabel.setFrameCovered(useFrame && (mCompassColorSlots[0] >= 0));
            mTRKLabel.setFrameCovered(useFrame && (trkLabelType != 1001) && (mCompassColorSlots[2] >= 0));

            mCRSLabel.drawLabel( mframeLineWidth, leftEdge, 				 bottomEdge, leftEdge               + boxWidth + mframeLineWidth/2, topEdge, 0, 0, mCompassLabels[1]);
            if (trkLabelType != 1001) {
                mTRKLabel.drawLabel( mframeLineWidth, leftEdge + boxWidth - mframeLineWidth/2, bottomEdge, leftEdge + 2 * boxWidth + mframeLineWidth/2, topEdge, 0, 0, trkLabelType);
            } else {
                mTRKLabel.drawLabel( mframeLineWidth, leftEdge + boxWidth - mframeLineWidth/2, bottomEdge, leftEdge + 2 * boxWidth + mframeLineWidth/2, topEdge, -10, -10, 2);
            }
            mHDGLabel.drawLabel( mframeLineWidth, leftEdge + 2 * boxWidth - mframeLineWidth/2, bottomEdge, leftEdge + 3 * boxWidth + mframeLineWidth/2, topEdge, 0, 0, mCompassLabels[0]);
            int trkColor = trkLabelType != 1001 ? mCompassColorSlots[2] : -1;
            // One row of three cells, left to right CRS, TRK, HDG, in the same order as the label
            // array.
            build.buildCells(1, 3, 									   leftEdge, 				      bottomEdge, boxWidth, topEdge-bottomEdge,
                    new int[] {mCompassColorSlots[1], trkColor, mCompassColorSlots[0]},
                    new CockpitDisplayRenderer[] {mCRSLabel, mTRKLabel, mHDGLabel});

            // The marker square's side is the compass radius divided by 3.3. The square sits at
            // leftEdge, 2.5 frame widths below the bottom of the boxes.
            float markerSize = mCompass.getRadius() / 3.3f;
            float markerLeftEdge = leftEdge + markerSize / 2;
            float markerBottomEdge = bottomEdge - mframeLineWidth*2.5f;
            mMarkers.loadLabelVertices(mframeLineWidth, markerLeftEdge - markerSize/2, markerBottomEdge - markerSize,
                    markerLeftEdge + markerSize/2, markerBottomEdge);

            // Text route GL label
            float nextLabelLeftEdge = leftEdge;
            float nextLabelBottomEdge = topEdge;
            float nextLabelRightEdge = mMaxVisibleX;
            float nextLabelTopEdge = mMaxVisibleY;
            // Keep the text route label at most 1/3.5 of its width high
            if (!((mMaxVisibleX - leftEdge) / (mMaxVisibleY - nextLabelBottomEdge) >= 3.5f))
                nextLabelTopEdge = nextLabelBottomEdge + (mMaxVisibleX - leftEdge) / 3.5f;
            mRouteNextWPT.setBounds(nextLabelLeftEdge, nextLabelBottomEdge, nextLabelRightEdge, nextLabelTopEdge);
            mRouteNextWPT.setFrame( "ScreenLabelValuesSmallILS", mCompassColorSlots[2], mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

            float batteryCellWidth = (mMaxVisibleX - leftEdge)/5;
            // The battery sits at the bottom-left of the compass column, a fifth of that column's
            // width wide and a third of that high.
            mBattery.layout(leftEdge, -mMaxVisibleY, leftEdge + batteryCellWidth, -mMaxVisibleY + batteryCellWidth /3);

            mTrial.buildLabel( -mMaxVisibleX *0.65f, mMaxVisibleX*0.65f, 0, mMaxVisibleY);
        }

        FloatRect rect = mValuesRect;
        // The grid fills mValuesRect from the bottom up. Row i uses index 2i on the left and 2i +
        // 1 on the right. Neighbouring cells overlap by half a frame width so their shared frame
        // lines coincide.
        float cellWidth = (rect.right - rect.left) / 2;
        float cellHeight = (rect.top - rect.bottom) / LABEL_LINES;

        for ( int i = 0; i < LABEL_LINES; i++)
        {
            float angle = 0;
            // Only the bottom row in landscape gets a non-zero value, cellHeight * 0.3 above that
            // row's lower edge.
            if (i == 0 && !mIsPortrait)
                angle = cellHeight * 0.3f + (i*cellHeight + rect.bottom - mframeLineWidth/2);

            int b1 = 0;
            int b2 = 0;
            float b1radius = 0; 
            float b2radius = 0;

            // Corner codes are paired with the radius of the matching screen corner, reduced by
            // the padding through CellMeshBuilder.positiveDelta. Portrait rounds both top cells;
            // landscape rounds only the left cell of the bottom and top rows.
            if ( mIsPortrait && i == LABEL_LINES - 1 )
            {
                b1 = 3; b2 = 4;
                b1radius = CellMeshBuilder.positiveDelta(GlScreenRenderer.getRoundedCornerTopLeftGl(), topScreenPadding);
                b2radius = CellMeshBuilder.positiveDelta(GlScreenRenderer.getRoundedCornerTopRightGl(), topScreenPadding);
            }

            if ( (!mIsPortrait) && i == 0 )
            {
                b1 = 1; b2 = 0;
                b1radius = CellMeshBuilder.positiveDelta(GlScreenRenderer.getRoundedCornerBottomLeftGl(), leftScreenPadding);
            }

            if ( (!mIsPortrait) && i == LABEL_LINES - 1 )
            {
                b1 = 3; b2 = 0;
                b1radius = CellMeshBuilder.positiveDelta(GlScreenRenderer.getRoundedCornerTopLeftGl(), leftScreenPadding);
            }

            mLabels[2*i].setFrameCovered(useFrame && (mCellColorSlots[2*i] >= 0));
            mLabels[2*i + 1].setFrameCovered(useFrame && (mCellColorSlots[2*i + 1] >= 0));

            mLabels[2*i].drawValueLabel( labelsList[2*i], mframeLineWidth,
                    rect.left,             rect.bottom + i*cellHeight - mframeLineWidth/2,
                    rect.left + cellWidth + mframeLineWidth/2, rect.bottom + (i+1)*cellHeight + mframeLineWidth/2,
                    0, 0, angle, b1, b1radius);
            mLabels[2*i + 1].drawValueLabel( labelsList[2*i + 1], mframeLineWidth,
                    rect.left + cellWidth   - mframeLineWidth/2, rect.bottom + i*cellHeight - mframeLineWidth/2,
                    rect.right, rect.bottom + (i+1)*cellHeight + mframeLineWidth/2,
                    0, 0, angle, b2, b2radius);
            // One special type in either column of any row is enough to set the flag.
            if (CockpitDisplayRenderer.isSpecialType(labelsList[2*i]) || CockpitDisplayRenderer.isSpecialType(labelsList[2*i+1])) {
                isFisDisplayed = true;
            }
        }

        // Only from this point on does draw render the value cells.
        mLabelsCreated = LABEL_NUM;

        // Five rows by two columns, matching LABEL_LINES and LABEL_COLUMNS and the bottom-first
        // index order above.
        build.buildCells(5, 2, mValuesRect.left, mValuesRect.bottom, cellWidth, cellHeight,
                mCellColorSlots, mLabels);

        // Build the frame overlay mesh
        mGroupOverlay = build.toMesh();
    }

    public final boolean isFisDisplayed() {
        return isFisDisplayed;
    }

    /**
     * The route and trial labels have their first texture id reset to -1, and only the route
     * label's texture is refreshed with the given GL context.
     */
    public final void releaseGl ( GL10 gl )
    {
        mRouteNextWPT.textures[0] = -1;
        mRouteNextWPT.refreshLabelTexture(gl);
        mTrial.textures[0] = -1;
        mBattery.release();
    }

    /**
     * Loads the label types and both compass label types for the current orientation into
     * mLabelsListP or mLabelsListL and mCompassLabels, falling back to the baro or GPS defaults.
     * setLabelType reaches only the cells already created, so on the first screen change the cells
     * get their types later through drawValueLabel.
     */
    public final void loadPreferences()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mOwnerContext);

        // Load the labels list and label into array
        if ( mIsPortrait ) {
            CustomizeDisplayPrefs.loadGroupValues(prefs, mLabelPrefixP, AirDataHelper.isBaroUsable() ? DEF_LABELS_BARO_PORTRAIT : DEF_LABELS_GPS_PORTRAIT, mLabelsListP, mCompassLabels);
            for ( int i = 0; i < mLabelsCreated; i++ )
                mLabels[i].setLabelType(mLabelsListP[i]);
        }
        else {
            CustomizeDisplayPrefs.loadGroupValues(prefs, mLabelPrefixL, AirDataHelper.isBaroUsable() ? DEF_LABELS_BARO_LANDSCAPE : DEF_LABELS_GPS_LANDSCAPE, mLabelsListL, mCompassLabels);
            for ( int i = 0; i < mLabelsCreated; i++ )
                mLabels[i].setLabelType(mLabelsListL[i]);
        }

        String prefix = mIsPortrait ? mLabelPrefixP : mLabelPrefixL;
        CustomizeDisplayPrefs.loadColorSlots( prefs, prefix, mCellColorSlots, DEF_LABEL_COLORS);
        // Only portrait supplies default compass colors; landscape passes null.
        CustomizeDisplayPrefs.loadCompassColors(prefs, prefix, mCompassColorSlots, mIsPortrait ? DEF_COMPASS_COLORS_PORTRAIT : null);
        trkLabelType = CustomizeDisplayPrefs.getTrkValue(prefs, prefix, prefix, mIsPortrait);
    }

    public final void markRouteTextDirty()
    {
        // Only raises the route label's refreshTextLabel flag; no layout or GL work happens here.
        mRouteNextWPT.refreshTextLabel = true;
    }

    /**
     * Each orientation keeps its own preference keys under a separate prefix.
     */
    public static final String mLabelPrefixP   = "ScreenLabelValuesSmallILS_P";
    public static final String mLabelPrefixL   = "ScreenLabelValuesSmallILS_L";
    private static final int LABEL_COLUMNS = 2;
    private static final int LABEL_LINES = 5;
    public  static final int LABEL_NUM = LABEL_COLUMNS * LABEL_LINES;

    /**
     * One slot per value cell, indexed 2 * row + column, with the bottom row first.
     */
    public static final int[] DEF_LABEL_COLORS = { 1, 4, 1, 4, 0, 0,
            0, 0, 0, 0 };
    public static final int[] DEF_COMPASS_COLORS_PORTRAIT = { 2, 2, 2};

    /**
     * The four default sets differ only at index 0 (baro versus GPS) and index 2 (all four
     * differ).
     */
    public static final int[] DEF_LABELS_GPS_LANDSCAPE  = {90, 11, 1, 5, 15, 80, 50, 63, 4, 53};
    public static final int[] DEF_LABELS_BARO_LANDSCAPE = {31, 11, 29, 5, 15, 80, 50, 63, 4, 53};
    public static final int[] DEF_LABELS_GPS_PORTRAIT   = {90, 11, 6, 5, 15, 80, 50, 63, 4, 53};
    public static final int[] DEF_LABELS_BARO_PORTRAIT  = {31, 11, 32, 5, 15, 80, 50, 63, 4, 53};

    private float mScreenWidth;
    private float mScreenHeight;
    /**
     * Frame line width in GL units, set by updateLayout and used as the spacing unit for the whole
     * layout.
     */
    private float mframeLineWidth;
    /**
     * Half extents of the visible area, supplied by onScreenChanged.
     */
    private float mMaxVisibleX;
    private float mMaxVisibleY;
    private float mScreenRatio;
    private boolean mIsPortrait;
    /**
     * Cutout offsets for the small values screen, refreshed by each updateLayout.
     */
    private float leftScreenPadding = 0;
    private float rightScreenPadding = 0;
    private float topScreenPadding = 0;

    private float mScreenDiagonal;
    private Context mOwnerContext;
    private NavigationState mNavEngine;
    private MapTouchHandler mTouchEngine;

    /**
     * Set by updateLayout and read by onScreenChanged; mTRKRect is only meaningful in portrait.
     */
    private FloatRect mValuesRect = new FloatRect();
    private FloatRect mCompassRect = new FloatRect();
    private FloatRect mTRKRect = new FloatRect();

    private CockpitDisplayRenderer mCRSLabel;
    private CockpitDisplayRenderer mHDGLabel;
    private CockpitDisplayRenderer mTRKLabel;
    /**
     * Replaced by loadPreferences. When it is 1001, the TRK label is not drawn and its cell uses
     * color slot -1.
     */
    private int trkLabelType = 2;

    private CockpitDisplayRenderer mLabels[];
    /**
     * 0 until the first onScreenChanged, after which it equals LABEL_NUM.
     */
    private int mLabelsCreated = 0;
    private MarkersView mMarkers;

    private TrialLabelRenderer mTrial;

    private int[] mLabelsListL = new int[LABEL_NUM];
    private int[] mLabelsListP = new int[LABEL_NUM];
    private int[] mCompassLabels = new int[2];
    private int[] mCellColorSlots = new int[LABEL_COLUMNS * LABEL_LINES];
    /**
     * Indexes 0 to 2 feed the CRS, HDG and TRK frames. Starting at -1 means no frame coverage
     * until loadPreferences runs.
     */
    private int[] mCompassColorSlots = new int[] { -1, -1, -1 };

    /**
     * Written by onScreenChanged and read by draw, hence volatile.
     */
    private volatile ShapeRenderer mGroupOverlay = null;
    private MapSettings mData = new MapSettings();
}
