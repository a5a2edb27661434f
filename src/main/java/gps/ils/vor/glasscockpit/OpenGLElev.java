/*
 * Draws a colour-coded terrain-clearance layer as one textured OpenGL quad. NewLocation starts a
 * worker thread that paints one pixel per elevation cell into whichever of two bitmaps is not in
 * use. Each cell is coloured by its height above terrain, optionally projected along the current
 * climb or descent, and the worker then switches mBitmapForUse to the new bitmap. On the GL side,
 * initShapes places the quad relative to that bitmap's start coordinates. Draw uploads the bitmap
 * as a texture and renders it, but only after a bitmap has been finished at the elevation data's
 * current scale.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLElev {
	/**
	 * Colour for cells with no elevation value (at or below -9999), drawn only when aDisplayGreen
	 * is set.
	 */
	public static final int    NO_DATA_256R     = 0;
	public static final int    NO_DATA_256G     = 0;
	public static final int    NO_DATA_256B     = 90;
	public static final boolean USE_PROJECTED_FLIGH_PATH_DEF = true;	
	private static final String USE_PROJECTED_FLIGH_PATH_KEY = "useProjectedFlightPathForTerrainColors";
	/**
	 * Each key is the given prefix followed by a fixed suffix, so instances built with different
	 * prefixes read separate settings.
	 */
	public static String getUseProjectedFlightPathKey ( String aPrefPreffix ) {
		return aPrefPreffix + USE_PROJECTED_FLIGH_PATH_KEY;
	}
	public static final boolean SHADE_TERRAIN_DEF = true;	
	private static final String SHADE_TERRAIN_KEY = "shadeMapTerrain1";
	
	public static String getShadeTerrainKey ( String aPrefPreffix ) {
		return aPrefPreffix + SHADE_TERRAIN_KEY;
	}
	public static final int TERRAIN_ALPHA_DEF = 255;	
	private static final String TERRAIN_ALPHA_KEY = "terrainMapAlpha1";
	
	public static String getTerrainAlphaKey ( String aPrefPreffix ) {
		return aPrefPreffix + TERRAIN_ALPHA_KEY;
	}
	
	private FloatBuffer LabelTriangles;
	/**
	 * Quad corners in drawing units, set by initShapes: X1 is left, X2 is right, Y2 is the bottom
	 * (bitmap start) and Y1 is the top.
	 */
	private float       X1		= 0, X2 = 0, Y1 = 0, Y2 = 0;
	/**
	 * Share of the power-of-two bitmap that holds data: 300 columns in a 512-wide bitmap gives
	 * 0.586.
	 */
	private float		TextureX, TextureY;
	private FloatBuffer LabelTextureBuffer;
	private boolean		TextureLoaded = false;
	public int[]        textures      = new int[1];
	
	/**
	 * Index of the bitmap the GL side reads. The worker fills the other slot and then assigns this
	 * index; it is volatile so the GL thread sees the switch.
	 */
	private volatile int mBitmapForUse = 0;
	/**
	 * Keeps at most one worker running, since createBitmapThread returns while this is true.
	 */
	private volatile boolean mIsInCreateBitmap = false;
	private Bitmap[] mBitmap  = new Bitmap[2]; 
	private double[] mBitmapLatStart = new double[2];
	private double[] mBitmapLonStart = new double[2];
	/**
	 * Start is set when a worker launches and Finish when a bitmap completes. Draw needs both, and
	 * ReloadAll clears both.
	 */
	private boolean mIsBitmapReadyStart = false;
	private boolean mIsBitmapReadyFinish = false;
	/**
	 * Scale of the last finished bitmap; Draw skips frames where it differs from the elevation
	 * data's last used scale.
	 */
	private float mScaleDiameterMetre = 0;  
	
	public ElevationData mElevData  = null;

	/**
	 * At or below this ground speed the speed counts as unknown, which turns off the projected
	 * altitude.
	 */
	private float mMinGlideGS_kmh = 30;
	private String mPrefPreffix = "";
	private boolean mUseProjectedFlightPath = USE_PROJECTED_FLIGH_PATH_DEF;
	private boolean mShadeTerrain = SHADE_TERRAIN_DEF;
	private int mTerrainAlpha_int = TERRAIN_ALPHA_DEF;
	
	public OpenGLElev ( Context context, ElevationData aElevData, String aPrefPreffix ) {
		mElevData = aElevData;
		mPrefPreffix = aPrefPreffix;
	}

	/**
	 * Missing keys fall back to the *_DEF defaults.
	 */
	public void loadPreferences ( SharedPreferences aPreferences ) {
		mUseProjectedFlightPath = aPreferences.getBoolean( getUseProjectedFlightPathKey ( mPrefPreffix ), USE_PROJECTED_FLIGH_PATH_DEF );
		mShadeTerrain = aPreferences.getBoolean( getShadeTerrainKey ( mPrefPreffix ), SHADE_TERRAIN_DEF );
		mTerrainAlpha_int = aPreferences.getInt( getTerrainAlphaKey ( mPrefPreffix ), TERRAIN_ALPHA_DEF );
	}
	
	/**
	 * A new surface means a new GL context whose texture ids are gone, so LoadGLTexture must not
	 * delete the old id.
	 */
	public void onSurfaceCreated(GL10 gl) {
		TextureLoaded = false;
	}
	
	public void ReloadAll() {
		mElevData.resetLastPosition();
		
		mElevData.setDataReadyFalse();

		mIsBitmapReadyStart = false;
		mIsBitmapReadyFinish = false;  
	}
	
	public void NewLocation( float latitude, float longitude, float ScaleDiameterMetre, boolean aDisplayGreen ) {
		createBitmapThread(mElevData.mUsableField, latitude, longitude, ScaleDiameterMetre, aDisplayGreen);			
	}
	
	/**
	 * Builds a four-vertex strip in the order bottom-left, bottom-right, top-left, top-right from
	 * the corners set by initShapes.
	 */
	private void InitLabelTriangles(int elevFieldForUse) {		
		float RightX = X2;
		float LeftX = X1;
		float TopY = Y1;
		float BottomY = Y2;
		
		float CFloats[] = new float[] {
				LeftX,  BottomY, 0.0f, // 0. left-bottom 
				RightX, BottomY, 0.0f, // 1. right-bottom
				LeftX,  TopY,    0.0f, // 2. left-top
				RightX, TopY,    0.0f  // 3. right-top 
		};

		// A direct buffer in native byte order is what the GL client-array pointers read from.
		ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4); // 4 is number of bytes in float
		vbb.order(ByteOrder.nativeOrder());

		LabelTriangles = vbb.asFloatBuffer();
		LabelTriangles.put(CFloats);
		LabelTriangles.position(0);	
	}

	/**
	 * Pairs texture coordinates with the vertex order above, so that the (X1, Y1) corner sits on
	 * the bottom-left vertex. Called with (0, TextureX, 0, TextureY), this puts bitmap row 0,
	 * painted from latitude index 0, on the bottom edge.
	 */
	private void InitLabelTexture(float X1, float X2, float Y1, float Y2) {
		float CFloats[] = new float[] { X1, Y1, X2, Y1, X1, Y2, X2, Y2 };

		ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4); // 4 is
																		// number
																		// of
																		// bytes
																		// in
																		// float
		vbb.order(ByteOrder.nativeOrder());

		LabelTextureBuffer = vbb.asFloatBuffer();
		LabelTextureBuffer.put(CFloats);
		LabelTextureBuffer.position(0);
	}
	
	
	/**
	 * Uploads the current bitmap and rebuilds both buffers on every frame it draws. It draws
	 * nothing until a finished bitmap matches the scale and a position is known.
	 */
	public void Draw(GL10 gl, int elevFieldForUse, boolean aUseAlpha) {		
		// The value -1000000 serves throughout this code as the marker for no value.
		if ( (mElevData.mLatNum != 0) && mIsBitmapReadyStart && mIsBitmapReadyFinish && (mScaleDiameterMetre == mElevData.getLastUsedScaleDiametreMetre() )
			 && (NavigationEngine.currLatitude != -1000000) ) {
			updateDigitTexture(elevFieldForUse, gl);
			if (TextureLoaded) {				
				// Enable texturing
				gl.glEnable(GL10.GL_TEXTURE_2D);				
				// Blending is always used for the terrain layer
				boolean useAlpha = true;
				if ( useAlpha ) {
				    gl.glEnable(GL10.GL_BLEND);
				    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				} else {
					gl.glDisable(GL10.GL_BLEND);
				}
				// Opaque white lets the texture's own colours and alpha through unchanged.
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f); 
				// Bind the texture according to the set parameters
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
				
				// Point to our labelTextureBuffer
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
				
				// Draw the vertices as a triangle strip
				gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
				
				gl.glDisable(GL10.GL_TEXTURE_2D);
				if (useAlpha)
					gl.glDisable(GL10.GL_BLEND);
				
				// A pending scale reset is applied only after a frame has actually drawn the
				// layer.
				if ( mElevData.mWantResetScale ) {				
					mElevData.resetScale();
				}					
			}
		}
	}
        
    /**
     * Converts the metre offset of the bitmap start into drawing units using
     * ScaleDiameter2D/ScaleDiameter2Dm, and shifts by half a cell so cells centre on their points.
     * For example, at 0.01 units per metre with mDLon 90 m, dX is 0.9; an offset of 5000 m gives
     * X1 = 50 - 0.45 = 49.55, and 200 columns give X2 = 229.55.
     */
    public void initShapes( int elevFieldForUse, float latitude, float longitude, float ScaleDiameter2D, float ScaleDiameter2Dm ) {
    	if ( ( longitude != -1000000 ) && ( latitude != -1000000 )
    		 && (mElevData.mLatNum != 0) && mElevData.mFieldInicialized ) {
    	
    		double[] Results = new double[2];
    		// The corners change only when this call returns false; otherwise the previous corners
    		// are kept.
    		if ( ! NavItem.CountCoordinatesdXdY( latitude, longitude, mBitmapLatStart[mBitmapForUse], mBitmapLonStart[mBitmapForUse], Results) ) {
    			double dX = mElevData.mDLon * ScaleDiameter2D/ScaleDiameter2Dm;
    			double dY = mElevData.mDLat * ScaleDiameter2D/ScaleDiameter2Dm;
    			
    			double StartX = Results[0] * ScaleDiameter2D/ScaleDiameter2Dm - dX / 2;
    			double StartY = Results[1] * ScaleDiameter2D/ScaleDiameter2Dm - dY / 2;
    			
    			X1 = (float) StartX; 
    			Y2 = (float) StartY;
    			X2 = (float)( X1 + mElevData.mLonNum * dX ); 
    			Y1 = (float)( Y2 + mElevData.mLatNum * dY );  
    		}
    	}
    } 
    
	/**
	 * Flags the elevation data while the texture upload runs, then rebuilds the vertex and texture
	 * buffers.
	 */
	private void updateDigitTexture(int elevFieldForUse, GL10 gl) {
		mElevData.mIsInUpdateDigitTexture = true;
		LoadGLTexture(elevFieldForUse, gl);		
		mElevData.mIsInUpdateDigitTexture = false;		
		InitLabelTriangles(elevFieldForUse);
		InitLabelTexture(0, TextureX, 0, TextureY);
	} 
	
	/**
	 * Returns the smallest power of two that is at least size, with 64 as the minimum. For
	 * example, 300 gives 512, and anything above 8192 gives 16384.
	 */
	private int GetBmpSize(int size) {
		if (size > 64) {
			if (size <= 128) {
				return 128;
			} else {
				if (size <= 256) {
					return 256;
				} else {
					if (size <= 512) {
						return 512;
					} else {
						if (size <= 1024) {
							return 1024;
						} else {
							if (size <= 2048) {
								return 2048;
							} else {
								if (size <= 4096) {
									return 4096;
								} else {
									if (size <= 8192) {
										return 8192;
									} else {
										return 16384;
									}
								}
							}
						}
					}
				}
			}
		} else {
			return 64;
		}
	}	
	
	/**
	 * Does nothing while data is not ready or a worker is still running. The Start flag is set
	 * before the thread begins.
	 */
	private void createBitmapThread(final int elevFieldForUse, final float latitude, final float longitude, final float ScaleDiameterMetre, final boolean aDisplayGreen) {
			if ( (mElevData.mLatNum != 0) && mElevData.isDataReady() && mElevData.mFieldInicialized && ( ! mIsInCreateBitmap ) ) {
				mIsInCreateBitmap = true;
				mIsBitmapReadyStart = true;
				
				Thread elevThread = new Thread() {
					
					@Override
					public void run() {
						// Writes to the slot not being read, so the GL thread can keep uploading
						// the other one.
						int bitmapForCreate = 0;
						if ( mBitmapForUse == 0 ) {
							bitmapForCreate = 1;
						}
						try {
							mBitmapLatStart[bitmapForCreate] = mElevData.mLatStart[elevFieldForUse];
							mBitmapLonStart[bitmapForCreate] = mElevData.mLonStart[elevFieldForUse];						
							
							int currLatIndex = 0;
							int currLonIndex = 0;
							// Finds the aircraft's cell by converting degrees to metres, with
							// longitude shrunk by cos(latitude). For example, 0.01 degrees north
							// of the start gives about 1111 m, which at mDLat 90 m is index 12.
							if ( mUseProjectedFlightPath && ( latitude != -1000000 ) ) {
									double dLat_m = ( latitude - mElevData.mLatStart[elevFieldForUse] ) * 111099.6015625;
									double dLon_m = ( longitude - mElevData.mLonStart[elevFieldForUse] ) * 111099.6015625 * Math.cos( latitude * Math.PI / 180 );
									currLatIndex = (int)( dLat_m / mElevData.mDLat );
									currLonIndex = (int)( dLon_m / mElevData.mDLon );								
							}		
							int BmpXSize = GetBmpSize(mElevData.mLonNum);
							TextureX = (float) mElevData.mLonNum / BmpXSize;
							int BmpYSize = GetBmpSize(mElevData.mLatNum);
							TextureY = (float) mElevData.mLatNum / BmpYSize;
							// The old bitmap in this slot is recycled before a new one is
							// allocated.
							if ( mBitmap[bitmapForCreate] != null ) {
								mBitmap[bitmapForCreate].recycle();
								mBitmap[bitmapForCreate] = null;
							}
							// If memory runs out, this pass is abandoned and the guard is released
							// so a later call can retry; the previous bitmap stays in use.
							try {
								mBitmap[bitmapForCreate] = Bitmap.createBitmap ( BmpXSize, BmpYSize, Bitmap.Config.ARGB_8888 );			    			
							} catch ( OutOfMemoryError e ) {				    			
								mBitmap[bitmapForCreate] = null;
								mIsInCreateBitmap = false;
								return;
							}

							Canvas g = new Canvas(mBitmap[bitmapForCreate]);
							Paint p = new Paint();
					
							int H; 
							float altitudeM = AltitudeEngine.GetAltitude(1);
							float vsMS = AltitudeEngine.getMapVS();
							double gs_kmh = NavigationEngine.mGS_kmh;
							double gs_ms = -1000000d;
							// Ground speed is used only above mMinGlideGS_kmh; otherwise gs_ms
							// keeps the marker and projection is skipped.
							if ( ( gs_kmh != -1000000 ) && ( gs_kmh > mMinGlideGS_kmh ) ) {							
								gs_ms = gs_kmh / 3.6d;
							}								
							// With no altitude, nothing is painted, but the bitmap is still
							// switched in below.
							if ( altitudeM != -1000000 ) {
								for (int i = 0; i < mElevData.mLatNum; i++) {
									for (int j = 0; j < mElevData.mLonNum; j++) {
										H = mElevData.mElevFields[elevFieldForUse][i][j];
										if ( H <= -9999 ) {
											if ( aDisplayGreen ) { // undefined 
												p.setColor(Color.argb(mTerrainAlpha_int, NO_DATA_256R, NO_DATA_256G, NO_DATA_256B));
												g.drawPoint(j, i, p);
											}
										} else {
											float alt_m = getProjectedAltitude ( g, altitudeM, H, gs_ms, vsMS, currLatIndex, currLonIndex, i, j );				
											float agl = alt_m - mElevData.mElevFields[elevFieldForUse][i][j];
											// Colour bands by clearance: above the green height it
											// is green, blue for zero-elevation cells, or black,
											// or transparent when aDisplayGreen is off. Between
											// the yellow and green heights it is yellow, above 0
											// it is red, and at or below 0 it is magenta, shaded
											// over -700 to -0.1 m.
											if ( agl > AltitudeEngine.mGreenHeightOverTerrain ) {
												if ( aDisplayGreen ) {
													if ( AltitudeEngine.mShowZeroElevBlue && ( mElevData.mElevFields[elevFieldForUse][i][j] == 0 ) ) {
														p.setColor(Color.argb( mTerrainAlpha_int, 30, 144, 255));
													} else {
														if ( AltitudeEngine.mSafeTerrainColor == 0 ) {
															AltitudeEngine.SetElevColor( p, mTerrainAlpha_int, 0, 255, 0, agl, AltitudeEngine.mGreenHeightOverTerrain, 
																						 AltitudeEngine.mGreenHeightOverTerrain + 700, mShadeTerrain );
														} else {
															p.setColor(Color.argb( mTerrainAlpha_int, 0, 0, 0));
														}
													}
												} else {
													p.setColor( Color.TRANSPARENT );
												}
											} else {
												if ( agl > AltitudeEngine.mYellowHeightOverTerrain ) {
													AltitudeEngine.SetElevColor ( p, mTerrainAlpha_int, 255, 255, 0, agl, AltitudeEngine.mYellowHeightOverTerrain, 
																				  AltitudeEngine.mGreenHeightOverTerrain, mShadeTerrain );
												} else {
													if ( agl > 0 ) {
														AltitudeEngine.SetElevColor ( p, mTerrainAlpha_int, 255, 0, 0, agl, 0, 
																					  AltitudeEngine.mYellowHeightOverTerrain, mShadeTerrain );
													}
													else {
														AltitudeEngine.SetElevColor ( p, mTerrainAlpha_int, 255, 0, 255, agl, -700, 
																					  -0.1F, mShadeTerrain );
													}
												}
											}
										
											g.drawPoint(j, i, p);
										}
									}
								}
							}
							// The switch to the new slot happens before the guard is cleared and
							// the Finish flag is set.
							mBitmapForUse = bitmapForCreate;
							mIsInCreateBitmap = false;
							mIsBitmapReadyFinish = true;
							mScaleDiameterMetre = ScaleDiameterMetre;
						} catch ( Exception e) {
							mBitmap[bitmapForCreate] = null;
							mIsInCreateBitmap = false;
						}
					}
				};
				elevThread.start();
			}
	}	
	
	/**
	 * Returns the current altitude unless projection is on and the vertical speed, ground speed
	 * and both current indices are available (index 0 counts as unavailable). Otherwise it returns
	 * the altitude after flying straight to cell (i, j). For example, 2000 m at 50 m/s with -5 m/s
	 * gives alt_m - 200.
	 */
	private float getProjectedAltitude ( Canvas canvas, double alt_m, double elev_m, double gs_ms, double vs_ms, int currLatIndex, int currLonIndex, int i, int j ) {
		double result;
		if ( ! mUseProjectedFlightPath ) {
			result = alt_m;
		} else {
			if ( vs_ms == -1000000 ) {
				result = alt_m;
			} else {
				if ( currLatIndex == 0 ) {
					result = alt_m;
				} else {
					if ( currLonIndex == 0 ) {
						result = alt_m;
					} else {
						if ( gs_ms == -1000000 ) {
							result = alt_m;
						} else {
							// Altitude expected over this cell when following the current vertical speed
							double dLat_m = (double)( currLatIndex - i ) * mElevData.mDLat;
							double dLon_m = (double)( currLonIndex - j ) * mElevData.mDLon;
							double dist_m = Math.sqrt ( dLat_m * dLat_m + dLon_m * dLon_m );
							double dist_alt = alt_m + dist_m / gs_ms * vs_ms;
							result = dist_alt;
						}
					}
				}
			}
		}
		return (float) result;
	}
	
	/**
	 * Needs a current GL context. It replaces any earlier texture id, and nearest filtering with
	 * edge clamping keeps each cell a sharp, unblended pixel. If the bitmap is null, nothing
	 * changes.
	 */
	public void LoadGLTexture(int elevFieldForUse, GL10 gl) {
		if ( (mElevData.mLatNum != 0) && mElevData.mFieldInicialized && ( mBitmap[mBitmapForUse] != null ) ) {		
		  if ( TextureLoaded ) {
		      gl.glDeleteTextures(1, textures, 0);
		  }
		  
		  gl.glGenTextures(1, textures, 0);	    // Generate texture-ID array
		  gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]); // Bind to texture ID
		  // Set up texture filters
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,  GL10.GL_NEAREST);
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		  gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);		  	    
	  
		  GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, mBitmap[mBitmapForUse], 0);
	
		  TextureLoaded = true;
		}
	}
	
}
