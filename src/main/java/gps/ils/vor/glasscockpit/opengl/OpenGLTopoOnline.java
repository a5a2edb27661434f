/*
 * Draws online map tiles as textured quads in an OpenGL ES 1.x scene, keeping two tile sets so
 * that one can be filled on a background thread while the other is drawn. NewLocation or
 * loadNearestThread starts a worker that asks onlineTiles to load bitmaps into the idle set,
 * builds vertex buffers relative to that set's start point and then switches setInUse. On the GL
 * thread, draw first releases textures queued by clearMapSet, then uploads the shown set's bitmaps
 * through loadTextures when texturesStatus calls for it, then renders each tile shifted and
 * rotated about the GL origin. reloadAll, directly or through onSurfaceChanged, supplies the
 * scaleDiameterGL / scaleDiameterMetre ratio used to build tiles, and draw shows a set only when
 * its scale order matches the one given there.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.opengl.GLUtils;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLTopoOnline {
    private Context context;
    /**
     * Texture states: SRF_CREATED after a new surface, NOT_LOADED after a new set was loaded,
     * LOADED once loadTextures has uploaded the shown set; setTextureStatus keeps NOT_LOADED from
     * replacing SRF_CREATED.
     */
    private static final int TEXTURE_SRF_CREATED = 0;
    private static final int TEXTURE_NOT_LOADED = 1;
    private static final int TEXTURE_LOADED = 2;
    /**
     * The ratio scaleDiameterGL / scaleDiameterMetre turns offsets from
     * NavItem.calculateCoordinates_dXdY into GL units; both values come from reloadAll.
     */
    private float scaleDiameterGL;
    private float scaleDiameterMetre;
    /**
     * Index 0 or 1 of the set draw shows, or -1 before any load succeeded; the loader thread
     * writes it only after a set is fully built, and draw reads it once into a local.
     */
    private volatile int setInUse = -1;
    private FloatBuffer labelTextureBuffer;
    private int texturesStatus = TEXTURE_SRF_CREATED;

    private volatile int mapScaleOrder = 0;

    private float lastLatitude, lastLongitude, lastMaxDistanceToDraw;
    private int lastScaleOrder;

    private double[] startLatLon = new double[2];
    /**
     * isDraw[n] is true while draw works on set n, so loadMap refuses to clear that set meanwhile.
     */
    private boolean[] isDraw = new boolean[2];

    public OnlineTiles onlineTiles;
    private volatile MapSet[] mapSet;

    /**
     * Hand-off of texture names from clearMapSet on the loader thread to DeleteTextures on the GL
     * thread; deleteTexturesOK is raised only after the array and count are written.
     */
    private volatile int[] texturesToDelete = null;
    private volatile int texturesToDeleteNum = 0;
    private volatile boolean deleteTexturesOK = false;
    /**
     * Number of loader threads started and not yet finished; a thread that sees more than one once
     * it holds the mapSet lock skips its load.
     */
    private volatile int mThreadSynchronizedNum = 0;


    public OpenGLTopoOnline(NavigationEngine tdpn, Context context) {
        this.context = context;
        onlineTiles = new OnlineTiles();
        mapSet = new MapSet[2];
        mapSet[0] = new MapSet();
        mapSet[1] = new MapSet();
        isDraw[0] = false;
        isDraw[1] = false;
        // Builds the shared texture-coordinate buffer that maps each whole tile image onto its
        // quad.
        initBaseTriangles();
    }


    /**
     * Runs at the start of draw on the GL thread; the count is clamped to the array length, and
     * the queue is emptied afterwards so each batch is deleted once.
     */
    private void DeleteTextures(GL10 gl) {
        // textures ordered for deletion by clearMapSet are released here, in the OpenGL thread
        int[] textures = texturesToDelete;
        int textureNum = texturesToDeleteNum;
        if(textures != null && deleteTexturesOK) {
            if(textureNum > textures.length) {
                textureNum = textures.length;
            }
            if(textureNum > 0) {
                gl.glDeleteTextures(textureNum, IntBuffer.wrap(textures, 0, textureNum));
            }
            texturesToDelete = null;
            texturesToDeleteNum = 0;
            deleteTexturesOK = false;
        }
    }


    /**
     * Empties mapSet for reuse: each texture name is collected and its cell set to -1, and a
     * bitmap is recycled when keepMapSet holds no tile with the same column, row, scale order and
     * map source. The names are not deleted here but queued for DeleteTextures, because GL calls
     * must come from the GL thread.
     */
    private void clearMapSet(MapSet mapSet, MapSet keepMapSet) {
        // Lowered first so a draw running meanwhile does not take the queue while it is being
        // replaced.
        deleteTexturesOK = false;
        // Sized for every cell, while textureNum counts only cells holding a texture; e.g. a 3x2
        // set with one empty cell queues 5 names.
        int[] textures = new int[mapSet.mColumns * mapSet.mRows];
        int textureNum = 0;

        try {
            if(mapSet.mTextures != null) {
                for(int i = 0; i < mapSet.mColumns; i++) {
                    for(int j = 0; j < mapSet.mRows; j++) {
                        if (mapSet.mBitmap != null && mapSet.mBitmap[i][j] != null) {
                            if(keepMapSet != null) {
                                if(!keepMapSet.ContainColumnRow(mapSet.GetColumn(i), mapSet.GetRow(j), mapSet.mScaleOrder, mapSet.mMapSource)) {
                                    mapSet.mBitmap[i][j].recycle();
                                    mapSet.mBitmap[i][j] = null;
                                }
                            }
                        }
                        if(mapSet.mTextures != null) { // test for realy non null
                            if (mapSet.mTextures[i][j] != -1) {
                                textures[textureNum] = mapSet.mTextures[i][j];
                                textureNum++;
                                mapSet.mTextures[i][j] = -1;
                            }
                        }
                    }
                }
            }
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
        // With mTextures null, draw's check for this set fails until loadTextures rebuilds the
        // array.
        mapSet.mTileGLCoords = null;
        mapSet.mTextures = null;

        // orders OpenGl to release textures
        texturesToDelete = textures;
        texturesToDeleteNum = textureNum;
        deleteTexturesOK = true;           // trigger for release textures in OpenGL main thread
    }

    // create FloatBuffer with triangle vertex coordinates
    private FloatBuffer createTileFloatBuffer(int column, int row, int setInUse, float latitude, float longitude, int scaleOrder) {
        double leftLon, rightLon;   // actual global coordinates of tile in degree
        double topLat, bottomLat;   // actual global coordinates of tile in degree
        int xTile, yTile;
        double[] dXdY = new double[2];
        float xLatGL, yLonGL, oneLatGL, oneLonGL;   // relative latitude and longitude of image to be in GL units

        // Tile indices are the set's first column and row plus the cell offset; row yTile+1 gives
        // bottomLat because topLat comes from yTile itself.
        xTile = mapSet[setInUse].mStartColumn + column;
        yTile = mapSet[setInUse].mStartRow + row;
        bottomLat = MBTiles.Tile2lat((yTile + 1), onlineTiles.mapZoomLevels[scaleOrder]);
        topLat = MBTiles.Tile2lat(yTile, onlineTiles.mapZoomLevels[scaleOrder]);
        leftLon = MBTiles.Tile2lon(xTile, onlineTiles.mapZoomLevels[scaleOrder]);
        rightLon = MBTiles.Tile2lon((xTile + 1), onlineTiles.mapZoomLevels[scaleOrder]);

        // Offsets from the start point to the bottomLat/leftLon corner, then to the
        // topLat/rightLon corner, are scaled to GL units; e.g. with scaleDiameterGL 2 and
        // scaleDiameterMetre 10000, an offset of 2500 becomes 0.5.
        NavItem.calculateCoordinates_dXdY(latitude, longitude, bottomLat, leftLon, dXdY);
        xLatGL = ((float) dXdY[0] * this.scaleDiameterGL) / this.scaleDiameterMetre;
        yLonGL = ((float) dXdY[1] * this.scaleDiameterGL) / this.scaleDiameterMetre;
        NavItem.calculateCoordinates_dXdY(latitude, longitude, topLat, rightLon, dXdY);
        oneLatGL = (((float) dXdY[0] * this.scaleDiameterGL) / this.scaleDiameterMetre);
        oneLonGL = (((float) dXdY[1] * this.scaleDiameterGL) / this.scaleDiameterMetre);

        // The four vertices pair the two corners' components in the same order as the texture
        // coordinates (0,0),(1,0),(0,1),(1,1), so texture (0,0) lands on the bottomLat/leftLon
        // corner and (1,1) on topLat/rightLon.
        return GLShape.getFloatBufferFromGLCoord(xLatGL, yLonGL, oneLatGL, yLonGL, xLatGL, oneLonGL, oneLatGL, oneLonGL);
    }


    private void initBaseTriangles() {
        initLabelTexture( 0.0f, 1.0f, 0.0f, 1.0f);
    }


    /**
     * Direct buffer of four s,t pairs: 4 vertices x 2 floats x 4 bytes = 32 bytes, in native byte
     * order as GL reads it, rewound to position 0 so drawing starts at the first pair.
     */
    private void initLabelTexture(float xGL, float xAngularWidth, float yGL, float yAngularHeight) {
        float[] textCoords = {  // Mapping coordinates for the label.
                xGL, yGL,
                xAngularWidth, yGL,
                xGL, yAngularHeight,
                xAngularWidth, yAngularHeight
        };
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.labelTextureBuffer = byteBuffer.asFloatBuffer();
        this.labelTextureBuffer.put(textCoords);
        this.labelTextureBuffer.position(0);
    }


    /**
     * Every cell gets its own vertex buffer relative to the set's start lat/lon, including cells
     * without a bitmap, which loadTextures later marks with -1.
     */
    private void initTileGLCoords(int setInUse, int scaleOrder) {
        mapSet[setInUse].mTileGLCoords = new FloatBuffer[mapSet[setInUse].mColumns][mapSet[setInUse].mRows];
        for(int i = 0; i < mapSet[setInUse].mColumns; i++) {
            for(int j = 0; j < mapSet[setInUse].mRows; j++) {
                mapSet[setInUse].mTileGLCoords[i][j] = createTileFloatBuffer(i, j, setInUse, (float) mapSet[setInUse].mStartLat, (float) mapSet[setInUse].mStartLon, scaleOrder);
            }
        }
    }



    /**
     * Refills currentSet while keepSet stays intact for clearMapSet and loadTiles; returns true
     * only when tiles loaded and vertex buffers were built, and gives up at once if draw is using
     * currentSet.
     */
    private boolean loadMap(float latitude, float longitude, float maxDistanceToDraw, int currentSet, int keepSet, int scaleOrder) {
        // currentSet == 0 or currentSet == 1
        if (isDraw[currentSet] == true) {
            return false;
        }
        // The set's lock keeps draw's tile loop from running while the set is cleared and
        // refilled.
        synchronized(mapSet[currentSet]) {
            clearMapSet(mapSet[currentSet], mapSet[keepSet]);
            // Set before loadTiles, which receives the set, and later compared with mapScaleOrder
            // in draw.
            mapSet[currentSet].mScaleOrder = scaleOrder;
            if (onlineTiles.loadTiles(latitude, longitude, maxDistanceToDraw, mapSet[currentSet], mapSet[keepSet]) == true) {
                initTileGLCoords(currentSet, scaleOrder);        // init images float buffers
                return true;
            } else {
                mapSet[currentSet].mBitmap = null;      // loadTextures skips a set whose bitmap is null
                mapSet[currentSet].mColumns = 0;
                mapSet[currentSet].mRows = 0;
            }
        }
        return false;
    }


    /**
     * A coordinate far outside valid degrees, which the next NewLocation passes to
     * testCoordMetreDiff in place of a real start point.
     */
    private void resetStartLatLon() {
        startLatLon[0] = -1E06;
        startLatLon[1] = -1E06;
    }


    /**
     * Any status can become SRF_CREATED or LOADED, but NOT_LOADED is ignored while SRF_CREATED
     * stands; loadTextures rebuilds textures in either of those two states.
     */
    private void setTextureStatus(int texturesStatusNew) {
        switch(texturesStatusNew) {
            case TEXTURE_SRF_CREATED:
                texturesStatus = TEXTURE_SRF_CREATED;
                break;
            case TEXTURE_NOT_LOADED:
                if(texturesStatus != TEXTURE_SRF_CREATED) {
                    texturesStatus = TEXTURE_NOT_LOADED;
                }
                break;
            case TEXTURE_LOADED:
                texturesStatus = TEXTURE_LOADED;
                break;
        }
    }



    /*********************************************************************************************
     PUBLIC FUNCTIONS
     ********************************************************************************************/

    public void NewLocation(float latitude, float longitude, float maxDistanceToDraw, float refreshDistanceMetre, int scaleOrder) {
        // A load starts only when testCoordMetreDiff fails for the new position against
        // startLatLon and refreshDistanceMetre.
        if(!NavItem.testCoordMetreDiff(latitude, longitude, startLatLon, refreshDistanceMetre)) {
            loadNearestThread(latitude, longitude, maxDistanceToDraw, scaleOrder);
        }
    }


    public void draw(GL10 gl, float GLa, float GLb, float rotationAngle, float transparency) {
        // Local copy, since the loader thread may switch setInUse during this call.
        int setInUse = this.setInUse;
        if(onlineTiles.isAtlasPresent() && setInUse != -1) {
            DeleteTextures(gl);

            // A set loaded for a scale order other than the one given to reloadAll is not drawn.
            if(mapScaleOrder == mapSet[setInUse].mScaleOrder) {

                // Marks the set busy so loadMap leaves it alone until the end of this block.
                isDraw[setInUse] = true;
                loadTextures(gl, setInUse);

                if (texturesStatus == TEXTURE_LOADED) {
                    double[] dXdY = new double[2];
                    float GL_X, GL_Y;

                    // Offset from position GLa/GLb to the set's start point in GL units; the tile
                    // buffers are relative to that start.
                    NavItem.calculateCoordinates_dXdY(GLa, GLb,
                                                                                 mapSet[setInUse].mStartLat, mapSet[setInUse].mStartLon, dXdY);

                    // transform to GL units
                    GL_X = ((float) dXdY[0]) * this.scaleDiameterGL / this.scaleDiameterMetre;
                    GL_Y = ((float) dXdY[1]) * this.scaleDiameterGL / this.scaleDiameterMetre;

                    gl.glPushMatrix();
                    // Rotate is issued before translate, so tiles are first shifted by the offset
                    // and then rotated about the GL origin.
                    gl.glRotatef(rotationAngle, 0, 0, 1.0f);  // drawing rotated
                    gl.glTranslatef(GL_X, GL_Y, 0.0f);

                    // bind texture
                    gl.glEnable(GL10.GL_TEXTURE_2D);  // Enable Texture Mapping

                    // Blending and the alpha colour are set only for partial transparency;
                    // GL_BLEND is disabled again after the tiles in every case.
                    if (transparency < 1.0f) {
                        gl.glEnable(GL10.GL_BLEND);
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        gl.glColor4f(1.0f, 1.0f, 1.0f, transparency);
                    }

                    // Same lock as loadMap, so the arrays cannot be cleared midway through the
                    // loop.
                    synchronized (mapSet[setInUse]) {
                        if (mapSet[setInUse].mTextures != null) {
                            for (int i = 0; i < mapSet[setInUse].mColumns; i++) {
                                for (int j = 0; j < mapSet[setInUse].mRows; j++) {
                                    // -1 marks a cell without a bitmap.
                                    if (mapSet[setInUse].mTextures[i][j] != -1) {
                                        try {
                                            gl.glBindTexture(GL10.GL_TEXTURE_2D, mapSet[setInUse].mTextures[i][j]);

                                            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                                            try {
                                                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, labelTextureBuffer);
                                                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mapSet[setInUse].mTileGLCoords[i][j]);
                                                // Indices come from the renderer's shared quad index
                                                // buffer, drawn as a triangle strip.
                                                gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
                                                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // The set's textures were cleared by the loader; dropping the status
                            // makes loadTextures rebuild them on the next draw.
                            setTextureStatus(TEXTURE_SRF_CREATED);
                        }
                    }
                    gl.glDisable(GL10.GL_TEXTURE_2D);     // Disable Texture Mapping
                    gl.glDisable(GL10.GL_BLEND);
                    gl.glPopMatrix();
                }
                isDraw[setInUse] = false;
            }
        }
    }


    public long getRainfallUsedTimestamp() {
        return onlineTiles.getRainfallUsedTimestamp();
    }


    /**
     * Any exception from onlineTiles is reported as no rainfall.
     */
    public boolean isRainfall() {
        try {
            return onlineTiles.isRainfall();
        } catch (Exception e) {
            return false;
        }
    }


    public boolean loadMapSource(int mapSource, String mapFolder, String filenameMapSource) {
        return onlineTiles.loadMapSource(context, mapSource, mapFolder, filenameMapSource);
    }


    /**
     * Returns at once; the load runs on a new thread.
     */
    public void loadNearestThread(float latitude, float longitude, float maxDistanceToDraw, int scaleOrder) {
        // A change of scale order resets the rainfall timestamp held by onlineTiles.
        if(scaleOrder != lastScaleOrder) {
            onlineTiles.resetRainfallUsedTimestamp();
        }

        // Distances of 0.1 or less load nothing.
        if(maxDistanceToDraw <= 0.1f) {
            resetStartLatLon();
            return;
        }

        Thread thread = new Thread() {
            public void run() {
                // Counted before waiting on the mapSet lock, so a thread holding the lock sees
                // every request queued behind it.
                synchronized(OpenGLTopoOnline.this) {
                    mThreadSynchronizedNum++;
                }
                synchronized(mapSet) {
                    // Skips the load while another request is counted; e.g. with a load running
                    // and two threads waiting the count is 3, after the running one finishes the
                    // next to get the lock sees 2 and skips, and the last sees 1 and loads.
                    if(mThreadSynchronizedNum <= 1) {

                        // setInUse = 0 or setInUse = 1
                        if(setInUse != 0) {
                            if (loadMap(latitude, longitude, maxDistanceToDraw, 0, 1, scaleOrder) == true) {
                                setInUse = 0;
                                // New bitmaps need uploading; after a new surface the status stays
                                // SRF_CREATED, which also leads to an upload.
                                setTextureStatus(TEXTURE_NOT_LOADED);
                            } else {
                                resetStartLatLon();
                            }
                        } else {
                            if (loadMap(latitude, longitude, maxDistanceToDraw, 1, 0, scaleOrder) == true) {
                                setInUse = 1;
                                setTextureStatus(TEXTURE_NOT_LOADED);
                            } else {
                                resetStartLatLon();
                            }
                        }

                        lastLatitude = latitude;
                        lastLongitude = longitude;
                        lastMaxDistanceToDraw = maxDistanceToDraw;
                        lastScaleOrder = scaleOrder;

                        FIFRenderer.render();        // redraw
                    }
                    synchronized(OpenGLTopoOnline.this) {
                        mThreadSynchronizedNum--;
                    }
                }
            }
        };
        thread.start();
    }


    /**
     * Must run on the GL thread; does nothing before any set exists, when textures are already up
     * to date, or when the set has no bitmaps.
     */
    public void loadTextures(GL10 gl, int setInUse) {
        if(setInUse == -1) {
            return;
        }
        if((texturesStatus == TEXTURE_LOADED) && (mapSet[setInUse].mTextures != null)) {
            return;
        }
        if (mapSet[setInUse].mBitmap == null) {
            return;
        }
        // Fresh name array; cells without a bitmap get -1, which draw and clearMapSet skip.
        mapSet[setInUse].mTextures = new int[mapSet[setInUse].mColumns][mapSet[setInUse].mRows];
        for(int i = 0; i < mapSet[setInUse].mColumns; i++) {
            for(int j = 0; j < mapSet[setInUse].mRows; j++) {
                if(mapSet[setInUse].mBitmap[i][j] != null) {
                    int[] tempTextureID = new int[1];
                    gl.glGenTextures(1, tempTextureID, 0);

                    gl.glBindTexture(GL10.GL_TEXTURE_2D, tempTextureID[0]);

                    // MAGnification filter MINification filter
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                    // wrapping int S (x)
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                    // wrapping int T (y)
                    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

                    // load image into texturebuffer
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mapSet[setInUse].mBitmap[i][j], 0);

                    mapSet[setInUse].mTextures[i][j] = tempTextureID[0];
                }
                else {
                    mapSet[setInUse].mTextures[i][j] = -1;
                }
            }
        }
        setTextureStatus(TEXTURE_LOADED);
    }


    /**
     * gl is unused; the new scale settings go to reloadAll.
     */
    public void onSurfaceChanged(GL10 gl, float scaleDiameterGL, float scaleDiameterMetre, float metreDiff, int mapScaleOrder) {
        reloadAll(scaleDiameterGL, scaleDiameterMetre, metreDiff, mapScaleOrder);
    }


    /**
     * A new surface brings a new GL context, so queued names from the old one are dropped rather
     * than deleted, and textures are uploaded again.
     */
    public void onSurfaceCreated(GL10 gl) {
        setTextureStatus(TEXTURE_SRF_CREATED);
        texturesToDelete = null;
    }


    /**
     * Stores the GL-unit scale and the scale order draw requires, then resets the start point;
     * tiles already built keep the old scale until a new load.
     */
    public void reloadAll(float scaleDiameterGL, float scaleDiameterMetre, float metreDiff, int mapScaleOrder) {
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        this.mapScaleOrder = mapScaleOrder;
        resetStartLatLon();
    }


}
