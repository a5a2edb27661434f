/*
 * Lays out and draws a small-ILS instrument screen in OpenGL units. It holds a wall of ten value
 * labels in two columns and five lines, plus a compass with glide slope, TRK/HDG/CRS boxes, marker
 * beacons, speed and altitude strips, a vario, battery, next-waypoint and trial labels. The
 * constructor builds every drawing object and seeds the label choices from defaults that depend on
 * barometer availability. OnSurfaceChanged stores the visible extents and calls InitBaseValues to
 * split the screen into a values rect and a compass rect by aspect ratio. It then reloads label
 * choices from shared preferences and places each element relative to the compass geometry. Until
 * that first layout mLabelsCreated is zero, so Draw and LoadWhatToDisplay skip the ten wall
 * labels.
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

public class MapScreenValuesSmallILS {

	/**
	 * Must equal LABEL_COLUMNS * LABEL_LINES, because the layout loop fills indices i*2 and i*2+1
	 * for each of the five lines.
	 */
	public static final int LABEL_NUM = 10; // number of labels on the screen
	private static final int LABEL_COLUMNS = 2;
	private static final int LABEL_LINES = 5;
	/**
	 * Preference key prefixes handed to ScreenCustomize.LoadWhatToDisplay, so landscape and
	 * portrait keep separate label choices.
	 */
	public static final String mLabelPrefixL = "ScreenLabelValuesSmallILS_L";
	public static final String mLabelPrefixP = "ScreenLabelValuesSmallILS_P";
	/**
	 * Value codes per label slot as the layout loop reads them: index 2k goes to the left column
	 * and 2k+1 to the right column, on line k counted up from the bottom of the values rect.
	 */
	public static final int DEF_LABELS_GPS_LANDSCAPE[] = {
		1, // L1
		11, // L2
		0, // L3
		5, // L4
		15, // L5
		80, // R1
		50, // R2
		63, // R3
		4, // R4
		53 // R5
    };
	/**
	 * Same as the GPS landscape list except for the first two slots.
	 */
	public static final int DEF_LABELS_BARO_LANDSCAPE[] = {
		29, // L1
		30, // L2
		0, // L3
		5, // L4
		15, // L5
		80, // R1
		50, // R2
		63, // R3
		4, // R4
		53 // R5
    };
	public static final int DEF_LABELS_GPS_PORTRAIT[] = {
		6, // L1
		11, // L2
		24, // L3
		5, // L4
		15, // L5
		80, // R1
		50, // R2
		63, // R3
		4, // R4
		53 // R5
    };
	/**
	 * Differs from the GPS portrait list only in the first slot.
	 */
	public static final int DEF_LABELS_BARO_PORTRAIT[] = {
		32, // L1
		11, // L2
		24, // L3
		5, // L4
		15, // L5
		80, // R1
		50, // R2
		63, // R3
		4, // R4
		53 // R5
    };

	private OpenGLLabel mLabels[]; // all labels on the screen
	public OpenGLCompass mCompass;

	private OpenGLMarkerBeacons mMarkers;

	private OpenGLVario mVario;
	private OpenGLAnalog mSpeed;
	private OpenGLAnalog mAltitude;

	private OpenGLMapLabel mTrial; // Trial version label
	private OpenGLBattery mBattery;

	private OpenGLLabel mTRKLabel;
	private OpenGLLabel mHDGLabel;
	private OpenGLLabel mCRSLabel;
	private OpenGLSelectedWPTLabel mRouteNextWPT;

	private NavigationEngine mNavEngine;
	private Context mOwnerContext;

	private FloatRect mValuesRect = new FloatRect(); // Rect of labels wall
	private FloatRect mCompassRect = new FloatRect();
	private FloatRect mTRKRect = new FloatRect();

	private float mScreenWidth; // 2*mMaxVisibleX
	private float mScreenHeight; // 2*mMaxVisibleY
	private float mScreenDiagonal;
	private float mScreenRatio;
	private float mframeLineWidth;
	private float mMaxVisibleX; // max visible positive X, negative is -mMaxVisibleX
	private float mMaxVisibleY; // max visible positive Y, negative is -mMaxVisibleY
	private boolean mIsPortrait;
	/**
	 * Stays 0 until OnSurfaceChanged has run InitShapes on every wall label, then becomes
	 * LABEL_NUM; it bounds the label loops in LoadWhatToDisplay and Draw.
	 */
	private int mLabelsCreated = 0;

	private TouchEventEngine mTouchEngine;
	private int mLabelsListL[] = new int[LABEL_NUM]; // label what to show for landscape orientation
	private int mLabelsListP[] = new int[LABEL_NUM]; // label what to show for portrait orientation
	/**
	 * Filled by ScreenCustomize.LoadWhatToDisplay. In portrait entry 0 feeds the CRS box and entry
	 * 1 the HDG box; landscape swaps them.
	 */
	private int mCompassLabels[] = new int[2];
	
	/**
	 * One data instance shared by the TRK, HDG, CRS and all wall labels.
	 */
	private OpenGLLabelData mData = new OpenGLLabelData();

	// Constructor
	public MapScreenValuesSmallILS(NavigationEngine navEngine,
			Context OwnerContext, TouchEventEngine touchEngine) {
		// -- set OpenGL objects for remembering next call
		mNavEngine = navEngine;
		mOwnerContext = OwnerContext;
		mTouchEngine = touchEngine;

		// -- wp names
		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);

		mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext,
				3, mTouchEngine, 0.6f, mData);
		mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext,
				3, mTouchEngine, 0.6f, mData);
		mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext,
				3, mTouchEngine, 0.6f, mData);
		
		
		// -- Compass
		mCompass = new OpenGLCompass(mNavEngine, mOwnerContext,
				mTouchEngine);

		// -- battery level
		mBattery = new OpenGLBattery();

		// -- Trial
		mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mTrial.LabelType = 2;

		// -- Altitude, IAS, Vario
		mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine,
				1);
		mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine,
				2);
		mVario = new OpenGLVario(mNavEngine, mOwnerContext);

		// -- Beacons
		mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);

		// -- labels

		mLabels = new OpenGLLabel[LABEL_NUM];
		// Starting choices come from the defaults for the barometer state at construction time;
		// LoadWhatToDisplay later overwrites them from preferences.
		for (int i = 0; i < LABEL_NUM; i++) {
			mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext,
					5, mTouchEngine, 0.8f, mData);
			mLabelsListL[i] = getDefaultLabelListLandscape()[i];
			mLabelsListP[i] = getDefaultLabelListPortrait()[i];
		}
	}

	public void onSurfaceCreated(GL10 gl) {
		mRouteNextWPT.onSurfaceCreated(gl);
	}

	public void OnSurfaceChanged(GL10 gl, float ScreenRatio, float MaxVisibleX,
			float MaxVisibleY) {
		float LabelMinWidth;
		float LabelMinHeight;

		mScreenRatio = ScreenRatio;
		mMaxVisibleX = MaxVisibleX;
		mMaxVisibleY = MaxVisibleY;
		// Must run before LoadWhatToDisplay, because it sets mIsPortrait, which picks the
		// preference prefix and list to load.
		InitBaseValues();

		LoadWhatToDisplay();

		// Drawing of speed, altitude and vario is switched off before layout; only the portrait
		// branch below calls their OnSurfaceChanged.
		mAltitude.mEnableDraw = false;
		mSpeed.mEnableDraw = false;
		mVario.mEnableDraw = false;
		mCompass.mEnableROTBackground = false;
		// rectangle for labels

		int LabelsList[];
		if (mIsPortrait) {
			LabelsList = mLabelsListP;
			mCompass.mOrientationVertical = 0;
			mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right,
					mCompassRect.top, mCompassRect.bottom, 0, true);

			// TRK
			LabelMinWidth = mTRKRect.top - 2.5f * mframeLineWidth;
			mTRKLabel.InitShapes(2, mframeLineWidth,
							mTRKRect.left, mTRKRect.bottom, mTRKRect.right,
							LabelMinWidth, 0, 0, 0);

			// CRS HDG
			float TmpWidth = mMaxVisibleX / 2.5f;
			float TmpRight = -mMaxVisibleX + TmpWidth;
			float TmpBottom = LabelMinWidth - TmpWidth / 2.3f;
			float TmpHDGBottom = LabelMinWidth - TmpWidth * 2 / 2.3f
					+ mframeLineWidth / 2;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth,
					-mMaxVisibleX, TmpBottom - mframeLineWidth / 2,
					TmpRight, LabelMinWidth, 0, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth,
					-mMaxVisibleX, TmpHDGBottom,
					TmpRight, TmpBottom, 0, 0, 0);

			// next waypoint right of the TRK box
			mRouteNextWPT.InitShapes(mTRKRect.right + 4 * mframeLineWidth,
					mCompass.GetTopOfGS(), mMaxVisibleX, LabelMinWidth);

			// beacons, markers must be between CRS and TRK boxes (middle) and
			// must use all remaining free space
			float tmp = (mTRKRect.left + TmpRight) / 2;
			float MarkerSize = Math.min(mTRKRect.left - TmpRight
					- 4 * mframeLineWidth, LabelMinWidth
					- mCompass.GetMaxTopRoseDrawing());
			mMarkers.InitShapes(mframeLineWidth, tmp - MarkerSize / 2,
					LabelMinWidth - MarkerSize,
					tmp + MarkerSize / 2, LabelMinWidth);

			// Battery level - always left bottom
			mBattery.InitShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX
					+ mMaxVisibleX / 3, -mMaxVisibleY
					+ mMaxVisibleX / 3 / 3);

			// Trial - across the screen at the top of the glide slope
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mCompass.GetTopOfGS());

			// d1: space from compass center down to the battery
			// d2: space from compass center up to the HDG label
			float d1 = mCompass.GetCenterY()
					- (-mMaxVisibleY + mMaxVisibleX / 3 / 3);
			float d2 = TmpHDGBottom - mCompass.GetCenterY();
			float tmpBig;
			if (d1 < d2)
				tmpBig = d1 - 2 * mframeLineWidth;
			else
				tmpBig = d2 - 2 * mframeLineWidth;

			mSpeed.OnSurfaceChanged(-mMaxVisibleX,
					mCompass.GetDelkaVnejsiCary() / 2 + mCompass.GetMaxLeftDrawing(), mCompass.GetCenterY() + tmpBig,
					mCompass.GetCenterY() - tmpBig, mCompass.GetLineWidth());

			float X1;
			// With VS shown at the altitude strip, altitude takes three quarters of the space
			// right of the compass and the vario the last quarter. For example, a compass right
			// edge of 0.6 and MaxVisibleX 1 give X1=0.9, so the vario's vertical bounds sit 0.1
			// from the glide-slope bounds.
			if (AltitudeEngine.displayVSAtAltitudeStrip()) {
				// compass.GetMaxRightDrawing() .. X1: Altitude strip
				// X1 .. mMaxVisibleX: Vario
				X1 = mMaxVisibleX
						- (mMaxVisibleX - mCompass.GetMaxRightDrawing()) / 4;

				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), X1,
						mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f,
						mCompass.GetBottomOfGS() - mCompass.GetLineWidth()
								* 1.5f, mCompass.GetLineWidth());

				mVario.OnSurfaceChanged(mAltitude.GetRight(), mMaxVisibleX,
						mCompass.GetTopOfGS() - (mMaxVisibleX - X1),
						mCompass.GetBottomOfGS() + (mMaxVisibleX - X1),
						mCompass.GetLineWidth());
			} else {
				// size of altitude strip is: compass.GetMaxRightDrawing() ..mMaxVisibleX
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), mMaxVisibleX,
						mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f,
						mCompass.GetBottomOfGS() - mCompass.GetLineWidth()
								* 1.5f, mCompass.GetLineWidth());
			}
		} else {
			LabelsList = mLabelsListL;
			mCompass.mOrientationVertical = 2;
			mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right,
					mCompassRect.top, mCompassRect.bottom, 0, true);

			// CRS
			LabelMinHeight = mCompassRect.left + 2.5f * mframeLineWidth;
			LabelMinWidth = mCompassRect.right;

			float TmpMinTop = mCompass.GetMaxTopDrawing();
			// CRS, TRK and HDG sit side by side, each span/3.03 wide and overlapping by one line
			// width, with height span/3/2.5 starting at the compass's top drawing. A span of 0.9
			// gives boxes about 0.297 wide and 0.12 high.
			float TmpWidthSmall = (LabelMinWidth - LabelMinHeight) / 3.03f;
			float TmpWidthBig = (LabelMinWidth - LabelMinHeight) / 3f;
			float TmpMaxBottom = TmpMinTop + TmpWidthBig / 2.5f;
			mCRSLabel.InitShapes(mCompassLabels[1], mframeLineWidth,
					LabelMinHeight, TmpMinTop, LabelMinHeight + TmpWidthSmall
							+ mframeLineWidth / 2,
					TmpMinTop + TmpWidthBig / 2.5f, 0, 0, 0);
			// TRK
			mTRKLabel.InitShapes(2, mframeLineWidth,
					LabelMinHeight + TmpWidthSmall - mframeLineWidth / 2,
					TmpMinTop, LabelMinHeight + TmpWidthSmall * 2
							+ mframeLineWidth / 2,
					TmpMinTop + TmpWidthBig / 2.5f, 0, 0, 0);
			// HDG
			mHDGLabel.InitShapes(mCompassLabels[0], mframeLineWidth,
					LabelMinHeight + TmpWidthSmall * 2 - mframeLineWidth / 2,
					TmpMinTop, LabelMinHeight + TmpWidthSmall * 3
							+ mframeLineWidth / 2,
					TmpMinTop + TmpWidthBig / 2.5f, 0, 0, 0);

			// The marker square has side radius/3.3; its left edge works out to LabelMinHeight
			// because the two half-size terms cancel. It sits 2.5 line widths below TmpMinTop.
			mMarkers.InitShapes(mframeLineWidth, LabelMinHeight
					+ mCompass.GetCompassRadius() / 3.3f / 2
					- mCompass.GetCompassRadius() / 3.3f / 2, TmpMinTop
					- mframeLineWidth * 2.5f - mCompass.GetCompassRadius()
					/ 3.3f, LabelMinHeight + mCompass.GetCompassRadius() / 3.3f
					/ 2, TmpMinTop - mframeLineWidth * 2.5f);

			// The next-waypoint label fills the width above the three boxes;
			// ScreenRatioHelper.calculateTop supplies its top edge.
			mRouteNextWPT.InitShapes(LabelMinHeight, TmpMaxBottom,
					LabelMinWidth, ScreenRatioHelper.calculateTop(LabelMinHeight, TmpMaxBottom,
							LabelMinWidth, mMaxVisibleY,
							3.5f));

			// In landscape the battery is one fifth of the compass column wide and a third of that
			// high, at the bottom edge.
			float TmpBatteryWidth = (LabelMinWidth - LabelMinHeight) / 5;
			// Battery level - always bottom
			mBattery.InitShapes(LabelMinHeight, -mMaxVisibleY, LabelMinHeight + TmpBatteryWidth,
					-mMaxVisibleY + TmpBatteryWidth / 3);

			// Trial - centred across the screen
			mTrial.InitTrialShapes(-0.65f * mMaxVisibleX + 0,
										0.65f * mMaxVisibleX + 0, 0);
		}

		// The wall is cut into equal cells. Each frame is widened by half a line width on shared
		// sides, so neighbouring frames overlap along one line. A portrait wall two units wide
		// gives cells 1 unit wide.
		float TmpBetweenX = (mValuesRect.right - mValuesRect.left)
				/ LABEL_COLUMNS;
		float TmpBetweenY = (mValuesRect.top - mValuesRect.bottom)
				/ LABEL_LINES;
		for (int i = 0; i < LABEL_LINES; i++) {
			// in landscape the first line gets a fake top for drawing
			float FakeTopDrawing = 0;
			if (i == 0) {
				if (!mIsPortrait)
					FakeTopDrawing = mValuesRect.bottom + i * TmpBetweenY
							- mframeLineWidth / 2.0f + 0.3f*TmpBetweenY;
			}

			mLabels[i * 2 + 0].InitShapes(LabelsList[i * 2 + 0],
					mframeLineWidth,
					mValuesRect.left,
					mValuesRect.bottom + i * TmpBetweenY - mframeLineWidth / 2.0f,
					mValuesRect.left + TmpBetweenX + mframeLineWidth / 2.0f,
					mValuesRect.bottom + (i + 1) * TmpBetweenY + mframeLineWidth / 2.0f,
					0.0f,
					0.0f,
					FakeTopDrawing);

			mLabels[i * 2 + 1].InitShapes(LabelsList[i * 2 + 1],
					mframeLineWidth,
					mValuesRect.left + TmpBetweenX - mframeLineWidth / 2.0f,
					mValuesRect.bottom + i * TmpBetweenY - mframeLineWidth / 2.0f,
					mValuesRect.right,
					mValuesRect.bottom + (i + 1) * TmpBetweenY + mframeLineWidth / 2.0f,
					0.0f,
					0.0f,
					FakeTopDrawing);
		}
		// Set only after every wall label has shapes, which enables them in Draw and
		// LoadWhatToDisplay.
		mLabelsCreated = LABEL_NUM;
	}

	/**
	 * Loads which values the labels show for the current orientation.
	 */
	public void LoadWhatToDisplay() {
		// Pushes the loaded choices into the labels already laid out; before the first layout the
		// loops run zero times and only the lists are updated.
		SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait) {
			ScreenCustomize.LoadWhatToDisplay(Settings, mLabelPrefixP, getDefaultLabelListPortrait(), mLabelsListP, mCompassLabels);
			for (int i = 0; i < mLabelsCreated; i++) {
				mLabels[i].setShowWhat(mLabelsListP[i]);
			}
		} else {
			ScreenCustomize.LoadWhatToDisplay(Settings, mLabelPrefixL, getDefaultLabelListLandscape(), mLabelsListL, mCompassLabels);
			for (int i = 0; i < mLabelsCreated; i++) {
				mLabels[i].setShowWhat(mLabelsListL[i]);
			}
		}
	}

	/**
	 * Calculates labels positions and sizes - must be called in each surface
	 * change.
	 */
	private void InitBaseValues() {
		// Before the first surface change the extents are zero, so the rects, line width and
		// mIsPortrait keep their previous values.
		if (mMaxVisibleX == 0 || mMaxVisibleY == 0) // surface not yet created
			return;

		ScreenRatioHelper srHelper = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);

		mScreenWidth = 2 * mMaxVisibleX;
		mScreenHeight = 2 * mMaxVisibleY;
		mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX
				+ mMaxVisibleY * mMaxVisibleY);

		// width = diagonal*3/1000
		mframeLineWidth = mScreenDiagonal * 0.003f;
		// line width must be at least 1.1 pixel
		if (FIFRenderer.PixelToGL(1) * 1.1f > mframeLineWidth)
			mframeLineWidth = FIFRenderer.PixelToGL(1) * 1.1f;

		// A ratio of exactly 1 counts as portrait.
		if (mScreenRatio <= 1) // portrait
		{
			mIsPortrait = true;
			// rect for labels
			mValuesRect.left = -mMaxVisibleX;
			mValuesRect.right = mMaxVisibleX;
			mValuesRect.top = mMaxVisibleY;
			// Type 1 puts the wall's bottom 0.8 screen widths above the screen bottom, leaving
			// that height for the compass. Type 2 gives the wall the top 55% of the height, and
			// any other type the top 45%.
			switch (srHelper.getScreenType()) {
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
			// The TRK rect sits directly under the wall, tmpDelka wide and tmpDelka/2.2 high, and
			// the compass fills from its bottom to the screen bottom.
			float tmpDelka = mMaxVisibleX / 2.2f;
			mTRKRect.top = mValuesRect.bottom;
			mTRKRect.bottom = mTRKRect.top - tmpDelka / 2.2f;

			// compass
			mCompassRect.left = -mMaxVisibleX;
			mCompassRect.right = mMaxVisibleX;
			mCompassRect.top = mTRKRect.bottom;
			mCompassRect.bottom = -mMaxVisibleY;
			mCompass.mOrientationVertical = 0;
			// The compass is laid out here only to get its centre x for centring the TRK box;
			// OnSurfaceChanged lays it out again with the final flag.
			mCompass.OnSurfaceChanged(mCompassRect.left, mCompassRect.right,
					mCompassRect.top, mCompassRect.bottom, 0, false);
			
			// TRK box centred above the compass
			mTRKRect.left = -tmpDelka / 2 + mCompass.GetCompassCenterX();
			mTRKRect.right = tmpDelka / 2 + mCompass.GetCompassCenterX();

		} else // landscape
		{
			mIsPortrait = false;
			mValuesRect.left = -mMaxVisibleX;
			// Type 1 leaves a compass column 0.8 screen heights wide. Type 2 gives the wall 60% of
			// the width, and any other type 55%.
			switch (srHelper.getScreenType()) {
				case 1:
					mValuesRect.right = mMaxVisibleX - mScreenHeight * 0.8f;
					break;
				case 2:
					mValuesRect.right = -mMaxVisibleX + mScreenWidth * 0.6f;
					break;
				default:
					mValuesRect.right = -mMaxVisibleX + mScreenWidth * 0.55f;
					break;
			}
			mValuesRect.top = mMaxVisibleY;
			mValuesRect.bottom = -mMaxVisibleY;

			mCompassRect.left = mValuesRect.right;
			mCompassRect.right = mMaxVisibleX;
			mCompassRect.top = mMaxVisibleY;
			mCompassRect.bottom = -mMaxVisibleY;
		}
	}

	public void NewLocation() {
	}

	/**
	 * Later draws paint over earlier ones, so the trial label, drawn last, overlays everything.
	 */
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

		for (int i = 0; i < mLabelsCreated; i++) {
			mLabels[i].DrawFrame(gl);
		}

		// trial label is drawn last
		if (FIFLicence.TrialGPSRefreshCount > 60)
			mTrial.DrawLabel(gl);
	}

	/**
	 * Recomputes only the rects and line width; element shapes are placed again only by
	 * OnSurfaceChanged.
	 */
	public void ReloadAll() {
		InitBaseValues();

	}

	/**
	 * Picks the list by AltitudeEngine.IsBaroAvailable at call time and returns the static array
	 * itself, so writing into the result changes the defaults for every caller.
	 */
	public static int[] getDefaultLabelListLandscape() {
		return getDefaultLabelListLandscape(AltitudeEngine.IsBaroAvailable());
	}

	public static int[] getDefaultLabelListLandscape(boolean baro) {
		return baro ? DEF_LABELS_BARO_LANDSCAPE : DEF_LABELS_GPS_LANDSCAPE;
	}

	public static int[] getDefaultLabelListPortrait() {
		return getDefaultLabelListPortrait(AltitudeEngine.IsBaroAvailable());
	}

	public static int[] getDefaultLabelListPortrait(boolean baro) {
		return baro ? DEF_LABELS_BARO_PORTRAIT : DEF_LABELS_GPS_PORTRAIT;
	}

	/**
	 * Only raises the refresh flag on the next-waypoint label; no layout is redone.
	 */
	public void NextWPTChanged() {
		mRouteNextWPT.mRefreshTextLabel = true;
	}
}
