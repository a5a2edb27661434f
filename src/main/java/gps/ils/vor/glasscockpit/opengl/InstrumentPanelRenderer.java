/*
 * Lays out and draws the ILS instrument panel in GL units centred on the screen, with half-extents
 * mMaxVisibleX and mMaxVisibleY. onScreenChanged is the entry point: it stores the extents, calls
 * layoutPanel to choose the orientation and the values, TRK and compass areas, and calls
 * saveLabelSettings to load that orientation's label types and colour slots. It then places the
 * compass, the CRS/HDG/TRK labels, the route label, markers, battery, trial label and six value
 * labels, plus the speed, altitude and vario strips in landscape. Cell frames are collected in a
 * CellMeshBuilder and published as one overlay mesh, which draw renders on every frame after
 * refreshing the compass label texts.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL panel with ILS values.
 */
public final class InstrumentPanelRenderer {

    // Default color slots and label types.
    public static final int[] DEF_LABEL_COLORS_PORTRAIT = {4, 0, 4, 0, 1, 0};

    /**
     * Each entry is the color slot of the label cell at the same index in the landscape column,
     * cell 0 at the bottom; a negative slot means the cell gets no group frame.
     */
    public static final int[] DEF_LABEL_COLORS_LANDSCAPE = {0, 0, 0, 4, 4, 1};

    /**
     * Compass color slots in order CRS, HDG, TRK, matching how mCompassColorSlots is indexed in
     * onScreenChanged.
     */
    public static final int[] DEF_COMPASS_COLORS = {0, 0, 0};

    /**
     * Default label types for the six landscape cells, bottom to top; the GPS and baro sets differ
     * only in the last entry.
     */
    public static final int[] DEF_LABELS_GPS_LANDSCAPE = {15, 4, 0, 11, 5, 1};
    public static final int[] DEF_LABELS_BARO_LANDSCAPE = {15, 4, 0, 11, 5, 29};
    /**
     * Portrait defaults are read in pairs per line, left then right, from the bottom line up; the
     * sets differ only in entry 4.
     */
    public static final int[] DEF_LABELS_GPS_PORTRAIT = {11, 15, 5, 4, 1, 0};
    public static final int[] DEF_LABELS_BARO_PORTRAIT = {11, 15, 5, 4, 29, 0};

    /**
     * Both orientations always lay out exactly this many labels: 3 lines of 2 in portrait, 6 lines
     * of 1 in landscape.
     */
    public static final int LABEL_NUM = 6;

    // Screen coordinates.
    private FloatRect mValuesRect = new FloatRect();
    /**
     * mCompassRect and mTRKRect are filled only by the portrait branch of layoutPanel. In
     * landscape, onScreenChanged places the compass and the TRK box from the compass edges
     * instead.
     */
    private FloatRect mCompassRect = new FloatRect();
    private FloatRect mTRKRect = new FloatRect();

    private static final int LABEL_COLUMNS_P = 2;
    /**
     * With LABEL_NUM 6 and two columns this is 3, so the portrait top line has index 2.
     */
    private static final int LABEL_LINES_P = LABEL_NUM / LABEL_COLUMNS_P;
    /**
     * Landscape has a single column, so every label is a line of its own.
     */
    private static final int LABEL_LINES_L = LABEL_NUM;

    // Lists of assigned label types.
    private int mLabelsCreated = 0;
    /**
     * Each orientation keeps its own list of label types, indexed like mLabels, so loading one
     * orientation leaves the other's types in place.
     */
    private int[] mLabelsListL = new int[LABEL_NUM];
    private int[] mLabelsListP = new int[LABEL_NUM];

    // Reflect last running display.
    private float mScreenRatio;
    private float mMaxVisibleX;
    private float mMaxVisibleY;

    /**
     * Set by layoutPanel; saveLabelSettings and onScreenChanged branch on it to choose the
     * orientation's settings and geometry.
     */
    private boolean mIsPortrait;

    private float mScreenDiagonal;
    /**
     * Frame line width in GL units. onScreenChanged also uses it as the unit for margins: half a
     * width of overlap between cells, 2.5 widths for the TRK strip and 4 widths of spacing.
     */
    private float mframeLineWidth;
    private float mScreenWidth;
    private float mScreenHeight;

    /**
     * The active prefix picks which orientation's label, color and TRK settings are loaded.
     */
    public static final String mLabelPrefixL = "ScreenLabelValuesILS_L";
    public static final String mLabelPrefixP = "ScreenLabelValuesILS_P";

    /**
     * The value 1001 hides the TRK label: it is not drawn, its cell gets color -1 and it is laid
     * out off-screen with type 2.
     */
    private int trkLabelType = 2;

    /**
     * Colour slot for each label cell, indexed like the current orientation's label list. A
     * negative slot leaves the cell unframed and not frame-covered.
     */
    private int[] mCellColorSlots = new int[LABEL_NUM];

    /**
     * -1 for each slot until saveLabelSettings loads real values.
     */
    private int[] mCompassColorSlots = {-1, -1, -1};

    private BatteryGauge mBattery;
    /**
     * Volatile because onScreenChanged replaces the mesh while draw reads it; draw copies it to a
     * local first so the null check and the draw use the same object.
     */
    private volatile ShapeRenderer mGroupOverlay = null;

    /**
     * Label types of CRS (index 0) and HDG (index 1); saveLabelSettings passes this array to
     * loadGroupValues together with the value label list.
     */
    private int[] mCompassLabels = new int[2];

    private MarkersView mMarkers;

    private NavigationState mNavEngine;

    private Context mOwnerContext;

    private CompassRenderer mCompass;

    private StripGauge mAltitude;

    private StripGauge mSpeed;

    private VerticalSpeedIndicator mVario;

    private TextLabel[] mLabels;

    private TrialLabelRenderer mTrial;

    private MapTouchHandler mTouchEngine;

    private float leftScreenPadding = 0;

    private float rightScreenPadding = 0;

    private float topScreenPadding = 0;

    /**
     * One settings object shared by every TextLabel this panel creates.
     */
    private MapSettings mDats = new MapSettings();

    private TextLabel mTRKLabel;

    private TextLabel mHDGLabel;

    private TextLabel mCRSLabel;

    private NavLabelDrawer mRouteNextWPT;

    /**
     * True when any laid-out value label has a special type; it is worked out again on each
     * onScreenChanged.
     */
    private boolean isFisDisplayed = false;

    /**
     * Starting label types come from the baro or GPS defaults, depending on whether baro data is
     * usable at construction time; saveLabelSettings later replaces them with stored values.
     */
    public InstrumentPanelRenderer(NavigationState mNavEngine, FIFActivity mOwnerContext, MapTouchHandler mTouchEngine) {
        // All members are created here, but none has any geometry until onScreenChanged runs.
        this.mNavEngine = mNavEngine;
        this.mOwnerContext = mOwnerContext;
        this.mTouchEngine = mTouchEngine;
        this.mRouteNextWPT = new NavLabelDrawer(mOwnerContext, mTouchEngine);
        // The compass labels are built with 3 characters at text scale 0.6, and the value labels
        // below with 5 at 0.7.
        this.mTRKLabel = new TextLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
        this.mHDGLabel = new TextLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
        this.mCRSLabel = new TextLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mDats);
        this.mCompass = new CompassRenderer(mNavEngine, mOwnerContext, mTouchEngine);
        this.mBattery = new BatteryGauge();
        this.mTrial = new TrialLabelRenderer(mOwnerContext);
        this.mAltitude = new StripGauge(mTouchEngine, 1);
        this.mSpeed = new StripGauge(mTouchEngine, 2);
        this.mVario = new VerticalSpeedIndicator(mNavEngine);
        this.mMarkers = new MarkersView(mNavEngine);
        this.mLabels = new TextLabel[LABEL_NUM];

        for ( int index = 0; index < LABEL_NUM; index++ ) {
            mLabels[index] = new TextLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.7f, mDats);
            // For example, when baro is usable, landscape cell 5 and portrait cell 4 get type 29;
            // otherwise both get 1.
            mLabelsListL[index] = AirDataHelper.isBaroUsable() ?
                    DEF_LABELS_BARO_LANDSCAPE[index] : DEF_LABELS_GPS_LANDSCAPE[index];
            mLabelsListP[index] = AirDataHelper.isBaroUsable() ?
                    DEF_LABELS_BARO_PORTRAIT[index] : DEF_LABELS_GPS_PORTRAIT[index];
        }
    }

    /**
     * Draw order sets the stacking: the compass is drawn first and lies underneath, while the
     * group overlay and trial label are drawn last and end up on top.
     */
    public final void draw (GL10 gl) {
        mCompass.draw(gl, 1);

        mRouteNextWPT.draw(gl);
        mVario.draw(gl);
        mAltitude.draw(gl);
        mSpeed.draw(gl);

        // The compass labels show the track, heading and course that NavigationState computes
        mTRKLabel.setValueText(TextLabel.directionText(mNavEngine.getTrack(NavigationState.isDirMagnetic)));
        mHDGLabel.setValueText(TextLabel.directionText(mNavEngine.getHeading(NavigationState.isDirMagnetic)));
        mCRSLabel.setValueText(TextLabel.directionText(NavigationState.getCourse()));
        // A hidden TRK label still has its text set but is not drawn.
        if (trkLabelType != 1001)
            mTRKLabel.draw(gl);

        mHDGLabel.draw(gl);
        mCRSLabel.draw(gl);

        mMarkers.drawLabel(gl);
        mBattery.draw(gl);

        // Only labels already laid out are drawn; mLabelsCreated stays 0 until the first
        // onScreenChanged.
        for (int index = 0; index < mLabelsCreated; index++)
            mLabels[index].draw(gl);

        ShapeRenderer groupOverlay = mGroupOverlay;
        if (groupOverlay != null)
            groupOverlay.draw(gl);

        // The check runs on every frame, so the trial label appears without a new layout as soon
        // as isWorkTrialExpired returns true.
        if (LicenceManager.isWorkTrialExpired()) {
            mTrial.draw(gl);
        }
    }

    /**
     * Works out the values area, TRK area and compass area from the current visible extents. It
     * must run after mMaxVisibleX/Y and mScreenRatio are set.
     */
    public final void layoutPanel() {
        // ScreenInfo gives a screen type from the half-extents: types 1 and 2 change the
        // proportions below, and any other type takes the default branch.
        ScreenInfo screenInfo = new ScreenInfo(mMaxVisibleX, mMaxVisibleY);

        // The cutout paddings for the big values screen are read again on every layout;
        // onScreenChanged later uses them to size the label corners.
        leftScreenPadding = GlScreenRenderer.cutoutLeftOffset(GlScreenRenderer.SCREEN_BIG_VALUES);
        rightScreenPadding = GlScreenRenderer.cutoutRightOffset(GlScreenRenderer.SCREEN_BIG_VALUES);
        topScreenPadding = GlScreenRenderer.cutoutTopOffset(GlScreenRenderer.SCREEN_BIG_VALUES);

        mScreenWidth = mMaxVisibleX * 2.0f;
        mScreenHeight = mMaxVisibleY * 2.0f;
        // The diagonal here is measured from the center to a corner (half-extents). For example,
        // with half-extents 1 and 1.5 it is about 1.80, which gives a frame line of about 0.0054.
        mScreenDiagonal = (float) Math.sqrt(mMaxVisibleY * mMaxVisibleY + mMaxVisibleX * mMaxVisibleX);
        mframeLineWidth = 0.003f * mScreenDiagonal;

        // Assure minimum line width in pixels.
        if (mframeLineWidth < 1.0f / GlScreenRenderer.glToPixels * 1.1f) {
            mframeLineWidth = 1.0f / GlScreenRenderer.glToPixels * 1.1f;
        }

        final float heightOfCompass1;
        final float overlap;

        // Portrait layout.
        if (mScreenRatio <= 1) {
            mIsPortrait = true;
            mValuesRect.left = -mMaxVisibleX;
            mValuesRect.right = mMaxVisibleX;
            // Only the top edge gives way to the cutout; the values area keeps the full width.
            mValuesRect.top = mMaxVisibleY - topScreenPadding;

            switch (screenInfo.getScreenType()) {
                case 1:

                    // This temporary layout is used only to find the compass bottom edge for the
                    // values area; the compass is laid out again below with its final orientation.
                    mCompass.mOrientationVertical = 2;

                    mCompass.layout(-mMaxVisibleX, mMaxVisibleX, mMaxVisibleY, -mMaxVisibleY,
                            0, false);

                    // For example, mMaxVisibleX = 1 gives an overlap of about 0.207, which lets
                    // the values area reach into the compass bounds.
                    overlap = mMaxVisibleX / 2.2f / 2.2f;
                    mValuesRect.bottom = mCompass.getBottomEdge() + overlap;
                    break;
                case 2:
                    // The values area takes the top half of the screen. The default case takes the
                    // top 45%.
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.5f;
                    break;
                default:
                    mValuesRect.bottom = mMaxVisibleY - mScreenHeight * 0.45f;
            }

            // Also sets the TRK box size: it is heightOfCompass1 wide and heightOfCompass1 / 2.2
            // tall, so mMaxVisibleX 1 gives a box about 0.455 wide and 0.207 tall.
            heightOfCompass1 = mMaxVisibleX / 2.2f;
            mTRKRect.top = mValuesRect.bottom;
            // The TRK strip sits right below the values area, with a height of mMaxVisibleX /
            // 4.84.
            mTRKRect.bottom = mTRKRect.top - heightOfCompass1 / 2.2f;

            // Only the left edge uses the cutout padding here; the right padding is applied only
            // in landscape.
            mCompassRect.left = -mMaxVisibleX + leftScreenPadding;
            mCompassRect.right = mMaxVisibleX;
            mCompassRect.top = mTRKRect.bottom;
            mCompassRect.bottom = -mMaxVisibleY;

            mCompass.mOrientationVertical = 0;
            mCompass.layout(mCompassRect.left, mCompassRect.right,
                    mCompassRect.top, mCompassRect.bottom, 0, false);

            // The TRK box is centered on the compass, so it can only be placed after the final
            // compass layout.
            mTRKRect.left = mCompass.getCenterX() + -heightOfCompass1 / 2.0f;
            mTRKRect.right = mCompass.getCenterX() + heightOfCompass1 / 2.0f;
            // In portrait the code returns here, so the landscape-only fields below are not
            // touched.
            return;
        }

        mIsPortrait = false;
        // Vertical orientation 4 marks landscape in this pass; onScreenChanged sets it to 0 before
        // the final compass layout.
        mCompass.mOrientationVertical = 4;

        mValuesRect.left = -mMaxVisibleX + leftScreenPadding;
        mValuesRect.top = mMaxVisibleY;
        // The values column spans the full height. mCompassRect and mTRKRect are not touched in
        // landscape and keep their last portrait values.
        mValuesRect.bottom = -mMaxVisibleY;

        switch (screenInfo.getScreenType()) {
            case 1:
                // The values column width is a fraction of half the screen width: 0.45, 0.5 or 0.6
                // depending on screen type.
                mValuesRect.right = mValuesRect.left + mMaxVisibleX * 0.45f;
                break;
            case 2:
                mValuesRect.right = mValuesRect.left + mMaxVisibleX * 0.5f;
                break;
            default:
                // For example, with mMaxVisibleX 1.5 and no padding, the right edge is -1.5 + 0.9
                // = -0.6.
                mValuesRect.right = mValuesRect.left + mMaxVisibleX * 0.6f;
        }
    }

    /**
     * Despite the name, this method loads settings: it reads the stored label types, color slots
     * and TRK type for the current orientation, so mIsPortrait must already be set by layoutPanel.
     */
    public final void saveLabelSettings() {
        // Preferences are read on every call, and the defaults chosen depend on isBaroUsable now,
        // not on its value at construction.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        if (mIsPortrait) {
            CustomizeDisplayPrefs.loadGroupValues(sharedPreferences,
                    mLabelPrefixP, AirDataHelper.isBaroUsable() ?
                            DEF_LABELS_BARO_PORTRAIT : DEF_LABELS_GPS_PORTRAIT,
                    mLabelsListP, mCompassLabels);

            // Only labels that have already been laid out get their new type; on the first pass
            // mLabelsCreated is 0 and the types are applied in onScreenChanged.
            for ( int index = 0; index < mLabelsCreated; index++ )
                mLabels[index].setLabelType(mLabelsListP[index]);
        } else {
            CustomizeDisplayPrefs.loadGroupValues(sharedPreferences,
                    mLabelPrefixL, AirDataHelper.isBaroUsable() ?
                            DEF_LABELS_BARO_LANDSCAPE : DEF_LABELS_GPS_LANDSCAPE,
                    mLabelsListL, mCompassLabels);

            for ( int index = 0; index < mLabelsCreated; index++ )
                mLabels[index].setLabelType(mLabelsListL[index]);
        }

        // The colour slots and the TRK type are read under the same orientation prefix as the
        // label types.
        String mPrefix = mIsPortrait ? mLabelPrefixP : mLabelPrefixL;

        CustomizeDisplayPrefs.loadColorSlots(sharedPreferences,
                mPrefix, mCellColorSlots,
                mIsPortrait ? DEF_LABEL_COLORS_PORTRAIT : DEF_LABEL_COLORS_LANDSCAPE);

        CustomizeDisplayPrefs.loadCompassColors(sharedPreferences,
                mPrefix, mCompassColorSlots, DEF_COMPASS_COLORS);

        // The result may be 1001, which makes both draw and onScreenChanged treat the TRK label as
        // hidden.
        trkLabelType = CustomizeDisplayPrefs.getTrkValue(sharedPreferences, mPrefix,
                mPrefix, mIsPortrait);
    }

    public final void invalidateTextLabel() {
        // Only sets refreshTextLabel; nothing is redrawn in this call.
        mRouteNextWPT.refreshTextLabel = true;
    }

    /**
     * The order matters: layoutPanel sets the orientation and areas, saveLabelSettings loads
     * settings for that orientation, and only then are the contents laid out.
     */
    public final void onScreenChanged(float screenRatio, float glableMaxVisibleX, float glableMaxVisibleY) {
        // The values are stored before layoutPanel, which reads them.
        mScreenRatio = screenRatio;
        mMaxVisibleX = glableMaxVisibleX;
        mMaxVisibleY = glableMaxVisibleY;
        // This flag is reset and then set again below if any laid-out label has a special type.
        isFisDisplayed = false;

        layoutPanel();
        saveLabelSettings();

        // The builder gets the preferences and the prefix shared by both orientations. The
        // buildCells calls below add cells to it, and toMesh turns them into the overlay at the
        // end.
        CellMeshBuilder meshBuilder = new CellMeshBuilder(PreferenceManager.getDefaultSharedPreferences(mOwnerContext),
                "ScreenLabelValuesILS", mframeLineWidth, GlScreenRenderer.backgroundColorFor(GlScreenRenderer.SCREEN_BIG_VALUES), mMaxVisibleX, mMaxVisibleY);

        // Layout contents.
        mRouteNextWPT.fillBackground = GlScreenRenderer.backgroundColorFor(GlScreenRenderer.SCREEN_BIG_VALUES);
        // When the group mesh is inactive, no label is marked as frame-covered.
        boolean hasGroupFrame = meshBuilder.isActive();

        // Gauges start disabled here and are enabled only through their setBounds/layout calls in
        // the landscape branch, so in portrait they stay hidden.
        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false;
        mVario.mEnableDraw = false;

        mCompass.mEnableROTBackground = false;

        // 2.5 line widths; for example, 0.0054 * 2.5 = 0.0135.
        final float heightOfTrk = mframeLineWidth * 2.5f;
        if (mIsPortrait) {
            mCompass.mOrientationVertical = 2;
            // The compass is laid out again here with true as its last argument, after
            // layoutPanel's passes used false.
            mCompass.layout(mCompassRect.left, mCompassRect.right,
                    mCompassRect.top, mCompassRect.bottom, 0, true);

            // The top edge of the compass-side labels sits one TRK strip height (2.5 line widths)
            // below the values area.
            final float heightOfTop = mTRKRect.top - heightOfTrk;

            final boolean isTrkFrameCovered = hasGroupFrame
                    && (trkLabelType != 1001)
                    && (mCompassColorSlots[2] >= 0);

            mTRKLabel.setFrameCovered(isTrkFrameCovered);

            if (trkLabelType != 1001) {
                mTRKLabel.drawLabel(
                        mframeLineWidth, mTRKRect.left, mTRKRect.bottom,
                        mTRKRect.right, heightOfTop,
                        0, 0, trkLabelType);
            } else {
                // The hidden TRK still gets a layout, so it keeps valid geometry even though draw
                // skips it.
                mTRKLabel.drawLabel(
                        mframeLineWidth, mTRKRect.left, mTRKRect.bottom,
                        mTRKRect.right, heightOfTop,
                        -10, -10, 2);
            }

            int colorTrk = trkLabelType != 1001 ?
                    mCompassColorSlots[2] : -1;

            // A color of -1 for a hidden TRK leaves its cell unframed.
            meshBuilder.buildCells(1, 1, mTRKRect.left, mTRKRect.bottom,
                    mTRKRect.right-mTRKRect.left, heightOfTop-mTRKRect.bottom,
                    new int[]{colorTrk}, new TextLabel[]{mTRKLabel});

            // mMaxVisibleX 1 gives a column 0.4 wide. Each of the CRS and HDG cells is 0.4 / 2.3 ≈
            // 0.174 tall, and heightOfCompass3 = 0.8 / 2.3 ≈ 0.348 spans both.
            final float heightOfCompass1 = mMaxVisibleX / 2.5f;
            final float minusX;
            final float minusY;

            final float heightOfCompass2 = heightOfCompass1 * 2.0f;
            final float heightOfCompass3 = heightOfCompass2 / 2.3f;
            minusX = -mMaxVisibleX + heightOfCompass1;
            // minusY is the bottom of the two stacked cells, and heightOfCompass5 below is the
            // line between them.
            minusY = heightOfTop - heightOfCompass3;

            final float heightOfCompass4 = heightOfCompass1 / 2.3f;
            final float heightOfCompass5 = heightOfTop - heightOfCompass4;

            final boolean isCrsFrameCovered = hasGroupFrame
                    && (mCompassColorSlots[0] >= 0);

            final boolean isHdgFrameCovered = hasGroupFrame
                    && (mCompassColorSlots[1] >= 0);

            mCRSLabel.setFrameCovered(isCrsFrameCovered);
            mHDGLabel.setFrameCovered(isHdgFrameCovered);
            // CRS takes the upper cell and HDG the lower one; the edge they share is moved by half
            // a line width on each side so their frames overlap.
            mCRSLabel.drawLabel(
                    mframeLineWidth, -mMaxVisibleX, heightOfCompass5 - mframeLineWidth / 2,
                    minusX, heightOfTop,
                    0, 0, mCompassLabels[0]);

            mHDGLabel.drawLabel(
                    mframeLineWidth, -mMaxVisibleX, minusY + mframeLineWidth / 2,
                    minusX, heightOfCompass5,
                    0, 0, mCompassLabels[1]);

            // The two cells are listed bottom to top, so HDG comes before CRS, matching the
            // HDG-below-CRS placement above.
            meshBuilder.buildCells(2, 1, -mMaxVisibleX, minusY,
                    heightOfCompass1, heightOfCompass4,
                    new int[]{mCompassColorSlots[1], mCompassColorSlots[0]}, new TextLabel[]{mHDGLabel, mCRSLabel});

            // The compass top is read after the final compass layout above, so the arc follows the
            // compass as it is drawn.
            float tmp = mCompass.getTopEdge();

            float heightOfCompass6 = mframeLineWidth * 4.0f;
            // The arc is computed from a point four line widths right of the TRK box and 3.5 line
            // widths above the compass top.
            float trueCircularRadius = mTRKRect.right + heightOfCompass6;
            float circularY = tmp + mframeLineWidth * 3.5f;

            float x = NavLabelDrawer.computeArcEdge(trueCircularRadius, circularY, mCompass, heightOfTrk);
            // The route label spans from x to the right screen edge and from circularY up to the
            // top of the compass-side labels.
            mRouteNextWPT.setBounds(x,
                    circularY,
                    mMaxVisibleX, heightOfTop);

            // Set frame color slot and the frame line width.
            mRouteNextWPT.setFrame("ScreenLabelValuesILS", mCompassColorSlots[2],
                    mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

            // The marker box is centred between the right of the CRS/HDG column and the left of
            // the TRK box, and hangs down from heightOfTop.
            float midX = (mTRKRect.left + minusX) / 2.0f;
            float midY = heightOfTop;

            float heightOfCompass7 = mTRKRect.left - minusX - mframeLineWidth * 4.0f;
            float heightOfCompass8 = (heightOfTop - mCompass.getScaleTop());
            // The marker box is square. Its side is the smaller of the free width between the
            // CRS/HDG column and the TRK box and the height above the compass scale.
            float heightOfCompass9 = Math.min(heightOfCompass7, heightOfCompass8);
            float topY = midY - heightOfCompass9;

            heightOfCompass7 = heightOfCompass9 / 2;
            mMarkers.loadLabelVertices(mframeLineWidth, midX - heightOfCompass7, topY, midX + heightOfCompass7, midY);

            // The battery is a 3:1 box in the lower left. For example, mMaxVisibleX 1.5 and
            // mMaxVisibleY 2 make it 0.5 wide and about 0.167 tall, inset 0.15 from the left and
            // 0.05 from the bottom.
            heightOfCompass8 = mMaxVisibleX / 3;
            heightOfCompass9 = -mMaxVisibleY;
            float heightOfCompass10 =  heightOfCompass8 * 0.3f;
            float x1 = -mMaxVisibleX + heightOfCompass10;
            float y1 = heightOfCompass9 + heightOfCompass10 / 3;
            float x2 = -mMaxVisibleX + heightOfCompass8 + heightOfCompass10;
            float y2 = heightOfCompass9 + heightOfCompass8 / 3 + heightOfCompass10 / 3;
            mBattery.layout(x1, y1, x2, y2);

            // The trial label covers the area from the compass top to the top of the screen.
            mTrial.buildLabel(-mMaxVisibleX, mMaxVisibleX, mCompass.getTopEdge(), mMaxVisibleY);

            // Labels creation.
            final int lines = 3;

            // Two columns share the full width. Neighboring cells overlap by half a line width on
            // each side, so their frames meet in one line.
            float boxWidth = (mValuesRect.right - mValuesRect.left) / 2.0f;
            // For example, a values area 3 wide and 1.35 tall gives cells 1.5 by 0.45.
            float boxHeight = (mValuesRect.top - mValuesRect.bottom) / (float) lines;

            for ( int line = 0; line < lines; line++ ) {
                // Corner shapes of the labels.
                int typeOfCornerL = 0;
                int typeOfCornerR = 0;
                float heightOfCornerL = 0;
                float heightOfCornerR = 0;

                // Only the top portrait line gets corner shapes, sized by positiveDelta from the
                // display corner radius and the top cutout padding.
                if (line == (LABEL_LINES_P - 1)) {
                    // Top line leaves room for the screen corners.
                    typeOfCornerL = 3;
                    typeOfCornerR = 4;
                    // positiveDelta receives the corner size and the top padding; in portrait the
                    // top line is the one that lies under the screen corners.
                    heightOfCornerL = CellMeshBuilder.positiveDelta(GlScreenRenderer.topLeftCornerSize(), topScreenPadding);
                    heightOfCornerR = CellMeshBuilder.positiveDelta(GlScreenRenderer.topRightCornerSize(), topScreenPadding);
                }

                // Create left part of line.
                mLabels[line*LABEL_COLUMNS_P].setFrameCovered(hasGroupFrame && (mCellColorSlots[line*LABEL_COLUMNS_P] >= 0));
                mLabels[line*LABEL_COLUMNS_P + 1].setFrameCovered(hasGroupFrame && (mCellColorSlots[line*LABEL_COLUMNS_P + 1] >= 0));
                mLabels[line*LABEL_COLUMNS_P].layoutLabel(
                    mLabelsListP[line*LABEL_COLUMNS_P],
                    mframeLineWidth, -mMaxVisibleX,  mValuesRect.bottom+line*boxHeight - mframeLineWidth / 2,
                    -mMaxVisibleX+boxWidth + mframeLineWidth / 2, mValuesRect.bottom+(line+1)*boxHeight + mframeLineWidth / 2,
                        0, 0, 0, typeOfCornerL, heightOfCornerL);

                // Create right part of line.
                mLabels[line*LABEL_COLUMNS_P + 1].layoutLabel(
                    mLabelsListP[line*LABEL_COLUMNS_P + 1],
                    mframeLineWidth, -mMaxVisibleX+boxWidth - mframeLineWidth / 2, mValuesRect.bottom+line*boxHeight - mframeLineWidth / 2,
                    mMaxVisibleX, mValuesRect.bottom+(line+1)*boxHeight + mframeLineWidth / 2,
                        0, 0, 0, typeOfCornerR, heightOfCornerR);

                // A special type in either column sets the flag, and nothing in the loop clears
                // it.
                if ((TextLabel.isSpecialType(mLabelsListP[line*LABEL_COLUMNS_P]))
                        || (TextLabel.isSpecialType(mLabelsListP[line*LABEL_COLUMNS_P + 1]))) {
                    isFisDisplayed = true;
                }
            }

            // Set only after all six labels are laid out, so draw never reaches a label without
            // geometry.
            mLabelsCreated = LABEL_NUM;

            // buildCells gets the grid origin and the plain cell size, while the labels above were
            // given the half-line overlap themselves.
            meshBuilder.buildCells(
                    lines, LABEL_COLUMNS_P,
                    -mMaxVisibleX, mValuesRect.bottom,
                    boxWidth, boxHeight,
                    mCellColorSlots, mLabels);

        } else {
            // For example, mMaxVisibleX 2 gives a quarter of 0.5 and a half-quarter of 0.25, which
            // are the TRK box width and height.
            float oneQuartWidth = mMaxVisibleX / 4.0f;
            float oneQuartWidthQ = oneQuartWidth / 2.0f;
            // Several values here are named "diameter" but are horizontal widths and x positions.
            final float diameter1 = mMaxVisibleY / 3.5f;
            final float diameter2;
            final float diameter3;

            float compassWidth = mValuesRect.right - mValuesRect.left;

            mCompass.mOrientationHorizontal = 0;
            mCompass.mOrientationVertical = 0;

            // The compass box starts one diameter1 past the values column width and ends
            // mMaxVisibleY / 6 short of the right edge. Vertically it runs from the TRK strip
            // height below the top down to the bottom.
            mCompass.layout(-mMaxVisibleX + compassWidth + diameter1,
                    mMaxVisibleX - mMaxVisibleY / 6, mMaxVisibleY - oneQuartWidthQ,
                    -mMaxVisibleY, 0, true);

            // Right edge of the landscape label column: it stops diameter1 short of the compass,
            // minus the right cutout padding.
            diameter2 = mCompass.getLeftEdge() - diameter1 -
                    rightScreenPadding;
            // The TRK box runs from oneQuartWidthQ left of the compass centre to oneQuartWidthQ
            // right of it, so it is oneQuartWidth wide, the width passed to buildCells.
            diameter3 = mCompass.getCenterX() - oneQuartWidthQ;

            final boolean isTrkFrameCovered = hasGroupFrame
                    && (trkLabelType != 1001)
                    && (mCompassColorSlots[2] >= 0);

            mTRKLabel.setFrameCovered(isTrkFrameCovered);

            if (trkLabelType != 1001)
                mTRKLabel.drawLabel(mframeLineWidth, diameter3, mMaxVisibleY - oneQuartWidthQ, mCompass.getCenterX() + oneQuartWidthQ,
                        mMaxVisibleY, 0, 0, trkLabelType);
            else
                mTRKLabel.drawLabel(mframeLineWidth, diameter3, mMaxVisibleY - oneQuartWidthQ, mCompass.getCenterX() + oneQuartWidthQ,
                        mMaxVisibleY, -10, -10, 2);

            int trkColor = trkLabelType != 1001 ?
                    mCompassColorSlots[2] : -1;

            // Order: left, bottom, right, top, width, height; only the left, bottom, width and
            // height are passed on.
            final float lblTrkBox[] = { diameter3, mMaxVisibleY - oneQuartWidthQ, mCompass.getCenterX() + oneQuartWidthQ,
                    mMaxVisibleY, oneQuartWidth, oneQuartWidthQ};
            meshBuilder.buildCells(1, 1, lblTrkBox[0], lblTrkBox[1],
                    lblTrkBox[4], lblTrkBox[5],
                    new int[]{trkColor}, new TextLabel[]{mTRKLabel});

            float heightOfCompass11 = mMaxVisibleX / 5.2f;
            float heightOfCompass12 = heightOfCompass11 / 2.0f;
            // For mMaxVisibleX 2 and mMaxVisibleY 1, heightOfCompass11 ≈ 0.385 is the CRS/HDG
            // column width, each cell is ≈ 0.192 tall, and circularFirstY ≈ 0.615 is the bottom of
            // the pair.
            float circularFirstY = mMaxVisibleY - heightOfCompass12 * 2;
            float heightOfCompass13 = mframeLineWidth * 2.5f;
            float tempFirstY = circularFirstY + heightOfCompass13;

            // The CRS/HDG column starts 2.5 line widths to the right of a point one diameter1 left
            // of the compass's left edge.
            float leftArcEdge
                    = mCompass.getLeftEdge() + heightOfCompass13 - diameter1;

            float tempSecondX = leftArcEdge + heightOfCompass11;
            float circularSecondY = mMaxVisibleY - heightOfCompass12;

            final boolean isCrsFrameCovered = hasGroupFrame
                    && (mCompassColorSlots[0] >= 0);
            final boolean isHdgFrameCovered = hasGroupFrame
                    && (mCompassColorSlots[1] >= 0);

            mCRSLabel.setFrameCovered(isCrsFrameCovered);
            mHDGLabel.setFrameCovered(isHdgFrameCovered);
            mCRSLabel.drawLabel(
                    mframeLineWidth, leftArcEdge, mMaxVisibleY - heightOfCompass12 - mframeLineWidth / 2,
                    tempSecondX, mMaxVisibleY,
                    0, 0, mCompassLabels[0]);

            mHDGLabel.drawLabel(
                    mframeLineWidth, leftArcEdge, tempFirstY,
                    tempSecondX, circularSecondY + mframeLineWidth / 2,
                    0, 0, mCompassLabels[1]);

            // This is the bottom of the two cells, mMaxVisibleY - 2 * heightOfCompass12; the HDG
            // label itself starts 2.5 line widths higher, at tempFirstY.
            float heightOfCompass14 = mMaxVisibleY - heightOfCompass11;
            meshBuilder.buildCells(2, 1, leftArcEdge, heightOfCompass14,
                    heightOfCompass11, heightOfCompass12,
                    new int[]{mCompassColorSlots[1], mCompassColorSlots[0]}, new TextLabel[]{mHDGLabel, mCRSLabel});

            float heightOfCompass15 = (mMaxVisibleY - oneQuartWidthQ);

            // The route label starts four line widths right of the TRK box's right edge, diameter3
            // + oneQuartWidth, and spans to the right edge, from the TRK bottom to the top.
            mRouteNextWPT.setBounds(
                    (mframeLineWidth * 4.0f) + (diameter3 + oneQuartWidth),
                    heightOfCompass15,
                    mMaxVisibleX, mMaxVisibleY);

            // Set frame color slot and the frame line width.
            mRouteNextWPT.setFrame("ScreenLabelValuesILS", mCompassColorSlots[2],
                    mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

            final float midX = (diameter3 + tempSecondX) / 2.0f;

            // This width is diameter3 - tempSecondX, so the marker square is limited by the gap
            // between the CRS/HDG column and the TRK box, and by the TRK box height.
            final float heightOfCompass16 = diameter3 - tempSecondX - mframeLineWidth * 4.0f;
            final float heightOfCompass17 = (mMaxVisibleY - heightOfCompass15);
            final float heightOfCompass18 = Math.min(heightOfCompass16, heightOfCompass17);
            float topY = mMaxVisibleY - heightOfCompass18;

            final float lblMrkBox[] = { midX - (heightOfCompass18 / 2), topY,
                    midX + (heightOfCompass18 / 2),
                    mMaxVisibleY};

            mMarkers.loadLabelVertices(mframeLineWidth, lblMrkBox[0], lblMrkBox[1], lblMrkBox[2], lblMrkBox[3]);

            // Labels creation.
            final int lines = 6;

            float dX1, dY1, dX2, dY2;

            float boxHeight = mMaxVisibleY * 2 / (float) lines;

            for ( int line = 0; line < lines; line++ ) {
                // Corner shape of the label.
                float heightOfCornerL = 0;
                int typeOfCornerL = 0;
                float offset = 0;

                if (line == 0) {
                    // Only the bottom landscape label gets a nonzero offset, 30% of a box height
                    // above its lower edge.
                    offset = boxHeight * 0.3f + (line * boxHeight + -mMaxVisibleY - mframeLineWidth / 2);
                }

                if (line == 0) {
                    // Bottom line leaves room for the screen corner.
                    typeOfCornerL = 1;
                    // In landscape, both corner sizes are reduced by the left padding rather than
                    // by the top padding used in portrait. With six lines, the bottom and top
                    // cases never meet on the same line.
                    heightOfCornerL = CellMeshBuilder.positiveDelta(GlScreenRenderer.bottomLeftCornerSize(), leftScreenPadding);
                }
                if (line == (lines - 1)) {
                    // Top line leaves room for the screen corner.
                    typeOfCornerL = 3;
                    heightOfCornerL = CellMeshBuilder.positiveDelta(GlScreenRenderer.topLeftCornerSize(), leftScreenPadding);
                }

                dX1 = mValuesRect.left;
                dX2 = diameter2;
                dY1 = -mMaxVisibleY + line * boxHeight - mframeLineWidth / 2;
                dY2 = -mMaxVisibleY + (line + 1) * boxHeight + mframeLineWidth / 2;

                mLabels[line].setFrameCovered(hasGroupFrame && (mCellColorSlots[line] >= 0));
                mLabels[line].layoutLabel(
                        mLabelsListL[line],
                        mframeLineWidth,
                        dX1, dY1,
                        dX2, dY2,
                        0, 0, offset, typeOfCornerL, heightOfCornerL);

                if (TextLabel.isSpecialType(mLabelsListL[line])) {
                    isFisDisplayed = true;
                }
            }

            mLabelsCreated = LABEL_NUM;
            // The cell width runs from the padding-shifted left edge of the column to diameter2,
            // and that left edge is also the mesh origin.
            meshBuilder.buildCells(
                    lines, 1,
                    mValuesRect.left, -mMaxVisibleY,
                    diameter2 - mValuesRect.left, boxHeight,
                    mCellColorSlots, mLabels);

            // Battery indicator.
            final float batteryHeight = mMaxVisibleX / 5.0f;
            final float batteryBottom = - mMaxVisibleY;
            final float batteryX2 = leftArcEdge + batteryHeight;
            final float batteryY2 = batteryBottom + batteryHeight / 3;
            mBattery.layout(leftArcEdge, batteryBottom, batteryX2, batteryY2);

            // The trial label spans 65% of the half-width on each side of the centre, over the
            // upper half of the screen.
            mTrial.buildLabel(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0, mMaxVisibleY);

            // For example, with the compass centre at 0, the battery top at -0.87 and the HDG
            // bottom at 0.63, the smaller room of 0.63 wins, so the half-height is 0.63 minus two
            // line widths.
            float roomToBattery = mCompass.getCenterY() - batteryY2;
            float roomToHdgLabel = tempFirstY - mCompass.getCenterY();

            float speedStripHalfHeight;

            // The speed strip is centered on the compass and limited by the closer of the battery
            // top and the HDG label bottom, with two line widths of margin.
            if (roomToBattery < roomToHdgLabel) {
                speedStripHalfHeight = roomToBattery - mframeLineWidth * 2;
            } else {
                speedStripHalfHeight = roomToHdgLabel - mframeLineWidth * 2;
            }

            // The speed strip runs from the left of the CRS/HDG column to halfway into the
            // compass's outer tick length, and uses the compass line width.
            mSpeed.setBounds(leftArcEdge, mCompass.getLeftEdge() + mCompass.getOuterTickLength() / 2,
                    mCompass.getCenterY() + speedStripHalfHeight, mCompass.getCenterY() - speedStripHalfHeight,
                    mCompass.getLineWidth());

            final float calculatedMX = mMaxVisibleX;

            // Without vertical speed, the altitude strip takes the whole width right of the glide
            // slope; otherwise the last quarter of that width is left for the vario.
            if (AirDataHelper.isVerticalSpeedAvailable()) {
                // For example, mMaxVisibleX 2 and a getGSRight of 1.2 leave 0.8, which is split
                // into 0.6 for altitude and 0.2 for the vario.
                float heightOfCompass21 = (calculatedMX - mCompass.getGSRight()) / 4;

                mAltitude.setBounds(mCompass.getGSRight(), calculatedMX - heightOfCompass21,
                        mCompass.getTopEdge() + mCompass.getLineWidth() * 1.50f,
                        mCompass.getGlideSlopeTop() - mCompass.getLineWidth() * 1.50f,
                        mCompass.getLineWidth());

                // The vario starts at the altitude strip's right edge, so mAltitude must be
                // bounded first.
                mVario.layout(mAltitude.getRight(), calculatedMX,
                        mCompass.getTopEdge() - heightOfCompass21,
                        mCompass.getGlideSlopeTop() + heightOfCompass21,
                        mCompass.getLineWidth());
            } else {
                mAltitude.setBounds(mCompass.getGSRight(), calculatedMX,
                        mCompass.getTopEdge() + mCompass.getLineWidth() * 1.50f,
                        mCompass.getGlideSlopeTop() - mCompass.getLineWidth() * 1.50f,
                        mCompass.getLineWidth());
            }
        }

        // The mesh is published last, so draw only sees a finished mesh.
        mGroupOverlay = meshBuilder.toMesh();
    }

    public final boolean isFisDisplayed() {
        return isFisDisplayed;
    }

    /**
     * Called when GL textures are lost; the trial texture id is set to -1 so it is no longer
     * treated as a valid texture.
     */
    public final void releaseTextures(GL10 gl) {
        // The route label's texture is marked invalid and rebuilt with this GL right away, while
        // the trial texture is only marked invalid and the battery releases its own resources.
        mRouteNextWPT.textures[0] = -1;
        mRouteNextWPT.refreshLabelTexture(gl);
        mTrial.textures[0] = -1;
        mBattery.release();
    }
}
