package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.MessageSender;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import util.MathUtil;

/**
 * Lays out the map area, the frame of info labels around it, and the map scale for portrait and
 * landscape screens.
 */
public final class GeoMap {
    private MapTouchHandler mTouchEngine;
    private boolean mIsPortrait;
    private float mLabelWidth;
    private float mLabelHeight;
    private float mframeLineWidth;

    public MapOrientationController mMapCoordinates;

    public MapZoom mMapScale;
    private GlideRangeRenderer mGlideRange;

    private float mPlusMinusIconSize;

    private float mMinMapX;
    private float mMaxVisibleX;
    private float mMaxVisibleY;
    private float mMaxMapX;
    private float mMaxMapY;
    private float mTRKTop;

    private float mScaleDiameterMetre;
    private float leftScreenPadding = 0;
    private float rightScreenPadding = 0;

    private float minLeft;
    private float maxRight;

    private int mLabelsCreated = 0;
    private boolean isFisDisplayed = false;

    /**
     * Portrait fills row*4+col, so mRowsP*4 must fit in 24. Landscape fills row and row+12.
     */
    private int mLabelsListL[] = new int[24];
    private int mLabelsListP[] = new int[24];

    private int mRowsP = 5;
    private int mRowsL = 11;
    private int mColsL = 2;
    private int mLabelColorSlotsP[] = new int[24];
    private int mLabelColorSlotsL[] = new int[24];

    private float mGLMapScaleValue = 1.0f;

    private boolean mLinkZoomP = true;
    private boolean mLinkZoomL = true;

    private boolean mHideAviationDataInRouteEdit = true;

    private TextLabel[] mLabels;

    private MapOverlayRenderer mVC = null;
    private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings();
    private WindGridSettings windGridSet = new WindGridSettings();

    private boolean mDisplayTerrain = false;

    private int mGroupDesign = 1;
    private float mGroupLineWidthK = 1.9f;

    /**
     * True only while a route is active and aviation data is not being shown in route edit. That
     * shown case needs the hide option off and the route dialog expanded.
     */
    public final boolean isAviationDataHidden() {
        final boolean flightPlan = !mHideAviationDataInRouteEdit && !RouteManager.isDlgCollapsed();
        return (!flightPlan && RouteManager.isRouteActive());
    }

    public final void updateLabels() {
        // Cleared before every pass, so isFisDisplayed only reflects the labels drawn by the
        // latest call.
        isFisDisplayed = false;

        final float frameAdd, r1;
        if (mIsPortrait) {
            final float left = -mMaxVisibleX;
            final float top = -mMaxVisibleY;
            final float currentTop = top + mLabelHeight * 0.3f;
            final boolean isSpace = hasVisibleLabels();
            // Worked example: line width 2 and K 1.9 give 2*1.9 - 2 + 1 = 2.8. Design 2 drops the
            // half-width term and gives 1.8.
            frameAdd = mframeLineWidth * mGroupLineWidthK - mframeLineWidth + (mGroupDesign == 2 ? 0 : mframeLineWidth/2);
            r1 = mframeLineWidth/2;

            // Create the table of 4 labels xN
            for (int row = 0; row < mRowsP; row++) {
                final boolean isFirst = row == 0;
                final boolean isLast = row == mRowsP - 1;
                final float rowTop = top + mLabelHeight * row;
                final float rowBottom = top + mLabelHeight * (row+1);
                for (int col = 0; col < 4; col++) {
                    float insideLeft = left + mLabelWidth * col;
                    float insideRight = left + mLabelWidth * (col+1);
                    float insideTop, insideBottom;
                    int position = row*4+col;
                    int slot = mLabelColorSlotsP[position];
                    int stick = col == 0 ? 1 : (col == 3 ? 2 : 0);
                    float inset = isFirst ? getStickInset(stick) : 0;
                    if (isSpace) {
                        // An edge gets zero extent when the neighbour shares the same colour slot,
                        // so adjacent cells of one group draw as one merged frame. The col,
                        // isFirst and isLast checks keep position-1, position-4 and position+4
                        // inside the same row or the grid.
                        boolean isLeft  = slot >= 0 && (col == 0 || mLabelColorSlotsP[position - 1] != slot);
                        boolean isRight = slot >= 0 && (col == 3 || mLabelColorSlotsP[position + 1] != slot);
                        boolean isTop   = slot >= 0 && (isFirst || mLabelColorSlotsP[position - 4] != slot); // -colsP
                        boolean isBottom= slot >= 0 && (isLast || mLabelColorSlotsP[position + 4] != slot); // +colsP
                        insideLeft  += frameAdd;
                        insideRight -= frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(isLeft?    0 : slot >= 0? frameAdd : frameAdd + r1,
                                isRight?   0 : slot >= 0? frameAdd : frameAdd + r1,
                                isTop?     0 : slot >= 0 || isFirst? frameAdd : frameAdd + r1,
                                isBottom?  0 : slot >= 0 || isLast?  frameAdd : frameAdd + r1);
                        // A cell inside a coloured group already gives up frameAdd on each side,
                        // so the inset shrinks by the same amount and is clamped at zero.
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        // Without visible labels, each cell grows by half a line width into its
                        // neighbours, so touching frames share one line. The outer top and bottom
                        // edges are not grown.
                        insideLeft -= r1;
                        insideRight += r1;
                        insideTop = rowTop - (isFirst? 0 : r1);
                        insideBottom = rowBottom + (isLast? 0 : r1);
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                    }
                    if (isFirst)
                        mLabels[position].drawEdgeLabel(mLabelsListP[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, 0, currentTop, stick, inset);
                    else
                        mLabels[position].drawLabel(mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, 0, mLabelsListP[position]);
                    if (TextLabel.isSpecialType(mLabelsListP[position]))
                        isFisDisplayed = true;
                }
            }
        } else {

            // LANDSCAPE
            final float ratioGroup = 0.85f;

			float middleRight = MathUtil.interpolate(mMinMapX, minLeft, ratioGroup, minLeft);
			float currentTop;
            float inset;
            int position, slot;
            final boolean isSpace = hasVisibleLabels();
            frameAdd = mframeLineWidth * mGroupLineWidthK - mframeLineWidth + (mGroupDesign == 2 ? 0 : mframeLineWidth/2);
            r1 = mframeLineWidth/2;

			if (mColsL == 2) {
				// Worked example: with maxRight 100 and mMaxMapX 80, rightBox is 100 - 20 * 0.85 =
				// 83, so the right box reaches 85% of the way from the outer edge toward the map.
				float rightBox = maxRight - (maxRight - mMaxMapX) * ratioGroup ;
				boolean isFirst, isLast;
				for (int row = 0; row < mRowsL; row++){
					isFirst = row==0;
					isLast = row==mRowsL-1;
					// Only the first row gets a top reference. The other rows pass 0.
					currentTop = isFirst? -mMaxVisibleY + mLabelHeight * 0.3f : 0;

                    // Creates the labels on the left and right, the box 2xN
					int l = getLabelPosition(row, true);
					int r = getLabelPosition(row, false);

                    final float rowTop    = -mMaxVisibleY + mLabelHeight * row;
                    final float rowBottom = -mMaxVisibleY + mLabelHeight * (row+1);
                    float insideLeft, insideRight, insideTop, insideBottom;
                    // The left column uses indices 0..mRowsL-1. The isFirst and isLast guards
                    // below keep the neighbour lookups from reading index -1 or crossing into the
                    // right column's entries.
                    position = row;
                    slot = mLabelColorSlotsL[position];
                    if (isSpace) {
                        boolean isTop    = slot >= 0 && (isFirst || mLabelColorSlotsL[position - 1] != slot);
                        boolean isBottom = slot >= 0 && (isLast  || mLabelColorSlotsL[position + 1] != slot);
                        insideLeft  = minLeft + frameAdd;
                        insideRight = mMinMapX - frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(slot >= 0? 0 : frameAdd, slot >= 0? 0 : frameAdd, isTop? 0 : slot >= 0? frameAdd : frameAdd + r1, isBottom? 0 : slot >= 0? frameAdd : frameAdd + r1);
                        inset = getStickInset(l);
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        insideLeft = minLeft ;
                        insideRight = mMinMapX;
                        insideTop = rowTop - r1;
                        insideBottom = rowBottom + r1;
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                        inset = getStickInset(l);
                    }
                    mLabels[position].drawEdgeLabel(mLabelsListL[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, middleRight, currentTop, l, inset);
					// Creates the labels on the right
					position = row + 12;
                    slot = mLabelColorSlotsL[position];
                    if (isSpace) {
                        boolean isTop    = slot >= 0 && (isFirst || mLabelColorSlotsL[position - 1] != slot);
                        boolean isBottom = slot >= 0 && (isLast  || mLabelColorSlotsL[position + 1] != slot);
                        insideLeft  = mMaxMapX + frameAdd;
                        insideRight = maxRight - frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(slot >= 0? 0 : frameAdd, slot >= 0? 0 : frameAdd, isTop? 0 : slot >= 0? frameAdd : frameAdd + r1, isBottom? 0 : slot >= 0? frameAdd : frameAdd + r1);
                        inset = getStickInset(r);
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        insideLeft = mMaxMapX;
                        insideRight = maxRight;
                        insideTop = rowTop - r1;
                        insideBottom = rowBottom + r1;
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                        inset = getStickInset(r);
                    }
					mLabels[position].drawEdgeLabel(mLabelsListL[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, rightBox, 0, currentTop, r, inset);
                    // Checks both the left and the right label of this row.
                    if (TextLabel.isSpecialType(mLabelsListL[position - 12]) || TextLabel.isSpecialType(mLabelsListL[position]))
                        isFisDisplayed = true;
				}
			} else {
				// Render 1 label per row
                for (position = 0; position < mLabelsCreated; position++) {
                    boolean first = position == 0;
					currentTop = first? -mMaxVisibleY + mLabelHeight * 0.3f : 0;
					int l = getLabelPosition(position, true);

					// Create the vertical column of labels on left
                    final float rowTop    = -mMaxVisibleY + mLabelHeight * position;
                    final float rowBottom = -mMaxVisibleY + mLabelHeight * (position+1);
                    float insideLeft, insideRight, insideTop, insideBottom;
                    slot = mLabelColorSlotsL[position];
                    if (isSpace) {
                        boolean isTop    = slot >= 0 && (position == 0 || mLabelColorSlotsL[position - 1] != slot);
                        boolean isBottom = slot >= 0 && (position == mLabelsCreated-1 || mLabelColorSlotsL[position + 1] != slot);
                        insideLeft  = minLeft + frameAdd;
                        insideRight = mMinMapX - frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(slot >= 0? 0 : frameAdd, slot >= 0? 0 : frameAdd, isTop? 0 : slot >= 0? frameAdd : frameAdd + r1, isBottom? 0 : slot >= 0? frameAdd : frameAdd + r1);
                        inset = getStickInset(l);
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        insideLeft = minLeft ;
                        insideRight = mMinMapX;
                        insideTop = rowTop - r1;
                        insideBottom = rowBottom + r1;
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                        inset = getStickInset(l);
                    }
					mLabels[position].drawEdgeLabel(mLabelsListL[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, middleRight, currentTop, l, inset);
					if (TextLabel.isSpecialType(mLabelsListL[position]))
						isFisDisplayed = true;
				}
			}
		}
        // Runs after the labels of either orientation have been placed.
        updateGroupVAPS();
	}

    /**
     * Pans only when zoomBy actually changed the diameter, so a zoom request at the scale limit
     * leaves the map where it is. Returns the new diameter.
     */
    public final float updateScaleDiameter(boolean isUp, float[] p) {
        float scale = mScaleDiameterMetre;
        mScaleDiameterMetre = mMapScale.zoomBy(isUp);
        if (mScaleDiameterMetre != scale) {
            // If actually zoomed in or out
            panMap(p);
        }
        return mScaleDiameterMetre;
    }

    /**
     * Builds a closed outline of the map area. The last point repeats the first, so there are 7
     * points with map buttons (the bottom corners are cut diagonally by mPlusMinusIconSize) and 5
     * without.
     */
    public final void updateMapBoundaryPoints() {
        // With map buttons enabled the bottom corners are cut off
        boolean customButton = MapButtonRenderer.isMapButtonsEnabled();
        int len = customButton? 7:5;
        float[][] mapBoundaries = mMapCoordinates.createPointerBoundary(len);
        mapBoundaries[0][0] = mMinMapX ; mapBoundaries[0][1] = mTRKTop; // top left
        mapBoundaries[1][0] = mMaxMapX ; mapBoundaries[1][1] = mTRKTop;// right top
        int i;
        if (customButton) {
            mapBoundaries[2][0] = mMaxMapX ; mapBoundaries[2][1] = mMaxMapY - mPlusMinusIconSize; // right bottom
            mapBoundaries[3][0] = mMaxMapX - mPlusMinusIconSize; mapBoundaries[3][1] = mMaxMapY;
            mapBoundaries[4][0] = mMinMapX + mPlusMinusIconSize; mapBoundaries[4][1] = mMaxMapY;
            mapBoundaries[5][0] = mMinMapX; mapBoundaries[5][1] = mMaxMapY - mPlusMinusIconSize;
            i = 6;
        } else {
            mapBoundaries[2][0] = mMaxMapX; mapBoundaries[2][1] = mMaxMapY; // right bottom
            mapBoundaries[3][0] = mMinMapX; mapBoundaries[3][1] = mMaxMapY;
            i = 4;
        }
        mapBoundaries[i][0] = mMinMapX; mapBoundaries[i][1] = mTRKTop;
    }

    /**
     * Worked example: with mMaxVisibleY 100, mLabelHeight 20 and line width 2, index 9 ends at 100
     * >= 98 and gets 3 or 4, while index 8 ends at 80 and gets 0. Any padding on that side forces
     * 0.
     */
    public final int getLabelPosition(int index, boolean isLeft) {
        // 1, 2: first row; 3, 4: row reaching the bottom edge (left, right side); 0 otherwise
        float padding = isLeft? leftScreenPadding : rightScreenPadding;
        if (padding != 0) return 0;
        if (index == 0)
            return isLeft? 1 : 2;
        return (-mMaxVisibleY + (index + 1) * mLabelHeight >= mMaxVisibleY-mframeLineWidth)? isLeft? 3 : 4 : 0;
    }

    public final float getScaleDiameterMetre() {
        return mScaleDiameterMetre;
    }

    public final boolean isTerrainDisplayed2() {
        return mDisplayTerrain;
    }

    public final boolean isFisDisplayed(){
        return isFisDisplayed;
    }

    /**
     * A wind grid covering the current UTC time takes precedence, so the radar counts as active
     * only when the grid does not cover now.
     */
    public final boolean isRainfallRadarActive() {
        return (rainfallRadarSet.isEnabled && !windGridSet.coversTime(MessageSender.getUtcNowMillis()));
    }

    /**
     * All four corners of the area must fall inside the map. Coordinates are narrowed to float
     * before the check.
     */
    public final boolean isAreaInsideMap(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
        //check target area border points to fit current tactical area
        return mMapCoordinates.isInsideMap((float) latitudeFrom, (float) longitudeFrom) &&
                mMapCoordinates.isInsideMap((float) latitudeFrom, (float) longitudeTo) &&
                mMapCoordinates.isInsideMap((float) latitudeTo, (float) longitudeFrom) &&
                mMapCoordinates.isInsideMap((float) latitudeTo, (float) longitudeTo);
    }

	/**
	 * Needs mVC to be assigned first, since it starts as null.
	 */
	public final void resetOverlays() {
        mVC.clearGroundSpeed();
        mGlideRange.invalidate();
    }

    public final void updateTouchArea(float[] p) {
	    mTouchEngine.getUpTouchGl(p);
    }

    public final boolean isLinkZoomEnabled() {
        return mIsPortrait? mLinkZoomP : mLinkZoomL;
    }

    public final void applyMapScale() {
        mMapCoordinates.cycleOrientation(mGLMapScaleValue);
        GlScreenRenderer.requestRenderIfDirty();
    }
}
