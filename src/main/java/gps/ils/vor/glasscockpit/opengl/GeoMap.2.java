package gps.ils.vor.glasscockpit.opengl;

import android.os.Handler;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import java.util.HashSet;
import util.GeometryUtil;

// Moving map drawn with OpenGL ES.
public final class GeoMap
{
	// Vertical cut height as a fraction of the clickable map area.
	// Stored separately for portrait and landscape orientations.
	private static       float  mVCHeightPctP;
	private static       float  mVCHeightPctL;
	private              ColorRgba[] mMapPalette = null;
	public               MapOrientationController mMapCoordinates;
	private              float  mAircraftSize, // size of aircraft symbol
			mIconSize,              // size of standard icon
			mPlusMinusIconSize,     // size of big "+" and "-" icons
			mMapDiagonal;            // diagonal length from upper left to lower right corner of map
	private              float  mCompassTop, mMinMapX, mMaxMapX, mMaxMapY;
	private              float  mGLMapScaleValue           = 1f;
	private              float  mVcBaseHeight = 0;  // "raw" height of clickable map area, used to convert pixel deltas to fraction deltas
	private              boolean  mIsSquare,           // true if x == y
			mIsPortrait;            // true for portrait (x < y)
	private              MapButtonRenderer mPlusIcon, mMinusIcon;
	private              NorthLockIndicator mNorth;
	private              MapOverlayRenderer mVC = null;

	private              WindArrow mWindArrow;

	// Returns the cached color for the palette index, creating and registering it on first use.
	public ColorRgba getPaletteColor(int index, ColorRgba[] cache, HashSet set)
	{
		// Each palette index is blended once and cached; the new color is also added to set. Index
		// must be valid for both cache and mMapPalette.
		if (cache[index] == null)
		{
			ColorRgba base = mMapPalette[index];
			ColorRgba blend = GlScreenRenderer.getBlendColor();
			float r = base.r;
			float red = GeometryUtil.interpolate(blend.r, r, 0.0f, r);
			float g = base.g;
			float green = GeometryUtil.interpolate(blend.g, g, 0.0f, g);
			float b = base.b;
			float blue = GeometryUtil.interpolate(blend.b, b, 0.0f, b);
			float alpha = base.a;
			set.add(cache[index] = new ColorRgba(red, green, blue, alpha));
		}
		return cache[index];
	}

	public boolean isInVcArea(float x, float y)
	{
		// Checked first so mVC is only queried while the cut is displayed.
		return isVerticalCutDisplayed() && mVC.onScaleRatioTap(x, y);
	}

	public void onVcTouchDown(float x, float y)
	{
		if (isVerticalCutDisplayed() && mVC.touchDown(x, y))
			updateVerticalCut();
	}

	// User dragged the VC top edge by deltaY pixels.
	// Convert to fraction delta, update only the current orientation's
	// fraction, and re-layout.
	public void adjustVcHeight(float deltaY)
	{
		// A non-positive base height would make the pixel-to-fraction division meaningless.
		if (!isVerticalCutDisplayed() || mVcBaseHeight <= 0f)
			return;
		float cur = mIsPortrait ? mVCHeightPctP : mVCHeightPctL;
		// mVcBaseHeight is the full clickable area, so the pixel delta
		// becomes a fraction delta.
		float newPct = MapOverlayRenderer.clampGuideFraction(cur - deltaY / mVcBaseHeight, mIsPortrait);
		if (mIsPortrait) {
			// Clamping can leave the value unchanged, so the costly re-layout is skipped.
			if (newPct == mVCHeightPctP) return;
			mVCHeightPctP = newPct;
		} else {
			if (newPct == mVCHeightPctL) return;
			mVCHeightPctL = newPct;
		}
		// Remember the compass bar's vertical centre before the re-layout.
		float oldCompassY = mCompassTop + (mMaxMapY - mCompassTop) / 2f;
		// Re-run layout in live-resize mode.
		mVC.setLiveResize(true);
		try
		{
			updateLayout(false);
			mVC.rebuildGeometry(mAircraftSize, mIsPortrait);
			if (mIsSquare)
			{
				updateLabels();
				updateBackgrounds();
			}
		}
		finally
		{
			// Reset in finally so live-resize mode never stays on if the re-layout throws.
			mVC.setLiveResize(false);
		}
		// Positioned after the layout so they use the new mMaxMapY.
		mPlusIcon.setBounds(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.setBounds(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
		float northSize = GlScreenRenderer.clampToMinSize(mMapDiagonal / 25, 20);
		float[] northPos = getVerticalCutHandlePos(northSize);
		mNorth.setNorthShift(northPos[0], northPos[1]);
		mWindArrow.setArrowParams(2.0f * northSize, mMaxMapX - 1.25f * northSize, mMaxMapY - northSize - 3 * mIconSize);
		updateMapBoundaryPoints();
		// Shift the map by the compass bar's vertical movement so the map stays in place on screen.
		float newCompassY = mCompassTop + (mMaxMapY - mCompassTop) / 2f;
		float yShift = newCompassY - oldCompassY;
		// Only a manually positioned map is shifted.
		if (mMapCoordinates.isManual() && yShift != 0f)
		{
			mMapCoordinates.shiftMapDown(yShift);
			mMapCoordinates.updateOffsets();
			mMapCoordinates.updateAircraftPosition(mGLMapScaleValue);
		}
	}

	public int updateVc(float dragCenterY, Handler messageHandler)
	{
		// Returns 0 when no cut is shown.
		if (!isVerticalCutDisplayed())
			return 0;
		return mVC.dragWaypoint(dragCenterY, messageHandler);
	}

	public void onVcDrag(float dragc, float vcm)
	{
		if (isVerticalCutDisplayed())
		{
			if (mVC.dragRoute(dragc, vcm))
				updateVerticalCut();
		}
	}

	public void onVcTouchUp(float x, float y)
	{
		if (isVerticalCutDisplayed())
			mVC.touchUp(x, y);
	}
}
