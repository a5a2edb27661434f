/*
 * Caches a grid of map tile bitmaps, textures and GL coordinates, plus older frames with their
 * timestamps, together with the column and row range, scale order and map source they were built
 * for. matches decides whether the cache can serve a new request.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

public class TileCache
{
	public Bitmap [] [] mBitmap = null;
	public int [] [] mTextures = null;
	public FloatBuffer [] [] mTileGLCoords = null;
	
	public Bitmap [] [] [] mOlderBitmap = null;
	public int [] [] [] mOlderTextures = null;

	public long [] mOlderTimestamps = null;
	public int mOlderFramesNum = 0;
	public long mNewestTimestamp = 0;
	public float mBuiltGlPerMetre = 0;
	public int mColumns = 0;
	public int mRows = 0;
	public int mStartColumn = 0;
	public int mStartRow = 0;
	public int mEndColumn = 0;
	public int mEndRow = 0;
	public int mScaleOrder = -1;
	public String mMapSource = "";
	public double mStartLat = -1e6;
	public double mStartLon = -1e6;

	public final boolean matches(int startCol, int startRow, int scaleOrder, String mapSource)
	{
		// True only when the scale orders are equal, both sources are non-empty and equal ignoring
		// case, and the start cell lies in the inclusive range. Example: for columns 10..14,
		// startCol 14 matches and 15 does not. A new cache never matches, because mMapSource
		// starts empty.
		return(mScaleOrder == scaleOrder
			&& mapSource.length() != 0
			&& mMapSource.length() != 0
			&& mMapSource.equalsIgnoreCase(mapSource)
			&& startRow >= mStartRow
			&& startRow <= mEndRow
			&& startCol >= mStartColumn
			&& startCol <= mEndColumn);
	}
}
