package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Builds the group overlay, which outlines every label that has a colour slot and joins
 * neighbouring labels of the same slot into one framed group. It also frames the compass fields.
 */
public final class GeoMap {
    private int trkLabelType = 2;
    private static final ColorRgba GROUP_BG_COLOR;
    /**
     * Colour slots for the two compass halves and for TRK; -1 means no frame.
     */
    private int[] mCompassColorSlots = new int[]{-1, -1, -1};
    private int[] mCompassLabels = new int[2];
    private float mCompassTop;
    private float mCRSBottom;
    private float mTRKTop;
    private float mTwHeight;
    private float mTwLeft;
    private float mTwRight;
    private float mTRKLeft;
    private float mTRKWidth;
    private boolean mIsPortrait;
    private int mRowsP = 5;
    private int mRowsL = 11;
    private int mColsL = 2;
    private float mLabelHeight;
    private float mLabelWidth;
    private float mMaxMapX;
    private float mMinMapX;
    private float minLeft;
    private float maxRight;
    /**
     * One colour slot per label, -1 for no group. Portrait reads index 4 * row + column. Landscape
     * reads 12 * column + row, so with 5 rows or 2 columns of 11 rows every index stays below 24.
     */
    private int[] mLabelColorSlotsP = new int[24];
    private int[] mLabelColorSlotsL = new int[24];
    private float mMaxVisibleX;
    private float mMaxVisibleY;
    private ColorRgba[] mMapPalette = null;
    /**
     * Written only as a whole finished set or as null, so a reader on another thread sees either
     * the old overlay or the complete new one.
     */
    private volatile ShapeColorSet mGroupOverlay = null;
    private int mGroupDesign = 1;
    private float mframeLineWidth;
    private float mGroupLineWidthK = 1.9f;
    private float mMapCentreX;

    /**
     * Rebuilds the overlay from the current layout fields. Design 2 gives square corners and lines
     * flush with the label edges; other non-zero designs inset the lines and round the corners.
     */
    public final void buildGroupOverlay() {
        // Without a palette, or with design 0, there is nothing to draw and any earlier overlay is
        // dropped.
        if ((mMapPalette == null) || (mGroupDesign == 0)) {
            mGroupOverlay = null;
            return;
        }
        // ----------- map groups :
        final int[] colorSlots = mIsPortrait ? mLabelColorSlotsP : mLabelColorSlotsL;
        // Group outline thickness. With K = 1.9 and a frame width of 2, this is 3.8.
        float lineWidth = mGroupLineWidthK * mframeLineWidth;
        final ArrayList<float[]> corners = new ArrayList<>();
        final ArrayList<ColorRgba> ocColors = new ArrayList<>();
        final ColorRgba[] colorCache = new ColorRgba[10];
        // Colours returned by getOrCreateColor, used for the connector bars; the final ordering
        // relies on this set.
        final HashSet<ColorRgba> ambColors = new HashSet<>();
        if (mIsPortrait) {
            // Portrait cells start at the negative visible extents, so row 0 and column 0 lie at
            // the minimum x and y.
            float offset = -mMaxVisibleX;
            float offsetY = -mMaxVisibleY;
            for (int iRowP = 0; iRowP < mRowsP; iRowP++) {
                float vCoordShift = mLabelHeight * iRowP + offsetY;
                float vCoordShiftP1 = mLabelHeight * (iRowP + 1) + offsetY;
                for (int iColP = 0; iColP < 4; iColP++) {
                    // Neighbours of cell loc: -4 is the row before, +4 the row after, -1 and +1
                    // the columns beside it, -5 and -3 the diagonals on the row before, +3 and +5
                    // the diagonals on the row after.
                    int loc = 4 * iRowP + iColP;
                    float hCoordShift = mLabelWidth * iColP + offset;
                    float hCoordShiftP1 = mLabelWidth * (iColP + 1) + offset;
                    // Ungrouped labels get neither outline nor connector.
                    if (colorSlots[loc] < 0)
                        continue;
                    ColorRgba mapc = mMapPalette[colorSlots[loc]];
                    // Half a frame width keeps the group line inside the label frame. Design 2
                    // puts it on the cell edge.
                    float inLineOff = mframeLineWidth / 2.0f;
                    if (mGroupDesign == 2)
                        inLineOff = 0.0f;
                    // Minimum radius of the rounded corners: 3 frame widths, 6 for a width of 2.
                    // It is 0 in design 2, which gives square corners.
                    float otLineOff = mframeLineWidth * 3.0f;
                    if (mGroupDesign == 2)
                        otLineOff = 0.0f;
                    // Half the thickness of a connector bar, which is 0.8 of the outline
                    // thickness. With K = 1.9 and width 2, the bar is 3.04 wide, so open1 = 1.52.
                    float open1 = mframeLineWidth * (mGroupLineWidthK * 0.8f) / 2.0f; // limit gap
                    // A vertical bar centred on the shared edge joins this label to the one in the
                    // next column. At each end it stops inside the outline if no same-group label
                    // lies above or below. Otherwise it runs open1 past the cell edge to meet the
                    // bar of the next row.
                    if ((iColP < 3) && (colorSlots[loc + 1] == colorSlots[loc])) { // line to next
                        boolean op1 = true;
                        if (iRowP != 0)
                            if ((colorSlots[loc - 4] == colorSlots[loc]) || (colorSlots[loc - 3] == colorSlots[loc]))
                                op1 = false;
                        boolean opp2 = true;
                        if (iRowP != mRowsP - 1)
                            if ((colorSlots[loc + 4] == colorSlots[loc]) || (colorSlots[loc + 5] == colorSlots[loc]))
                                opp2 = false;
                        // --- left + right
                        ColorRgba color = getOrCreateColor(colorSlots[loc], colorCache, ambColors);
                        addRectFill(ocColors, corners, color, hCoordShiftP1 - open1, hCoordShiftP1 + open1, op1 ? vCoordShift + inLineOff + lineWidth : vCoordShift - open1, opp2 ? vCoordShiftP1 - inLineOff - lineWidth : vCoordShiftP1 + open1);
                    }
                    // A horizontal bar on the shared lower edge joins this label to the one in the
                    // next row. Its ends follow the same rule as the vertical bar, using the side
                    // and diagonal neighbours.
                    if ((iRowP < (mRowsP - 1)) && (colorSlots[loc + 4] == colorSlots[loc])) { // line to next
                        boolean op1 = true;
                        if (iColP != 0)
                            if ((colorSlots[loc - 1] == colorSlots[loc]) || (colorSlots[loc + 3] == colorSlots[loc]))
                                op1 = false;
                        boolean opp2 = true;
                        if (iColP != 3)
                            if ((colorSlots[loc + 1] == colorSlots[loc]) || (colorSlots[loc + 5] == colorSlots[loc]))
                                opp2 = false;
                        // --- up + down
                        ColorRgba color2 = getOrCreateColor(colorSlots[loc], colorCache, ambColors);
                        addRectFill(ocColors, corners, color2, op1 ? hCoordShift + inLineOff + lineWidth : hCoordShift - open1, opp2 ? hCoordShiftP1 - inLineOff - lineWidth : hCoordShiftP1 + open1, vCoordShiftP1 - open1, vCoordShiftP1 + open1);
                    }
                    // --- a border line is drawn on every side without a neighbour of the same group
                    boolean lineUp = true, lineDown = true, lineLeft = true, lineRight = true;
                    // Sides that face a same-group neighbour get no outline, so the group reads as
                    // one frame.
                    if ((iColP != 0) && (colorSlots[loc - 1] == colorSlots[loc]))
                        lineLeft = false;
                    if ((iColP != 3) && (colorSlots[loc + 1] == colorSlots[loc]))
                        lineRight = false;
                    if ((iRowP != 0) && (colorSlots[loc - 4] == colorSlots[loc]))
                        lineUp = false;
                    if ((iRowP != mRowsP - 1) && (colorSlots[loc + 4] == colorSlots[loc]))
                        lineDown = false;
                    float roundLeftUp = 0.0f;
                    // A corner is rounded only where both adjoining sides carry an outline. The
                    // radius is never smaller than otLineOff.
                    if (lineLeft && lineUp) {
                        // first label also follows the rounded screen corner
                        roundLeftUp = Math.max(otLineOff, (((iRowP == 0) && (iColP == 0)) ? GlScreenRenderer.getRoundedCornerBottomLeftGl() - inLineOff : 0.0f));
                    }
                    float roundRightUp = 0.0f;
                    if (lineRight && lineUp)
                        roundRightUp = Math.max(otLineOff, (((iRowP == 0) && (iColP == 3)) ? GlScreenRenderer.getRoundedCornerBottomRightGl() - inLineOff : 0.0f));
                    float roundLeftDown = 0.0f;
                    if (lineLeft && lineDown)
                        roundLeftDown = otLineOff;
                    float roundRightDown = 0.0f;
                    if (lineRight && lineDown)
                        roundRightDown = otLineOff;
                    // line to the side, but the group continues diagonally above or below
                    boolean clLeftUp = false;
                    // Set where a side line meets a group that continues diagonally. The line is
                    // then cut short, or extended, so it joins the inner corner cap.
                    if (lineLeft && !lineUp) {
                        if ((iColP > 0) && (colorSlots[loc - 5] == colorSlots[loc]))
                            clLeftUp = true;
                    }
                    boolean clLeftDwn = false;
                    if (lineLeft && !lineDown) {
                        if ((iColP > 0) && (colorSlots[loc + 3] == colorSlots[loc]))
                            clLeftDwn = true;
                    }
                    boolean clRightUp = false;
                    if (lineRight && !lineUp) {
                        if ((iColP < 3) && (colorSlots[loc - 3] == colorSlots[loc]))
                            clRightUp = true;
                    }
                    boolean clRightDwn = false;
                    if (lineRight && !lineDown) {
                        if ((iColP < 3) && (colorSlots[loc + 5] == colorSlots[loc]))
                            clRightDwn = true;
                    }
                    // line above, but the group continues diagonally to the side
                    boolean clUpLeft = false;
                    if (lineUp && !lineLeft) {
                        if ((iRowP > 0) && (colorSlots[loc - 5] == colorSlots[loc]))
                            clUpLeft = true;
                    }
                    boolean clUpRight = false;
                    if (lineUp && !lineRight) {
                        if ((iRowP > 0) && (colorSlots[loc - 3] == colorSlots[loc]))
                            clUpRight = true;
                    }
                    // line below, but the group continues diagonally to the side
                    boolean clDwnLeft = false;
                    if (lineDown && !lineLeft) {
                        if ((iRowP < (mRowsP - 1)) && (colorSlots[loc + 3] == colorSlots[loc]))
                            clDwnLeft = true;
                    }
                    boolean clDwnRight = false;
                    if (lineDown && !lineRight) {
                        if ((iRowP < (mRowsP - 1)) && (colorSlots[loc + 5] == colorSlots[loc]))
                            clDwnRight = true;
                    }
                    // In the rounded designs, lines next to a diagonal join are shortened by
                    // otLineOff - inLineOff (5 for a frame width of 2) to leave room for the cap
                    // arc. In design 2, vertical lines instead run lineWidth past the cell edge,
                    // and horizontal lines end at the edge, so the square join closes.
                    float hScale = (mGroupDesign == 2) ? -lineWidth : otLineOff - inLineOff;
                    float vScale = (mGroupDesign == 2) ? 0.0f : otLineOff - inLineOff;
                    // --- vertical left
                    if (lineLeft) {
                        float x = hCoordShift + inLineOff;
                        addRectFill(ocColors, corners, mapc, x, x + lineWidth, lineUp ? vCoordShift + inLineOff + roundLeftUp : (clLeftUp ? vCoordShift + hScale : vCoordShift), lineDown ? vCoordShiftP1 - inLineOff - roundLeftDown : (clLeftDwn ? vCoordShiftP1 - hScale : vCoordShiftP1));
                    }
                    // --- vertical right
                    if (lineRight) {
                        float x = hCoordShiftP1 - inLineOff;
                        addRectFill(ocColors, corners, mapc, x - lineWidth, x, lineUp ? vCoordShift + inLineOff + roundRightUp : (clRightUp ? vCoordShift + hScale : vCoordShift), lineDown ? vCoordShiftP1 - inLineOff - roundRightDown : (clRightDwn ? vCoordShiftP1 - hScale : vCoordShiftP1));
                    }
                    // --- horizontal up
                    if (lineUp) {
                        float y = vCoordShift + inLineOff;
                        addRectFill(ocColors, corners, mapc, lineLeft ? hCoordShift + inLineOff + roundLeftUp : (clUpLeft ? hCoordShift + vScale : hCoordShift), lineRight ? hCoordShiftP1 - inLineOff - roundRightUp : (clUpRight ? hCoordShiftP1 - vScale : hCoordShiftP1), y, y + lineWidth);
                    }
                    // --- horizontal down
                    if (lineDown) {
                        float y = vCoordShiftP1 - inLineOff;
                        addRectFill(ocColors, corners, mapc, lineLeft ? hCoordShift + inLineOff + roundLeftDown : (clDwnLeft ? hCoordShift + vScale : hCoordShift), lineRight ? hCoordShiftP1 - inLineOff - roundRightDown : (clDwnRight ? hCoordShiftP1 - vScale : hCoordShiftP1), y - lineWidth, y);
                    }
                    // --- rounded outer corners
                    if (roundLeftUp > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShift + inLineOff + roundLeftUp, vCoordShift + inLineOff + roundLeftUp, roundLeftUp, lineWidth, 180.0f);
                    if (roundRightUp > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShiftP1 - inLineOff - roundRightUp, vCoordShift + inLineOff + roundRightUp, roundRightUp, lineWidth, 270.0f);
                    if (roundLeftDown > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShift + inLineOff + roundLeftDown, vCoordShiftP1 - inLineOff - roundLeftDown, roundLeftDown, lineWidth, 90.0f);
                    if (roundRightDown > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShiftP1 - inLineOff - roundRightDown, vCoordShiftP1 - inLineOff - roundRightDown, roundRightDown, lineWidth, 0.0f);
                    // --- background behind the rounded corners
                    if (roundLeftUp > 0.0f) {
                        float x = hCoordShift + inLineOff;
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x + roundLeftUp, y + roundLeftUp, roundLeftUp, 180.0f);
                    }
                    if (roundRightUp > 0.0f) {
                        float x = hCoordShiftP1 - inLineOff;
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x - roundRightUp, y + roundRightUp, roundRightUp, 270.0f);
                    }
                    if (roundLeftDown > 0.0f) {
                        float x = hCoordShift + inLineOff;
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x + roundLeftDown, y - roundLeftDown, roundLeftDown, 90.0f);
                    }
                    if (roundRightDown > 0.0f) {
                        float x = hCoordShiftP1 - inLineOff;
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x - roundRightDown, y - roundRightDown, roundRightDown, 0.0f);
                    }
                    // --------- inner corner caps where the group continues diagonally
                    if (mGroupDesign != 2) {
                        // The background quarter is queued before the ring drawn on it. The final
                        // colour ordering keeps the background ahead of the other non-connector
                        // colours.
                        if (clLeftUp) {
                            float x = hCoordShift + inLineOff - otLineOff;
                            float y = vCoordShift - inLineOff + otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 270.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 270.0f);
                        }
                        if (clLeftDwn) {
                            float x = hCoordShift + inLineOff - otLineOff;
                            float y = vCoordShiftP1 + inLineOff - otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 0.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 0.0f);
                        }
                        if (clRightUp) {
                            float x = hCoordShiftP1 - inLineOff + otLineOff;
                            float y = vCoordShift - inLineOff + otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 180.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 180.0f);
                        }
                        if (clRightDwn) {
                            float x = hCoordShiftP1 - inLineOff + otLineOff;
                            float y = vCoordShiftP1 + inLineOff - otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 90.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 90.0f);
                        }
                    }
                }
            }
        } else { // landscape
            // Landscape has two label columns, one on each side of the map. Labels are grouped
            // only down a column, so both vertical sides are always outlined.
            for (int iColL = 0; iColL < mColsL; iColL++) {
                // labels pane group outlines
                boolean isLeft = ((iColL == 0) ? true : false);
                // The left column spans minLeft to mMinMapX, and the right column spans mMaxMapX
                // to maxRight.
                float hCoordShift = minLeft;
                if (isLeft == false)
                    hCoordShift = mMaxMapX;
                float hCoordShiftP1 = mMinMapX;
                if (isLeft == false)
                    hCoordShiftP1 = maxRight;
                for (int iRowL = 0; iRowL < mRowsL; iRowL++) {
                    // Column stride is 12 although only mRowsL rows are read.
                    int loc = iColL * 12 + iRowL;
                    float vCoordShift = mLabelHeight * iRowL + (-mMaxVisibleY);
                    float vCoordShiftP1 = mLabelHeight * (iRowL + 1) + (-mMaxVisibleY);
                    if (colorSlots[loc] < 0)
                        continue;
                    ColorRgba mapc = mMapPalette[colorSlots[loc]];
                    float inLineOff = mframeLineWidth / 2.0f;
                    if (mGroupDesign == 2)
                        inLineOff = 0.0f;
                    float otLineOff = mframeLineWidth * 3.0f;
                    if (mGroupDesign == 2)
                        otLineOff = 0.0f;
                    float open1 = mGroupLineWidthK * 0.8f * mframeLineWidth / 2.0f; // limit gap
                    // --- horizontals
                    if ((iRowL < (mRowsL - 1)) && (colorSlots[loc + 1] == colorSlots[loc])) { // line to next
                        ColorRgba color = getOrCreateColor(colorSlots[loc], colorCache, ambColors);
                        // The bar spans only the inside of the outline, because both verticals
                        // continue through a group.
                        addRectFill(ocColors, corners, color, hCoordShift + inLineOff + lineWidth, hCoordShiftP1 - inLineOff - lineWidth, vCoordShiftP1 - open1, vCoordShiftP1 + open1);
                    }
                    boolean lineUp = true;
                    if ((iRowL != 0) && (colorSlots[loc - 1] == colorSlots[loc]))
                        lineUp = false;
                    boolean lineDown = true;
                    if ((iRowL != mRowsL - 1) && (colorSlots[loc + 1] == colorSlots[loc]))
                        lineDown = false;
                    // ----- corners (only in landscape)
                    int labPos = getLabelPosition(iRowL, isLeft);
                    float corrUp = 0.0f;
                    if ((labPos == 1) || (labPos == 2))
                        corrUp = getViewValue(labPos) - inLineOff;
                    float corrDown = 0.0f;
                    if ((labPos == 3) || (labPos == 4))
                        corrDown = getViewValue(labPos) - inLineOff;
                    float cornerUL = 0.0f;
                    if (lineUp)
                        cornerUL = Math.max(otLineOff, isLeft ? corrUp : 0.0f);
                    float cornerUR = 0.0f;
                    if (lineUp)
                        cornerUR = Math.max(otLineOff, isLeft ? 0.0f : corrUp);
                    float cornerDL = 0.0f;
                    if (lineDown)
                        cornerDL = Math.max(otLineOff, isLeft ? corrDown : 0.0f);
                    float cornerDR = 0.0f;
                    if (lineDown)
                        cornerDR = Math.max(otLineOff, isLeft ? 0.0f : corrDown);
                    // --- verticals
                    float left = hCoordShift + inLineOff;
                    // The vertical lines stop at a rounded corner and otherwise run to the cell
                    // edge, meeting the next label of the group.
                    addRectFill(ocColors, corners, mapc, left, left + lineWidth, lineUp ? vCoordShift + inLineOff + cornerUL : vCoordShift, lineDown ? vCoordShiftP1 - inLineOff - cornerDL : vCoordShiftP1);
                    float right = hCoordShiftP1 - inLineOff;
                    addRectFill(ocColors, corners, mapc, right - lineWidth, right, lineUp ? vCoordShift + inLineOff + cornerUR : vCoordShift, lineDown ? vCoordShiftP1 - inLineOff - cornerDR : vCoordShiftP1);
                    // --- add horizontals
                    if (lineUp) {
                        float y = vCoordShift + inLineOff;
                        addRectFill(ocColors, corners, mapc, left + cornerUL, right - cornerUR, y, y + lineWidth);
                    }
                    if (lineDown) {
                        float y = vCoordShiftP1 - inLineOff;
                        addRectFill(ocColors, corners, mapc, left + cornerDL, right - cornerDR, y - lineWidth, y);
                    }
                    // --- rounded corners
                    if (cornerUL > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, left + cornerUL, vCoordShift + inLineOff + cornerUL, cornerUL, lineWidth, 180.0f);
                    if (cornerUR > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, right - cornerUR, vCoordShift + inLineOff + cornerUR, cornerUR, lineWidth, 270.0f);
                    if (cornerDL > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, left + cornerDL, vCoordShiftP1 - inLineOff - cornerDL, cornerDL, lineWidth, 90.0f);
                    if (cornerDR > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, right - cornerDR, vCoordShiftP1 - inLineOff - cornerDR, cornerDR, lineWidth, 0.0f);
                    // ----------- background behind the rounded corners
                    if (cornerUL > 0.0f) {
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, left, y, left + cornerUL, y + cornerUL, cornerUL, 180.0f);
                    }
                    if (cornerUR > 0.0f) {
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, right, y, right - cornerUR, y + cornerUR, cornerUR, 270.0f);
                    }
                    if (cornerDL > 0.0f) {
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, left, y, left + cornerDL, y - cornerDL, cornerDL, 90.0f);
                    }
                    if (cornerDR > 0.0f) {
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, right, y, right - cornerDR, y - cornerDR, cornerDR, 0.0f);
                    }
                } // next row
            } // next col
        } // end landscape
        // ---- compass frames
        float trinaryComp = 0.0f;
        // With no compass field height there are no compass frames.
        float border = mTwHeight;
        if (border > 0.0f) {
            if (mGroupDesign != 2)
                trinaryComp = mframeLineWidth * 3.0f;
            float widthC = mGroupLineWidthK * 0.8f * mframeLineWidth / 2.0f;
            // Label code 1001 suppresses the frame for that field.
            int iGroupPieTW = (mCompassLabels[0] == 1001) ? -1 : mCompassColorSlots[0];
            int iGroupPieTWB = (mCompassLabels[1] == 1001) ? -1 : mCompassColorSlots[1];
            int iGroupPieTRKB = (trkLabelType == 1001) ? -1 : mCompassColorSlots[2];
            // Boundary between the two compass halves; the whole field spans mCRSBottom to
            // mCRSBottom + 2 * border.
            float twMiddle = mCRSBottom + border;
            if ((iGroupPieTW >= 0) && (iGroupPieTW == iGroupPieTWB)) {
                // one frame around both halves, joined by a middle line
                ColorRgba color3 = getOrCreateColor(iGroupPieTW, colorCache, ambColors);
                addRectFill(ocColors, corners, color3, mTwLeft, mTwRight, twMiddle - widthC, twMiddle + widthC);
                ColorRgba mapc = mMapPalette[iGroupPieTW];
                // Corner radius is 3 frame widths, or 0 in design 2, matching the label groups.
                addOutlineRect(ocColors, corners, mapc, mTwLeft, mTwRight, mCRSBottom, border * 2.0f + mCRSBottom, false, false, trinaryComp);
            } else {
                if (iGroupPieTW >= 0) {
                    ColorRgba mapc = mMapPalette[iGroupPieTW];
                    addOutlineRect(ocColors, corners, mapc, mTwLeft, mTwRight, twMiddle, border * 2.0f + mCRSBottom, true, false, trinaryComp);
                }
                if (iGroupPieTWB >= 0) {
                    // two different frames
                    ColorRgba mapc = mMapPalette[iGroupPieTWB];
                    addOutlineRect(ocColors, corners, mapc, mTwLeft, mTwRight, mCRSBottom, twMiddle, false, true, trinaryComp);
                }
            }
            // -- frame for TRK
            if (iGroupPieTRKB >= 0) {
                ColorRgba mapc = mMapPalette[iGroupPieTRKB];
                // The right edge is centred on the map: mMapCentreX plus half the TRK width.
                addOutlineRect(ocColors, corners, mapc, mTRKLeft, mMapCentreX + mTRKWidth / 2.0f, mCompassTop, mTRKTop, false, false, trinaryComp);
            }
        }
        // Nothing was queued, so no overlay is kept rather than an empty one.
        if (corners.isEmpty()) {
            mGroupOverlay = null;
            return;
        }
        // group rectangles by colour
        final LinkedHashMap<ColorRgba, ArrayList<float[]>> rectsByColor = new LinkedHashMap<>();
        for (int i = 0; i < corners.size(); ++i) {
            ArrayList<float[]> c = rectsByColor.get(ocColors.get(i));
            if (c == null) {
                c = new ArrayList<>();
                rectsByColor.put(ocColors.get(i), c);
            }
            c.add(corners.get(i));
        }
        // Key order: connector colours first, then the group background, then the remaining
        // outline colours.
        final ArrayList<ColorRgba> keys = new ArrayList<>();
        // cached colours first
        for (ColorRgba color : rectsByColor.keySet()) {
            if (ambColors.contains(color)) keys.add(color);
        }
        // then the group background
        if (rectsByColor.containsKey(GROUP_BG_COLOR)) keys.add(GROUP_BG_COLOR);
        // finally the remaining colours
        for (ColorRgba color : rectsByColor.keySet()) {
            if (ambColors.contains(color) == false) {
                if (color == GROUP_BG_COLOR) continue;
                keys.add(color);
            }
        }
        final GLShape[] shapes = new GLShape[keys.size()];
        final ColorRgba[] colors = new ColorRgba[keys.size()];
        for (int i = 0; i < keys.size(); ++i) {
            // compact one array per color for fastest processing
            final ArrayList<float[]> list = rectsByColor.get(keys.get(i));
            // All rectangles of one colour are packed into one array, giving one mesh per colour.
            int total = 0;
            for (float[] arr : list) total += arr.length;
            final float[] floats = new float[total];
            int pos = 0;
            for (float[] arr : list) {
                System.arraycopy(arr, 0, floats, pos, arr.length);
                pos += arr.length;
            }
            final GLShape mesh = new GLShape();
            // Three vertices are counted for every 9 floats: 18 floats give 6 vertices. Integer
            // division drops any remainder, so each array must hold whole 9-float groups.
            mesh.setVertices(floats, 4, total / 9 * 3);
            shapes[i] = mesh;
            colors[i] = keys.get(i);
        }
        // Published in one write, only after every mesh is complete.
        mGroupOverlay = new ShapeColorSet(shapes, colors);
    }


}
