package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.tools.StringUtils;

/**
 * Renders the terrain elevation bitmap as one textured quad. Two bitmap slots exist; a background
 * ElevationTileThread fills one and publishes it by setting mBitmapForUse and bumping
 * mBitmapGeneration, which draw() compares against mUploadedGeneration to re-upload.
 */
public final class TerrainMapRenderer
	{
	private static final String USE_PROJECTED_FLIGH_PATH_KEY = "useProjectedFlightPathForTerrainColors";
	public static final boolean USE_PROJECTED_FLIGH_PATH_DEF = true;

	private static final String SHADE_TERRAIN_KEY = "shadeMapTerrain1";
	public static final boolean SHADE_TERRAIN_DEF = true;
	
	private static final String TERRAIN_ALPHA_KEY = "terrainMapAlpha2";
	private static final String SHOW_OBJECTS_KEY = "ShowMapObjects";
	public static final int TERRAIN_ALPHA_DEF = 255;
	public static final int TERRAIN_ALPHA_DEF_GEOMAP = 150;

	public static final int NO_DATA_256R = 0;
	public static final int NO_DATA_256G = 0;
	public static final int NO_DATA_256B = 90;

	private FloatBuffer LabelTextureBuffer; // Buffer for texture-coords-array
	private FloatBuffer LabelTriangles; // Buffer for vertex array
	private float TextureX, TextureY; // Texture width and height as defined by size (we don't use full bitmap)
	private float mLastTriX1, mLastTriX2, mLastTriY1, mLastTriY2; // Bounds used for the current vertex buffer
	private float X1=0, X2=0, Y1=0, Y2=0; // Texture left, right, top and bottom
	private boolean TextureLoaded=false; // Whether the texture is loaded
	public int[] textures = new int[1]; // The texture pointer
	public ElevationField mElevData;
	/**
	 * Read on the GL thread while the build thread sets it, so it is volatile; always 0 or 1.
	 */
	private volatile int mBitmapForUse=0; // Index of the elevation bitmap in use (mBitmap, mBitmapLatStart, mBitmapLonStart)
	private volatile int mBitmapGeneration=0; // Counter of bitmaps as they become ready.
	/**
	 * Starts at -1 so the first published generation never matches and forces an upload.
	 */
	private int mUploadedGeneration=-1; // Generation of the bitmap currently uploaded.
	/**
	 * Guarded by synchronized(this) on entry so only one build thread runs at a time; cleared
	 * through setNotInCreateBitmap.
	 */
	private volatile boolean mIsInCreateBitmap=false;
	private Bitmap[] mBitmap = new Bitmap[2];
	private double[] mBitmapLatStart = new double[2]; // Elevation bitmap lat start
	private double[] mBitmapLonStart = new double[2]; // Elevation bitmap lon start
	private final double[] mInitShapesResults = new double[2];
	private float mLastTexX=-1, mLastTexY=-1; // Texture size used for the current texture-coords buffer

	private String mPrefPreffix;
	private float mMinGlideGS_kmh=30;
	private boolean mUseProjectedFlightPath=true;
	private boolean mShadeTerrain=true;
	private int mTerrainAlpha_int=255;
	private boolean mIsBitmapReadyStart=false; // set when building the bitmap has started
	private boolean mIsBitmapReadyFinish=false; // set when building the bitmap has finished
	private float mScaleDiameterMetre=0;

	public TerrainMapRenderer(ElevationField elevData, String prefPreffix)
		{
		mElevData = elevData;
		mPrefPreffix = prefPreffix;	
		}

	public final void resetTextureLoaded()
		{
		TextureLoaded=false;
		}
	
	public final void resetBitmapState()
		{
		mElevData.resetLast2DMap();
		mElevData.resetDataReady();

		mIsBitmapReadyStart=false;
		mIsBitmapReadyFinish=false;
		}

	/**
	 * Adds a distance-proportional offset to base when projected flight path colouring is on.
	 * Returns base unchanged for the -1E6 "no value" markers and for index 0 on either axis.
	 * Example: pivot at (0,0) ignored, idx (3,4) with dLat=dLon=1 gives 5 m; with maxRun 10 and
	 * scale 100 the offset is 50.
	 */
	public static float computeProjectedX(TerrainMapRenderer renderer, double base, double maxRun, double scaleDiameterMetre, int latIdx, int lonIdx, int pivotLatIdx, int pivotLonIdx) 
		{
		if (!renderer.mUseProjectedFlightPath) return (float)base;
		if( scaleDiameterMetre == -1E6f ) return (float)base;
		if (latIdx==0) return (float)base;
		if (lonIdx==0) return (float)base;
		if( maxRun == -1E6 ) return (float)base;

		double dy = (latIdx - pivotLatIdx) * renderer.mElevData.dLat;
		double dx = (lonIdx - pivotLonIdx)*renderer.mElevData.dLon;
		double metres = Math.sqrt(dx*dx+dy*dy);
		double offset = metres/maxRun*scaleDiameterMetre;
		return (float)(base+offset);
		}

	public final void draw(GL10 gl)
		{
		// The single '|' still evaluates both operands; the result matches '||' here because both
		// sides are plain booleans.
		if (mElevData.latNum==0 | !mIsBitmapReadyStart || !mIsBitmapReadyFinish) return; // If we don't have the bitmap or we not finished init
		// Skips drawing while the field's scale differs from the scale the current bitmap was
		// built for, so a stale bitmap is never stretched to the new scale.
		if (mScaleDiameterMetre != mElevData.getScaleDiameterMetre()) return;
		if (NavigationState.currLatitude == -1E6f) return; // If we don't have a fix

		// Flag lets the elevation field see that a texture upload is in progress.
		mElevData.isInUpdateDigitTexture = true;
		if (mElevData.latNum!=0&&mElevData.fieldInitialized) // If we have elevation data
			{
			// Bind the existing texture
			int bitmapGen = mBitmapGeneration;
			// Re-uploads when the GL context lost the texture (resetTextureLoaded) or a newer
			// bitmap was published. The generation is read once so a publish during upload is
			// caught next frame.
			if( !TextureLoaded || (bitmapGen != mUploadedGeneration) )
				{
				Bitmap b = mBitmap[mBitmapForUse];
				if( b != null )
					{
					// Frees the previous texture name before generating a new one so each
					// re-upload does not leak a GL texture.
					if( TextureLoaded)
						{
						gl.glDeleteTextures(1, textures, 0);
						}
					gl.glGenTextures(1, textures, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

					// Nearest filtering keeps the discrete elevation colours from blending at cell
					// borders.
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
					TextureLoaded = true;
					mUploadedGeneration = bitmapGen;
					}
				} // End bind the texture
			} // End elevation texture upload
		mElevData.isInUpdateDigitTexture = false;

		// Create triangles (if necessary)
		if( LabelTriangles == null || mLastTriX1!=X1 || mLastTriX2!=X2 || mLastTriY1!=Y1 || mLastTriY2!=Y2 )
			{
			float[] vertices = {
					// Format: X,Y,Z (Note - Z is not used)
					X1, Y2, 0, // Left top
					X2, Y2, 0, // Right top
					X1, Y1, 0, // Left bottom
					X2, Y1, 0, // Right bottom
			};
			if( LabelTriangles == null )
				{
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
				byteBuffer.order(ByteOrder.nativeOrder());
				LabelTriangles = byteBuffer.asFloatBuffer();
				}
			LabelTriangles.clear();
			LabelTriangles.put(vertices);
			LabelTriangles.position(0);
			mLastTriX1=X1;
			mLastTriX2=X2;
			mLastTriY1=Y1;
			mLastTriY2=Y2;
			}
		// Create textures (if necessary)
		final float realTextX = TextureX;
		final float realTextY = TextureY;
		if( LabelTextureBuffer == null || mLastTexX != realTextX || mLastTexY != realTextY )
			{
			float[] textureCoords = {
					// Mapping coordinates for the vertices
					0.0f, 0.0f, // top left
					realTextX, 0.0f, // top right
					0.0f, realTextY, // bottom left
					realTextX, realTextY // bottom right
			};
			if( LabelTextureBuffer == null )
				{
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
				byteBuffer.order(ByteOrder.nativeOrder());
				LabelTextureBuffer = byteBuffer.asFloatBuffer();
				}
			LabelTextureBuffer.clear();
			LabelTextureBuffer.put(textureCoords);
			LabelTextureBuffer.position(0);
			mLastTexX = realTextX;
			mLastTexY = realTextY;
			}

		// Actual draw code for the texture
		if (TextureLoaded)
			{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1, 1, 1, 1);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);

			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);

			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_BLEND);

			// Reset of the field is deferred until after a frame using the current texture has
			// been drawn.
			if( mElevData.wantResetScale ) mElevData.resetField();
			}
		}

	public final void startBitmapBuild(float currZoom, float currPab, float currLat, boolean needZoneStatistic)
		{
		// Slot index is captured before the readiness checks and handed to the build thread.
		int bitmapForUse = mElevData.usableField;
		if (mElevData.latNum==0 || !mElevData.isDataReady() || !mElevData.fieldInitialized)
			return;
		synchronized (this)
			{
			// Check and set happen under the lock so two callers cannot both start a build.
			if (mIsInCreateBitmap) return;
			mIsInCreateBitmap= true;
			}
		// The loaded data is taken now, so needsUpdate waits for the next load.
		mElevData.markUpToDate();
		// Build the bitmap on a background thread.
		mIsBitmapReadyStart = true;
		new ElevationTileThread(this, bitmapForUse, currZoom, currPab, needZoneStatistic, currLat).start();
		}

	/**
	 * Positions the quad so the own position sits correctly on the current bitmap. Ignores the
	 * -1E6 no-fix marker and leaves bounds unchanged when computeXYMeters returns true.
	 */
	public final void updateTriangleBounds(float lat, float lon, float currentZoom, float currentPan)
		{
		if (lon == -1E6f || lat == -1E6f) return;
		if (mElevData.latNum!=0&&mElevData.fieldInitialized) // If we have elevation data
			{
			// Get my own XY position relative to the current bitmap start
			if (!NavItem.computeXYMeters(lat, lon, mBitmapLatStart[mBitmapForUse], mBitmapLonStart[mBitmapForUse], mInitShapesResults))
				{
				double lonDiff = mElevData.dLon * currentZoom / currentPan;
				double latDiff = mElevData.dLat * currentZoom / currentPan;

				// Now calculate align with center
				float x1=(float)(mInitShapesResults[0] * currentZoom / currentPan - lonDiff/2);
				float y2=(float)(mInitShapesResults[1] * currentZoom / currentPan - latDiff/2);
				X1=x1;
				Y2=y2;
				X2=(float)(lonDiff*mElevData.lonNum+x1);
				Y1=(float)(latDiff*mElevData.latNum+y2);
				}
			}
		}

	// True while a bitmap build thread runs.
	public final boolean isLoading()
		{
		return mIsInCreateBitmap;
		}

	// True once a bitmap build has started.
	public final boolean isBitmapReadyStart()
		{
		return mIsBitmapReadyStart;
		}

	// Loads the terrain preferences.
	public final void loadPreferences(SharedPreferences prefs)
		{
		mUseProjectedFlightPath = prefs.getBoolean(getUseProjectedFlightPathKey(mPrefPreffix), USE_PROJECTED_FLIGH_PATH_DEF);
		mShadeTerrain = prefs.getBoolean(getShadeTerrainKey(mPrefPreffix), SHADE_TERRAIN_DEF);
		// The "GeoMap" prefix gets a lower default alpha (150) so the terrain under it stays
		// translucent.
		mTerrainAlpha_int = prefs.getInt(getTerrainAlphaKey(mPrefPreffix), "GeoMap".equals(mPrefPreffix) ? TERRAIN_ALPHA_DEF_GEOMAP : TERRAIN_ALPHA_DEF);
		}

	public static String getUseProjectedFlightPathKey(String prefPreffix)
		{
		return StringUtils.join(prefPreffix, USE_PROJECTED_FLIGH_PATH_KEY);
		}

	public static String getShadeTerrainKey(String prefPreffix)
		{
		return StringUtils.join(prefPreffix, SHADE_TERRAIN_KEY);
		}

	public static String getShowObjectsPrefKey(String prefPreffix)
		{
		return StringUtils.join(prefPreffix, SHOW_OBJECTS_KEY);
		}

	public static String getTerrainAlphaKey(String prefPreffix)
		{
		return StringUtils.join(prefPreffix, TERRAIN_ALPHA_KEY);
		}

	public static Bitmap[] getBitmaps(TerrainMapRenderer  mapRenderer            ) {
		return mapRenderer.mBitmap;
	}

	public static int getBitmapForUse(TerrainMapRenderer  mapRenderer            ) {
		return mapRenderer.mBitmapForUse;
	}

	public static int getBitmapGeneration(TerrainMapRenderer  mapRenderer            ) {
		return mapRenderer.mBitmapGeneration;
	}

	public static double[] getBitmapLatStart(TerrainMapRenderer  mapRenderer            ) {
		return mapRenderer.mBitmapLatStart;
	}

	public static double[] getBitmapLonStart(TerrainMapRenderer  mapRenderer            ) {
		return mapRenderer.mBitmapLonStart;
	}

	public static float getMinGlideGS_kmh(TerrainMapRenderer renderer) {
		return renderer.mMinGlideGS_kmh;
	}

	public static boolean isShadeTerrain(TerrainMapRenderer renderer) {
		return renderer.mShadeTerrain;
	}

	public static int getTerrainAlphaInt(TerrainMapRenderer renderer) {
		return renderer.mTerrainAlpha_int;
	}

	public static boolean isUseProjectedFlightPath(TerrainMapRenderer renderer) {
		return renderer.mUseProjectedFlightPath;
	}

	public static void setTextureX(TerrainMapRenderer renderer, float textureX) {
		renderer.TextureX = textureX;
	}

	public static void setTextureY(TerrainMapRenderer renderer, float textureY) {
		renderer.TextureY = textureY;
	}

	public static void setBitmapForUse(TerrainMapRenderer renderer, int textureX) {
		renderer.mBitmapForUse = textureX;
	}

	public static void setBitmapGeneration(TerrainMapRenderer renderer, int textureX) {
		renderer.mBitmapGeneration = textureX;
	}

	public static void markBitmapReadyFinish(TerrainMapRenderer renderer) {
		renderer.mIsBitmapReadyFinish = true;
	}

	public static void setNotInCreateBitmap(TerrainMapRenderer renderer) {
		renderer.mIsInCreateBitmap = false;
	}

	public static void setScaleDiameterMetre(TerrainMapRenderer renderer, float scaleDiameterMetre) {
		renderer.mScaleDiameterMetre = scaleDiameterMetre;
	}

	// Rounds up to the next power-of-two texture size (64 .. 16384)
	public static int getTextureSize(TerrainMapRenderer mapRenderer, int val) {
		int texSize;
		if( val <= 64    ) texSize = 64   ;
		else
			if( val <= 128   ) texSize = 128  ;
			else
				if( val <= 256   ) texSize = 256  ;
				else
					if( val <= 512   ) texSize = 512  ;
					else
						if( val <= 1024  ) texSize = 1024 ;
						else
							if( val <= 2048  ) texSize = 2048 ;
							else
								if( val <= 4096  ) texSize = 4096 ;
								else
									if( val <= 8192  ) texSize = 8192 ;
									else
										texSize = 16384;

		return texSize;
		}

	}
