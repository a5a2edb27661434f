/*
 * Builds a terrain-clearance color image from a grid of elevation samples on a background thread,
 * and draws it as one textured quad with OpenGL ES 1.x. NewLocation starts a build, which fills
 * the spare one of two bitmaps and then switches mBitmapForUse to it. initShapes sets the quad
 * corners from that bitmap's grid origin and the display scale. Draw uploads the current bitmap as
 * a texture on every call and blends it over the scene. The volatile fields mBitmapForUse and
 * mIsInCreateBitmap link the worker thread to the GL thread, and reloadAll stops drawing until a
 * new build finishes.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLElev {
    /**
     * Color for samples with no data, drawn only when checkUseGreen is set; it uses the terrain
     * alpha like every other band.
     */
    public static final int NO_DATA_256R = 0;
    public static final int NO_DATA_256G = 0;
    public static final int NO_DATA_256B = 90;
    
    public static final boolean USE_PROJECTED_FLIGH_PATH_DEF = true;
    private static final String USE_PROJECTED_FLIGH_PATH_KEY = 
            "useProjectedFlightPathForTerrainColors";
    /**
     * The caller's prefix is joined to a fixed name, so instances with different prefixes keep
     * separate settings in one SharedPreferences.
     */
    public static String getUseProjectedFlightPathKey(String preffix) {
        return  preffix + USE_PROJECTED_FLIGH_PATH_KEY;
        
    }
    public static final boolean SHADE_TERRAIN_DEF = true;
    private static final String SHADE_TERRAIN_KEY = "shadeMapTerrain1";
    public static String getShadeTerrainKey(String preffix) {
        return  preffix + SHADE_TERRAIN_KEY;
    }
    /**
     * Alpha from 0 to 255, applied to every colored pixel the build writes.
     */
    public static final int TERRAIN_ALPHA_DEF = 255;
    private static final String TERRAIN_ALPHA_KEY = "terrainMapAlpha1";
    public static String getTerrainAlphaKey(String preffix) {
        return  preffix + TERRAIN_ALPHA_KEY;
    }
    
    public ElevationData mElevData;
    
    private String  mPrefPreffix;

    public OpenGLElev(Context context, ElevationData elevData, String prefPreffix) {
        mElevData = elevData;
        mPrefPreffix = prefPreffix;
    }

    /**
     * Part of the power-of-two bitmap that holds grid data; for example, lonNum 300 gives a
     * 512-wide bitmap and TextureX 300/512 = 0.586.
     */
    private float   TextureX, TextureY;         // Used part of the texture (0..1)
    // Label vertex and Texture buffer
    private FloatBuffer LabelTextureBuffer;     // texture coords buffer
    private FloatBuffer LabelTriangles;         // vertex buffer for the label
    // Label coordinates:
    private float   X1 = 0f;
    private float   X2 = 0f;
    private float   Y1 = 0f;
    private float   Y2 = 0f;
    
    /**
     * Cleared by onSurfaceCreated, because a new GL surface brings a new context in which the old
     * texture name is not valid.
     */
    private boolean TextureLoaded = false;
    public int[] textures = new int[1];
    
    // Bitmap two buffers mechanism
    private volatile int        mBitmapForUse = 0;           // compare with mIsInCreateBitmap
                                                             // in createBitmapThread will always use != mBitmapForUse
    private volatile boolean    mIsInCreateBitmap = false;   // compare with mBitmapForUse
    /**
     * Double buffer: the worker writes the slot that is not mBitmapForUse, so LoadGLTexture keeps
     * reading a finished image while a new one is built.
     */
    private Bitmap[]            mBitmap = new Bitmap[2];  // terrain colors bitmap
    /**
     * Grid origin of the field each bitmap was built from, read by initShapes to place the quad.
     */
    private double[]            mBitmapLatStart = new double[2];
    private double[]            mBitmapLonStart = new double[2];
    /**
     * Start is set when a build is launched and Finish when a build completes; Draw needs both,
     * and reloadAll clears both.
     */
    private boolean             mIsBitmapReadyStart = false;
    private boolean             mIsBitmapReadyFinish = false;
    /**
     * Scale the last finished bitmap was built for; Draw skips drawing while the elevation data
     * reports a different scale.
     */
    private float               mScaleDiameterMetre = 0;
    /**
     * Below this groundspeed the projected flight path is not used, because the speed stays at the
     * -1E06 "unknown" value.
     */
    private float               mMinGlideGS_kmh = 30;
    private boolean             mUseProjectedFlightPath = USE_PROJECTED_FLIGH_PATH_DEF;
    private boolean             mShadeTerrain = SHADE_TERRAIN_DEF;
    private int                 mTerrainAlpha_int = TERRAIN_ALPHA_DEF;
    
    /**
     * Rounds a sample count up to a power of two from 64 to 16384, e.g. 200 gives 256; any count
     * above 8192 gives 16384.
     */
    private int GetBmpSize(int bsize) {
        if (bsize <= 64) return 64;
        if (bsize <= 128) return 128;
        if (bsize <= 256) return 256;
        if (bsize <= 512) return 512;
        if (bsize <= 1024) return 1024;
        if (bsize <= 2048) return 2048;
        if (bsize <= 4096) return 4096;
        if (bsize <= 8192) return 8192;
        return 16384;
    }    
    
    /**
     * The corner order (nx1,ny1), (nx2,ny1), (nx1,ny2), (nx2,ny2) matches the vertex order in
     * InitLabelTriangles for a triangle strip. GL pointer calls need a direct buffer in native
     * byte order.
     */
    private void InitLabelTexture(float nx1, float nx2, float ny1, float ny2) {
        float[] buffer = new float[8];
        
        // Fill buffer with texture coordinates
        buffer[0]  = nx1;
        buffer[1]  = ny1;
        buffer[2]  = nx2;
        buffer[3]  = ny1;
        buffer[4]  = nx1;
        buffer[5]  = ny2;
        buffer[6]  = nx2;
        buffer[7]  = ny2;

        // Load buffer into Vertext Byte buffer
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(buffer.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = byteBuf.asFloatBuffer();
        LabelTextureBuffer.put(buffer);
        LabelTextureBuffer.position(0);
    }        
    
    /**
     * Corners run (X1,Y2), (X2,Y2), (X1,Y1), (X2,Y1) with z = 0, so texture row 0, which holds
     * grid row 0, falls on Y2.
     */
    private void InitLabelTriangles(int surfField) {
        float[] buffer = new float[12];

        buffer[0]  = X1;
        buffer[1]  = Y2;
        buffer[2]  = 0;
        buffer[3]  = X2;
        buffer[4]  = Y2;
        buffer[5]  = 0;
        buffer[6]  = X1;
        buffer[7]  = Y1;
        buffer[8]  = 0;
        buffer[9]  = X2;
        buffer[10] = Y1;
        buffer[11] = 0;
             
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(buffer.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        LabelTriangles = byteBuf.asFloatBuffer();
        LabelTriangles.put(buffer);         
        LabelTriangles.position(0);      
        
    }

    private void createBitmapThread(int elevFieldForUse, 
            float _latitude, float _longitude, float aScaleDiameterMetre, boolean checkUseGreen) {
        // Returns without building when the grid is empty or not ready, or when a build is still
        // running, so at most one worker runs at a time.
        if (mElevData.latNum == 0) return;
        if (!mElevData.isDataReady()) return;
        if (!mElevData.fieldInitialized) return;
        if (mIsInCreateBitmap) return;
        // Set on the caller's thread before the worker starts, so a call made while the worker
        // runs returns at the check above.
        mIsInCreateBitmap = true;
        mIsBitmapReadyStart = true;
        
        Thread bitmapThread = new Thread() {
            @Override
            public void run() {
                // Picks the slot not in use: with mBitmapForUse 1 the worker writes slot 0.
                int useBitmap = 0;
                if (mBitmapForUse == 0) {
                    useBitmap = 1;
                } else {
                    useBitmap = 0;
                }
                
                try {
                    mBitmapLatStart[useBitmap] = mElevData.latStart[elevFieldForUse];
                    mBitmapLonStart[useBitmap] = mElevData.lonStart[elevFieldForUse];
                    int offsetLatPoints = 0;
                    int offsetLonPoints = 0;
                    // -1E06 marks an unknown position. Degrees become metres at 111229.8 m per
                    // degree, with longitude scaled by cos(latitude). Dividing by the cell size
                    // truncates to grid points: 0.01 degree north of the origin is 1112.3 m, or 11
                    // points with 100 m cells.
                    if (mUseProjectedFlightPath && _latitude != -1E06F) {
                        double offsety_metre = 
                                (_latitude -  mElevData.latStart[elevFieldForUse]) * 111229.83593750;
                        double offsetx_metre = 
                                (_longitude -  mElevData.lonStart[elevFieldForUse]) * 111229.83593750;
                        offsetx_metre *= Math.cos(_latitude * Math.PI / (double)180.0);
    
                        offsetLatPoints = (int)(offsety_metre/mElevData.dLat);
                        offsetLonPoints = (int)(offsetx_metre/mElevData.dLon);
                    }
                    
                    // Create empty bitmaps
                    int bmSizeX = GetBmpSize(mElevData.lonNum);
                    TextureX = ((float)mElevData.lonNum)/((float)bmSizeX);

                    int bmSizeY = GetBmpSize(mElevData.latNum);
                    TextureY = ((float)mElevData.latNum)/((float)bmSizeY);
                    // Frees the old pixel memory in the spare slot before allocating, so two full
                    // bitmaps of the same slot never exist at once.
                    if (mBitmap[useBitmap] != null) {
                        mBitmap[useBitmap].recycle();
                        mBitmap[useBitmap] = null;
                    }
                    // If memory runs out, the slot is left null and the busy flag is cleared;
                    // mBitmapForUse does not change, so the previous image stays current.
                    try {
                        mBitmap[useBitmap] = Bitmap.createBitmap(bmSizeX, bmSizeY, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        mBitmap[useBitmap] = null;
                        mIsInCreateBitmap = false;
                        return;
                    }
                    Paint elevationPaint = new Paint();
    
                    // Groundspeed is used only above mMinGlideGS_kmh, converted from km/h to m/s,
                    // e.g. 180 km/h becomes 50 m/s.
                    float currAltitude_m = AltitudeEngine.getAltitude(1);
                    float currVSpeed_ms_raw = AltitudeEngine.getMapVS_ms();
                    double groundspeed = NavigationEngine.gs_kmh;
                    double currGroundspeed_ms = -1E06;
                    if (   groundspeed != -1E06
                        && groundspeed > mMinGlideGS_kmh) {
                        currGroundspeed_ms = groundspeed/3.6;
                    }
                    
                    // With altitude unknown, no pixels are written; the new, fully transparent
                    // bitmap is still switched in and marked finished.
                    if (currAltitude_m != -1E06F) {
                        // preset pixels array with final color:
                        int[] pixels = 
                            new int[mElevData.latNum*mElevData.lonNum];
                        // Without checkUseGreen, no-data pixels and green-band pixels keep 0,
                        // which is fully transparent, so only the lower-clearance bands show.
                        int trasparentColor = 0x0;
                        if (checkUseGreen) {
                            trasparentColor = Color.argb(mTerrainAlpha_int, NO_DATA_256R, NO_DATA_256G, NO_DATA_256B);// no-data color
                        }
                        float terrainAlt;
                        for (int eLat=0; eLat < mElevData.latNum; eLat++) {
                            int lat = eLat;
                            int incEW = eLat*mElevData.lonNum;
                            for (int eLon=0; eLon < mElevData.lonNum; eLon++) {
                                // Values at or below -9999 mark samples with no elevation.
                                if (mElevData.elevFields[elevFieldForUse][lat][eLon] <= -9999) {
                                    if (checkUseGreen) {
                                        pixels[incEW+eLon] = trasparentColor;
                                    }
                                } else {
                                    int lon = eLon;
                                    terrainAlt = mElevData.elevFields[elevFieldForUse][lat][eLon];
                                    // Clearance is the altitude expected on reaching this sample,
                                    // or the current altitude, minus the terrain height there.
                                    float modifAboveGround = getProjectedAltitude(null, 
                                            currAltitude_m, terrainAlt, currGroundspeed_ms, currVSpeed_ms_raw, 
                                            offsetLatPoints, offsetLonPoints, lat, lon) 
                                        - terrainAlt;
                                    // Bands run from high to low clearance: above the green
                                    // height, then above the yellow height, then above 0, then 0
                                    // or below. Each band passes its base color and its range to
                                    // SetElevColor, which sets the final paint color.
                                    if (modifAboveGround > AltitudeEngine.mGreenHeightOverTerrain) { // All green
                                        if (checkUseGreen) {
                                            // In the green band, samples at elevation exactly 0
                                            // can show blue instead. A nonzero mSafeTerrainColor
                                            // makes the band black instead of graded green.
                                            if (AltitudeEngine.mShowZeroElevBlue 
                                                    && mElevData.elevFields[elevFieldForUse][lat][eLon] == 0) {
                                                pixels[incEW+eLon] = Color.argb(mTerrainAlpha_int, 30, 144, 255); // Shadow blue
                                            } else {
                                                if (AltitudeEngine.mSafeTerrainColor == 0) {
                                                    AltitudeEngine.SetElevColor(
                                                            elevationPaint, mTerrainAlpha_int, 0, 255, 0, 
                                                            modifAboveGround, AltitudeEngine.mGreenHeightOverTerrain, 
                                                            AltitudeEngine.mGreenHeightOverTerrain 
                                                                + 700.0F, 
                                                            mShadeTerrain);
                                                    pixels[incEW+eLon] = elevationPaint.getColor();
                                                } else {
                                                    pixels[incEW+eLon] = Color.argb(mTerrainAlpha_int, 0, 0, 0);
                                                }
                                            }
                                        }
                                    } else if (modifAboveGround > AltitudeEngine.mYellowHeightOverTerrain) { // Green-Yellow
                                        AltitudeEngine.SetElevColor(
                                                elevationPaint, mTerrainAlpha_int, 255, 255, 0, 
                                                modifAboveGround, AltitudeEngine.mYellowHeightOverTerrain, 
                                                AltitudeEngine.mGreenHeightOverTerrain, mShadeTerrain);
                                        pixels[incEW+eLon] = elevationPaint.getColor();
                                    } else if (modifAboveGround > 0) { // Yellow-Red
                                        AltitudeEngine.SetElevColor(
                                                elevationPaint, mTerrainAlpha_int, 255, 0, 0, 
                                                modifAboveGround, 0, AltitudeEngine.mYellowHeightOverTerrain, mShadeTerrain);
                                        pixels[incEW+eLon] = elevationPaint.getColor();
                                    } else { // Red
                                        // At or below zero clearance the range runs from -700 to
                                        // -0.1 m.
                                        AltitudeEngine.SetElevColor(
                                                elevationPaint, mTerrainAlpha_int, 255, 0, 255, 
                                                modifAboveGround, -700, (float)-0.1, mShadeTerrain);
                                        pixels[incEW+eLon] = elevationPaint.getColor();
                                    }
                                }
                            }
                        }
                        // draw to memory
                        mBitmap[useBitmap].setPixels(pixels, 
                            0, mElevData.lonNum, 0, 
                            0, mElevData.lonNum, mElevData.latNum);
                    }
                    // The slot is switched in before the busy flag is cleared and before Finish is
                    // set, so Draw never sees Finish with the old slot still selected after a
                    // build.
                    mBitmapForUse = useBitmap;
                    mIsInCreateBitmap = false;
                    mIsBitmapReadyFinish = true;
                    mScaleDiameterMetre = aScaleDiameterMetre;
                } catch (Exception e) {
                    mBitmap[useBitmap] = null;
                    mIsInCreateBitmap = false;
                }
            }
        };
        bitmapThread.start();
        return;
    }    
    
    // Altitude expected when reaching the given point at current groundspeed and vertical speed
    private float getProjectedAltitude(Canvas outcanvas_metre_thread, 
            double currAltitude_m, double terrainAlt, double currGroundspeed_ms, double currVSpeed_ms_raw, 
            int offsetLatPoints, int offsetLonPoints, int lat, int lon) {
        if (mUseProjectedFlightPath == false) return((float) currAltitude_m);
        if (currVSpeed_ms_raw == -1E06) return((float) currAltitude_m);
        if (offsetLatPoints == 0) return((float) currAltitude_m);
        if (offsetLonPoints == 0) return((float) currAltitude_m);
        if (currGroundspeed_ms == -1E06) return((float) currAltitude_m);
        double preoffsetLat_metre;
        double preoffsetLon_metre;
        preoffsetLat_metre = (offsetLatPoints - lat) * mElevData.dLat;
        preoffsetLon_metre = (offsetLonPoints - lon) * mElevData.dLon;
        
        double timeLeft_s = Math.sqrt(preoffsetLat_metre * preoffsetLat_metre + preoffsetLon_metre * preoffsetLon_metre)/currGroundspeed_ms; 
        return((float)  (currAltitude_m + timeLeft_s*currVSpeed_ms_raw));
    }

    
    /**
     * The elevation data's isInUpdateDigitTexture flag is raised only while the texture uploads.
     * The quad and texture-coordinate buffers are then rebuilt from the current corners and used
     * fraction.
     */
    private void updateDigitTexture(int surfField, GL10 gl) {
        mElevData.isInUpdateDigitTexture = true;
        LoadGLTexture(surfField, gl);
        mElevData.isInUpdateDigitTexture = false;
        InitLabelTriangles(surfField);
        InitLabelTexture(0, TextureX, 0, TextureY);
    }

    public void Draw(GL10 gl, int surfField, boolean displayLabels) {
        if (mElevData.latNum == 0) return;
        if (mIsBitmapReadyStart == false) return;
        if (mIsBitmapReadyFinish == false) return;
        // A different scale means the finished bitmap belongs to another zoom, so nothing is drawn
        // until a build for the current scale completes.
        if (mScaleDiameterMetre != mElevData.getLastUsedScaleDiameterMetre()) return;
        if (NavigationEngine.currLatitude == -1E06F) return;

        updateDigitTexture(surfField, gl);
        // Stays false if LoadGLTexture returned early, for example before any bitmap exists.
        if (TextureLoaded) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f); // white so the texture is not tinted
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
            // The four-vertex strip is indexed through the renderer's shared label index buffer.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisable(GL10.GL_BLEND);
            
            // A scale reset the elevation data asked for is carried out only after a frame has
            // been drawn.
            if (mElevData.wantResetScale) mElevData.resetScale();
        }
    }


    /**
     * Each call deletes the previous texture name and makes a new one. Nearest filtering keeps
     * cell edges sharp, and clamping stops the unused bitmap area from wrapping into view.
     */
    public void LoadGLTexture(int surfField, GL10 gl) {
        if (mElevData.latNum == 0) return;
        if (mElevData.fieldInitialized == false) return;
        if (mBitmap[mBitmapForUse] == null) return;
        if (TextureLoaded) gl.glDeleteTextures( 1, textures, 0);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap[mBitmapForUse], 0);
        TextureLoaded = true;
    }
    
    /**
     * Builds from the elevation data's usableField and returns at once; the result shows in Draw
     * only after the worker finishes.
     */
    public void NewLocation(float latitude, float longitude, float aScaleDiameterMetre, boolean checkUseGreen) {
        createBitmapThread(mElevData.usableField, latitude, longitude, aScaleDiameterMetre, checkUseGreen);
    }
    
    /**
     * The scale parameter hides the field of the same name. Corners change only when
     * calculateCoordinates_dXdY returns false; otherwise the previous corners are kept.
     */
    public void initShapes(int surfField, float latitude, float longitude,
            float mScaleDiameterMetre, float elevDiameterMetre) {
        if (longitude == -1E06F) return;
        if (latitude == -1E06F) return;
        if (mElevData.latNum == 0) return;
        if (mElevData.fieldInitialized == false) return;
        double dXdY[] = new double[2];
        if (NavItem.calculateCoordinates_dXdY(
                latitude,
                longitude,
                mBitmapLatStart[mBitmapForUse],
                mBitmapLonStart[mBitmapForUse],
                dXdY) == false) {
            // Cell size in drawing units: 100 m cells at scale 2000 with elevDiameterMetre 10000
            // give 20 units, so 300 columns span 6000.
            double dX = mElevData.dLon * mScaleDiameterMetre / elevDiameterMetre;
            double dY = mElevData.dLat * mScaleDiameterMetre / elevDiameterMetre;
            
            dXdY[0] = dXdY[0] * mScaleDiameterMetre / elevDiameterMetre;
            dXdY[1] = dXdY[1] * mScaleDiameterMetre / elevDiameterMetre;

            // Shifting by half a cell centers each sample on its own cell of the quad.
            X1 = (float) (dXdY[0] - dX/2.0);
            Y2 = (float) (dXdY[1] - dY/2.0);
            X2 = (float) (X1+dX*mElevData.lonNum);
            Y1 = (float) (Y2+dY*mElevData.latNum);
        }
    }

    /**
     * Read with the instance prefix; the new values apply from the next build.
     */
    public void loadPreferences(SharedPreferences preferences) {
        mUseProjectedFlightPath = preferences.getBoolean(getUseProjectedFlightPathKey(mPrefPreffix), OpenGLElev.USE_PROJECTED_FLIGH_PATH_DEF);
        mShadeTerrain = preferences.getBoolean(getShadeTerrainKey(mPrefPreffix), OpenGLElev.SHADE_TERRAIN_DEF);
        mTerrainAlpha_int = preferences.getInt(getTerrainAlphaKey(mPrefPreffix), OpenGLElev.TERRAIN_ALPHA_DEF);
    }
    /**
     * The old texture name is not deleted here, because it belonged to the previous context.
     */
    public void onSurfaceCreated(GL10 gl) {
        TextureLoaded = false;  
    }

    /**
     * Asks the elevation data to reload and clears both ready flags, so Draw shows nothing until
     * the next build completes.
     */
    public void reloadAll() {
        mElevData.resetLastPosition();
        mElevData.setDataReadyFalse();
        mIsBitmapReadyStart = false;
        mIsBitmapReadyFinish = false;
    }
    
}
